/*
 * Lets the user search the apps not yet in the protected white list, tick some of them, and save
 * the changes. A background thread loads the candidates and splits them into a third-party group
 * and a system group. The handler then fills the source lists on the main thread and builds the
 * adapter. Each change to the query is posted to the handler, which filters the source lists by
 * label into the search result lists and hands them to the adapter. Taps flip an item's state and
 * are recorded in mUpdateMap. Closing the search view or pressing the settings title button writes
 * that map through AccelerateController, broadcasts the change and finishes.
 */
package com.lenovo.performancecenter.performance;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.performance.external_interface.AccelerateController;
import com.lenovo.performance.whitelist.WhiteListItem;
import com.lenovo.performancecenter.adapter.AbstractGroupListAdapter;
import com.lenovo.performancecenter.adapter.NotWhiteListGroupListAdapter;
import com.lenovo.safecenter.accelerate.R;
import com.zenderen.gadgets.FmSafeSearchView;
import com.zenderen.utils.debug.StrictModeHelper;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.ui.ActivityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import zui.widget.ListViewX;

public class AppNotInWhiteListSearchActivity extends Activity implements View.OnClickListener, AbstractGroupListAdapter.OnButtonClickListener {

	private static final String TAG = "FMSC::AppNotInWhiteListSearchActivity";
	private static final int MSG_HIDDEN_PROGRESS_BAR = 1;
	private static final int MSG_REFRESH_SEARCH_RESULT = 2;
	private AccelerateController mAccelerateController;
	private NotWhiteListGroupListAdapter mNotWhiteListGroupListAdapter;
	/**
	 * Holds only the groups that are not empty, so a size of 0 means no app can be added.
	 */
	private ArrayList<List<WhiteListItem>> listGroup;
	private List<WhiteListItem> listSystem;
	private List<WhiteListItem> list3Party;
	private ListViewX mListViewX;
	private LinearLayout progressBar;
	private TextView confirm_add;
	ThemeChangedBroadcastRecevier mThemeChangedBroadcastRecevier;
	private ArrayList<WhiteListItem> tempListSystem;
	private ArrayList<WhiteListItem> tempList3Party;
	/**
	 * Maps a package name to a one-element array holding the pending new state. An entry exists
	 * only after an odd number of toggles since the last clear.
	 */
	private HashMap<String, int[]> mUpdateMap;
	private static final String system_setting_change_action = "com.syteza.safecenter.system_setting_change";
	private FmSafeSearchView mSearchView;
	private View mListLayoutView;
	private ImageView imageEmpty;
	private LinearLayout layoutEmpty;
    /**
     * Created on the thread that builds the activity, so every message, including the results of
     * the background load, is handled on the UI thread.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDDEN_PROGRESS_BAR:
                    // Nothing was loaded, so show the empty page instead of the list.
                    if (listGroup.size() == 0) {
                        LinearLayout layout_empty = (LinearLayout) findViewById(R.id.layout_empty);
                        layout_empty.setVisibility(View.VISIBLE);
                        ActivityUtil.startEmptyDataAnimation(imageEmpty, R.drawable.no_application, true);
                        mListViewX.setVisibility(View.GONE);
                    } else {
                        if (isDestroyed()) {
                            return;
                        }
                        ActivityUtil.releaseEmptyDataAnimation(imageEmpty);
                        mListViewX.setVisibility(View.VISIBLE);
                        // Copies the loaded lists into listSystem and list3Party, which are the
                        // sources that makeSearhProcess filters.
                        listSystem.clear();
                        listSystem.addAll(tempListSystem);
                        list3Party.clear();
                        list3Party.addAll(tempList3Party);
                        // The adapter is created only here, so searches that run before the load
                        // finishes update the result lists but not the adapter.
                        mNotWhiteListGroupListAdapter = new NotWhiteListGroupListAdapter(AppNotInWhiteListSearchActivity.this, listSystem, list3Party);
                        mNotWhiteListGroupListAdapter.setOnButtonClickListener(AppNotInWhiteListSearchActivity.this);
                        mListViewX.setAdapter(mNotWhiteListGroupListAdapter);
                    }
                    break;

                case MSG_REFRESH_SEARCH_RESULT:
                    // Kept so that onResume can run the same query again.
                    mLatestSearchString = (String) msg.obj;
                    searchFromUserInput(mLatestSearchString);
                    break;

            }
        }
    };
    /**
     * Stays null until the first text change; TextUtils.isEmpty treats null as empty.
     */
    private String mLatestSearchString;

