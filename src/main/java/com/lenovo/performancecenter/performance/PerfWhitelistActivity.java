/*
 * Shows the user's protected apps in a third-party group and a system group, and lets the user
 * remove apps or open screens to add and search apps. On each resume a background thread loads the
 * whitelist through AccelerateController into temporary lists. It then posts
 * MSG_HIDDEN_PROGRESS_BAR to mHandler, which on the main thread copies those lists into listSystem
 * and list3Party and binds a new adapter. A row button reaches onButtonClick, which either shows a
 * confirmation dialog for apps of a known type or calls removeAppFromProtectedList directly. That
 * method edits the lists, queues a refresh, writes the database and sets a flag so onPause
 * broadcasts the change. A search header in the list plays a transition, opens the search activity
 * with request code 100, and onActivityResult plays the transition back.
 */
package com.lenovo.performancecenter.performance;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.UserHandle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.performance.external_interface.AccelerateController;
import com.lenovo.performance.external_interface.AccelerateInterface;
import com.lenovo.performance.util.Utils;
import com.lenovo.performance.whitelist.WhiteListItem;
import com.lenovo.performancecenter.adapter.AbstractGroupListAdapter;
import com.lenovo.performancecenter.adapter.WhiteListAdapter;
import com.lenovo.performancecenter.adapter.WhiteListGroupListAdapter;
import com.lenovo.safecenter.accelerate.R;
import com.zenderen.gadgets.FmSafeSearchView;
import com.zenderen.utils.AnalyticsTracker.EventTrackerUtils;
import com.zenderen.utils.debug.StrictModeHelper;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.ui.ActivityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import zui.app.MessageDialog;
import zui.widget.ListViewX;

public class PerfWhitelistActivity extends Activity implements AbstractGroupListAdapter.OnButtonClickListener, View.OnClickListener {
    private static final String TAG = "FMSC::PerfWhitelist";

    /**
     * Message codes handled by mHandler; the hide code is sent by the loader thread and the
     * refresh code by removeAppFromProtectedList.
     */
    private static final int MSG_HIDDEN_PROGRESS_BAR = 1;
    private static final int MSG_REFRESH_LIST_VIEW = 2;

    private LinearLayout progressBar;
    private LinearLayout layoutEmpty;
    private ImageView imageEmpty;

    private ListViewX mListViewX;

    /**
     * Groups built by initApps on the loader thread; only its size is read, to choose between the
     * empty state and the list.
     */
    private ArrayList<ArrayList<WhiteListItem>> listGroup;

    private ArrayList<WhiteListItem> listSystem;
    /**
     * Filled on the loader thread by initApps and copied into listSystem on the main thread, so
     * the adapter's list is never swapped out from a background thread.
     */
    private ArrayList<WhiteListItem> tempListSystem;

    private ArrayList<WhiteListItem> list3Party;
    private ArrayList<WhiteListItem> tempList3Party;

    /**
     * Scratch map handed to updateWhiteListDatabase; it is cleared right after each call, so each
     * write carries exactly one package.
     */
    private HashMap<String, int[]> mUpdateMap;

    private WhiteListGroupListAdapter mWhiteListGroupListAdapter;

    private AccelerateController mAccelerateController;

    /**
     * Static, so it is shared by every instance of this activity; onCreate sets it to true.
     */
    static boolean baseActivityShowed = false;

    /**
     * Set by any removal and never reset, so every onPause after the first removal sends the
     * change broadcast.
     */
    private boolean hasChangeWhiteList = false;

    private Dialog mRemoveDialog;

    /**
     * First visible list position, recorded by the scroll listener; the search header is the
     * list's header view, so 0 means the header row is at the top.
     */
    private int VisibleItem=0;

    /**
     * True from a header tap until onActivityResult for request 100, and blocks the add button
     * during the search transition.
     */
    private boolean mSearchClicked = false;

