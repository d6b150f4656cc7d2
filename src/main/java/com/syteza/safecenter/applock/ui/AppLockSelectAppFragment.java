/*
 * Lets the user pick apps to add to the app lock from a checkable list, with a search header that
 * animates into a separate search screen. The list is filled by the handler, which is triggered by
 * the enter animation, or by onResume when the host reports changed data; it waits until the host
 * callback's second stage is ready, then copies that stage's data into the adapter. Item clicks
 * update a shared checked set that the row binder and the title-bar Done button both read, and
 * Done hands that set to the host before removing the fragment. Tapping the header brings it fully
 * into view, slides the layout up and opens AppSearchActivity; its result plays the reverse slide.
 */
package com.syteza.safecenter.applock.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenderen.gadgets.FmSafeSearchView;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.ui.ActivityUtil;
import com.syteza.safecenter.applock.R;
import com.lenovo.performance.autorun.adapter.BaseAdapterHelper;
import com.lenovo.performance.autorun.adapter.QuickAdapter;
import com.syteza.safecenter.applock.beans.AppInfo;
import com.syteza.safecenter.applock.interfaces.FragmentCallBack;
import com.syteza.safecenter.applock.utils.VerifyPwdUtils;

import java.util.ArrayList;
import java.util.List;

import zui.widget.ListViewX;

public class AppLockSelectAppFragment extends AppLockBaseFragment {
    private static final String TAG = AppLockSelectAppFragment.class.getSimpleName();
    private LinearLayout mTitleLayout;
    /**
     * The Done view in the title bar, stored by setTitle so item clicks can enable it once at
     * least one app is checked.
     */
    private View titleBar_set_text;
    /**
     * Apps the user has checked. Kept apart from the row views so convert can restore each
     * checkbox after recycling, and passed to addLockApp on Done; an app already present is not
     * added twice.
     */
    private List<AppInfo> mCheckData = new ArrayList<>();
    /**
     * Incremented only when an app is newly added and decremented on every uncheck; it only
     * decides whether Done is enabled.
     */
    private int mCheckCount = 0;
    private LinearLayout mProcessBar;
    /**
     * Configured once in onCreateView: not iconified, with the keyboard hidden.
     */
    private FmSafeSearchView mSearchView;