    /**
     * Current filtered results; onButtonClick indexes into these, so they must match the rows the
     * adapter shows.
     */
    private ArrayList<WhiteListItem> searchResultListSystem = new ArrayList<WhiteListItem>();
    private ArrayList<WhiteListItem> searchResultList3Party = new ArrayList<WhiteListItem>();

    /**
     * An empty query, or no loaded apps, resets everything: pending changes are dropped, ticks are
     * cleared, the button goes back to cancel, and both the list and the empty page are hidden.
     */
    private void searchFromUserInput(String query) {
        if (TextUtils.isEmpty(query) || listGroup == null || listGroup.size() <= 0) {
            mUpdateMap.clear();
            clearSelected();
            updateSearchCancelButton(false);
            layoutEmpty.setVisibility(View.GONE);
            mListLayoutView.setVisibility(View.GONE);
        } else {
            mListLayoutView.setVisibility(View.VISIBLE);
            mListViewX.setVisibility(View.VISIBLE);
            makeSearhProcess(query);
        }
    }

    /**
     * The result lists hold the same item objects as the source lists, so setting state 0 here
     * also unticks them in the source lists.
     */
    private void clearSelected() {
        for (WhiteListItem whiteListItem : searchResultListSystem) {
            whiteListItem.setState(0);
        }
        for (WhiteListItem whiteListItem : searchResultList3Party) {
            whiteListItem.setState(0);
        }
    }

