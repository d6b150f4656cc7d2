/*
 * Lets the user search the protected-app whitelist by app label and remove apps from it. onResume
 * starts a worker thread that loads the whitelist split into third-party and system lists. A
 * main-thread Handler then copies those lists into the fields the adapter reads, builds the
 * adapter and re-runs the latest query. Every change of search text also goes through that
 * Handler, so searches run in order with the load result on the main thread. A removal click
 * either shows a confirmation dialog for typed apps or removes the app at once, updating the full
 * and result lists, the database and a flag that makes onPause broadcast a whitelist change.
 */
package com.lenovo.performancecenter.performance;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.performance.external_interface.AccelerateController;
import com.lenovo.performance.external_interface.AccelerateInterface;
import com.lenovo.performance.whitelist.WhiteListItem;
import com.lenovo.performancecenter.adapter.AbstractGroupListAdapter;
import com.lenovo.performancecenter.adapter.WhiteListAdapter;
import com.lenovo.performancecenter.adapter.WhiteListGroupListAdapter;
import com.lenovo.safecenter.accelerate.R;
import com.zenderen.gadgets.FmSafeSearchView;
import com.zenderen.utils.debug.StrictModeHelper;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.ui.ActivityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import zui.app.MessageDialog;
import zui.widget.ListViewX;

