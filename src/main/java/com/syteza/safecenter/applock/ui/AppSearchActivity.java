/*
 * Searches the apps that are not yet locked by name, lets the user tick results, and hands the
 * ticked apps to the lock list when the search view closes. Two loaders run in sequence at
 * creation: the first fills mLockApp, and its callback starts the second, which builds
 * mExcludeLockApp from that list. Each query filters mExcludeLockApp on a background task and
 * posts a message to mHandler, which switches between the result list and the empty-result text.
 * mCheckData is shared by the row binder, the item click handler and the close listener.
 * addLockApp writes the selection on a separate thread, moves the apps between the two lists and
 * finishes the activity.
 */
package com.syteza.safecenter.applock.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenderen.gadgets.FmSafeSearchView;
import com.zenderen.utils.AnalyticsTracker.ZenderenAnalyticsTracker;
import com.zenderen.utils.debug.StrictModeHelper;
import com.zenderen.utils.ui.ActivityUtil;
import com.syteza.safecenter.applock.R;
import com.lenovo.performance.autorun.adapter.BaseAdapterHelper;
import com.lenovo.performance.autorun.adapter.QuickAdapter;
import com.syteza.safecenter.applock.beans.AppInfo;
import com.syteza.safecenter.applock.datalayer.DataManager;
import com.syteza.safecenter.applock.interfaces.FragmentCallBack;
import com.syteza.safecenter.applock.loader.AppInfoLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zui.widget.ListViewX;

