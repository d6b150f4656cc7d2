/*
 * Shows the list of locked apps with a header count and a footer entry that opens the app picker.
 * A switch at the top reads and writes the secure setting app_lock_enabled. That setting's value,
 * kept in mAppLockEnabled, decides how the footer and rows are coloured and whether clicks do
 * anything. The list is filled by a handler that polls the host activity, through
 * FragmentCallBack, until its first-stage data is ready. This polling starts when the fragment's
 * transition animation ends or on resume after a data change. On pause, if another package is on
 * top, the fragment broadcasts ACTION_CLOSE_MAINACTIVITY and sets result 2 on the host.
 */
package com.syteza.safecenter.applock.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.window.embedding.SplitController;

import com.zenderen.utils.AnalyticsTracker.EventTrackerUtils;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.ui.ActivityUtil;
import com.syteza.safecenter.applock.R;
import com.lenovo.performance.autorun.adapter.BaseAdapterHelper;
import com.lenovo.performance.autorun.adapter.QuickAdapter;
import com.syteza.safecenter.applock.beans.AppInfo;
import com.syteza.safecenter.applock.interfaces.FragmentCallBack;
import com.syteza.safecenter.applock.utils.AppLockSharePrefsUtils;
import com.syteza.safecenter.applock.utils.Utils;
import com.syteza.safecenter.applock.utils.VerifyPwdUtils;

import java.util.List;

import zui.widget.ListViewX;
import zui.widget.Switch;

public class AppLockMainFragment extends AppLockBaseFragment {
    /**
     * Action of the broadcast that onPause sends when the top task belongs to another package.
     */
    public static final String ACTION_CLOSE_MAINACTIVITY = "com.syteza.safecenter.applock.ACTION_CLOSE_MAINACTIVITY";
    private static final String TAG = "AppLockMainFragment";
    private View mFootView;

    private TextView mTextLockedCount;
    private TextView mTextAddLockApp;

    private Switch mSwitchAppLock;

    private RelativeLayout mRelaAppLockSwitch;
    /**
     * Global setting read once in onCreateView; the switch can be toggled only when this is 1.
     */
    private int mPrivacyStatus;
    private boolean isDarkTheme;

    /**
     * Holds the list from the callback's getData(INIT_FIRST_STAGE); the header count is taken from
     * its size.
     */
    private List<AppInfo> mLockedListData;