public class PerfWhitelistSearchActivity extends Activity implements
        AbstractGroupListAdapter.OnButtonClickListener, View.OnClickListener {
    private static final String TAG = "FMSC::PerfWhitelistSearchActivity";
    /**
     * Action of the broadcast that makes this screen finish itself; see
     * ThemeChangedBroadcastRecevier.
     */
    private static final String system_setting_change_action = "com.syteza.safecenter.system_setting_change";
    private FmSafeSearchView mSearchView;
    private View listViewLayout;
    private ListViewX mListViewX;
    /**
     * Set by removeAppFromProtectedList; while true, onPause sends the whitelist-change broadcast.
     */
    private boolean hasChangeWhiteList = false;
    private AccelerateController mAccelerateController;
    /**
     * Non-empty groups returned by initApps, assigned on the loader thread; only its size is used,
     * to tell whether any data exists.
     */
    private ArrayList<ArrayList<WhiteListItem>> listGroup;
    private ArrayList<WhiteListItem> listSystem;
    private ArrayList<WhiteListItem> list3Party;
    /**
     * Loader-thread results, copied into listSystem and list3Party by the Handler on the main
     * thread.
     */
    private ArrayList<WhiteListItem> tempListSystem;
    private ArrayList<WhiteListItem> tempList3Party;
    /**
     * Current matches, cleared and refilled in place so that onButtonClick and
     * removeAppFromProtectedList keep working on the same list objects.
     */
    private ArrayList<WhiteListItem> searchResultListSystem = new ArrayList<WhiteListItem>();
    private ArrayList<WhiteListItem> searchResultList3Party = new ArrayList<WhiteListItem>();
    
    private LinearLayout progressBar;
    private LinearLayout layoutEmpty;
    private ImageView imageEmpty;

    private TextView addWhiteList;
    private WhiteListGroupListAdapter mWhiteListGroupListAdapter;
    /**
     * Package-to-value entries handed to updateWhiteListDatabase; cleared after each submission.
     */
    private HashMap<String, int[]> mUpdateMap;

    private static final int MSG_HIDDEN_PROGRESS_BAR = 1;
    private static final int MSG_REFRESH_LIST_VIEW = 2;
    private static final int MSG_REFRESH_SEARCH_RESULT = 3;

    // Confirmation dialog shown when the user removes an app
    private Dialog mRemoveDialog;
    // Last text typed into the search view
    private String mLatestSearchString;

    /**
     * Shows results only when there is query text and loaded data. An empty or null query hides
     * both the list and the empty page, so the screen stays blank until the user types.
     */
    private void searchFromUserInput(String searchString) {
        if (TextUtils.isEmpty(searchString) || listGroup == null
                || listGroup.size() <= 0) {
            // Nothing to search for, or no data loaded yet
            layoutEmpty.setVisibility(View.GONE);
            listViewLayout.setVisibility(View.GONE);
        } else {
            listViewLayout.setVisibility(View.VISIBLE);
            mListViewX.setVisibility(View.VISIBLE);
            makeSearhProcess(searchString);
        }
    }

    /**
     * Matches by case-insensitive substring of the app label. For example, typing "mu" matches
     * "Music" and "Drum Kit" but not "Mail". Matches are gathered into local lists first and then
     * copied into the shared result fields.
     */
    private void makeSearhProcess(String searchString) {
        List<WhiteListItem> searchResultListSystemCopy = new ArrayList<WhiteListItem>();
        List<WhiteListItem> searchResultList3PartyCopy = new ArrayList<WhiteListItem>();
        if (list3Party != null && list3Party.size() > 0) {
            for (WhiteListItem mAccInfo : list3Party) {
                if (mAccInfo.getAppLable().toLowerCase()
                        .contains(searchString.toLowerCase())) {
                    searchResultList3PartyCopy.add(mAccInfo);
                }
            }
        }
        if (listSystem != null && listSystem.size() > 0) {
            for (WhiteListItem mAccInfo : listSystem) {
                if (mAccInfo.getAppLable().toLowerCase()
                        .contains(searchString.toLowerCase())) {
                    searchResultListSystemCopy.add(mAccInfo);
                }
            }
        }

        // The existing result lists are refilled rather than replaced, so every holder of these
        // list objects sees the new matches.
        searchResultListSystem.clear();
        searchResultList3Party.clear();
        searchResultList3Party.addAll(searchResultList3PartyCopy);
        searchResultListSystem.addAll(searchResultListSystemCopy);

        // Matches hide an empty page left by an earlier search; the list visibility is set by
        // the caller.
        if (searchResultList3Party.size() == 0
                && searchResultListSystem.size() == 0) {
            layoutEmpty.setVisibility(View.VISIBLE);
            ActivityUtil.startEmptyDataAnimation(imageEmpty,
                    R.drawable.no_application, true);
            listViewLayout.setVisibility(View.GONE);
        } else {
            layoutEmpty.setVisibility(View.GONE);
            ActivityUtil.releaseEmptyDataAnimation(imageEmpty);
        }

        // The adapter exists only after a load that found data, so a search before that changes
        // visibility only.
        if (mWhiteListGroupListAdapter != null) {
            mWhiteListGroupListAdapter.updateDataList(searchResultListSystem,
                    searchResultList3Party);
            mWhiteListGroupListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Closes without a transition animation, like the other exit paths.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Returns the message resource for the confirmation dialog of the given app type,
     * or -1 if the type is unknown.
     */
    private int getUserAppDialogMessage(String appType) {

        // Any type not matched below keeps this -1 default.
        int messageId = -1;

        if ("music".equalsIgnoreCase(appType)) {
            messageId = R.string.music_type_app_clean_notify_message;

        } else if ("clock".equalsIgnoreCase(appType)) {
            messageId = R.string.clock_type_app_clean_notify_message;

        } else if ("calendar".equalsIgnoreCase(appType)) {
            messageId = R.string.calendar_type_app_clean_notify_message;

        } else if ("zui_usercenter".equalsIgnoreCase(appType)) {
            messageId = R.string.zui_usercenter_type_app_clean_notify_message;

        } else if ("zui_zhealthy".equalsIgnoreCase(appType)) {
            messageId = R.string.zui_zhealthy_type_app_clean_notify_message;
        }

        return messageId;
    }

    /**
     * Returns the accelerate app type the package belongs to, or null if none.
     */
    private String getAppTypeString(String pkgName) {
        String appType = null;

        // Returns the first type, in the map's iteration order, whose package list contains the
        // package. For a map {music: [p1], clock: [p2]} and package p2, the result is clock; a
        // package in no list gives null.
        Map<String, List<String>> appTypeList = AccelerateInterface
                .getAccelerateAppTypeMap(this);
        Iterator<String> iterator = appTypeList.keySet().iterator();
        while (iterator.hasNext()) {
            String type = iterator.next();
            if (appTypeList.get(type).contains(pkgName)) {
                appType = type;
                break;
            }
        }

        return appType;

    }

    /**
     * Builds the dialog asking the user to confirm removal of a typed app from the
     * whitelist; returns null if the app has no known type.
     */
    private MessageDialog.Builder getUserConfirmDialog(
            final WhiteListItem appItem, final boolean isList3App, View view) {

        final String pkgName = appItem.getPkgName();
        MessageDialog.Builder builder = null;

        // Only packages of a known app type get a confirmation; for any other package this returns
        // null and onButtonClick removes the app directly.
        String appType = getAppTypeString(pkgName);
        if (appType != null) {
            builder = new MessageDialog.Builder(this);
            // The title is the type-specific message resource formatted with the app label.
            builder.setTitle(getString(getUserAppDialogMessage(appType), appItem.getAppLable()));
            builder.setPositiveButton(R.string.dialog_continue,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Keep the app in the list
                            LogUtil.i(TAG, "User cancel remove operation");
                        }
                    }).setNeutralButton(getString(R.string.dialog_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Removal happens only through this button; the positive button just
                            // logs.
                            removeAppFromProtectedList(appItem, isList3App, 0,0);

                        }
                    });
        }
        return builder;
    }

    /**
     * Collapses the removed row and then removes the app from the protected list.
     */
    private void playRemoveAnimationOld(final WhiteListItem appItem,
            final boolean isList3Party, View view) {
        final WhiteListAdapter.AppViewHolder holder = (WhiteListAdapter.AppViewHolder) view.getTag();
        holder.needInflate = true;
        final View itemViewRemove = view.findViewById(R.id.item_sub_layout);
        final int initialHeight = itemViewRemove.getMeasuredHeight();
        Animation animationX = new TranslateAnimation(0, 0, 0, -initialHeight);
        Animation animationY = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime,
                    Transformation t) {
                if (interpolatedTime == 1f) {
                    ViewGroup.LayoutParams layoutParams = itemViewRemove
                            .getLayoutParams();
                    layoutParams.height = initialHeight;
                    itemViewRemove.setVisibility(View.GONE);
                } else {
                    ViewGroup.LayoutParams layoutParams2 = itemViewRemove
                            .getLayoutParams();
                    layoutParams2.height = initialHeight
                            - (int) (initialHeight * interpolatedTime);
                    itemViewRemove.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animationY.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                removeAppFromProtectedList(appItem, isList3Party,
                        holder.groupPosition, holder.childPosition);
            }
        });
        AnimationSet set = new AnimationSet(false);
        AnticipateInterpolator anticipateInterpolator = new AnticipateInterpolator();
        animationY.setInterpolator(anticipateInterpolator);
        animationX.setInterpolator(anticipateInterpolator);
        set.addAnimation(animationY);
        set.addAnimation(animationX);
        set.setDuration(433);
        itemViewRemove.startAnimation(set);
    }

    /**
     * Removes the item from the full list and from the current results, chosen by isList3App. It
     * then queues a list refresh, submits the change to the database, marks the whitelist as
     * changed and refreshes running-app info on a background thread.
     */
    private void removeAppFromProtectedList(final WhiteListItem appItem,
            final boolean isList3App, int groupPosition, int childPosition) {
        if (isList3App) {
            list3Party.remove(appItem);
            searchResultList3Party.remove(appItem);
        } else {
            listSystem.remove(appItem);
            searchResultListSystem.remove(appItem);
        }
        // Dropping any pending refresh first means rapid removals leave at most one refresh
        // message queued.
        mHandler.removeMessages(MSG_REFRESH_LIST_VIEW);
        Message msg = Message.obtain(mHandler, MSG_REFRESH_LIST_VIEW,groupPosition,childPosition);
        mHandler.sendMessage(msg);

        String pkgName = appItem.getPkgName();
        if (mUpdateMap.get(pkgName) != null) {
            mUpdateMap.remove(pkgName);
        } else {
            mUpdateMap.put(pkgName, new int[] {  0 });
        }
        mAccelerateController.updateWhiteListDatabase(mUpdateMap);
        // Clear submitted entries so repeated clicks don't resubmit them
        mUpdateMap.clear();
        hasChangeWhiteList = true;
        // Runs on its own thread, so the click returns without waiting for the running-app info to
        // be rebuilt.
        new Thread("Update Cached Memory App Info") {
            @Override
            public void run() {
                AccelerateInterface
                        .getRunningAppInfo(PerfWhitelistSearchActivity.this);
            }
        }.start();

    }

    @Override
    public void onButtonClick(int groupPosition, int childPosition, View view) {
        boolean isList3App = false;
        WhiteListItem appItem;
        // Group 0 holds third-party apps
        if (groupPosition == 0) {
            // A position past the end of the current results is ignored rather than throwing; the
            // result list can shrink between drawing a row and clicking it.
            if (searchResultList3Party.size() <= childPosition) {
                return;
            }
            appItem = searchResultList3Party.get(childPosition);
            isList3App = true;
        } else {
            if (searchResultListSystem.size() <= childPosition) {
                return;
            }
            appItem = searchResultListSystem.get(childPosition);
        }
        String pkgName = appItem.getPkgName();

        MessageDialog.Builder builder = getUserConfirmDialog(appItem,
                isList3App, view);

        // Typed apps need confirmation; all others are removed immediately. The shown dialog is
        // kept so onResume can tell whether it is still open.
        if (builder != null) {
            mRemoveDialog = builder.show();
        } else {
            removeAppFromProtectedList(appItem, isList3App, groupPosition,childPosition);
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Only the title back button is handled.
        if (i == R.id.fmsafe_title_back_ll) {
            finish();
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Finishes the screen when the system-setting-change broadcast arrives. onCreate registers it
     * with a permission, so only senders holding that permission reach this receiver.
     */
    private class ThemeChangedBroadcastRecevier extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d(TAG, "Recevied action " + intent.getAction());
            if (intent.getAction().equals(system_setting_change_action)) {
                finish();
            }
        }
    }

    private ThemeChangedBroadcastRecevier mThemeChangedBroadcastRecevier;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        StrictModeHelper.enableStrictModeIfNeeded();
        super.onCreate(savedInstanceState);
        // May start PerfWhitelistActivity and finish this activity; the setup below still runs,
        // because finish() does not end onCreate.
        checkStartType();
        setContentView(R.layout.rf_perf_white_list_search);
        LogUtil.d(TAG, "onCreate start...");
        findTitle();
        findView();
        // The list stays hidden until a query with matches is typed.
        mListViewX.setVisibility(View.GONE);

        mAccelerateController = new AccelerateController(this);
        listGroup = new ArrayList<ArrayList<WhiteListItem>>();
        listSystem = new ArrayList<WhiteListItem>();
        list3Party = new ArrayList<WhiteListItem>();
        // All lists start empty, so a search before the first load sees no data.
        mUpdateMap = new HashMap<String, int[]>();

        // Hide the soft keyboard when the list is touched
        mListViewX.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mSearchView != null) {
                    mSearchView.setImeVisibility(false);
                }
                // Returning false leaves scrolling and clicks to the list itself.
                return false;
            }
        });

        mThemeChangedBroadcastRecevier = new ThemeChangedBroadcastRecevier();
        IntentFilter themefilter = new IntentFilter();
        themefilter.addAction(system_setting_change_action);
        registerReceiver(mThemeChangedBroadcastRecevier, themefilter,
                "com.lenovo.safecenter.permission.accelerate_broadcast", null);
        LogUtil.d(TAG, "onCreate end...");

        // Sizes the empty-page icon from dimension resources and offsets it from the top.
        int width = (int) getResources().getDimension(R.dimen.empty_page_icon_width);
        int height = (int) getResources().getDimension(R.dimen.empty_page_icon_height);

        android.widget.LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(width, height);
        containerParams.topMargin = FmActivityUtils.getEmptyIconMarginTop(this, false);
        imageEmpty.setLayoutParams(containerParams);
    }

    /**
     * Depends on PerfWhitelistActivity setting its static flag when shown. While the flag is
     * false, this screen starts that activity in its place and finishes.
     */
    private void checkStartType() {
        LogUtil.d(TAG, "PerfWhitelistActivity.baseActivityShowed = "
                + PerfWhitelistActivity.baseActivityShowed);
        if (PerfWhitelistActivity.baseActivityShowed == false) {
            Intent intent = new Intent(getApplicationContext(),
                    PerfWhitelistActivity.class);
            startActivity(intent);
            finish();
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 4 is KeyEvent.KEYCODE_BACK. The event is still passed to the superclass after finishing.
        if (keyCode == 4) {
            finish();
            overridePendingTransition(0, 0);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        LogUtil.i(TAG, "...onPause");
        // Broadcasts on every pause once any removal has happened in this instance.
        if (hasChangeWhiteList) {
            sendBroadcast(new Intent("com.lenovo.performancecenter.performance.whitelist_change"));
        }
        super.onPause();
    }

    private void findTitle() {
        mSearchView = ((FmSafeSearchView) findViewById(R.id.fmsafe_search_view));
        mSearchView.setQueryHint(getText(R.string.search_hint));
        mSearchView.setIconified(false);
        // Each text change is posted to the Handler instead of being searched directly, so queries
        // run in order with the load result on the main thread.
        mSearchView.setOnQueryTextListener(new FmSafeSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                Message msg = mHandler.obtainMessage(MSG_REFRESH_SEARCH_RESULT, newText);
                msg.sendToTarget();
                return false;
            }

        });
        mSearchView.setOnSearchClickListener(null);
        // Closing the search closes the screen. finish is posted so that it runs after onClose
        // returns.
        mSearchView.setOnCloseListener(new FmSafeSearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                mSearchView.setImeVisibility(false);
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        finish();
                        overridePendingTransition(0, 0);
                    }
                });
                return false;
            }
        });
        // Opens the keyboard so the user can type right away.
        mSearchView.setImeVisibility(true);
    }

    private void findView() {
        LogUtil.d(TAG, "findView start...");
        progressBar = (LinearLayout) findViewById(R.id.progress_bar);
        layoutEmpty = (LinearLayout) findViewById(R.id.layout_empty);
        imageEmpty = (ImageView) findViewById(R.id.img_empty);
        mListViewX = (ListViewX) findViewById(R.id.ListViewX);
        mListViewX.setDivider(null);
        listViewLayout = findViewById(R.id.layout_list_content);

        LogUtil.d(TAG, "findView end...");
    }

    /**
     * Splits the protected whitelist with the two filter values and adds only the non-empty lists.
     * So 3 third-party and 0 system apps give one group, and no apps give zero groups. Runs on the
     * loader thread.
     */
    private ArrayList<ArrayList<WhiteListItem>> initApps() {
        ArrayList<ArrayList<WhiteListItem>> oList = new ArrayList<ArrayList<WhiteListItem>>();
        ArrayList<WhiteListItem> list = mAccelerateController
                .getProtectedWhiteList();
        // 0 selects third-party apps, 1 system apps
        tempList3Party = mAccelerateController
                .filterWhiteListApplicationInfo(list, 0);

        tempListSystem = mAccelerateController
                .filterWhiteListApplicationInfo(list, 1);

        if (tempList3Party.size() != 0) {
            oList.add(tempList3Party);
        }
        if (tempListSystem.size() != 0) {
            oList.add(tempListSystem);
        }
        return oList;
    }

    /**
     * Assigns listGroup and the temp lists off the main thread, then sends MSG_HIDDEN_PROGRESS_BAR
     * so the main thread applies them. The displayed list fields are touched only after that
     * message.
     */
    private void initLoad() {
        LogUtil.d(TAG, "initLoad start...");
        // Load the whitelist on a worker thread
        new Thread("Acclerate_PerfWhitelistActivity") {
            @Override
            public void run() {

                listGroup = initApps();
                LogUtil.d(
                        TAG,
                        "initLoad middle...listSystem.size = "
                                + listSystem.size()
                                + " list3Party.size = "
                                + list3Party.size());
                Message msgHiddenProgress = mHandler
                        .obtainMessage(MSG_HIDDEN_PROGRESS_BAR);
                mHandler.sendMessage(msgHiddenProgress);
            }
        }.start();
        LogUtil.d(TAG, "initLoad end...");
    }

    private boolean isFirstEnterZendeRen(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "antitheft",
                Context.MODE_MULTI_PROCESS);
        boolean helpSetup = true;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(),
                    0);
            helpSetup = sharedPreferences.getBoolean("help"
                    + packageInfo.versionCode,
                    true);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return helpSetup;
    }

    /**
     * Runs on the main thread. The lists the adapter shows are changed here or in click callbacks,
     * not on the loader thread.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case MSG_HIDDEN_PROGRESS_BAR:
                LogUtil.d(
                        TAG,
                        "receiver MSG_HIDDEN_PROGRESS_BAR listGroup.size() = "
                                + listGroup.size());
                // With no whitelisted apps at all, the empty page is shown. Otherwise the loader
                // results are copied into the shared lists and a fresh adapter is built over them.
                if (listGroup.size() == 0) {
                    layoutEmpty.setVisibility(View.VISIBLE);
                    ActivityUtil.startEmptyDataAnimation(imageEmpty,
                            R.drawable.no_application, true);
                    mListViewX.setVisibility(View.GONE);
                } else {
                    layoutEmpty.setVisibility(View.GONE);
                    ActivityUtil.releaseEmptyDataAnimation(imageEmpty);
                    mListViewX.setVisibility(View.VISIBLE);
                    listSystem.clear();
                    listSystem.addAll(tempListSystem);
                    list3Party.clear();
                    list3Party.addAll(tempList3Party);
                    mWhiteListGroupListAdapter = new WhiteListGroupListAdapter(
                            PerfWhitelistSearchActivity.this, listSystem,
                            list3Party);
                    mListViewX.setAdapter(mWhiteListGroupListAdapter);
                    mWhiteListGroupListAdapter
                            .setOnButtonClickListener(PerfWhitelistSearchActivity.this);
                }
                // The new adapter starts from the full lists, so the latest query is applied
                // again; with no query, the list layout is hidden again.
                searchFromUserInput(mLatestSearchString);
                break;
            case MSG_REFRESH_LIST_VIEW:
                // Redraws the rows after a removal changed the lists.
                mWhiteListGroupListAdapter.notifyDataSetChanged();
                break;
            case MSG_REFRESH_SEARCH_RESULT:
                // Sent whenever the search text changes
                mLatestSearchString = (String) msg.obj;
                searchFromUserInput(mLatestSearchString);
                break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.d(TAG, "onResume start...");
        // Reloads on each resume, except while a removal confirmation is on screen, so the lists
        // are not replaced while a removal is pending.
        if (mRemoveDialog == null || !mRemoveDialog.isShowing()) {
            initLoad();

        }
        LogUtil.d(TAG, "onResume end...");

        // Re-run the last search on the current data
        LogUtil.d(TAG, "make search " + mLatestSearchString);
        // Runs against the data already loaded; the load started above runs the search again when
        // it finishes.
        searchFromUserInput(mLatestSearchString);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hides the keyboard that findTitle opened when the screen leaves view.
        InputMethodManager inputMethodManager = getSystemService(InputMethodManager.class);
        inputMethodManager.hideSoftInputFromWindow(mSearchView
                .getWindowToken(), 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityUtil.releaseEmptyDataAnimation(imageEmpty);
        unregisterReceiver(mThemeChangedBroadcastRecevier);
        // Drops queued load, refresh and search messages so none of them touch views after
        // destruction.
        mHandler.removeCallbacksAndMessages(null);
    }

}