    /**
     * Created on the thread that builds the activity, so messages posted from the loader thread
     * are handled on the UI thread, where touching views is allowed.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDDEN_PROGRESS_BAR:
                    // The loader thread can finish after the activity is gone; updating its views
                    // at that point would be pointless, so the message is dropped.
                    if (isDestroyed()) {
                        LogUtil.d(TAG, "receiver MSG_HIDDEN_PROGRESS_BAR return for isDestroyed = " + isDestroyed());
                        return;
                    }
                    progressBar.setVisibility(View.GONE);
                    LogUtil.d(TAG, "receiver MSG_HIDDEN_PROGRESS_BAR listGroup.size() = " + listGroup.size());
                    // initApps only adds non-empty groups, so a size of 0 means both the
                    // third-party and the system lists came back empty.
                    if (listGroup.size() == 0) {
                        layoutEmpty.setVisibility(View.VISIBLE);
                        ActivityUtil.startEmptyDataAnimation(imageEmpty,R.drawable.no_application, true);
                        mListViewX.setVisibility(View.GONE);
                    } else {
                        layoutEmpty.setVisibility(View.GONE);
                        ActivityUtil.releaseEmptyDataAnimation(imageEmpty);
                        mListViewX.setVisibility(View.VISIBLE);

                        // Keep listSystem and list3Party as the same data the adapter shows
                        listSystem.clear();
                        listSystem.addAll(tempListSystem);
                        list3Party.clear();
                        list3Party.addAll(tempList3Party);

                        // A fresh adapter is made on each load but bound to the same listSystem
                        // and list3Party objects, so later in-place removals appear after
                        // notifyDataSetChanged.
                        mWhiteListGroupListAdapter = new WhiteListGroupListAdapter(PerfWhitelistActivity.this,
                                listSystem,list3Party);
                        mListViewX.setAdapter(mWhiteListGroupListAdapter);
                        mWhiteListGroupListAdapter.setOnButtonClickListener(PerfWhitelistActivity.this);
                    }
                    break;

                case MSG_REFRESH_LIST_VIEW:
                    // Only notifies the adapter; the group and child positions carried in arg1 and
                    // arg2 are not read here.
                    mWhiteListGroupListAdapter.notifyDataSetChanged();
                    break;
            }

        }
    };

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Maps an app type key, compared case-insensitively, to the resource of its confirmation
     * message; any other key gives -1. For example "Clock" gives the clock message.
     */
    private int getUserAppDialogMessage(String appType) {
        int resId = -1;
        if ("music".equalsIgnoreCase(appType)) {
            resId = R.string.music_type_app_clean_notify_message;
        } else if ("clock".equalsIgnoreCase(appType)) {
            resId = R.string.clock_type_app_clean_notify_message;
        } else if ("calendar".equalsIgnoreCase(appType)) {
            resId = R.string.calendar_type_app_clean_notify_message;
        } else if ("zui_usercenter".equalsIgnoreCase(appType)) {
            resId = R.string.zui_usercenter_type_app_clean_notify_message;
        } else if ("zui_zhealthy".equalsIgnoreCase(appType)) {
            resId = R.string.zui_zhealthy_type_app_clean_notify_message;
        }

        return resId;
    }

    /**
     * Walks the type map and returns the first type whose package list contains pkgName, or null
     * if none does. If a package is listed under two types, the map's iteration order decides
     * which one wins.
     */
    private String getAppTypeString(String pkgName) {
        String appType = null;

        Map<String, List<String>> appTypeMap = AccelerateInterface.getAccelerateAppTypeMap(this);
        Set<String> appTypeSet = appTypeMap.keySet();
        Iterator<String> appTypeSetIterator = appTypeSet.iterator();

        while(appTypeSetIterator.hasNext()) {
            appType = appTypeSetIterator.next();
            if (appTypeMap.get(appType).contains(pkgName)) {
                return appType;
            }
        }

        return null;
    }

