/*
 * Shows a sectioned list of permission entries, loaded off the main thread by an AsyncTaskLoader,
 * and opens StateListActivity when a permission row is tapped. onActivityCreated creates the
 * adapter and then starts loader 0. onLoadFinished hands the resulting list to the adapter and
 * hides the progress bar. A reload is triggered when the loader's content is marked changed,
 * either by the package-change callback registered in onStartLoading or by the broadcast receiver
 * registered in onCreate. The static fields mData and loader are shared by the fragment, the
 * static loader class and the static callback, so both triggers act on whichever loader was
 * created last.
 */
package com.lenovo.xuipermissionmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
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

import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.ui.ActivityUtil;

import java.util.List;

public class FullPermsListFragment extends ListFragment implements
        LoaderManager.LoaderCallbacks<List<PermsManageEntry>> {

    private static final String TAG = "XuiPermissionManager-FullPermsListFragment";

    private static final boolean DEBUG = true;

    private ProgressBar mProgressBar;

    /* package */PermsListAdapter mAdapter;

    /**
     * Shared by every fragment instance and by the static loader; set by the data constructor and
     * filled by loadInBackground when null or when a refresh is flagged.
     */
    static AppInfoData mData;

    /**
     * Set in onCreateLoader; dataChangeCallback and NotDBChangeReceiver call onContentChanged on
     * it, so they rely on onCreateLoader having run first.
     */
    static PermsListLoader loader;

    private NotDBChangeReceiver mNotDBChangeReceiver;

    /**
     * Writes the static mData, so the data passed here replaces whatever any earlier instance
     * stored.
     */
    public FullPermsListFragment(AppInfoData data) {
        mData = data;
    }

    /**
     * Leaves mData untouched; loadInBackground fetches an AppInfoData instance if it is still
     * null.
     */
    public FullPermsListFragment() {

    }

    @Override
    public Loader<List<PermsManageEntry>> onCreateLoader(int id, Bundle args) {
        // The loader keeps only the application context, so passing the activity here does not tie
        // the loader to it.
        loader = new PermsListLoader(this.getActivity());
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<List<PermsManageEntry>> loader,
            List<PermsManageEntry> data) {
        // mAdapter already exists because onActivityCreated builds it before initLoader. data is
        // null when loadInBackground caught an exception, and the adapter then reports zero rows.
        mAdapter.setData(data);

        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<PermsManageEntry>> loader) {
        // Drops the adapter's reference to the loader's list once that list is no longer valid.
        mAdapter.setData(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.log(TAG, "onCreate");

        Utils.logImportance(TAG
                + " onCreate SUCCESS");

        // Registered with a broadcast permission, so only senders holding READ_PERM_DATA reach the
        // receiver; onDestroy undoes this registration.
        mNotDBChangeReceiver = new NotDBChangeReceiver();
        IntentFilter dataChangeIntentFilter = new IntentFilter();
        dataChangeIntentFilter
                .addAction("COM.LENOVO.XUIPERMISSIONMANAGER.NOTIFYDATABASE.ACTION");
        getActivity().registerReceiver(mNotDBChangeReceiver,
                dataChangeIntentFilter,
                "com.lenovo.xuipermissionmanager.permission.READ_PERM_DATA", null);
    }

    @Override
    public void onDestroy() {
    	// Runs before super.onDestroy while getActivity still returns the activity that registered
    	// the receiver in onCreate.
    	getActivity().unregisterReceiver(mNotDBChangeReceiver);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.perms_mgr_listview, container,
                false);
        Utils.setListViewXItemMode(v, android.R.id.list);
        // Hidden in onLoadFinished; the null check there covers a layout without R.id.loading.
        mProgressBar = (ProgressBar) v.findViewById(R.id.loading);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        mAdapter = new PermsListAdapter(getActivity());
        setListAdapter(mAdapter);

        // With id 0, initLoader reuses an existing loader, such as one kept across a configuration
        // change, instead of calling onCreateLoader again.
        getLoaderManager().initLoader(0, null, this);
    }

    /**
     * StateListActivity receives the permission key as "perms_key" and the display name as
     * "title".
     */
    private void startApplicationDetailsActivity(String mPermsKey,
            String permName) {
        Utils.log(TAG, "start Permission Preference");
        Intent intent = new Intent(getActivity(), StateListActivity.class);
        intent.putExtra("perms_key", mPermsKey);
        intent.putExtra("title", permName);
        getActivity().startActivity(intent);
    }

    /**
     * Called from the row click listener with the position stored in the row's ItemTag; header
     * entries are ignored.
     */
    public void myListItentClick(int position) {
        Utils.log(TAG, "in myListItentClick position = " + position);
        PermsManageEntry item = mAdapter.getItem(position);
        if (item != null && !item.getIsCategoryEntry()) {
            startApplicationDetailsActivity(item.getPermKey(),
                    item.getOpsDisplayName());
        }
    }

    /**
     * Builds two kinds of row: category headers and permission items. Each view's ItemTag records
     * which layout it came from, so a recycled view of the other kind is replaced by a fresh
     * inflation.
     */
    public class PermsListAdapter extends BaseAdapter {
        String tag_category = "category";

        String tag_item = "item";

        /**
         * mTag names the inflated layout ("first_category", "category" or "item"); mPosition is
         * the row the click listener should open.
         */
        public class ItemTag {
            public String mTag;

            public int mPosition;
        }

        private Context mContext;

        /**
         * List of {@link PermsManageEntry} objects shown by this adapter. This
         * list is populated by the list loader.
         */
        List<PermsManageEntry> mList;

        private final LayoutInflater mInflater;

        private final Resources mResources;

        public PermsListAdapter(Context context) {
            mContext = context;
            mResources = context.getResources();
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * A null list clears the rows, because getCount then returns 0.
         */
        public void setData(List<PermsManageEntry> data) {
            mList = data;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mList != null ? mList.size() : 0;
        }

        @Override
        public PermsManageEntry getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            PermsManageEntry Entry = mList.get(position);
            // Categories 0..3 are section headers and cannot be clicked
            if (Entry.getCategory() == 3
                    || Entry.getCategory() == 0
                    || Entry.getCategory() == 2
                    || Entry.getCategory() == 1) {
                return false;
            } else {
                return true;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Utils.log(TAG, "getView  position:" + position);
            View view = null;
            // This tag is attached only when a new view is inflated; a recycled view keeps its own
            // tag.
            ItemTag tag = new ItemTag();

            tag.mTag = "";
            tag.mPosition = position;

            PermsManageEntry entry = mList.get(position);
            // A null entry yields a null view instead of a row.
            if (entry == null) {
                LogUtil.d(TAG,
                        "getView entry == null.");
                return null;
            }

            switch (entry.getCategory()) {
                case 0:
                case 1:
                case 2:
                case 3:
                    // Row 0 always gets a freshly inflated first-category layout tagged
                    // "first_category". When such a view is later recycled, it fails the tag check
                    // below and is replaced.
                    if (position == 0) {
                        view = mInflater.inflate(
                                R.layout.pm_app_ops_category_item_first, parent,
                                false);
                        tag.mTag = "first_category";
                        view.setTag(tag);
                    } else if (convertView == null) {
                        view = mInflater.inflate(
                                R.layout.pm_app_ops_category_item, parent, false);
                        tag.mTag = tag_category;
                        view.setTag(tag);
                    } else {
                        // A recycled view is reused only if its tag shows it was inflated as a
                        // category header.
                        view = convertView;
                        ItemTag myTag = (ItemTag) view.getTag();
                        if (!myTag.mTag.equals(tag_category)) {
                            view = mInflater.inflate(
                                    R.layout.pm_app_ops_category_item, parent, false);
                            myTag.mTag = tag_category;
                            view.setTag(myTag);
                        }
                    }
                    ((TextView) view.findViewById(R.id.category_name)).setText(entry
                            .getOpsDisplayName());
                    break;
                case 4:
                    if (convertView == null) {
                        view = mInflater.inflate(R.layout.pm_ops_perms_item, parent,
                                false);
                        tag.mTag = tag_item;
                        tag.mPosition = position;
                        view.setTag(tag);
                    } else {
                        view = convertView;
                        ItemTag myTag = (ItemTag) view.getTag();
                        // The position is updated before the type check, so if the view is
                        // re-inflated, the moved tag already carries the current row.
                        myTag.mPosition = position;

                        if (!myTag.mTag.equals(tag_item)) {
                            view = mInflater.inflate(
                                    R.layout.pm_ops_perms_item, parent, false);
                            myTag.mTag = tag_item;
                            view.setTag(myTag);
                        }
                    }

                    ((TextView) view.findViewById(R.id.perms_name)).setText(entry
                            .getOpsDisplayName());

                    TextView mNeverUsedPermsView = (TextView) view
                            .findViewById(R.id.never_used_perms);
                    TextView mPermsMode = (TextView) view
                            .findViewById(R.id.perms_mode);
                    TextView mAppCount = (TextView) view
                            .findViewById(R.id.perms_app_count);
                    ViewGroup mItemlayout = (ViewGroup) view.findViewById(R.id.rl_pm_ops_perms_item);

                    // The call and message groups show a fixed count string instead of an app
                    // count, on a taller row. The count string depends on
                    // ActivityUtil.isPadWithWifi: call uses four or five, message uses four or
                    // six.
                    if (TextUtils.equals(entry.getPermKey(),
                            "call_related")) {
                        mItemlayout.setMinimumHeight((int) mContext
                                .getResources().getDimension(
                                        R.dimen.list_item_double_minheight));
                        if (ActivityUtil.isPadWithWifi()) {
                            mNeverUsedPermsView.setText(mResources
                                    .getString(R.string.four_perms));
                        } else {
                            mNeverUsedPermsView.setText(mResources
                                    .getString(R.string.five_perms));
                        }

                        mNeverUsedPermsView.setVisibility(View.VISIBLE);
                        mAppCount.setVisibility(View.GONE);

                    } else if (TextUtils.equals(entry.getPermKey(),
                            "message_related")) {
                        mItemlayout.setMinimumHeight((int) mContext.getResources()
                                .getDimension(R.dimen.list_item_double_minheight));
                        if (ActivityUtil.isPadWithWifi()) {
                            mNeverUsedPermsView.setText(mResources
                                    .getString(R.string.four_perms));
                        } else {
                            mNeverUsedPermsView.setText(mResources
                                    .getString(R.string.six_perms));
                        }
                        mNeverUsedPermsView.setVisibility(View.VISIBLE);
                        mAppCount.setVisibility(View.GONE);
                    } else {
                        mItemlayout.setMinimumHeight((int) mContext.getResources()
                                .getDimension(R.dimen.list_item_minheight));
                        mNeverUsedPermsView.setVisibility(View.GONE);

                        // The count is concatenated before the unit string, so 12 apps produce
                        // "12" followed by the app_unit text.
                        mAppCount.setText(entry.getHoldAppCount()
                                + mResources.getString(R.string.app_unit));
                        mAppCount.setVisibility(View.VISIBLE);
                        mPermsMode.setVisibility(View.GONE);

                    }
                    // The position is read from the tag at click time, not captured here, so a
                    // recycled view opens the row it currently shows.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ItemTag myTag = (ItemTag) v.getTag();
                            myListItentClick(myTag.mPosition);
                        }
                    });
                    break;
                default:
                    // Categories outside 0..4 produce no view.
                    Log.e(TAG, "unknow type :" + entry.getCategory());
                    return null;
            }

            // Hide the item divider when the following entry is a category header
            {
                ItemTag myTag = (ItemTag) view.getTag();
                final ImageView view_divider = (ImageView) view
                        .findViewById(R.id.listview_item_divider_line);

                if (myTag.mTag.equals(tag_item)) {
                    if (view_divider != null) {
                        // A following entry with a null perm key is treated as a header. The bound
                        // excludes the last two rows: with 10 entries, row 7 checks entry 8
                        // because 8 < 9, while row 8 skips the check because 9 < 9 is false, and
                        // keeps its divider.
                        if ((position + 1 < mList.size() - 1)
                                && (null == mList.get(position + 1).getPermKey())) {
                            view_divider.setVisibility(View.GONE);
                        } else {
                            view_divider.setVisibility(View.VISIBLE);
                        }
                    }

                }
            }

            // Show the top divider that matches the current theme
            View topDividerLine = view
                    .findViewById(R.id.iv_top_divider_line_on_light);
            View topDividerLineOnDark = view
                    .findViewById(R.id.iv_top_divider_line_on_dark);
            if (topDividerLine != null && topDividerLineOnDark != null) {
                // Exactly one of the two top dividers is shown, chosen by whether the activity
                // uses the white theme.
                if (ActivityUtil.isWhiteTheme(getActivity())) {
                    topDividerLine.setVisibility(View.VISIBLE);
                    topDividerLineOnDark.setVisibility(View.GONE);
                } else {
                    topDividerLine.setVisibility(View.GONE);
                    topDividerLineOnDark.setVisibility(View.VISIBLE);
                }
            }
            return view;
        }
    }

    /**
     * Static, so it holds no reference to the fragment; it reaches shared state only through the
     * static mData and dataChangeCallback.
     */
    public static class PermsListLoader extends
            AsyncTaskLoader<List<PermsManageEntry>> {
        Context mContext;

        /**
         * The last delivered result, redelivered in onStartLoading and cleared in onReset.
         */
        List<PermsManageEntry> mApps;

        final InterestingConfigChanges mLastConfig = new InterestingConfigChanges();

        public PermsListLoader(Context context) {
			super(context);
			// Keeps the application context so a retained loader does not hold the activity.
			mContext = context.getApplicationContext();
		}

        /**
         * This is where the bulk of our work is done. This function is called on a
         * background thread and should generate a new set of data to be published
         * by the loader.
         */
        @Override
        public List<PermsManageEntry> loadInBackground() {

            Utils.log(TAG, "loading in background", true);

            try {
                // needFresh is set in onStartLoading just before forceLoad, so a forced load
                // fetches the instance again; otherwise the existing mData is reused unless it is
                // null.
                if (AppInfoData.needFresh) {
                    mData = AppInfoData.getInstance(mContext);
                }

                if (mData == null) {
                    mData = AppInfoData.getInstance(mContext);
                }

                Utils.logImportance(TAG + " loadInBackground SUCCESS");

                return mData.getPermsManageList();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

        }

        /**
         * Called when there is new data to deliver to the client. The super class
         * will take care of delivering it; the implementation here just adds a
         * little more logic.
         */
        @Override
        public void deliverResult(List<PermsManageEntry> apps) {
            // A result that arrives after reset is still cached in mApps below; the release hook
            // does nothing for a List.
            if (isReset()) {
                // An async query came in while the loader is stopped. We
                // don't need the result.
                if (apps != null) {
                    onReleaseResources(apps);
                }
            }

            mApps = apps;

            // Delivery to the callbacks happens only while started; otherwise the result waits in
            // mApps for the next onStartLoading.
            if (isStarted()) {
                // If the Loader is currently started, we can immediately
                // deliver its results.
                super.deliverResult(apps);
            }

            if (apps != null) {
                onReleaseResources(apps);
            }
        }

        /**
         * Handles a request to start the Loader.
         */
        @Override
        protected void onStartLoading() {
            // The loader is already started when this runs, so onContentChanged forces a load
            // right away. Each start therefore reloads, while any cached mApps is still delivered
            // first for immediate display.
            onContentChanged();
            if (mApps != null) {
                // If we currently have a result available, deliver it
                // immediately.
                deliverResult(mApps);
            }


            // Start watching for changes in the app data.
            PackageChangeIntentReceiver
                    .registDataChangeListener(dataChangeCallback);

           

            // Has something interesting in the configuration changed since we
            // last built the app list?
            boolean configChange = mLastConfig.applyNewConfig(getContext()
                    .getResources());

            // needFresh must be set before forceLoad so that loadInBackground asks AppInfoData for
            // a fresh instance instead of reusing mData.
            if (takeContentChanged() || mApps == null || configChange) {
            	LogUtil.d(TAG, "in onStartLoading befeore set AppInfoData.needFresh = true");
            	AppInfoData.needFresh = true;
                // If the data has changed since the last time it was loaded
                // or is not currently available, start a load.
            	LogUtil.d(TAG, "set needFresh = true");
                forceLoad();
            }
            

        }

        /**
         * Handles a request to stop the Loader.
         */
        @Override
        protected void onStopLoading() {
            // Attempt to cancel the current load task if possible.
            cancelLoad();
        }

        /**
         * Handles a request to cancel a load.
         */
        @Override
        public void onCanceled(List<PermsManageEntry> apps) {
            // Lets the superclass finish its cancel handling before the release hook runs.
            super.onCanceled(apps);

            // At this point we can release the resources associated with 'apps'
            // if needed.
            onReleaseResources(apps);
        }

        /**
         * Handles a request to completely reset the Loader.
         */
        @Override
        protected void onReset() {
            // Stops loading, drops the cached list and unregisters the static callback that
            // onStartLoading registered.
            super.onReset();

            // Ensure the loader is stopped
            onStopLoading();

            // At this point we can release the resources associated with 'apps'
            // if
            // needed.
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
         * Helper function to take care of releasing resources associated with an
         * actively loaded data set.
         */
        protected void onReleaseResources(List<PermsManageEntry> apps) {
            // For a simple List<> there is nothing to do. For something
            // like a Cursor, we would close it here.
        }

    }

    /**
     * This class is used to keep track of the interesting (to us) configuration
     * changes that have occurred.
     */
    public static class InterestingConfigChanges {
        /**
         * Starts empty, so the first applyNewConfig sees every field as changed; mLastDensity
         * starts at 0, so the first call also sees a density change.
         */
        final Configuration mLastConfiguration = new Configuration();

        int mLastDensity;

        boolean applyNewConfig(Resources res) {
            // updateFrom copies the new values and returns a bit mask of the fields that differed.
            // Only the locale, screen layout and UI mode bits, or a density change, count as a
            // reason to reload.
            int configChanges = mLastConfiguration.updateFrom(res
                    .getConfiguration());
            boolean densityChanged = mLastDensity != res.getDisplayMetrics().densityDpi;
            if (densityChanged
                    || (configChanges & (ActivityInfo.CONFIG_LOCALE
                            | ActivityInfo.CONFIG_SCREEN_LAYOUT
                            | ActivityInfo.CONFIG_UI_MODE)) != 0) {
                // Density is recorded only when a reload is reported; the other fields were
                // already stored by updateFrom.
                mLastDensity = res.getDisplayMetrics().densityDpi;
                return true;
            }
            return false;
        }
    }

    /**
     * Registered on every loader start and unregistered on reset. onContentChanged reloads at once
     * if the loader is started; otherwise the change is flagged and picked up by
     * takeContentChanged on the next start.
     */
    static IDataChangeListener dataChangeCallback = new IDataChangeListener() {

        @Override
        public void dataChanged() {
            Log.d(TAG, "DATA CHANGED!! FullAppListFragment");
            loader.onContentChanged();
        }
    };

    /**
     * Inner class, so it reaches the fragment's mAdapter as well as the static loader.
     */
    class NotDBChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			context.getPackageManager();
			// Matches the same action string the IntentFilter in onCreate registers.
			if (TextUtils.equals(intent.getAction(),
					"COM.LENOVO.XUIPERMISSIONMANAGER.NOTIFYDATABASE.ACTION")) {
				Utils.log(TAG, "PackageChangeReceiver in FullAPP");
				loader.onContentChanged();
				// Redraws the rows from the current list until the reload started above delivers
				// new data.
				mAdapter.notifyDataSetChanged();
			}
		}

	}
}
