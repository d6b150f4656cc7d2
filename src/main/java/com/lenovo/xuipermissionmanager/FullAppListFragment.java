/*
 * Shows a list of installed apps with how many permissions each holds, and opens a per-app
 * permission screen when a row is tapped. An AsyncTaskLoader reads the entries from a static
 * AppInfoData on a background thread. onLoadFinished keeps only the packages that
 * PackageUtil.isShowPerList accepts and hands them to the adapter. Reloads go through the static
 * loader field: either a package-change callback the loader registers while started, or a
 * permission-guarded broadcast the fragment registers in onCreate. The adapter must exist before
 * the loader is initialised, because onLoadFinished writes into it.
 */
package com.lenovo.xuipermissionmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.android.permissioncontroller.permission.model.PackageUtil;

import java.util.ArrayList;
import java.util.List;

public class FullAppListFragment extends ListFragment implements
        LoaderManager.LoaderCallbacks<List<AppManageEntry>> {
    private static final String TAG = "XuiPermissionManager-FullAppListFragment";

    private static final boolean DEBUG = true;

    TextView emptyText;
    /**
     * Static, so the value given to one fragment's constructor is shared with the static
     * AppListLoader. The loader reads it and replaces it when it is null or a refresh is flagged.
     */
    static AppInfoData mData = null;
    AppListAdapter mAdapter;
    private ProgressBar mProgressBar;

    private NotDBChangeReceiver mNotDBChangeReceiver;

    /**
     * Stores the given data in the static mData so the next background load starts from it instead
     * of fetching a new instance.
     */
    public FullAppListFragment(AppInfoData data) {
        super();
        mData = data;
    }

    /**
     * Leaves mData as it is; if it is still null, the loader fetches it from AppInfoData on its
     * first load.
     */
    public FullAppListFragment() {
        super();
    }

    @Override
    public Loader<List<AppManageEntry>> onCreateLoader(int id, Bundle args) {
        // Kept in a static field so dataChangeCallback and NotDBChangeReceiver can mark its
        // content changed.
        loader = new AppListLoader(getActivity());
        return loader;
    }

    /**
     * Filters the raw result: with 10 loaded entries of which 3 pass isShowPerList, the adapter
     * gets those 3. A null result gives the adapter an empty list.
     */
    public void onLoadFinished(Loader<List<AppManageEntry>> loader,
            List<AppManageEntry> data) {
        List<AppManageEntry> entryList = new ArrayList<AppManageEntry>();
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                AppManageEntry item = data.get(i);
                if (PackageUtil.getInstance(getActivity()).isShowPerList(
                        item.getPackageName())) {
                    entryList.add(item);
                }
            }
        }
        mAdapter.setData(entryList);
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
        // The empty note is set only when the loader returned an empty list, checked before
        // filtering.
        if (data != null && data.size() == 0) {
            emptyText.setText(getActivity().getResources().getString(
                    R.string.empty_note));
        }
    }

    public void onLoaderReset(Loader<List<AppManageEntry>> loader) {
        // A null list makes getCount return 0, so the list shows no rows.
        mAdapter.setData(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DEBUG) {
            Utils.log(TAG, "onCreate");
        }
        Utils.logImportance(TAG + " onCreate SUCCESS");
        mNotDBChangeReceiver = new NotDBChangeReceiver();
        IntentFilter inFilter = new IntentFilter();
        // Broadcasts with this action mark the loader's content changed. The permission argument
        // means only senders holding that permission are delivered.
        inFilter.addAction("COM.LENOVO.XUIPERMISSIONMANAGER.NOTIFYDATABASE.ACTION");
        this.getActivity().registerReceiver(
                mNotDBChangeReceiver,
                inFilter,
                "com.lenovo.xuipermissionmanager.permission.READ_PERM_DATA",
                null);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate on the same activity.
        this.getActivity().unregisterReceiver(mNotDBChangeReceiver);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Utils.logStart("onCreateView");
        View rootView = inflater.inflate(R.layout.perms_mgr_listview, container,
                false);
        Utils.setListViewXItemMode(rootView, android.R.id.list);
        // Set up the UI.
        emptyText = (TextView) rootView.findViewById(android.R.id.empty);
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.loading);
        if (emptyText == null) {
            Log.w(TAG, "empty view widget is null!!");
        }
        Utils.logEnd("onCreateView");
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);
        Utils.logStart("onActivityCreated");
        setHasOptionsMenu(true);

        // The adapter is created before initLoader because a loader that already holds data can
        // deliver it right away to onLoadFinished, which calls mAdapter.setData.
        mAdapter = new AppListAdapter(getActivity());
        setListAdapter(mAdapter);
        // On later calls with the same id 0, the existing loader and its data are reused instead
        // of calling onCreateLoader again.
        getLoaderManager().initLoader(0, null, this);
        Utils.logEnd("onActivityCreated");
    }

    private void startApplicationDetailsActivity(String packageName,
            String appName) {
        Utils.log(TAG, "start Permission Preference");
        // The package name and visible label travel as the "package" and "title" extras.
        Intent intent = new Intent(getActivity(), StateListActivity.class);
        intent.putExtra("package", packageName);
        intent.putExtra("title", appName);
        getActivity().startActivity(intent);
    }

    /**
     * Called from each row's click listener with the position stored in the row's tag; the entry
     * at that position supplies the package and label.
     */
    public void myListItentClick(int pos) {
        if (DEBUG) {
            Utils.log(TAG, "in myListItentClick position = " + pos);
        }

        AppManageEntry item = mAdapter.getItem(pos);
        if (item != null) {
            startApplicationDetailsActivity(item.getPackageName(),
                    item.getLabel());
        }
    }

    /**
     * Helper for determining if the configuration has changed in an interesting
     * way so we need to rebuild the app list.
     */
    public static class InterestingConfigChanges {
        final Configuration mLastConfiguration = new Configuration();
        int mLastDensity;

        /**
         * Returns true when display density, or the locale, UI mode or screen layout, differs from
         * the last call. updateFrom copies the new configuration and returns a bitmask of changed
         * fields, so a locale switch sets the CONFIG_LOCALE bit and yields true. On the first call
         * mLastDensity is 0, so any nonzero density counts as a change and is recorded.
         */
        boolean applyNewConfig(Resources res) {
            int configChanges = mLastConfiguration.updateFrom(res
                    .getConfiguration());
            boolean densityChanged = mLastDensity != res.getDisplayMetrics().densityDpi;
            if (densityChanged
                    || (configChanges & (ActivityInfo.CONFIG_LOCALE
                            | ActivityInfo.CONFIG_UI_MODE | ActivityInfo.CONFIG_SCREEN_LAYOUT)) != 0) {
                mLastDensity = res.getDisplayMetrics().densityDpi;
                return true;
            }
            return false;
        }
    }

    /**
     * Loader that builds the list of applications.
     */
    public static class AppListLoader extends AsyncTaskLoader<List<AppManageEntry>> {
        final InterestingConfigChanges mLastConfig = new InterestingConfigChanges();

        Context mContext;
        List<AppManageEntry> mApps;

        public AppListLoader(Context context) {
            super(context);
            // Holding the application context keeps the loader from referencing the activity it
            // was created with.
            mContext = context.getApplicationContext();
        }

        @Override
        public List<AppManageEntry> loadInBackground() {
            Utils.logStart("loading in background");
            try {
                // Both branches fetch from AppInfoData.getInstance: once whenever
                // AppInfoData.needFresh is set, and otherwise only if no data is held yet.
                if (AppInfoData.needFresh) {
                    mData = AppInfoData.getInstance(mContext);
                }
                if (mData == null) {
                    mData = AppInfoData.getInstance(mContext);
                }
                List<AppManageEntry> list = mData.getAppManageList();
                // The list is also published in the static mAppManageEntryList until deliverResult
                // clears it.
                mAppManageEntryList = list;
                Utils.logEnd("loading in background");
                Utils.logImportance(TAG + " loadInBackground SUCCESS");
                return list;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public void deliverResult(List<AppManageEntry> apps) {
            // onReleaseResources has an empty body, so the release calls here have no effect; the
            // result is still stored and passed on.
            if (isReset()) {
                // An async query came in while the loader is stopped.
                // We don't need the result.
                if (apps != null) {
                    onReleaseResources(apps);
                }
            }

            // Cached so onStartLoading can redeliver it without a new load.
            mApps = apps;
            if (isStarted()) {
                // If the Loader is in a started state, have the superclass
                // deliver the
                // results to the client.
                super.deliverResult(apps);
            }
            if (apps != null) {
                onReleaseResources(apps);
            }
            Log.d(TAG, "set mAppManageEntryList to null");
            // Cleared after every delivery, including redelivery of the cached list, so the static
            // list is set only between a finished background load and its delivery.
            mAppManageEntryList = null;
        }

        /**
         * Handles a request to start the Loader.
         */
        @Override
        protected void onStartLoading() {
            // The loader is already marked started when this runs, so onContentChanged forces a
            // load on every start, not only when the data changed.
            onContentChanged();
            if (mApps != null) {
                // If we currently have a result available, deliver it
                // immediately.
                deliverResult(mApps);
            }
            // Start watching for changes in the app data.
            PackageChangeIntentReceiver.registDataChangeListener(dataChangeCallback);

            // Has something interesting in the configuration changed since we
            // last built the app list?
            boolean configChange = mLastConfig.applyNewConfig(getContext()
                    .getResources());

            // Also reloads when no result is cached or when the configuration changed in a way
            // InterestingConfigChanges tracks. The dataChangeCallback registered above stays in
            // place until onReset.
            if (takeContentChanged() || mApps == null || configChange) {
                // If the data has changed since the last time it was loaded
                // or is not currently available, start a load.
                forceLoad();
            }
        }

        /**
         * Handles a request to stop the Loader.
         */
        @Override
        protected void onStopLoading() {
            // cancelLoad stops a pending background load; the cached mApps is kept for the next
            // start.
            Log.d(TAG, "onStopLoading...");
            // Attempt to cancel the current load task if possible.
            cancelLoad();
        }

        /**
         * Handles a request to cancel a load.
         */
        @Override
        public void onCanceled(List<AppManageEntry> apps) {
            // After the superclass handles the cancel, the discarded result goes to
            // onReleaseResources, which does nothing.
            super.onCanceled(apps);
            Log.d(TAG, "onCanceled...");
            // At this point we can release the resources associated with 'apps'
            // if needed.
            onReleaseResources(apps);
        }

        /**
         * Handles a request to completely reset the Loader.
         */
        @Override
        protected void onReset() {
            // Stops loading and drops the cached result so the next start must load again. It also
            // removes the package-change callback registered in onStartLoading.
            super.onReset();
            // Ensure the loader is stopped
            onStopLoading();
            // At this point we can release the resources associated with 'apps'
            // if needed.
            if (mApps != null) {
                onReleaseResources(mApps);
                mApps = null;
            }

            // Stop monitoring for changes.
            if (dataChangeCallback != null) {
                PackageChangeIntentReceiver
                        .unregisterReceiver(dataChangeCallback);
            }
        }

        /**
         * Helper function to take care of releasing resources associated with
         * an actively loaded data set.
         */
        protected void onReleaseResources(List<AppManageEntry> apps) {

        }

        @Override
        protected void onForceLoad() {
            super.onForceLoad();
            Log.d(TAG, "force load");
        }
    }

    /**
     * Inner, non-static class so each row's click listener can call back into the owning fragment.
     */
    public class AppListAdapter extends BaseAdapter {
        private final Resources mResources;
        private final LayoutInflater mInflater;
        List<AppManageEntry> mList;

        public AppListAdapter(Context context) {
            mResources = context.getResources();
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void setData(List<AppManageEntry> data) {
            mList = data;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Treats a null list as empty.
            return (mList != null) ? mList.size() : 0;
        }

        @Override
        public AppManageEntry getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, so ids change when the list is reloaded with a different
            // order or size.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled row views are reused; the tag and listener are reset below so a reused view
            // reports its current position.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.pm_app_ops_item,
                        parent, false);
            }

            View.OnClickListener myOnClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Reads the position stored by setTag when this view was last bound, not the
                    // one captured when the listener was created.
                    int position = (Integer) v.getTag();
                    FullAppListFragment.this.myListItentClick(position);
                }
            };

            convertView.setTag(position);
            convertView.setOnClickListener(myOnClickListener);
            // item_divider_line
            View divider = convertView
                    .findViewById(R.id.listview_item_divider_line);
            divider.setVisibility(View.VISIBLE);

            AppManageEntry item = getItem(position);

            ImageView appIcon = (ImageView) convertView
                    .findViewById(R.id.app_icon);
            appIcon.setImageDrawable(item.getIcon());
            TextView appName = (TextView) convertView
                    .findViewById(R.id.app_name);
            appName.setText(item.getLabel());

            // Adjusts the stored count for display. An entry reporting 5 that holds both
            // "access_sms" and "RECEIVE_SMS" shows 4, and on a device whose Build.MODEL is
            // "TB360ZU" and that also holds "boot_start_up", it drops to 3.
            int permsCount = item.getPermsCount();
            AppEntry entry = item.getAppEntry();
            if (entry != null) {
                List<String> perms = entry.getAppHoldingPermsKeys();

                if (perms.contains("access_sms")
                        && perms.contains("RECEIVE_SMS")) {
                    permsCount--;
                }

                if (Build.MODEL.equals("TB360ZU")
                        && perms.contains("boot_start_up")) {
                    permsCount--;
                }
            }

            TextView permsCountView = (TextView) convertView
                    .findViewById(R.id.perms_count);
            // The count is placed before the hold_perms string, e.g. 3 followed by that text.
            String permCountInfo = permsCount
                    + mResources.getString(R.string.hold_perms);
            permsCountView.setText(permCountInfo);
            permsCountView.setVisibility(View.VISIBLE);

            return convertView;
        }
    }

    static AppListLoader loader;
    /**
     * Static callback registered with PackageChangeIntentReceiver while the loader is started; it
     * reaches the loader through the static loader field. In an AsyncTaskLoader, onContentChanged
     * forces a load if the loader is started. Otherwise it flags the change so takeContentChanged
     * triggers a load on the next start.
     */
    static IDataChangeListener dataChangeCallback = new IDataChangeListener() {

        @Override
        public void dataChanged() {
            if (DEBUG) {
                Utils.log(TAG, "DATA CHANGED!! FullAppListFragment");
            }
            loader.onContentChanged();
        }
    };

    /**
     * Written by loadInBackground and cleared by deliverResult.
     */
    static List<AppManageEntry> mAppManageEntryList = null;

    /**
     * Inner class so it can reach mAdapter of the fragment that registered it.
     */
    class NotDBChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            context.getPackageManager();
            String action = intent.getAction();
            // The action check repeats the filter set up in onCreate.
            if (TextUtils.equals(action,
                    "COM.LENOVO.XUIPERMISSIONMANAGER.NOTIFYDATABASE.ACTION")) {
                if (DEBUG) {
                    Utils.log(TAG, "PackageChangeReceiver in FullAPP");
                }

                // Marks the loader's data stale and redraws the current rows right away with the
                // data already held.
                loader.onContentChanged();
                mAdapter.notifyDataSetChanged();
            }
        }

    }
}