    /**
     * Matches case-insensitively on a substring of the label. For example, the query "cam" matches
     * the label "Camera" because both are lowercased before contains is called. Matches are
     * gathered into local lists first; the result fields are then cleared and refilled in place.
     */
    private void makeSearhProcess(String query) {
        LogUtil.d(TAG, "in makeSearhProcess" + query);
        List<WhiteListItem> tempSearchResultListSystem = new ArrayList<WhiteListItem>();
        List<WhiteListItem> tempSearchResultList3Party = new ArrayList<WhiteListItem>();

        if (list3Party != null && list3Party.size() > 0) {
            for (WhiteListItem whiteListItem : list3Party) {
                String app_label = whiteListItem.getAppLable().toLowerCase();
                String searchQuery = query.toLowerCase();
                if (app_label.contains(searchQuery)) {
                    tempSearchResultList3Party.add(whiteListItem);
                }
            }
        }
        if (listSystem != null && listSystem.size() > 0) {
            for (WhiteListItem whiteListItem : listSystem) {
                String app_label = whiteListItem.getAppLable().toLowerCase();
                String searchQuery = query.toLowerCase();
                if (app_label.contains(searchQuery)) {
                    tempSearchResultListSystem.add(whiteListItem);
                }
            }
        }
        searchResultListSystem.clear();
        searchResultList3Party.clear();
        searchResultList3Party.addAll(tempSearchResultList3Party);
        searchResultListSystem.addAll(tempSearchResultListSystem);
        LogUtil.d(TAG, "in makeSearhProcess " + query + " isDestroyed : " + isDestroyed());
        // No match in either group shows the empty page and hides the list area.
        if (searchResultList3Party.size() == 0 && searchResultListSystem.size() == 0) {
            layoutEmpty.setVisibility(View.VISIBLE);
            ActivityUtil.startEmptyDataAnimation(imageEmpty, R.drawable.no_application, true);
            mListLayoutView.setVisibility(View.GONE);
        } else {
            layoutEmpty.setVisibility(View.GONE);
            ActivityUtil.releaseEmptyDataAnimation(imageEmpty);
        }
        // Stops before touching the adapter once the activity is destroyed.
        if (isDestroyed()) {
            return;
        }

        if (mNotWhiteListGroupListAdapter != null) {
            mNotWhiteListGroupListAdapter.updateDataList(searchResultListSystem, searchResultList3Party);
            mNotWhiteListGroupListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Finishes without an exit animation; pending ticks in mUpdateMap are not saved on this path.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The title back button leaves without saving, while the settings button saves the pending
        // changes.
        if (id == R.id.fmsafe_title_back_ll) {
            finish();
            overridePendingTransition(0, 0);
        } else if (id == R.id.fmsafe_title_settings_ll) {
            addToProtectedList();
        }
    }

    /**
     * The search view's cancel button doubles as the confirm button: true shows the finished text,
     * false shows the cancel text.
     */
    private void updateSearchCancelButton(boolean result) {
        if (result) {
            mSearchView.setCancelButtonText(R.string.accelerate_finished);
        } else {
            mSearchView.setCancelButtonText(R.string.rf_cancel);
        }
    }

    /**
     * Hides the keyboard, then posts the save to the handler so it runs after any search messages
     * already queued. The map is cleared once it has been written.
     */
    private void addToProtectedList() {
        mSearchView.setImeVisibility(false);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mAccelerateController.updateWhiteListDatabase(mUpdateMap);
                LogUtil.d(TAG, "mUpdateMap.size() = " + mUpdateMap.size());
                mUpdateMap.clear();
                Intent mIntent = new Intent("com.lenovo.performancecenter.performance.whitelist_change");
                sendBroadcast(mIntent);
                finish();
                overridePendingTransition(0, 0);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        StrictModeHelper.enableStrictModeIfNeeded();
        super.onCreate(savedInstanceState);
        checkStartType();
        setContentView(R.layout.rf_perf_not_white_list_search);
        mAccelerateController = new AccelerateController(this);
        // The lists and the map are created before initLoad starts the background thread and
        // before any query message can reach the handler.
        listGroup = new ArrayList<List<WhiteListItem>>();
        listSystem = new ArrayList<WhiteListItem>();
        list3Party = new ArrayList<WhiteListItem>();
        mUpdateMap = new HashMap<String, int[]>();
        findTitle();
        findView();
        mListViewX.setVisibility(View.GONE);
        // Touching the list hides the keyboard. Returning false leaves the touch to the list for
        // scrolling and row clicks.
        mListViewX.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mSearchView != null) {
                    mSearchView.setImeVisibility(false);
                }
                return false;
            }
        });
        initLoad();

        //add theme changed broadcast receiver
        mThemeChangedBroadcastRecevier = new ThemeChangedBroadcastRecevier();
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppNotInWhiteListSearchActivity.system_setting_change_action);
        // Registered with a permission, so only senders that hold it can deliver the action. The
        // receiver is unregistered in onDestroy.
        registerReceiver(mThemeChangedBroadcastRecevier, filter,
                "com.lenovo.safecenter.permission.accelerate_broadcast", null);
        
        // Sizes the empty-page icon from dimension resources and takes its top margin from
        // FmActivityUtils.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
        		(int)getResources().getDimension(R.dimen.empty_page_icon_width),
        		(int)getResources().getDimension(R.dimen.empty_page_icon_height));
    	layoutParams.topMargin = FmActivityUtils.getEmptyIconMarginTop(this,false);
        imageEmpty.setLayoutParams(layoutParams);
    }

    /**
     * If the static flag says PerfWhitelistActivity has not been shown, opens that activity and
     * finishes this one.
     */
    private void checkStartType() {
        LogUtil.d(TAG, "PerfWhitelistActivity.baseActivityShowed = " + PerfWhitelistActivity.baseActivityShowed);
        if (!PerfWhitelistActivity.baseActivityShowed) {
            startActivity(new Intent(getApplicationContext(), PerfWhitelistActivity.class));
            finish();
        }
    }

    /**
     * The back key finishes without an animation, and the event is still passed to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0, 0);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        LogUtil.i(TAG, "...onPause");
        super.onPause();
    }

    // find app UI control
    private void findTitle() {
        mSearchView = (FmSafeSearchView) findViewById(R.id.fmsafe_search_view);
        mSearchView.setQueryHint(getText(R.string.search_hint));
        mSearchView.setIconified(false);
        // Every text change is posted as a message rather than filtered inline. Returning false
        // keeps the search view's default handling.
        mSearchView.setOnQueryTextListener(new FmSafeSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                mHandler.obtainMessage(MSG_REFRESH_SEARCH_RESULT, newText).sendToTarget();
                return false;
            }
        });
        mSearchView.setOnSearchClickListener(null);
        // Closing the search view saves the pending changes.
        mSearchView.setOnCloseListener(new FmSafeSearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                addToProtectedList();
                return false;
            }
        });
        mSearchView.setImeVisibility(true);
    }

    private void findView() {
        progressBar = (LinearLayout) findViewById(R.id.progress_bar);
        layoutEmpty = (LinearLayout) findViewById(R.id.layout_empty);
        mListViewX = (ListViewX) findViewById(R.id.ListViewX);
        mListViewX.setDivider(null);
        mListLayoutView = findViewById(R.id.layout_list_content);
        imageEmpty = (ImageView) findViewById(R.id.img_empty);
    }
    /**
     * Runs on the background thread. Flag 0 fills tempList3Party and flag 1 fills tempListSystem,
     * and the third-party list is added first.
     */
    private ArrayList<List<WhiteListItem>> initApps() {
        ArrayList<List<WhiteListItem>> listGroup = new ArrayList<List<WhiteListItem>>();
        ArrayList<WhiteListItem> mNotProtectedList = mAccelerateController.getNotProtectedWhiteList();
        tempList3Party = mAccelerateController.filterWhiteListApplicationInfo(mNotProtectedList, 0);
        tempListSystem = mAccelerateController.filterWhiteListApplicationInfo(mNotProtectedList, 1);
        if (tempList3Party.size() != 0) {
            listGroup.add(tempList3Party);
        }
        if (tempListSystem.size() != 0) {
            listGroup.add(tempListSystem);
        }
        return listGroup;
    }

    /**
     * The thread writes listGroup and the temp lists, then sends MSG_HIDDEN_PROGRESS_BAR, so the
     * handler reads them only after they are set.
     */
    private void initLoad() {
        Thread initThread = new Thread("Acclerate_AppNotInWhiteListActivity") {

            public void run() {
                listGroup = initApps();
                Message msg = mHandler.obtainMessage(MSG_HIDDEN_PROGRESS_BAR);
                mHandler.sendMessage(msg);
            }
        };
        initThread.start();
    }

    /**
     * Flips the state between 1 and 0 and updates the checkbox through the row's view holder tag.
     * For a suggested item, the suggestion mark is hidden while the item is ticked. The map
     * toggles with it: ticking app A gives {A:[1]}, and unticking it removes A, so nothing is
     * written for A.
     */
    private void itemReverseOperation(WhiteListItem item, View view) {
        String pkgName = item.getPkgName();
        if (item.getState() == 1) {
            item.setState(0);
        } else {
            item.setState(1);
        }
        NotWhiteListGroupListAdapter.AppViewHolder holder = (NotWhiteListGroupListAdapter.AppViewHolder) view.getTag();
        holder.appSele.setChecked(item.getState() == 1);
        if (item.getAttrSuggestWhiteList() == 1) {
            holder.appSuggest.setVisibility(item.getState() == 1 ? View.INVISIBLE : View.VISIBLE);
        }
        if (mUpdateMap.get(pkgName) != null) {
            mUpdateMap.remove(pkgName);
        } else {
            int[] updatevc = {item.getState()};
            mUpdateMap.put(pkgName, updatevc);
        }
        checkAndUpdateConfirmBtn();
    }

    /**
     * The confirm text shows while at least one pending entry has state 1. Entries that only
     * untick leave the cancel text in place.
     */
    private void checkAndUpdateConfirmBtn() {
        Iterator<int[]> it = mUpdateMap.values().iterator();
        while (it.hasNext()) {
            final int[] stateUpdate = it.next();
            //confirm btn is enable
            if (stateUpdate[0] == 1) {
                updateSearchCancelButton(true);
                return;
            }
        }
        //confirm is not enable
        updateSearchCancelButton(false);
    }

    /**
     * Runs the last query again when the activity resumes. On the first resume the query is null,
     * which hides the list and clears mUpdateMap.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.d(TAG, "make search " + mLatestSearchString);
        searchFromUserInput(mLatestSearchString);
    }

    /**
     * Removing all callbacks and messages drops queued searches and any save that was posted but
     * not yet run.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityUtil.releaseEmptyDataAnimation(imageEmpty);
        unregisterReceiver(mThemeChangedBroadcastRecevier);
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Group 0 is read from the third-party results and any other group from the system results.
     */
    @Override
    public void onButtonClick(int groupPosition, int childPosition, View v) {
        List<WhiteListItem> whiteListItems = groupPosition == 0 ? searchResultList3Party : searchResultListSystem;
        itemReverseOperation(whiteListItems.get(childPosition), v);
    }

    /**
     * Finishes the activity when the system setting change action arrives.
     */
    private class ThemeChangedBroadcastRecevier extends BroadcastReceiver {

        public ThemeChangedBroadcastRecevier() {
            super();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d(TAG, "Recevied action " + intent.getAction());
            if (intent.getAction().equals(system_setting_change_action)) {
                finish();
            }
        }
    }
}
