/*
 * Shows the permission entries for one permission key as a list of category headers and permission
 * rows, and opens a per-permission app list when a row is tapped. The nested MCListLoader fetches
 * the list from AppInfoData on a background thread and hands it to MessageCallAdapter through the
 * fragment's loader callbacks. A static loader field and a static data-change callback link the
 * two: the loader registers the callback with PackageChangeIntentReceiver on each start, and when
 * data changes the callback tells the loader to reload. Clicking a permission row swaps this
 * fragment for an AppStateListFragment on the back stack and sets the activity title bar from that
 * permission.
 */
package com.lenovo.xuipermissionmanager;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.zenderen.utils.log.LogUtil;

import java.util.List;

public class MessageCallPermsDetailFragment extends ListFragment implements
        LoaderManager.LoaderCallbacks<List<PermsManageEntry>>,
        View.OnClickListener {
    private final static String TAG = "MCFragment";
    /**
     * Static, so it holds the loader last created by any instance; the static dataChangeCallback
     * reaches the loader only through this field, which onCreateLoader sets.
     */
    private static MCListLoader loader;
    RelativeLayout mRlBackButton;
    public String preTitle;
    private MessageCallAdapter mAdapter;
    List<PermsManageEntry> mList;
    private String mPermsKey = null;
    private Utils mUtils = null;
    private TextView permTitle;
    private ImageView permSetMore;
    private ProgressBar mProgressBar;
    private AppStateListFragment mAStateFrag;
    private ImageView iv_settint;
    /**
     * Static and written from the loader's background thread in loadInBackground.
     */
    static AppInfoData mData;

    public MessageCallPermsDetailFragment() {
        LogUtil.e(TAG, "is there any problem with XuiPermissionManager??");
    }

    /**
     * The key given here is passed to MCListLoader in onCreateLoader; the no-argument constructor
     * leaves it null.
     */
    public MessageCallPermsDetailFragment(String permsKey) {

        mPermsKey = permsKey;
    }

    /**
     * Registered in onStartLoading and unregistered in onReset. Per the Loader contract,
     * onContentChanged starts a new load at once if the loader is started, and otherwise marks the
     * content changed so the next start reloads.
     */
    static IDataChangeListener dataChangeCallback = new IDataChangeListener() {

        @Override
        public void dataChanged() {
            Log.d(TAG, "DATA CHANGED!! FullAppListFragment");
            loader.onContentChanged();
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.i(TAG, "onCreate");
        // Built from the application context; startApplicationDetailsActivity uses it to turn a
        // permission key into an op code and a display name.
        if (mUtils == null)
            mUtils = new Utils(getActivity().getApplicationContext());
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtil.i(TAG, "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.i(TAG, "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.i(TAG, "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.i(TAG, "onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.perms_mgr_listview,
                container, false);

        // The title bar belongs to the activity layout, not this fragment's root, so these views
        // are looked up through getActivity.
        permTitle = getActivity().findViewById(R.id.fmsafe_title);
        permSetMore = getActivity().findViewById(R.id.fmsafe_title_settings);
        permSetMore.setImageDrawable(
                getActivity().getDrawable(R.drawable.fmsafe_titlebar_more_selector_black));

        // Keeps the title shown before this fragment. The back handler restores it when exactly
        // one back stack entry remains, just before that entry is popped.
        preTitle = (String) permTitle.getText();
        mRlBackButton = getActivity().findViewById(R.id.fmsafe_title_back_ll);
        mRlBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() == 1)
                    permTitle.setText(preTitle);
                getActivity().onBackPressed();
            }
        });

        Utils.setListViewXItemMode(root, android.R.id.list);


        // Same id as permSetMore, so this is the same settings view. It stays hidden and disabled
        // until a permission row is clicked.
        iv_settint = getActivity().findViewById(R.id.fmsafe_title_settings);

        iv_settint.setVisibility(View.INVISIBLE);
        iv_settint.setEnabled(false);



        // Stays visible until the first result reaches onLoadFinished.
        mProgressBar = (ProgressBar) root.findViewById(R.id.loading);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        mAdapter = new MessageCallAdapter(
                getActivity());
        setListAdapter(mAdapter);

        // mList is null unless set elsewhere; getCount then reports zero rows until onLoadFinished
        // supplies data.
        mAdapter.setData(mList);

        // Id 0 reattaches to an existing loader when there is one; otherwise onCreateLoader is
        // called.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<List<PermsManageEntry>> onCreateLoader(int id, Bundle args) {
        // Also stores the loader in the static field so that dataChangeCallback can trigger
        // reloads on it.
        loader = new MCListLoader(getActivity(), mPermsKey);

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<List<PermsManageEntry>> listLoader, List<PermsManageEntry> apps) {
        // apps is null when loadInBackground caught an exception; the adapter then shows no rows.
        mAdapter.setData(apps);
        if (mProgressBar != null)
            mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onLoaderReset(Loader<List<PermsManageEntry>> listLoader) {
        // Drops the adapter's reference to data owned by the reset loader.
        mAdapter.setData(null);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        PermsManageEntry entry = mAdapter.getItem(position);
        if (entry == null)
            return;

        // Category header rows do nothing on click; only permission rows open the detail list and
        // re-show the settings icon.
        if (!entry.getIsCategoryEntry()) {
            startApplicationDetailsActivity(entry.getPermKey(), entry.getOpsDisplayName());
            iv_settint.setVisibility(View.VISIBLE);
            iv_settint.setEnabled(true);

        }


    }

    /**
     * Replaces the list container with a new AppStateListFragment and adds it to the back stack,
     * so back returns here. The four animation ids are enter, exit, pop-enter (none) and pop-exit.
     */
    private void startApplicationDetailsActivity(String permKey, String title) {

        Log.d("Joshua", "startApplicationDetailsActivity() called with: permKey = [" + permKey + "], title = [" + title + "]");
        mAStateFrag = new AppStateListFragment(permKey);
        FragmentManager fm = getActivity().getSupportFragmentManager();
        fm.beginTransaction()
                .setCustomAnimations(R.anim.fragment_slide_left_enter,
                        R.anim.fragment_slide_left_exit,
                        0,
                        R.anim.fragment_slide_right_exit)
                .replace(R.id.app_perms_list_fragment, mAStateFrag, "AppStateList")
                .addToBackStack(null).commit();
        // Only the first op code mapped from the key names the title, so the key must map to at
        // least one op code.
        int opid = mUtils.permsKeyToOpCodes(permKey).get(0);
        String ResPermName = mUtils.opToPermsNameCached(opid);
        permTitle.setText(ResPermName);

    }


    @Override
    public void onClick(View v) {
    }

    /**
     * Caches the last result in mApps so it can be re-delivered at once on the next start. The
     * Resources of the context are compared through mLastConfig to decide whether to reload.
     */
    public static class MCListLoader extends AsyncTaskLoader<List<PermsManageEntry>> {
        List<PermsManageEntry> mApps;
        String permsKey;
        Context mContext;

        final FullPermsListFragment.InterestingConfigChanges mLastConfig
                = new FullPermsListFragment.InterestingConfigChanges();

        public MCListLoader(Context context, String permsKey) {
            super(context);
            this.permsKey = permsKey;
            // The loader keeps the application context, not the context passed in.
            mContext = context.getApplicationContext();
        }

        @Override
        public List<PermsManageEntry> loadInBackground() {
            try {

                // Logs the previous static data and the needFresh flag before the instance is
                // fetched again.
                LogUtil.w(TAG, " loadInBackground data old " + mData + "," + AppInfoData.needFresh);
                mData = AppInfoData.getInstance(mContext);
                // A null instance gets one more fetch; if that is also null, the call below throws
                // and the catch returns null.
                if (mData == null)
                    mData = AppInfoData.getInstance(mContext);
                LogUtil.w(TAG, " loadInBackground data new " + mData);

                Utils.logImportance("MCFragment loadInBackground SUCCESS");

                // Any exception, including a null mData, ends up in the catch, so callers get null
                // rather than an error.
                return mData.getPermsManageList(permsKey);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }


        }

        @Override
        public void deliverResult(List<PermsManageEntry> apps) {

            // A result that arrives after reset is not needed, so its resources are released.
            if (isReset()) {
                // An async query came in while the loader is stopped. We
                // don't need the result.
                if (apps != null) {
                    onReleaseResources(apps);
                }
            }

            // Cached even when not delivered, so onStartLoading can hand it over later.
            mApps = apps;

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

            // While the loader is started, this call begins a load at once, so each start reloads
            // no matter what the check below decides.
            onContentChanged();

            // A cached list is shown right away while the fresh load runs.
            if (mApps != null) {
                // If we currently have a result available, deliver it
                // immediately.
                deliverResult(mApps);
            }

            // Registered on every start; onReset removes it.
            PackageChangeIntentReceiver.registDataChangeListener(dataChangeCallback);

            // Called on every start, so the current configuration is checked each time.
            boolean configChange = mLastConfig.applyNewConfig(getContext().getResources());

            // Reload if the content changed, no data is available or the configuration changed.
            if (takeContentChanged() || mApps == null || configChange) {
                // The static needFresh flag on AppInfoData is set before each forced load that
                // this check triggers.
                AppInfoData.needFresh = true;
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
            // Per the loader contract, this receives a result whose load was cancelled and never
            // delivered.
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
            // After reset, the cached list is gone, so the next start has no data and must load
            // again.
            super.onReset();

            // Ensure the loader is stopped
            onStopLoading();

            // At this point we can release the resources associated with 'apps'
            // if needed.
            if (mApps != null) {
                onReleaseResources(mApps);
                mApps = null;
            }

            // Unregistering here pairs with the registration in onStartLoading.
            if (dataChangeCallback != null) {
                PackageChangeIntentReceiver.unregisterReceiver(dataChangeCallback);
            }
        }

        /**
         * Helper function to take care of releasing resources associated
         * with an actively loaded data set.
         */
        protected void onReleaseResources(List<PermsManageEntry> apps) {
            // For a simple List<> there is nothing to do.  For something
            // like a Cursor, we would close it here.
        }
    }

    /**
     * getCategory picks the row kind: 0 to 3 are category headers and 4 is a permission row. View
     * tags record which layout a recycled view holds, so a view is reused only for the same kind.
     */
    public static class MessageCallAdapter extends BaseAdapter{
        List<PermsManageEntry> mList;
        String tag_category = "category";
        String tag_item = "item";
        private final LayoutInflater mInflater;
        private final Resources mResources;

        public MessageCallAdapter(Context context){
            mResources = context.getResources();
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void setData(List<PermsManageEntry> data) {
            Utils.log(TAG, "setData");
            mList = data;
            notifyDataSetChanged();
        }

        @Override
        public int getCount(){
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
        public View getView(int position, View convertView, ViewGroup parent){
            Utils.log(TAG, "getView "+" position:"+position);

            PermsManageEntry app = mList.get(position);
            int type = app.getCategory();
            switch (type){
                // category headers
                case 0:
                case 1:
                case 2:
                case 3:
                    // The header at position 0 is always newly inflated with its own layout. Its
                    // tag "first_category" matches neither kind tag, so when that view is recycled
                    // later it is inflated again.
                    if (position == 0){
                        convertView = mInflater.inflate(R.layout.pm_app_ops_category_item_first, parent, false);
                        convertView.setTag("first_category");
                    }else {
                        if (convertView == null) {
                            convertView = mInflater.inflate(R.layout.pm_app_ops_category_item, parent, false);
                            convertView.setTag(tag_category);
                        } else {
                            // A recycled view whose tag is the item tag cannot hold a header, so a
                            // new one is inflated.
                            if (!((String)convertView.getTag()).equals(tag_category)) {
                                convertView = mInflater.inflate(R.layout.pm_app_ops_category_item, parent, false);
                                convertView.setTag(tag_category);
                            }
                        }
                    }
                    TextView categoryName = convertView.findViewById(R.id.category_name);
                    categoryName.setText(app.getOpsDisplayName());
                    break;
                // permission item
                case 4:
                    if (convertView == null) {
                        convertView = mInflater.inflate(R.layout.pm_ops_perms_item, parent, false);
                        convertView.setTag(tag_item);
                    } else {
                        // Same check for permission rows: a recycled header view is replaced with
                        // a new item layout.
                        if (!((String)convertView.getTag()).equals(tag_item)) {
                            convertView = mInflater.inflate(R.layout.pm_ops_perms_item, parent, false);
                            convertView.setTag(tag_item);
                        }
                    }
                    TextView permsName = convertView.findViewById(R.id.perms_name);
                    permsName.setText(app.getOpsDisplayName());
                    TextView permsMode = convertView.findViewById(R.id.perms_mode);
                    TextView permsAppCount = convertView.findViewById(R.id.perms_app_count);
                    int count = app.getHoldAppCount();

                    // The count is joined to a localized unit string; a count of 3 shows "3"
                    // followed by the app_unit text.
                    permsAppCount.setText(count + mResources.getString(R.string.app_unit));
                    permsAppCount.setVisibility(View.VISIBLE);
                    permsMode.setVisibility(View.GONE);

                    ImageView diviederLine = convertView.findViewById(R.id.listview_item_divider_line);
                    if (diviederLine != null)
                        diviederLine.setVisibility(View.VISIBLE);

                    break;
                // Unknown categories produce no view and are only logged.
                default:
                    Log.e(TAG, "unknow type :"+app.getCategory());
                    return null;
            }

            Utils.log(TAG, "view tag:"+((String) convertView.getTag()));
            return convertView;
        }
    }
}