    /**
     * MESSAGE_INIT_COMPLETE loads the list. It re-polls every second until the callback reports
     * init complete for INIT_SEC_STAGE, so it is safe to send before the data is ready.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_INIT_COMPLETE) {
                // Once second-stage data is ready, the loading cover and progress bar are hidden
                // and the list shows either the empty view or the data.
                if (mCallBack.isInitComplete(FragmentCallBack.INIT_SEC_STAGE)){
                    activity_ll.setVisibility(View.INVISIBLE);
                    mProcessBar.setVisibility(View.GONE);
                    if (mCallBack.getData(FragmentCallBack.INIT_SEC_STAGE).size() == 0){
                        mListEmptyView.setVisibility(View.VISIBLE);
                        mList.setVisibility(View.GONE);
                    }else {
                        mListEmptyView.setVisibility(View.GONE);
                        mList.setVisibility(View.VISIBLE);
                        // The adapter is cleared first, so repeated messages from onResume and the
                        // enter animation replace the rows rather than append to them.
                        mAdapter.clear();
                        mAdapter.addAll(mCallBack.getData(FragmentCallBack.INIT_SEC_STAGE));
                        mList.setAdapter(mAdapter);
                        // 注意这儿要加上mAdapter.notifyDataSetChanged
                        mAdapter.notifyDataSetChanged();
                        LogUtil.d(TAG, "call notifyDataSetChanged");
                    }
                }else{
                    // Not ready yet: the progress bar stays up and the same message is scheduled
                    // again after 1000 ms; onDestroyView removes any pending one.
                    mListEmptyView.setVisibility(View.GONE);
                    mList.setVisibility(View.VISIBLE);
                    mProcessBar.setVisibility(View.VISIBLE);
                    mHandler.sendEmptyMessageDelayed(MESSAGE_INIT_COMPLETE, 1000);
                }
            }
        }
    };

    /**
     * Cover layer shown while loading and during the search slide; hidden once data loads and at
     * the end of the return slide.
     */
    private FrameLayout activity_ll;
    private FrameLayout search_view;
    private FrameLayout view_icon;
    private View view_animal;
    private RelativeLayout title_bar;
    private LinearLayout header;
    private View trans_bg;
    /**
     * First visible adapter position, taken from the scroll listener. The header occupies position
     * 0, so the search click acts only while the header is at the top.
     */
    private int VisibleItem = 0;
    /**
     * Set when the search screen returns and cleared when the return slide ends.
     */
    private boolean mBackFromSearch = false;
    /**
     * Set to true in onResume when the app-lock theme value is 1; read by the row binder.
     */
    private boolean isDarkTheme;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mActivity = this.getActivity();
        // The host activity must implement FragmentCallBack, otherwise this cast throws
        // ClassCastException.
        mCallBack = (FragmentCallBack) getActivity();
        RelativeLayout mView = (RelativeLayout) inflater.inflate(R.layout.applock_select_app_fragment_layout,
                container, false);
        setTitle(mView);
        mProcessBar = (LinearLayout) mView.findViewById(R.id.progress_bar);
        mList = (ListViewX) mView.findViewById(R.id.ListViewX);
        mList.setDivider(null);
        activity_ll = (FrameLayout) mView.findViewById(R.id.activity_ll);
        // The search row is inflated separately and added as a list header, so it scrolls with the
        // list. Its item_sub_layout is a different view from view_icon, which is found by the same
        // id in the fragment layout.
        header = (LinearLayout) inflater.inflate(R.layout.applock_list_item_search,null);
        search_view = (FrameLayout) header.findViewById(R.id.item_sub_layout);
        view_icon = (FrameLayout) mView.findViewById(R.id.item_sub_layout);
        view_animal = mView.findViewById(R.id.view_animal);
        title_bar = (RelativeLayout) mView.findViewById(R.id.title_bar);
        trans_bg = mView.findViewById(R.id.trans_bg);
        activity_ll.setVisibility(View.VISIBLE);
        mTitleLayout = (LinearLayout) mView.findViewById(R.id.titlelayout);
        header.setOnClickListener(searchViewClickListener);
        mList.addHeaderView(header);
        mList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                VisibleItem = firstVisibleItem;
            }
        });
        mSearchView = (FmSafeSearchView) mView.findViewById(R.id.fmsafe_search_view);
        mSearchView.setQueryHint(getText(R.string.search_hint));
        mSearchView.setIconified(false);
        mSearchView.setImeVisibility(false);
        // Starts in the loading state: progress bar visible and list hidden until the handler
        // fills it.
        mProcessBar.setVisibility(View.VISIBLE);
        mList.setVisibility(View.GONE);
        mListEmptyView = mView.findViewById(R.id.layout_empty);
        setAdapter();
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                CheckBox select = (CheckBox) view.findViewById(R.id.select_all);
                if (select.isChecked()){
                    select.setChecked(false);
                    // getItemAtPosition goes through the list's header-aware adapter, so pos maps
                    // to the AppInfo shown in that row.
                    mCheckData.remove(adapterView.getItemAtPosition(pos));
                    mCheckCount--;
                }else{
                    select.setChecked(true);
                    if(!mCheckData.contains(adapterView.getItemAtPosition(pos))){
                        mCheckData.add((AppInfo)adapterView.getItemAtPosition(pos));
                        mCheckCount++;
                    }
                }
                if (mCheckCount > 0) {
                    titleBar_set_text.setEnabled(true);
                } else {
                    titleBar_set_text.setEnabled(false);
                }
            }

        });
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Obtains the VerifyPwdUtils instance and records 2 in its static mainOrSelectFragment
        // field.
        VerifyPwdUtils.getInstance(mActivity);
        VerifyPwdUtils.mainOrSelectFragment = 2;
        if (ActivityUtil.getAppLockCurrentTheme(mActivity) == 1){
            isDarkTheme = true;
        }
        ActivityUtil.SetStatusIconDark(mActivity,true);
        LogUtil.d(TAG,"AppLockSelectAppFragment : isDataChange : " + mCallBack.isDataChange());
        // Reloads after 200 ms only when the host reports changed data; the first load comes from
        // onCreateAnimation.
        if (mCallBack.isDataChange()){
            mHandler.sendEmptyMessageDelayed(MESSAGE_INIT_COMPLETE, 200);
        }
    }

    @Override
    public void onDestroyView() {
        // Drops pending reload polls and delayed slide starts, so none of them touch views after
        // those views are destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    /**
     * Sets or clears bit 8192 in the decor view's system UI visibility and leaves the other bits
     * unchanged.
     */
    private void setDarkStatusIcon(boolean bDrak) {
        View decorView = mActivity.getWindow().getDecorView();
        if (decorView != null) {
            int vis = decorView.getSystemUiVisibility();
            if (bDrak) {
                vis |= 8192;
            } else {
                vis &= ~8192;
            }
            decorView.setSystemUiVisibility(vis);
        }
    }

    private void setAdapter() {
        // Each row binds its icon and name from AppInfo and takes its checkbox state from
        // mCheckData, because a recycled view would otherwise keep the previous row's state.
        mAdapter = new QuickAdapter<AppInfo>(mActivity, R.layout.applock_select_app_list_item,false) {
            @Override
            protected void convert(BaseAdapterHelper helper, AppInfo item) {
                helper.setImageDrawable(R.id.app_icon, item.getIcon());
                helper.setText(R.id.app_name, item.getName());
                if (mCheckData.contains(item)){
                    helper.setChecked(R.id.select_all,true);
                }else{
                    helper.setChecked(R.id.select_all,false);
                }
                if (helper.getPosition() == mAdapter.getCount() - 1){
                    if (isDarkTheme){
                    }else{
                    }
                }
            }

            @Override
            protected View convertLoad(View convertView, ViewGroup parent) {
                return null;
            }

        };
    }

    /**
     * Wires the title bar: the select-all slot is relabelled as Done, starts disabled and is
     * stored for the item-click handler; back and Done both remove the fragment.
     */
    private void setTitle(View mView) {
        TextView title = (TextView) mView.findViewById(R.id.listviewx_edit_title);
        ImageView mTitleBarCancel = (ImageView) mView.findViewById(R.id.listviewx_cancel);
        mTitleBarCancel.setImageResource(R.drawable.fmsafe_titlebar_back_selector);
        title.setText(R.string.applock_select_app_title);
        TextView edit = (TextView) mView.findViewById(R.id.listviewx_select_all);
        edit.setText(R.string.applock_title_finished);
        mView.findViewById(R.id.listviewx_select_all).setEnabled(false);
        titleBar_set_text = mView.findViewById(R.id.listviewx_select_all);
        mView.findViewById(R.id.listviewx_select_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host receives the checked apps only when there are some; with none checked,
                // Done just closes.
                if (mCheckData.size() > 0) {
                    mCallBack.addLockApp(mCheckData);
                }
                removeThisFragment();
            }
        });
        mTitleBarCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeThisFragment();
            }
        });
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // With no transition animation the load is posted at once; otherwise it runs 50 ms after
        // the animation ends, so the list fills after the slide. In both cases an empty
        // second-stage list shows the empty view first.
        if (nextAnim == 0) {
            if (mCallBack.getData(FragmentCallBack.INIT_SEC_STAGE).size() == 0){
                mListEmptyView.setVisibility(View.VISIBLE);
                mList.setVisibility(View.GONE);
            }
            // A delay of 0 still goes through the message queue, so the load runs after this
            // method returns.
            mHandler.sendEmptyMessageDelayed(MESSAGE_INIT_COMPLETE, 0);
            return super.onCreateAnimation(transit, enter, nextAnim);
        } else {
            Animation anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (mCallBack.getData(FragmentCallBack.INIT_SEC_STAGE).size() == 0){
                        mListEmptyView.setVisibility(View.VISIBLE);
                        mList.setVisibility(View.GONE);
                    }
                    mHandler.sendEmptyMessageDelayed(MESSAGE_INIT_COMPLETE, 50);
                }
            });
            return anim;
        }

    }

    /**
     * true slides the cover, list and background up by the title bar's height over 352 ms, fades
     * view_animal in and view_icon down, and fades the background from transparent to the search
     * color, then opens the search screen. false plays the reverse, 300 ms later. Example: with a
     * 160 px title bar the list moves from 0 to -160 px and back.
     */
    private void startSearchAni(Boolean isEnter) {
        if (isEnter){
            ObjectAnimator animator_activity_ll = ObjectAnimator.ofFloat(activity_ll, View.TRANSLATION_Y, 0, -title_bar.getHeight());
            ObjectAnimator animator_list = ObjectAnimator.ofFloat(mList, View.TRANSLATION_Y, 0, -title_bar.getHeight());
            // Three keyframes at 1, 1 and 0.2 keep full opacity for the first half and fade over
            // the second half.
            ObjectAnimator animALpha = ObjectAnimator.ofFloat(view_icon, View.ALPHA, 1f, 1f, 0.2f);
            ObjectAnimator animALpha2 = ObjectAnimator.ofFloat(view_animal, View.ALPHA, 0f, 1f);
            int transParent = getResources().getColor(android.R.color.transparent);
            int bgcolor = getResources().getColor(R.color.applock_search_view_background_color_default);
            ObjectAnimator animator_trans_bg = ObjectAnimator.ofInt(trans_bg,"backgroundColor",transParent,bgcolor);
            // ofInt alone would interpolate the packed color int as a plain number; ArgbEvaluator
            // blends each channel separately.
            animator_trans_bg.setEvaluator(new ArgbEvaluator());
            ObjectAnimator animator_trans_bg_y = ObjectAnimator.ofFloat(trans_bg, View.TRANSLATION_Y, 0, -title_bar.getHeight());
            AnimatorSet animalSet = new AnimatorSet();
            animalSet.setDuration(352); //出现有多快）
            animalSet.setInterpolator(new AccelerateDecelerateInterpolator());
            animalSet.playTogether(animator_activity_ll, animator_list, animALpha,animALpha2,animator_trans_bg,animator_trans_bg_y);
            // Sets the hint on the activity's query_text field before the slide starts.
            EditText hint = (EditText) mActivity.findViewById(R.id.query_text);
            hint.setHint(mActivity.getResources().getString(R.string.search_hint));

            animalSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    activity_ll.setVisibility(View.VISIBLE);
                    view_animal.setVisibility(View.VISIBLE);
                    // For the duration of the slide, the real header is hidden and view_animal is
                    // shown.
                    header.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Search opens only after the slide ends, with request code 100, which
                    // onActivityResult matches. Passing 0 to overridePendingTransition turns off
                    // the window transition, so the animated layout hands off directly.
                    Intent intent = new Intent(mActivity, AppSearchActivity.class);
                    startActivityForResult(intent,100);
                    mActivity.overridePendingTransition(0, 0);
                    mTitleLayout.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }
                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            animalSet.start();
        }else {
            ObjectAnimator animator_activity_ll = ObjectAnimator.ofFloat(activity_ll, View.TRANSLATION_Y, -title_bar.getHeight(), 0);
            ObjectAnimator animator_list = ObjectAnimator.ofFloat(mList, View.TRANSLATION_Y, -title_bar.getHeight(), 0);
            ObjectAnimator animALpha = ObjectAnimator.ofFloat(view_icon, View.ALPHA, 0.2f, 1f, 1f);
            ObjectAnimator animALpha2 = ObjectAnimator.ofFloat(view_animal, View.ALPHA, 1f, 0f);
            int transParent = getResources().getColor(android.R.color.transparent);
            int bgcolor = getResources().getColor(R.color.applock_search_view_background_color_default);
            ObjectAnimator animator_trans_bg = ObjectAnimator.ofInt(trans_bg,"backgroundColor",bgcolor,transParent);
            animator_trans_bg.setEvaluator(new ArgbEvaluator());
            ObjectAnimator animator_trans_bg_y = ObjectAnimator.ofFloat(trans_bg, View.TRANSLATION_Y, -title_bar.getHeight(), 0);
            AnimatorSet animalSet = new AnimatorSet();
            animalSet.setDuration(352); //出现有多快）
            animalSet.setInterpolator(new AccelerateDecelerateInterpolator());
            animalSet.playTogether(animator_activity_ll, animator_list, animALpha,animALpha2,animator_trans_bg,animator_trans_bg_y);
            animalSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    view_animal.setVisibility(View.VISIBLE);
                    view_icon.setVisibility(View.VISIBLE);
                    mTitleLayout.setVisibility(View.VISIBLE);
                    header.setVisibility(View.VISIBLE);
                }
                @Override
                public void onAnimationEnd(Animator animator) {
                    // Returns to the loaded-list state: cover and view_animal hidden, header and
                    // title visible.
                    view_animal.setVisibility(View.INVISIBLE);
                    activity_ll.setVisibility(View.INVISIBLE);
                    mBackFromSearch = false;
                }
                @Override
                public void onAnimationCancel(Animator animator) {
                }
                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            // Posted through mHandler, so onDestroyView cancels the delayed start if the view goes
            // away first.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    animalSet.start();
                }
            },300);

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from request 100 plays the return slide, whatever resultCode or data it
        // carries.
        if (requestCode == 100){
            mBackFromSearch = true;
            startSearchAni(false);
        }

    }

    private View.OnClickListener searchViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Acts only while the header is the first visible item. If the header's on-screen rect
            // is as tall as the header, the slide starts at once. Otherwise the list scrolls by
            // visible height minus full height, a negative amount that scrolls back to reveal the
            // header, and the slide starts 300 ms later. Example: 80 px showing of a 120 px header
            // scrolls by -40.
            if (VisibleItem == 0) {
                // Since VisibleItem is 0, the first on-screen child is the header.
                View view = mList.getChildAt(0);
                Rect rect = new Rect();
                Boolean canget = Boolean.valueOf(view.getGlobalVisibleRect(rect));
                if (canget && view.getHeight() == rect.bottom - rect.top) {
                    startSearchAni(true);
                } else {
                    mList.scrollListBy(rect.bottom - rect.top - view.getHeight());
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startSearchAni(true);
                        }
                    }, 300);
                }
            }
        }
    };
}