public class AppSearchActivity extends Activity implements FragmentCallBack{
    /**
     * Action of the broadcast that onPause sends just before finishing, when another package's
     * activity is on top.
     */
    public static final String ACTION_CLOSE_MAINACTIVITY = "com.syteza.safecenter.applock.ACTION_CLOSE_MAINACTIVITY";
    private static final String system_setting_change_action = "com.syteza.safecenter.system_setting_change";
    /**
     * Message codes for mHandler, posted by SearchQueryTask.onPostExecute depending on whether the
     * filtered list is empty.
     */
    private static final int MESSAGE_SEARCH_COMPLETE = 0;
    private static final int MESSAGE_SEARCH_EMPTY = 1;
    private ListViewX mSearchList;
    protected QuickAdapter<AppInfo> mAdapter;
    private LinearLayout mSearchListLayout;
    private TextView mQueryResultView;
    private Context mContext;
    private FragmentCallBack mCallBack;
    /**
     * Apps ticked during the current search; a row is bound as checked when its AppInfo is in this
     * list, and the close listener passes the list to addLockApp.
     */
    private List<AppInfo> mCheckData = new ArrayList<AppInfo>();
    /**
     * Counts ticks made through item clicks; only whether it is above zero matters, as that picks
     * the Finished or Cancel label.
     */
    private int mCheckCount = 0;
    /**
     * Latest search result, stored by onPostExecute before the complete message is posted and read
     * by the handler.
     */
    private List<AppInfo> mSearshAppInfos = null;
    private SearchAppAddReceiver mSearchAppAddReceiver;
    private View mQueryResultContainer;
    private AsyncTask<String, Void, List<AppInfo>> mSearchQueryTask = null;
    private AsyncTask<String, Void, String> mFinishActivityTask = null;
    /**
     * Set by the loader callbacks once each stage has delivered its data, and reported through
     * isInitComplete.
     */
    private boolean isFirstStageInit = false;
    private boolean isSecStageInit = false;
    /**
     * Set to true after addLockApp moves apps, and cleared when first-stage data is read through
     * getData.
     */
    private boolean mIsDataChange = false;
    /**
     * Replaced by the list that loader 0 delivers; it stays empty until then.
     */
    private List<AppInfo> mLockApp = new ArrayList<AppInfo>();
    /**
     * Search domain: replaced by the list that loader 1 delivers, and shrunk by addLockApp.
     */
    private List<AppInfo> mExcludeLockApp = new ArrayList<AppInfo>();
    private FmSafeSearchView mSearchView = null;
    private DataManager dm = null;
    private static String TAG = "AppSearch";
    FmSafeSearchView.OnQueryTextListener mOnQueryTextListener = new FmSafeSearchView.OnQueryTextListener() {
        public boolean onQueryTextChange(String newText) {
            Log.d(TAG, "newText : " + newText);
            // Any non-empty text starts a new filter. Clearing the text resets the screen and
            // drops every tick, so a selection does not survive an empty query.
            if (null != newText && !newText.isEmpty()) {
                startAsnycSearchQuery(newText);
            } else {
                clearSearchMode();
                updateSearchCancelButton(false);
                mCheckData.clear();
                mCheckCount = 0;
            }
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {

            return false;
        }
    };
    FmSafeSearchView.OnCloseListener mOnCloseListener = new FmSafeSearchView.OnCloseListener() {

        public boolean onClose() {
            Log.w(TAG, "size = " + mCheckData.size());
            // The selection is handed to addLockApp only when something is ticked; with nothing
            // ticked, closing just finishes.
            if (mCheckData.size() > 0) {
                mCallBack.addLockApp(mCheckData);
            }
            finish();
            // Hides the keyboard bound to the search view's window as the screen goes away.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
            }
            // Zero animation ids, so the screen leaves without a transition.
            overridePendingTransition(0, 0);
            return true;
        }
    };
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                // Hides the empty-result container, shows the list and swaps the adapter's rows
                // for the latest result.
                case MESSAGE_SEARCH_COMPLETE:
                    mQueryResultContainer.setVisibility(View.GONE);
                    mSearchListLayout.setVisibility(View.VISIBLE);
                    mAdapter.replaceAll(mSearshAppInfos);
                    break;
                case MESSAGE_SEARCH_EMPTY:
                    Log.d(TAG, "handleMessage");
                    // An empty result hides the list but keeps its space, disables clicks on the
                    // search view and shows the empty text rather than the loading text.
                    mSearchListLayout.setVisibility(View.INVISIBLE);
                    mSearchView.setClickable(false);
                    setResultVisiableAndLoading(true, false);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityUtil.SetStatusIconDark(this,true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing because another package reached the top task sends ACTION_CLOSE_MAINACTIVITY,
        // sets result code 2 and finishes. Pausing within this package, or when the top package is
        // unknown, keeps the screen.
        String appPackageName = getTopActivity(this);
        if (!TextUtils.isEmpty(appPackageName)
                && !this.getPackageName().equals(appPackageName)) {
            Intent i = new Intent();
            i.setAction(ACTION_CLOSE_MAINACTIVITY);
            AppSearchActivity.this.sendBroadcast(i);
            setResult(2);
            finish();
        }
    }