    /**
     * Returns null when the package has no app type; the caller then removes the app without
     * asking.
     */
    private MessageDialog.Builder getUserConfirmDialog(final WhiteListItem appItem, final boolean isList3App, final View v) {
        String appType = getAppTypeString(appItem.getPkgName());
        if (appType == null) {
            return null;
        }

        MessageDialog.Builder builder = new MessageDialog.Builder(this);
        // The app label is passed as the format argument of the type-specific message, and that
        // text is used as the dialog title.
        builder.setTitle(getString(getUserAppDialogMessage(appType), appItem.getAppLable())).setPositiveButton(R.string.dialog_continue, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LogUtil.i(TAG, "User cancel remove operation");
            }
        }).setNeutralButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Removal from the neutral button passes positions 0 and 0; the refresh message
                // ignores them, so the list update is unaffected.
                removeAppFromProtectedList(appItem, isList3App, 0, 0);
            }
        });

        return builder;
    }

    /**
     * Collapses a row. A custom Animation shrinks the sub-layout height by the interpolated
     * fraction while a TranslateAnimation moves it up by the same height, and both run together
     * for 433 ms. With a 120 px row at fraction 0.5 the height is 60. The anticipate interpolator
     * first goes below 0, so a value of -0.1 briefly makes the height 132.
     */
    private void playRemoveAnimationOld(final WhiteListItem appItem, final boolean isList3Party, final View v) {
        final WhiteListAdapter.AppViewHolder holder = (WhiteListAdapter.AppViewHolder) v.getTag();
        // Marks the recycled holder so its view can be rebuilt, because the sub-layout ends the
        // animation GONE.
        holder.needInflate = true;
        final View itemViewRemove = v.findViewById(R.id.item_sub_layout);
        final int initialHeight = itemViewRemove.getMeasuredHeight();
        Animation anim = new TranslateAnimation(0, 0, 0, -initialHeight);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // At the end the height is put back to its measured value and the view is hidden
                // instead, so the layout params are not left at 0 for reuse.
                if (interpolatedTime == 1) {
                    itemViewRemove.getLayoutParams().height = initialHeight;
                    itemViewRemove.setVisibility(View.GONE);
                } else {
                    itemViewRemove.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    itemViewRemove.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The data is removed only after the animation ends, so the animated row still
                // matches its list entry while it collapses.
                removeAppFromProtectedList(appItem, isList3Party, holder.groupPosition , holder.childPosition);
            }
        });

        AnimationSet set = new AnimationSet(false);
        Interpolator interpolator = new AnticipateInterpolator();
        a.setInterpolator(interpolator);
        anim.setInterpolator(interpolator);
        set.addAnimation(a);
        set.addAnimation(anim);
        set.setDuration(433);
        itemViewRemove.startAnimation(set);
    }

    /**
     * Removes the item from the list it came from with ArrayList.remove(Object), which matches by
     * equals, then refreshes the UI, writes the database and refreshes the running-app cache.
     */
    private void removeAppFromProtectedList(final WhiteListItem appItem, final boolean isList3Party,
                                            final int groupPosition, final int childPosition) {
        final String pkgName = appItem.getPkgName();

        if (isList3Party) {
            list3Party.remove(appItem);
        } else {
            listSystem.remove(appItem);
        }

        // Dropping any refresh still queued means several quick removals end in a single
        // notifyDataSetChanged.
        mHandler.removeMessages(MSG_REFRESH_LIST_VIEW);
        Message msg = Message.obtain(mHandler, MSG_REFRESH_LIST_VIEW, groupPosition, childPosition);
        mHandler.sendMessage(msg);

        // The empty state is switched on here directly, since this runs on the UI thread and the
        // loader is not run again.
        if (list3Party.size() + listSystem.size() == 0) {
            layoutEmpty.setVisibility(View.VISIBLE);
            ActivityUtil.startEmptyDataAnimation(imageEmpty,R.drawable.no_application,true);
            mListViewX.setVisibility(View.GONE);
        }

        // The package is written with the value {0} through the shared scratch map, which is
        // emptied again right after the write.
        mUpdateMap.put(pkgName, new int[]{0});
        mAccelerateController.updateWhiteListDatabase(mUpdateMap);
        mUpdateMap.clear();

        hasChangeWhiteList = true;
        // Started without waiting for it; the value returned by getRunningAppInfo is discarded.
        new Thread("Update Cached Memory App Info") {
            @Override
            public void run() {
                AccelerateInterface.getRunningAppInfo(PerfWhitelistActivity.this); // there is a whitelist change , so need update caching info app list
            }
        }.start();
        // Reports the removed package with event argument 2.
        EventTrackerUtils.trackZSC115Event(this, 2, pkgName);
    }


    /**
     * Group 0 is handled as the third-party list and any other group as the system list. The size
     * checks drop stale positions: with 3 third-party apps, a childPosition of 3 returns without
     * doing anything.
     */
    @Override
    public void onButtonClick(int groupPosition, int childPosition, View group) {
        WhiteListItem item = null;
        String pkgName = null;
        MessageDialog.Builder builder = null;

        if (groupPosition == 0) {
            if (list3Party.size() <= childPosition) {
                return;
            }
            item = list3Party.get(childPosition);
            pkgName = item.getPkgName();
            builder = getUserConfirmDialog(item, true, group);
            if (builder != null) {
                // The dialog is kept so onResume can skip reloading while it is on screen.
                mRemoveDialog = builder.show();
            } else {
                removeAppFromProtectedList(item, true, groupPosition, childPosition);
            }
        } else {
            if (listSystem.size() <= childPosition) {
                return;
            }
            item = listSystem.get(childPosition);
            pkgName = item.getPkgName();
            builder = getUserConfirmDialog(item, false, group);
            if (builder != null) {
                mRemoveDialog = builder.show();
            } else {
                removeAppFromProtectedList(item, false, groupPosition, childPosition);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                finish();
                break;

            case R.id.layout_setting:
                // The add screen is not opened while the search transition or the search screen is
                // active.
                if (mSearchClicked){
                    return;
                }
                startAddProtectedApp();
                break;

            default:
                break;
        }
    }

    /**
     * Opens the add screen with a push-up transition; when it closes, onResume reloads the list,
     * so apps added there appear.
     */
    private void startAddProtectedApp() {
        Intent intent = new Intent(this, AppNotInWhiteListActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
    }

    /**
     * setContentView must come before findTitle and findView, because they look up views. The
     * lists and map are created here, before the first onResume load can use them. The progress
     * bar stays visible until the handler hides it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so the policy is already active while the activity is
        // created.
        StrictModeHelper.enableStrictModeIfNeeded();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rf_perf_white_list);
        LogUtil.d(TAG, "onCreate start...");

        findTitle();
        findView();
        initSearchTitle();

        progressBar.setVisibility(View.VISIBLE);

        mListViewX.setVisibility(View.GONE);
        mAccelerateController = new AccelerateController(this);

        listGroup = new ArrayList<ArrayList<WhiteListItem>>();
        listSystem = new ArrayList<WhiteListItem>();
        list3Party = new ArrayList<WhiteListItem>();
        mUpdateMap = new HashMap<String, int[]>();

        baseActivityShowed = true;
        LogUtil.d(TAG, "onCreate end...");

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                (int) getResources().getDimension(R.dimen.empty_page_icon_width),
                (int) getResources().getDimension(R.dimen.empty_page_icon_height));
        // The top margin of the empty-state icon comes from a shared helper, called with false as
        // its flag.
        lp.topMargin = FmActivityUtils.getEmptyIconMarginTop(this, false);
        imageEmpty.setLayoutParams(lp);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity, and the key is still passed on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        LogUtil.i(TAG, "...onPause");
        // Sent only to the current user and only if something was removed, so listeners can reload
        // the whitelist.
        if (hasChangeWhiteList) {
            sendBroadcastAsUser(new Intent("com.lenovo.performancecenter.performance.whitelist_change"), UserHandle.CURRENT);
        }

        super.onPause();
    }

    private void findTitle() {
        // settingVisible is always true, so the add button in the title is always shown with the
        // add icon.
        int resetImgResName = R.drawable.fmsafe_title_right_options_add_selector;
        boolean settingVisible = true;
        findViewById(R.id.layout_back).setOnClickListener(this);

        RelativeLayout rlTitleSetting = (RelativeLayout) findViewById(R.id.layout_setting);
        rlTitleSetting.setOnClickListener(this);
        rlTitleSetting.setContentDescription(getResources().getString(R.string.fm_whitelist_add_talkback));

        ((TextView) findViewById(R.id.tv_title)).setText(R.string.fm_setting_item_protect_list_text);
        rlTitleSetting.setVisibility(settingVisible ? View.VISIBLE : View.GONE);
        ((ImageView) findViewById(R.id.img_setting)).setImageResource(resetImgResName);
    }

    private void findView() {
        LogUtil.d(TAG, "findView start...");
        progressBar = (LinearLayout) findViewById(R.id.progress_bar);

        layoutEmpty = (LinearLayout) findViewById(R.id.layout_empty);
        imageEmpty = (ImageView) findViewById(R.id.img_empty);

        mListViewX = (ListViewX) findViewById(R.id.ListViewX);
        // Removing the divider leaves the row layouts to draw any separation.
        mListViewX.setDivider(null);

        // Must run after mListViewX is assigned, because it adds the search header to that list.
        initSearchView();

        LogUtil.d(TAG, "findView end...");

        // Hide the search status bar in portrait
        if (!Utils.isCurrentLandscape(this)){
            View search_status_bar = findViewById(R.id.search_status_bar);
            search_status_bar.setVisibility(View.GONE);
        }
    }
    private FrameLayout activity_ll;
    private LinearLayout search_view;
    private View view_animal;
    private RelativeLayout title_bar;
    private View trans_bg;
    private RelativeLayout content_area;
    /**
     * Inflates the search row and adds it as the list's header view, so it takes position 0 and
     * scrolls with the list. The overlay views looked up here are the ones startSearchAni
     * animates.
     */
    private void initSearchView(){
        activity_ll = (FrameLayout)findViewById(R.id.activity_ll);

        search_view = (LinearLayout)activity_ll.findViewById(R.id.view_search);
        view_animal = activity_ll.findViewById(R.id.view_animal);
        title_bar = (RelativeLayout)findViewById(R.id.title_bar);
        trans_bg = findViewById(R.id.trans_bg);
        content_area = (RelativeLayout) findViewById(R.id.content_area);
        activity_ll.setVisibility(View.INVISIBLE);//add a layer under whitelist activity to hide extra view shown up when search clicked

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        header = (LinearLayout) inflater.inflate(R.layout.list_item_search, null);
        header.setOnClickListener(searchViewClickListener);
        mListViewX.addHeaderView(header);
        mListViewX.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Only recorded; the header click reads it to make sure the header row is the
                // first visible item.
                VisibleItem = firstVisibleItem;
            }
        });
    }
    /**
     * Runs on the loader thread and, as a side effect, sets tempList3Party from filter flag 0 and
     * tempListSystem from flag 1. The third-party group is added first and empty groups are
     * skipped, so the result holds zero, one or two groups.
     */
    private ArrayList<ArrayList<WhiteListItem>> initApps() {
        ArrayList<ArrayList<WhiteListItem>> mDistributedApps = new ArrayList<ArrayList<WhiteListItem>>();

        ArrayList<WhiteListItem> applications = mAccelerateController.getProtectedWhiteList();
        tempList3Party = mAccelerateController.filterWhiteListApplicationInfo(applications, 0);
        tempListSystem = mAccelerateController.filterWhiteListApplicationInfo(applications, 1);

        if (tempList3Party.size() != 0) {
            mDistributedApps.add(tempList3Party);
        }

        if (tempListSystem.size() != 0) {
            mDistributedApps.add(tempListSystem);
        }

        return mDistributedApps;
    }

    /**
     * Each call starts a new thread; the handler message it sends is what hides the progress bar
     * and fills the list.
     */
    private void initLoad() {
        LogUtil.d(TAG, "initLoad start...");
        new Thread("Acclerate_PerfWhitelistActivity") {
            @Override
            public void run() {
                listGroup = initApps();

                // The sizes logged here are those of listSystem and list3Party, which are only
                // refilled later in the handler, so they show the previous load.
                LogUtil.d(TAG, "initLoad middle...listSystem.size = " + listSystem.size() + " list3Party.size = " + list3Party.size());
                Message message = mHandler.obtainMessage(MSG_HIDDEN_PROGRESS_BAR);
                mHandler.sendMessage(message);
            }
        }.start();
        LogUtil.d(TAG, "initLoad end...");
    }

    /**
     * Reads the boolean stored under "help" followed by the app's versionCode in the "antitheft"
     * preferences, with true as the default. A new version code therefore reads as a first entry
     * again. If the package lookup fails, it returns true.
     */
    private boolean isFirstEnterZendeRen(Context context) {
        boolean isFirstEnter = true;
        SharedPreferences preferences = context.getSharedPreferences("antitheft", MODE_MULTI_PROCESS);
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            int currentVersion = info.versionCode;
            isFirstEnter = preferences.getBoolean("help" + currentVersion, true);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return isFirstEnter;
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.d(TAG, "onResume start...");

        // While the removal dialog is up, its item belongs to the current lists; reloading would
        // replace the lists and rebuild the adapter under it, so the load is skipped.
        if (mRemoveDialog == null || !mRemoveDialog.isShowing()) {
            initLoad();
        }

        LogUtil.d(TAG, "onResume end...");
    }

    private LinearLayout header;//search view
    private FmSafeSearchView mSearchView;
    /**
     * Acts only when the header is the first visible row. If the header is fully on screen, the
     * transition starts at once. Otherwise the list is scrolled by the visible height minus the
     * full height, which is negative and moves it back toward the top, and the transition starts
     * 300 ms later. For example, 90 px visible of 150 gives a scroll of -60.
     */
    private View.OnClickListener searchViewClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            if (VisibleItem == 0) {
                View firstView = mListViewX.getChildAt(0);
                Rect parent = new Rect();
                // The visible rectangle's height is compared with the view's height to tell
                // whether the header is partly scrolled off.
                Boolean  isShow = firstView.getGlobalVisibleRect(parent);
                mSearchClicked = true;
                if (isShow && (firstView.getHeight() == parent.bottom-parent.top)) {
                    startSearchAni(true);
                } else {
                    int dis =  parent.bottom-parent.top - firstView.getHeight();
                    mListViewX.scrollListBy(dis);
                    mHandler.postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    startSearchAni(true);
                                }
                            }, 300);
                }
            }
        }
    };

    /**
     * Puts the title search view in its expanded state: the search button is hidden and the edit
     * frame and cancel button are shown.
     */
    private void initSearchTitle() {
        mSearchView = (FmSafeSearchView) findViewById(R.id.fmsafe_search_view);
        mSearchView.setQueryHint(getText(R.string.search_hint));
        mSearchView.findViewById(R.id.search_button).setVisibility(View.GONE);
        mSearchView.findViewById(R.id.search_edit_frame).setVisibility(View.VISIBLE);
        mSearchView.findViewById(R.id.cancel_btn).setVisibility(View.VISIBLE);
    }

    /**
     * With true, the content slides up by the title bar height, and the background layer slides up
     * by the search row height while fading from transparent to the search color. The search row
     * fades to 0.2 only in the second half, because its keyframes are 1, 1, 0.2. All of this runs
     * together for 352 ms before the search activity opens. With false, the same values run in
     * reverse and the overlays are hidden at the end.
     */
    private void startSearchAni(Boolean b) {
        if (b){
            ObjectAnimator translation_title = ObjectAnimator.ofFloat(content_area, View.TRANSLATION_Y, 0.0F, -title_bar.getHeight());
            ObjectAnimator alpha_search = ObjectAnimator.ofFloat(search_view, View.ALPHA, 1.0F, 1.0F, 0.2F);
            ObjectAnimator alpha_animal = ObjectAnimator.ofFloat(view_animal, View.ALPHA, 0.0F, 1.0F);
            int startColor = getResources().getColor(android.R.color.transparent);
            int endColor = getResources().getColor(R.color.fm_clean_search_view_background_color_default);
            ObjectAnimator background_animal = ObjectAnimator.ofInt(trans_bg, "backgroundColor", startColor, endColor);
            // The color is animated with ofInt, so without ArgbEvaluator the packed ARGB ints
            // would be interpolated as plain numbers and give wrong colors in between.
            background_animal.setEvaluator(new ArgbEvaluator());
            ObjectAnimator translation_search = ObjectAnimator.ofFloat(trans_bg, View.TRANSLATION_Y, 0.0F, -search_view.getHeight());

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(352);
            animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
            animatorSet.playTogether(translation_title,alpha_search,alpha_animal,background_animal,translation_search);
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    // The layer under the activity is made visible first, so views shown during
                    // the search are covered.
                    activity_ll.setVisibility(View.VISIBLE);//add a layer under whitelist activity to hide extra view shown up when search clicked
                    view_animal.setVisibility(View.VISIBLE);
                    header.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    Intent intent = new Intent(PerfWhitelistActivity.this, PerfWhitelistSearchActivity.class);
                    // Request code 100 is what onActivityResult matches to play the reverse
                    // transition; passing 0, 0 as the transition keeps the hand-off seamless.
                    startActivityForResult(intent, 100);
                    overridePendingTransition(0, 0);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            animatorSet.start();
        } else {
            ObjectAnimator translation_title = ObjectAnimator.ofFloat(content_area, View.TRANSLATION_Y, -title_bar.getHeight(),0.0F);
            ObjectAnimator alpha_search = ObjectAnimator.ofFloat(search_view, View.ALPHA, 0.2F,1.0F, 1.0F);
            ObjectAnimator alpha_animal = ObjectAnimator.ofFloat(view_animal, View.ALPHA, 1.0F, 0.0F);
            int startColor = getResources().getColor(android.R.color.transparent);
            int endColor = getResources().getColor(R.color.fm_clean_search_view_background_color_default);
            ObjectAnimator background_animal = ObjectAnimator.ofInt(trans_bg, "backgroundColor", endColor, startColor);
            background_animal.setEvaluator(new ArgbEvaluator());
            ObjectAnimator translation_search = ObjectAnimator.ofFloat(trans_bg, View.TRANSLATION_Y, -search_view.getHeight(),0.0F );

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(352);
            animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
            animatorSet.playTogether(translation_title,alpha_search,alpha_animal,background_animal,translation_search);
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    view_animal.setVisibility(View.VISIBLE);
                    search_view.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // After the reverse transition, the overlays are hidden and the header row is
                    // shown again.
                    view_animal.setVisibility(View.GONE);
                    header.setVisibility(View.VISIBLE);
                    activity_ll.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            animatorSet.start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the search screen's result is handled; its result code and data are ignored.
        if (requestCode == 100) {
            startSearchAni(false);
            // Cleared only after the reverse transition has started, which enables the add button
            // again.
            mSearchClicked = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityUtil.releaseEmptyDataAnimation(imageEmpty);
        // Drops queued messages and the delayed search runnable, so none of them runs against a
        // destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
        // Sent on every destroy, whether or not the whitelist was changed.
        sendBroadcast(new Intent("com.syteza.safecenter.system_setting_change"));
    }
}