    /*package*/ String mActivityTag;
    private RelativeLayout mFmsafeTitleBack;

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the fragment; removing an app and loading the list both go through it.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // MESSAGE_INIT_COMPLETE fills the list. It polls every 200 ms until the callback
                // reports that INIT_FIRST_STAGE is loaded, then replaces the adapter contents and the
                // count.
                case MESSAGE_INIT_COMPLETE:
                    if (mCallBack.isInitComplete(FragmentCallBack.INIT_FIRST_STAGE)) {
                        mProcessBar.setVisibility(View.GONE);
                        // Clearing first keeps rows from doubling when a later poll or a resume
                        // reloads the same data.
                        mAdapter.clear();
                        mLockedListData = mCallBack.getData(FragmentCallBack.INIT_FIRST_STAGE);
                        mAdapter.addAll(mCallBack.getData(FragmentCallBack.INIT_FIRST_STAGE));
                        mTextLockedCount.setText(getString(R.string.locked_app_count,
                                mLockedListData.size()));
                        // The adapter is attached only here, after the data is in, so the header
                        // and footer added in onCreateView are already present.
                        mList.setAdapter(mAdapter);
                    } else {
                        // data not ready yet, poll again
                        mProcessBar.setVisibility(View.VISIBLE);
                        mHandler.sendEmptyMessageDelayed(MESSAGE_INIT_COMPLETE, 200);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Stays -1 until onCreateView reads the setting; with -1, neither the 0 nor the 1 branch in
     * setCloseView or convert runs, so the views keep their layout defaults.
     */
    private int mAppLockEnabled = -1; // applock is enable or disable;
    /**
     * Class name of the top activity, written as a side effect of getTopActivity and read by
     * onPause right after that call.
     */
    private String mTopActivity = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container no view is built, and none of the view fields below get set.
        if (container == null) {
            return null;
        }

        mActivity = getActivity();
        // The host activity must implement FragmentCallBack, or this cast throws
        // ClassCastException.
        mCallBack = (FragmentCallBack) getActivity();
        RelativeLayout mainView = (RelativeLayout) inflater.inflate(R.layout.applock_main_fragment_layout, container, false);
        // setTitle reads a setting through mActivity, so it must run after mActivity is assigned
        // above.
        setTitle(mainView);

        mProcessBar = (LinearLayout) mainView.findViewById(R.id.progress_bar);

        mList = (ListViewX) mainView.findViewById(R.id.list);
        mRelaAppLockSwitch = (RelativeLayout) mainView.findViewById(R.id.rela_applock_switch);
        mSwitchAppLock = (Switch) mainView.findViewById(R.id.switch_applock);
        mAppLockEnabled = Settings.Secure.getInt(mActivity.getContentResolver(), "app_lock_enabled", 0);
        mPrivacyStatus = Settings.Global.getInt(mActivity.getContentResolver(), "zui_privacy_space_switch_status", 0);
        // The checked state mirrors the stored setting, and the enabled state follows the privacy
        // status read above.
        mSwitchAppLock.setChecked(mAppLockEnabled == 1);
        mSwitchAppLock.setEnabled(mPrivacyStatus == 1);
        // The listener is attached after setChecked, so the initial state does not write the
        // setting back or send a tracking event.
        mSwitchAppLock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Writing to Settings.Secure needs the WRITE_SECURE_SETTINGS permission; without
                // it this call throws SecurityException.
                Settings.Secure.putInt(mActivity.getContentResolver(), "app_lock_enabled", isChecked ? 1 : 0);
                mAppLockEnabled = isChecked ? 1 : 0;
                // Restyles the footer and calls notifyDataSetChanged, so convert rebinds every row
                // with the new colours.
                setCloseView();
                Log.d("AppLockTrace","ZSC137 " + mAppLockEnabled);
                // The guard skips tracking when the fragment is no longer attached to an activity.
                if (getActivity() != null && getActivity().getApplicationContext() != null) {
                    EventTrackerUtils.trackZSC137Event(getActivity().getApplicationContext(), mAppLockEnabled);
                }
            }
        });
        // Inflated with no parent; the root of this header layout has to be a TextView for the
        // cast to succeed.
        mTextLockedCount = (TextView) inflater.inflate(R.layout.applock_list_header, null, false);
        mTextLockedCount.setText(getString(R.string.locked_app_count, 0));
        mFootView = inflater.inflate(R.layout.applock_list_footer, null, false);
        mTextAddLockApp = (TextView) mFootView.findViewById(R.id.text_add_lock_app);
        RelativeLayout mAddLockApp = (RelativeLayout)mFootView.findViewById(R.id.rel_list_footer);

        mAddLockApp.setOnClickListener(v -> {
            // The footer opens the picker only while app lock is on (1) and the activity's back
            // stack is not empty.
            if (mAppLockEnabled == 1) {
                if(getActivity().getSupportFragmentManager().getBackStackEntryCount() != 0) {
                    createNewFragment(new AppLockSelectAppFragment(), true);
                }
            }
        });
        mList.setDivider(null);
        mList.addHeaderView(mTextLockedCount);
        mList.addFooterView(mFootView);
        // Builds mAdapter; this must come before setCloseView, which calls notifyDataSetChanged on
        // it.
        setAdapter();
        setCloseView();

        return mainView;
    }

    /**
     * Value 0 greys out and disables the footer text, value 1 restores its colour and enables it,
     * and any other value leaves it as it is; every case then refreshes the rows.
     */
    private void setCloseView() {
        if (mAppLockEnabled == 0) {
            mTextAddLockApp.setTextColor(getResources().getColor(R.color.list_group_title_color));
            mTextAddLockApp.setEnabled(false);
        } else if (mAppLockEnabled == 1) {
            mTextAddLockApp.setTextColor(getResources().getColor(R.color.light_191919_dark_e0e0f0));
            mTextAddLockApp.setEnabled(true);
        }
        mAdapter.notifyDataSetChanged();
    }


    @Override
    public void onResume() {
        Log.d("APPLOCK", "AppLockMainFragment : isDataChange : " + mCallBack.isDataChange());
        VerifyPwdUtils.getInstance(mActivity.getApplicationContext());
        VerifyPwdUtils.mainOrSelectFragment = 1;  //Main ,Clear the flag;
        // A reload is scheduled 300 ms out, and the handler keeps polling until the data is ready;
        // notifyDataSetChanged redraws the current rows in the meantime.
        if (mCallBack.isDataChange()) {
            mHandler.sendEmptyMessageDelayed(MESSAGE_INIT_COMPLETE, 300);
            mAdapter.notifyDataSetChanged();
        }
        if (ActivityUtil.getAppLockCurrentTheme(mActivity)==1){
            isDarkTheme = true;
        }
        ActivityUtil.SetStatusIconDark(mActivity, true);
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A non-empty result leads to a close broadcast unless one of these applies: the top
        // package is the engine package named below, the top class name contains the settings
        // password path, it is the learning-mode credential activity, or it belongs to this app.
        // For example, if a screen of this same app is on top, packageName equals getPackageName()
        // and nothing is sent.
        String packageName = getTopActivity(mActivity);
        if (!TextUtils.isEmpty(packageName)) {
            LogUtil.d(TAG, "onPause packageName:" + packageName + ",,topActivity = " + mTopActivity);
            if (TextUtils.equals(packageName, "com.syteza.engine"))
                return;
            if (!TextUtils.isEmpty(mTopActivity) && !mTopActivity.contains("com.android.settings.password")
                    && (!TextUtils.isEmpty(packageName) &&
                    !getActivity().getPackageName().equals(packageName)) && !TextUtils.equals(mTopActivity, "com.android.settings.learningmode.LearningModeConfirmCredentialActivity")) {
                Intent intent = new Intent();
                intent.setAction(ACTION_CLOSE_MAINACTIVITY);
                mActivity.sendBroadcast(intent);//Send a broadcast asking the main activity to close;
                mActivity.setResult(2);
            }
        }
    }

    /**
     * Asks ActivityManager for one running task, stores the class name of its top activity in
     * mTopActivity and returns that activity's package name; the result is null only when the task
     * list itself is null, and get(0) expects at least one entry.
     */
    String getTopActivity(Activity mContext) {
        ActivityManager manager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
        if (null != runningTaskInfos) {
            mTopActivity = runningTaskInfos.get(0).topActivity.getClassName().toString();
            LogUtil.d(TAG, "getTopActivity mTopActivity:" + mTopActivity);
            return (runningTaskInfos.get(0).topActivity.getPackageName().toString());
        }

        return null;

    }


    /**
     * Passing true sets SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, which gives dark status bar icons, and
     * passing false clears it; OR and AND-NOT keep the other visibility bits as they are.
     */
    private void setDarkStatusIcon(boolean bDark) {
        Window window = mActivity.getWindow();
        View decorView = window.getDecorView();
        if (decorView != null) {
            int vis = decorView.getSystemUiVisibility();
            if (bDark) {
                vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(vis);
        }
    }

    /**
     * Each bind styles a row from mAdapterEnabled in the same way setCloseView styles the footer,
     * so changing the switch and calling notifyDataSetChanged recolours all rows.
     */
    private void setAdapter() {
        mAdapter = new QuickAdapter<AppInfo>(mActivity, R.layout.applock_list_item_with_button, false) {
            @Override
            protected void convert(BaseAdapterHelper helper, AppInfo item) {
                helper.setImageDrawable(R.id.app_icon,
                        item.getIcon());
                helper.setText(R.id.app_name, item.getName());
                // The row's adapter position is stored on the status button; ItemButtonOnClick
                // reads it back as the index for mAdapter.getItem.
                helper.setTag(R.id.app_state, helper.getPosition());
                TextView mAppName = (TextView) helper.getView(R.id.app_name);
                TextView mAppStatus = (TextView) helper.getView(R.id.app_state);

                if (mAppLockEnabled == 0) {
                    mAppName.setTextColor(getResources().getColor(R.color.list_group_title_color));
                    mAppStatus.setTextColor(getResources().getColor(R.color.list_group_title_color));
                    mAppStatus.setEnabled(false);
                } else if (mAppLockEnabled == 1) {
                    mAppName.setTextColor(getResources().getColor(R.color.applock_listview_text_color));
                    mAppStatus.setTextColor(getResources().getColor(R.color.button_normal_text_color_zui));
                    mAppStatus.setEnabled(true);
                }
                // A fresh listener is created on every bind; its position argument 0 is not stored
                // by the constructor.
                helper.setOnClickListener(R.id.app_state, new ItemButtonOnClick(helper, 0, item.getPakcageName()));
            }

            @Override
            protected View convertLoad(View v, ViewGroup parent) {
                return null;
            }

        };
    }

    private void setTitle(View root) {
        View groupView = root.findViewById(R.id.fmsafe_title_bar);
        groupView.setBackgroundResource(R.color.background_zui);
        TextView titleTv = (TextView) root.findViewById(R.id.fmsafe_title);
        titleTv.setText(R.string.applock_title);
        ImageView settingImage = (ImageView) root.findViewById(R.id.fmsafe_title_settings);
        settingImage.setImageResource(R.drawable.fmsafe_title_right_options_add_selector);
        mFmsafeTitleBack = (RelativeLayout) root.findViewById(R.id.fmsafe_title_back_ll);
        int tab_position = Settings.Global.getInt(mActivity.getContentResolver(),"tab_position",-1);
        // embedded in a split layout: hide the back button and shift the title
        if (SplitController.getInstance().isActivityEmbedded(mActivity) && tab_position == 10) {
            mFmsafeTitleBack.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.ALIGN_PARENT_LEFT);
            params.leftMargin = (int) Utils.dp2px(40.0F);
            titleTv.setLayoutParams(params);
        }
        mFmsafeTitleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores true under is_first_in_app_lock only when the tag is
                // "ChooseUnlockMethodActivity" and false otherwise, then closes the host activity.
                AppLockSharePrefsUtils.putBoolean(mActivity,
                        "is_first_in_app_lock",
                    !TextUtils.isEmpty(mActivityTag) && TextUtils.equals(mActivityTag, "ChooseUnlockMethodActivity"));
                mActivity.finish();
            }
        });
        groupView = root.findViewById(R.id.fmsafe_title_settings_ll);
        // The settings container is hidden, so the icon set above does not show.
        groupView.setVisibility(View.GONE);
    }

    /**
     * Read only when the back button is clicked, so it can be set at any time before that.
     */
    public void setActivityTag(String tag) {
        this.mActivityTag = tag;
    }

    @Override
    public void onDestroyView() {
        // Drops pending MESSAGE_INIT_COMPLETE polls and posted removals, so none of them touch
        // views after the view is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        if (nextAnim == 0) {
            mHandler.sendEmptyMessageDelayed(MESSAGE_INIT_COMPLETE, 0);
            return super.onCreateAnimation(transit, enter, nextAnim);
        }
        Animation animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mHandler.sendEmptyMessageDelayed(MESSAGE_INIT_COMPLETE, 50);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return animation;
    }

    /**
     * Click handler for a row's status button; it removes that app from the locked list, but only
     * while app lock is on.
     */
    class ItemButtonOnClick implements View.OnClickListener {
        AnimationSet animationSet;
        BaseAdapterHelper mHelper;
        String mPkgName;
        RelativeLayout mRoot;

        public ItemButtonOnClick(BaseAdapterHelper helper, int position, String packName) {
            mHelper = helper;
            mPkgName = packName;
        }

        @Override
        public void onClick(View v) {
            if (mAppLockEnabled == 1) {
                // Posting with delay 0 runs the removal after the current click has been
                // dispatched; the index comes from the tag set in convert.
                final int pos = (int) v.getTag();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppInfo appInfo = mAdapter.getItem(pos);
                        mAdapter.remove(appInfo);
                        mCallBack.removeLockApp(appInfo);
                        // The count comes from mLockedListData, the list last taken from
                        // getData(INIT_FIRST_STAGE), not from the adapter.
                        mTextLockedCount.setText(getString(R.string.locked_app_count,
                                mLockedListData.size()));
                    }
                }, 0);
            }
        }

        /**
         * If pos is the last adapter item, it is removed at once. Otherwise the list is disabled
         * and each visible child from index pos + 1 - firstVisiblePosition onward slides up by its
         * own height, with start times 30 ms apart. For example, with pos 2, first visible
         * position 0 and 6 children, children 3, 4 and 5 start at 0, 30 and 60 ms, and child 5 is
         * the last.
         */
        public void playAnim(final int pos) {
            int visibleCount = mList.getChildCount();
            int HeadCount = mList.getFirstVisiblePosition();
            if (pos == mAdapter.getCount() - 1) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppInfo appInfo = mAdapter.getItem(pos);
                        mAdapter.remove(appInfo);
                        mCallBack.removeLockApp(appInfo);
                    }
                }, 0);
            } else {
                mList.setEnabled(false);
                long delayMillis = 0;
                int size = pos + 1 - HeadCount;
                for (int index = size; index < visibleCount; index++) {
                    View childAt = mList.getChildAt(index);
                    moveItemViewUp(childAt, delayMillis, childAt.getHeight(),
                            index == (visibleCount - 1), pos, mAdapter.getItem(pos));
                    delayMillis = delayMillis + 30;
                }
            }
        }

        /**
         * After delayMillis, the view slides up by moveDis over 250 ms, and fillAfter keeps it in
         * the moved place. Only when the isLast view finishes is the list re-enabled and delItem
         * removed from the adapter and the callback; delItem was taken when the slide was
         * scheduled, so later shifts in position do not change which app is removed.
         */
        private void moveItemViewUp(final View moveItem, long delayMillis, final int moveDis, final boolean isLast, final int pos, AppInfo delItem) {

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Animation animation = new TranslateAnimation(0, 0, 0, -moveDis);
                    animation.setDuration(250);
                    animation.setFillAfter(true);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (isLast) {
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mList.setEnabled(true);
                                        mAdapter.remove(delItem);
                                        mCallBack.removeLockApp(delItem);
                                    }
                                }, 0);
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    moveItem.startAnimation(animation);
                }
            }, delayMillis);
        }
    }
}