    String getTopActivity(Activity context) {
        ActivityManager manager = (ActivityManager) context
                .getSystemService(ACTIVITY_SERVICE);
        // Asks for only the top running task and returns the package of its top activity; it
        // returns null when no task list is returned.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
        if (runningTaskInfos != null) {
            return (runningTaskInfos.get(0).topActivity).getPackageName()
                    .toString();
        } else {
            return null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        InputMethodManager inputManager = getSystemService(InputMethodManager.class);
        // Hides the keyboard whenever the screen stops, not only when it closes.
        inputManager.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StrictModeHelper.enableStrictModeIfNeeded();
        super.onCreate(savedInstanceState);
        ActivityUtil.configureStatusBarStyle(this);
        setContentView(R.layout.applock_search_layout);
        FmActivityUtils.setStatusBarHeight(this,R.id.applock_statusbar_stub_view);
        mContext = this;
        mCallBack = this;
        dm = new DataManager(getApplicationContext());
        // Loader 0 reads the locked apps; its callback starts loader 1, so the not-locked list is
        // built only after the locked list exists.
        getLoaderManager().initLoader(0, null, new initFristStage());
        Log.i(TAG, "initLoader");
        initView();
        setAdapter();
        // Finishes this screen on screen-off or a settings-change broadcast; the receiver is
        // unregistered in onDestroy.
        mSearchAppAddReceiver = new SearchAppAddReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(system_setting_change_action);
        registerReceiver(mSearchAppAddReceiver, filter);
        mSearchList.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the list hides the keyboard; returning false still lets the list
                // scroll and handle clicks.
                if (null != mSearchView)
                    mSearchView.setImeVisibility(false);
                return false;
            }
        });
        mSearchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicking a row toggles its check box. Unticking removes the item and lowers the
                // count; ticking adds it only if absent, so mCheckData holds no duplicates.
                // Example: tick A, tick B, untick A leaves a count of 1, and the button reads
                // Finished.
                CheckBox cb = (CheckBox) view.findViewById(R.id.select_all);
                if (cb.isChecked()) {
                    cb.setChecked(false);
                    mCheckData.remove(mAdapter.getItem(position));
                    mCheckCount -= 1;
                } else {
                    cb.setChecked(true);
                    if (!mCheckData
                            .contains((mAdapter.getItem(position)))) {
                        mCheckData.add(mAdapter.getItem(position));
                        mCheckCount += 1;
                    }
                }
                if (mCheckCount > 0) {
                    updateSearchCancelButton(true);
                } else {
                    updateSearchCancelButton(false);
                }
            }
        });
        setNotBackActionBar();
    }




    /**
     * Sets or clears the light-status-bar flag on the decor view and keeps every other visibility
     * flag.
     */
    private void setDarkStatusIcon(boolean bDark){
        View decorView = getWindow().getDecorView();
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
     * Removes the up arrow from the action bar when there is one.
     */
    private void setNotBackActionBar(){
        ActionBar actionBar = getActionBar();
        if(actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
    }

    /**
     * 初始化UI
     */
    private void initView() {
        // The search view starts expanded and is wired to the text and close listeners that drive
        // searching and closing.
        mSearchView = (FmSafeSearchView) findViewById(R.id.fmsafe_search_view);
        mSearchView
                .setQueryHint(getText(R.string.search_hint));
        mSearchView.setIconified(false);
        mSearchView.setOnQueryTextListener(mOnQueryTextListener);
        mSearchView.setOnSearchClickListener(null);
        mSearchView.setOnCloseListener(mOnCloseListener);
        mSearchListLayout = (LinearLayout) findViewById(R.id.search_list_layout);
        mSearchList = (ListViewX) findViewById(R.id.search_list);
        mQueryResultView = (TextView) findViewById(R.id.empty_tips);
        mQueryResultContainer = findViewById(R.id.empty);
    }

    /**
     * 恢复到初始状态
     */
    private void clearSearchMode() {
        Log.d(TAG, "clearSearchMode");
        mAdapter.notifyDataSetChanged();
        // This activity's own receiver does not listen for this action.
        Intent intent = new Intent("com.syteza.safecenter.applock.ADD_SEARCH_APP_RECEIVER_ACTION");
        sendBroadcast(intent);
        mSearchListLayout.setVisibility(View.GONE);
        setResultVisiableAndLoading(false, false);
    }

    private void setAdapter() {
        // Rows show the icon and name, and the check box comes from membership in mCheckData, so
        // the tick follows the data rather than the reused view.
        mAdapter = new QuickAdapter<AppInfo>(mContext,
                R.layout.applock_select_app_list_item, false) {
            protected void convert(BaseAdapterHelper helper, AppInfo item) {
                helper.setImageDrawable(R.id.app_icon, item.getIcon());
                helper.setText(R.id.app_name, item.getName());
                if (mCheckData.contains(item)) {
                    helper.setChecked(R.id.select_all, true);
                } else {
                    helper.setChecked(R.id.select_all, false);
                }
            }

            @Override
            protected View convertLoad(View convertView, ViewGroup parent) {
                return null;
            }
        };
        mSearchList.setAdapter(mAdapter);
    }

    /**
     * 启动异步任务，在未加锁的应用中按名称过滤
     *
     * @param queryText
     */
    private void startAsnycSearchQuery(String queryText) {
        // Cancels the previous query before starting a new one; a cancelled AsyncTask does not run
        // onPostExecute, so an older, slower filter cannot overwrite newer results.
        if (null != mSearchQueryTask) {
            mSearchQueryTask.cancel(true);
        }
        mSearchQueryTask = new SearchQueryTask();
        mSearchQueryTask.execute(queryText);
    }

    /**
     * Keeps the apps whose name contains the query, case-sensitive, on a worker thread. Example:
     * the query "Map" matches "Maps" but not "maps".
     */
    private class SearchQueryTask extends AsyncTask<String, Void, List<AppInfo>> {
        @Override
        protected List<AppInfo> doInBackground(String... params) {
            String queryText = params[0];
            List<AppInfo> searchAppInfos = new ArrayList<AppInfo>();
            if (mExcludeLockApp != null) {
                for (AppInfo app : mExcludeLockApp) {
                    if (app.getName().contains(queryText)) {
                        searchAppInfos.add(app);
                    }
                }
            }
            return searchAppInfos;
        }

        @Override
        protected void onPostExecute(List<AppInfo> result) {
            super.onPostExecute(result);
            mSearshAppInfos = result;
            // An empty list posts the empty message and a non-empty one posts the complete
            // message; the list is stored first so the handler can read it.
            if (result == null || (result != null && result.size() == 0)) {
                mHandler.sendEmptyMessage(MESSAGE_SEARCH_EMPTY);
            } else {
                mHandler.sendEmptyMessage(MESSAGE_SEARCH_COMPLETE);
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mSearchAppAddReceiver);
    }

    /**
     * Finishes the screen with no animation for either of the two actions the filter registers.
     */
    class SearchAppAddReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null
                    && (action.equals(Intent.ACTION_SCREEN_OFF) || action
                    .equals(system_setting_change_action))) {
                finish();
                overridePendingTransition(0, 0);
            }
        }
    }

    /**
     * The first flag shows or hides the empty container; the second picks the loading text or the
     * empty text.
     */
    public void setResultVisiableAndLoading(boolean visiable, boolean isLoading) {
        mQueryResultContainer.setVisibility(visiable ? View.VISIBLE : View.GONE);
        mQueryResultView.setText(isLoading ? R.string.applock_search_loading
                : R.string.applock_search_empty);
    }

    @Override
    public boolean isInitComplete(int stage) {
        switch (stage) {
            case FragmentCallBack.INIT_SEC_STAGE:
                return isSecStageInit;
            case FragmentCallBack.INIT_FIRST_STAGE:
                return isFirstStageInit;
            default:
                break;
        }
        return false;
    }

    @Override
    public List<AppInfo> getData(int stage) {
        switch (stage) {
            case FragmentCallBack.INIT_FIRST_STAGE:
                mIsDataChange = false;
                Collections.sort(mLockApp);
                return mLockApp;
            case FragmentCallBack.INIT_SEC_STAGE:
                Collections.sort(mExcludeLockApp);
                return mExcludeLockApp;
            default:
                break;
        }
        return null;
    }

    /**
     * True shows the Finished label and false the Cancel label on the search view's cancel button.
     */
    private void updateSearchCancelButton(boolean mTitleFinish) {
        if (mTitleFinish) {
            mSearchView.setCancelButtonText(R.string.applock_title_finished);
        } else {
            mSearchView.setCancelButtonText(R.string.applock_title_cancel);
        }
    }

    @Override
    public void addLockApp(final List<AppInfo> data) {
        class FinishActivityTask extends AsyncTask<String, Void, String> {
            String finished = "0";

            @Override
            protected String doInBackground(String... params) {
                insertDb id = new insertDb(getApplicationContext(), data);
                id.start();
                finished = "1";
                return finished;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                for (AppInfo ai : data) {
                    if (!mLockApp.contains(ai)) {
                        mLockApp.add(ai);
                    }
                }
                mExcludeLockApp.removeAll(data);
                mIsDataChange = true;
                finish();
                overridePendingTransition(0, 0);
                if ("1".equals(result)) {
                    clearSearchMode();
                }
            }
        }
        mFinishActivityTask = new FinishActivityTask();
        mFinishActivityTask.execute();
    }

    @Override
    public void removeLockApp(AppInfo appInfo) {
        mLockApp.remove(appInfo);
        if (!mExcludeLockApp.contains(appInfo)) {
            mExcludeLockApp.add(appInfo);
        }
        if (dm == null) {
            dm = new DataManager(getApplicationContext());
        }
        dm.delete(appInfo.getPakcageName(), appInfo.getUserId());
    }

    @Override
    public boolean isDataChange() {
        return mIsDataChange;
    }

    /**
     * First stage: loads with no exclude list.
     */
    class initFristStage implements LoaderManager.LoaderCallbacks<List<AppInfo>> {
        @Override
        public Loader<List<AppInfo>> onCreateLoader(int id, Bundle args) {
            return new AppInfoLoader(getApplicationContext(), null,
                    FragmentCallBack.INIT_FIRST_STAGE);
        }

        @Override
        public void onLoadFinished(Loader<List<AppInfo>> loader, List<AppInfo> data) {
            // Stores the list, flags stage one as done and only then starts loader 1, which reads
            // mLockApp.
            mLockApp = data;
            isFirstStageInit = true;
            getLoaderManager().initLoader(1, null, new initSecStage());
        }

        @Override
        public void onLoaderReset(Loader<List<AppInfo>> loader) {
        }
    }

    class initSecStage implements LoaderManager.LoaderCallbacks<List<AppInfo>> {
        @Override
        public Loader<List<AppInfo>> onCreateLoader(int id, Bundle args) {

            // Gives the second stage the locked list from stage one, together with the stage
            // constant.
            return new AppInfoLoader(getApplicationContext(), mLockApp,
                    FragmentCallBack.INIT_SEC_STAGE);
        }

        @Override
        public void onLoadFinished(Loader<List<AppInfo>> loader, List<AppInfo> data) {
            // From here, searches filter this list.
            mExcludeLockApp = data;
            isSecStageInit = true;
        }

        @Override
        public void onLoaderReset(Loader<List<AppInfo>> loader) {

        }
    }

    /**
     * Thread that turns each AppInfo into a row with the keys pn, la, data1 and cn. It inserts all
     * rows in one call through DataManager, then reports an analytics event with a package-to-name
     * map.
     */
    static class insertDb extends Thread {
        private List<AppInfo> data;
        private Context context;

        public insertDb(Context con, List<AppInfo> data) {
            // Keeps the application context, so the thread holds no reference to the activity.
            this.context = con.getApplicationContext();

            this.data = data;
        }

        @Override
        public void run() {
            Map<String, String> map = new HashMap<String, String>();
            DataManager mDataManager = new DataManager(context);
            int size=data.size();
            ContentValues[] values=new ContentValues[size];
            int i=0;
            for (AppInfo ai : data) {

                ContentValues value = new ContentValues();
                value.put("pn", ai.getPakcageName());
                value.put("la", ai.getName());
                value.put("data1", ai.getUserId());
                // For this one package, a missing class name is replaced by a fixed activity
                // class. Any other app stores its class name as it is, null included.
                if (ai.getPakcageName().equals("com.syteza.cameragallery")) {
                    if (ai.getClassName() == null) {
                        value.put("cn",
                                "com.syteza.cameragallery.camera.CameraActivity");
                    } else {
                        value.put("cn", ai.getClassName());
                    }

                } else {
                    value.put("cn", ai.getClassName());
                }

                values[i]=value;
                i++;
                // The map is keyed by package, so two entries with the same package, such as one
                // app for two users, leave a single entry with the last name.
                map.put(ai.getPakcageName(), ai.getName());
            }
            Log.i("APPLOCK", "insert size = " + size);
            mDataManager.insert(values);
            // Analytics errors are swallowed, so they cannot affect the insert that has already
            // run.
            try {
                ZenderenAnalyticsTracker.trackEvent("SQ_FPAPPlock", "AddLApp",
                        "", 0, map);
            } catch (Exception e) {
            }
        }

    }
}
