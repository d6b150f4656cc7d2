/*
 * Shows the auto-clean settings for one app package. The screen has a per-package switch, a line
 * describing the size threshold read from a system setting, and, while the switch is on, a list of
 * auto-clean items. That list is loaded off the main thread by AppJunkAutoCleanLoader through the
 * LoaderManager under id 0. onCreate resolves the package, then initViews builds the title,
 * description and switch, and then initData either starts the loader or hides the list.
 * onLoadFinished builds the adapter, header and click handling on the first delivery and only
 * rebinds on later ones. Tapping a row flips its deepness and hands that one item to the clean
 * manager on a new thread.
 */
package com.lenovo.fmsafe.cleanmanager.activity;

import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Loader;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lenovo.safecenter.cleanmanager.R;
import com.lenovo.safecenter.cleanmanager.controller.AppJunkScanCacheManager;
import com.lenovo.safecenter.cleanmanager.database.AppJunkCleanInfo;
import com.lenovo.safecenter.cleanmanager.filewatcher.AppJunkAutoOrDeepCleanManager;
import com.lenovo.safecenter.cleanmanager.utils.Constant;
import com.lenovo.safecenter.cleanmanager.utils.FormatsizeToolUtils;
import com.lenovo.safecenter.cleanmanager.utils.LenovoSharePrefsUtils;
import com.zenderen.utils.iconload.IconAndLableCache;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.ui.ActivityUtil;

import java.util.ArrayList;
import java.util.List;

import zui.widget.ListViewX;

public class FmAppJunkCleanSettingActivity extends AppCompatActivity {
    private static final String TAG = "FmAppJunkCleanUserChooseActivity";

    private Context mContext = null;
    private RelativeLayout title_back_ll;
    private TextView title_text;
    private RelativeLayout title_settinggs_ll;
    private ListViewX autocleanList = null;
    private RelativeLayout loading_ll = null;
    private LayoutInflater mInflater;

    private AutoCleanAdapter autoCleanAdapter = null;

    /**
     * Used when the intent carries no non-empty "packageName" extra; it also forms the prefix of
     * the switch's preference key.
     */
    private String packageName = "com.tencent.mm";
    private String app_name = "";

    /**
     * Owned by the activity and passed by reference to the adapter, whose bindItems clears and
     * refills this same list.
     */
    private List<AppJunkCleanInfo> autoCleans = new ArrayList<AppJunkCleanInfo>();
    private TextView auto_clean_des;
    private Switch auto_clean_switch;
    /**
     * Mirrors the switch; initData reads it to choose between starting the loader and hiding the
     * list.
     */
    private boolean isAutoCleanOpen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d(TAG, "FmDeepCleanActivity onCreate");
        ActivityUtil.configureStatusBarStyle(this);
        ActivityUtil.setNavbarColor(this, R.color.cleanmgr_fm_background3_0);
        setContentView(R.layout.activity_fmappjunkclean_setting);
        ActivityUtil.setStatusBarHeight(this, R.id.cleanmgr_fm_statusbar);

        mContext = this;

        // A missing or empty extra keeps the default package.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("packageName"))){
            packageName = getIntent().getStringExtra("packageName");
        }
        // initViews must come first, because it sets isAutoCleanOpen and the views that initData
        // reads and toggles.
        initViews();
        initData();
    }



    private void initViews() {

        // The app label for this package, used both in the title and in the threshold description.
        app_name = IconAndLableCache.getInstance(mContext).getLable(packageName);


        mInflater = LayoutInflater.from(mContext);
        loading_ll = (RelativeLayout) findViewById(R.id.loading_ll);
        title_back_ll = (RelativeLayout) findViewById(R.id.fmsafe_title_back_ll);
        title_text = (TextView) findViewById(R.id.fmsafe_title);
        title_text.setText(getString(R.string.cleanmgr_fm_appjuckacitivity_title,app_name));
        title_settinggs_ll = (RelativeLayout) findViewById(R.id.fmsafe_title_settings_ll);
        title_settinggs_ll.setVisibility(View.GONE);
        title_back_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        autocleanList = (ListViewX) findViewById(R.id.autocleanList);

        // The loading view stays up until onLoadFinished runs or the switch-off branch of initData
        // hides it.
        loading_ll.setVisibility(View.VISIBLE);
        autocleanList.setVisibility(View.GONE);

        auto_clean_des = (TextView) findViewById(R.id.auto_clean_des);
        // Reads the threshold from the system setting, falling back to
        // Constant.WEIXIN_AUTO_DEFAULT_CLEAN_SIZE when the key is absent.
        Long auto_clean_size = Settings.System.getLong(mContext.getContentResolver(),"wechat_auto_clean_size",Constant.WEIXIN_AUTO_DEFAULT_CLEAN_SIZE);
        // Spaces are stripped from the formatted size before it fills the string resource,
        // together with the app label.
        auto_clean_des.setText(getResources().getString(R.string.cleanmgr_fm_appclean_settings_beyond,
                app_name,
                FormatsizeToolUtils.newFormat(auto_clean_size).replace(" ","")));

        auto_clean_switch = (Switch) findViewById(R.id.auto_clean_switch);
        // The key is the package name plus "_app_autoclean", so each package keeps its own switch;
        // a key that was never written counts as on.
        isAutoCleanOpen = LenovoSharePrefsUtils.getBoolean(getApplicationContext(), packageName + "_app_autoclean", true);

        LogUtil.d(TAG, "isAutoCleanJunk === " + isAutoCleanOpen);
        // The checked state is set before the listener is attached, so restoring it does not write
        // the preference back or call initData.
        auto_clean_switch.setChecked(isAutoCleanOpen);

        auto_clean_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The choice is saved first, then mirrored in the field, and only then is initData
                // called, so initData sees the new value.
                LenovoSharePrefsUtils.putBoolean(getApplicationContext(),packageName + "_app_autoclean", isChecked);
                isAutoCleanOpen = isChecked;
                // If loader 0 already exists, LoaderManager reuses it instead of creating a new
                // one, and the callbacks get its last result if it has one.
                initData();
            }
        });




    }

    private void initData() {

        //初始化loader
        if (isAutoCleanOpen) {
            // Id 0 with no arguments; onCreateLoader builds the loader from the current
            // packageName.
            getLoaderManager().initLoader(0, null, mSummaryCallbacks);
        } else {
            loading_ll.setVisibility(View.GONE);
            // INVISIBLE hides the list but keeps its layout space, whereas the loading view is
            // removed with GONE.
            autocleanList.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Wraps a list it does not copy, so changes made through bindItems show up in the activity's
     * autoCleans list.
     */
    private class AutoCleanAdapter extends BaseAdapter {

        private List<AppJunkCleanInfo> mDatas;

        public AutoCleanAdapter(Context mContext, List<AppJunkCleanInfo> appInfos) {
            this.mDatas = appInfos;
        }

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public AppJunkCleanInfo getItem(int position) {
            return mDatas.get(position);
        }

        /**
         * Clears and refills the backing list from the new result, then notifies the list view to
         * redraw.
         */
        public void bindItems(List<AppJunkCleanInfo> items) {
            mDatas.clear();
            mDatas.addAll(items);

            notifyDataSetChanged();
        }


        @Override
        public long getItemId(int position) {
            // The position itself serves as the id, so ids are stable only while the list order
            // stays unchanged.
            return position;
        }


        /**
         * Reuses recycled rows through the ViewHolder tag; only the name and the subtitle are
         * filled per item, and the icon view is left as inflated.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.user_list_item, parent, false);
                holder = new ViewHolder();
                holder.item_icon = (ImageView) convertView.findViewById(R.id.item_icon);
                holder.item_name = (TextView) convertView.findViewById(R.id.item_name);
                holder.text_sub = (TextView) convertView.findViewById(R.id.text_sub);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.item_name.setText(mDatas.get(position).getPathName());
            holder.text_sub.setText(mDatas.get(position).getDes());
            return convertView;
        }

        private class ViewHolder {

            ImageView item_icon;
            TextView item_name;
            TextView text_sub;

        }
    }

    /**
     * Static, so it holds no reference to the activity. It caches its last result in
     * AppJunkCleanInfos so a restart can hand it back without scanning again.
     */
    public static class AppJunkAutoCleanLoader extends AsyncTaskLoader<List<AppJunkCleanInfo>> {

        private List<AppJunkCleanInfo> AppJunkCleanInfos;
        private final String packageName;

        public AppJunkAutoCleanLoader(Context context, String packageName) {
            super(context);
            this.packageName = packageName;
        }

        /**
         * This is where the bulk of our work is done. This function is called in a background thread and
         * should generate a new set of data to be published by the loader.
         */
        @Override
        public List<AppJunkCleanInfo> loadInBackground() {
            Log.i("TAG","loadInBackground()");
            // Runs on the loader's background thread and returns whatever the scan cache manager
            // builds for this package.
            return AppJunkScanCacheManager.getInstance().getAutoCleanInfoList(getContext(),packageName);

        }

        /**
         * Called when there is new data to deliver to the client. The super class will take care of
         * delivering it; the implementation here just adds a little more logic.
         */
        @Override
        public void deliverResult(List<AppJunkCleanInfo> data) {
            Log.i("TAG","deliverResult()");
            // Once the loader is reset, a non-null result is dropped instead of being cached or
            // delivered.
            if (isReset()) {
                if (data != null) {
                    releaseResources(data);
                    return;
                }
            }

            List<AppJunkCleanInfo> oldData = AppJunkCleanInfos;
            AppJunkCleanInfos = data;

            // The result is handed to the callbacks only while the loader is started; otherwise it
            // waits in the cache for onStartLoading.
            if (isStarted()) {
                super.deliverResult(data);
            }

            // A replaced list is released, but not when the same list is delivered again.
            if (oldData != null && oldData != data) {
                releaseResources(oldData);
            }
        }

        /**
         * Handles a request to start the Loader.
         */
        @Override
        protected void onStartLoading() {
            Log.i("TAG","onStartLoading()");
            // A cached result is redelivered at once. A new load follows only if the content
            // changed or nothing is cached yet, so the first start always loads.
            if (AppJunkCleanInfos != null) {
                deliverResult(AppJunkCleanInfos);
            }

            if (takeContentChanged() || AppJunkCleanInfos == null) {
                forceLoad(); // ForceLoad() method is used to force the Loader to deliver its results.
            }
        }

        /**
         * Handles a request to stop the Loader.
         */
        @Override
        protected void onStopLoading() {
            super.onStopLoading();
            Log.i("TAG","onStopLoading()");
            // Stopping also cancels any load in flight; a cancelled result then arrives through
            // onCanceled.
            cancelLoad();// Attempts to cancel the current asynchronous load.
        }

        /**
         * Handles a request to cancel a load.
         */
        @Override
        public void onCanceled(List<AppJunkCleanInfo> data) {
            super.onCanceled(data);
            Log.i("TAG","onCanceled()");
            releaseResources(data);
        }

        /**
         * Handles a request to completely reset the Loader.
         */
        @Override
        protected void onReset() {
            super.onReset();
            Log.i("TAG","onReset()");
            // Stops and cancels first, so no running load can refill the cache after it is
            // cleared.
            onStopLoading();
            if (AppJunkCleanInfos != null) {
                releaseResources(AppJunkCleanInfos);
                AppJunkCleanInfos = null;
            }
        }

        /**
         * Helper function to takes care of releasing resources associated with an actively loaded data set.
         */
        private void releaseResources(List<AppJunkCleanInfo> data) {
        }

        @Override
        public void forceLoad() {
            Log.i("TAG","forceLoad()");
            // Logs and then defers to AsyncTaskLoader, which starts a new background load.
            super.forceLoad();
        }
    }

    // Define the Loader Callback methods
    private final LoaderManager.LoaderCallbacks<List<AppJunkCleanInfo>> mSummaryCallbacks = new LoaderManager.LoaderCallbacks<List<AppJunkCleanInfo>>() {

        @Override
        public Loader<List<AppJunkCleanInfo>> onCreateLoader(int id, Bundle args) {
            // The loader captures packageName when it is created, so a later change to the field
            // does not affect an existing loader.
            return new AppJunkAutoCleanLoader(mContext, packageName);
        }

        @Override
        public void onLoadFinished(Loader<List<AppJunkCleanInfo>> loader, List<AppJunkCleanInfo> data) {
            Log.e("AppListActivityNew","onLoadFinished");
            //This is called when the new data is made available.
            loading_ll.setVisibility(View.GONE);
            // The list is shown on every delivery, including one that follows turning the switch
            // back on.
            autocleanList.setVisibility(View.VISIBLE);

            // The first delivery sets up the adapter, the click handler and the header; every
            // later delivery only rebinds the data.
            if (autoCleanAdapter == null) {
                autoCleanAdapter = new AutoCleanAdapter(mContext, autoCleans);
                autocleanList.setAdapter(autoCleanAdapter);
                // This copies the delivered items into autoCleans, which the adapter reads from.
                autoCleanAdapter.bindItems(data);
                autocleanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Position 0 is the header added below, so with one header, tapping
                        // position 3 maps to item 2 and tapping the header gives -1 and is
                        // ignored.
                        position -= autocleanList.getHeaderViewsCount();
                        if (position < 0) {
                            return;
                        }
                        final AppJunkCleanInfo info = autoCleanAdapter.getItem(position);
                        // The flip is done in memory on the UI thread: 0 becomes 1, and any other
                        // value becomes 0.
                        if (info.getDeepness() == 0) {
                            info.setDeepness(1);
                        } else {
                            info.setDeepness(0);
                        }
                        // Persisting runs on a new thread with a one-item list, so the UI does not
                        // wait for it.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                List<AppJunkCleanInfo> infos = new ArrayList<AppJunkCleanInfo>();
                                infos.add(info);
                                AppJunkAutoOrDeepCleanManager.getInstance().ChangeAppJunkAutoCleanItemsToDeep(mContext, infos);
                            }
                        }).start();


                        // The list is refreshed at once, without waiting for the background
                        // thread.
                        autoCleanAdapter.notifyDataSetChanged();
                    }
                });


                // Inflated with no parent; its side padding comes from the list margin dimensions
                // so it lines up with the rows.
                final View header = mInflater.inflate(R.layout.list_item_header, null);
                ((TextView) header.findViewById(R.id.app_list_subtitle)).setText(getString(R.string.cleanmgr_fm_appjuck_list_header));
                header.setPadding(getResources().getDimensionPixelOffset(R.dimen.list_margin_left), 0, getResources().getDimensionPixelOffset(R.dimen.list_margin_right), 0);
                autocleanList.addHeaderView(header);
            } else {
                autoCleanAdapter.bindItems(data);
            }
        }

        @Override
        public void onLoaderReset(Loader<List<AppJunkCleanInfo>> loader) {
            // While the loader is reset, the loading view comes back and the list is hidden,
            // keeping its layout space.
            loading_ll.setVisibility(View.VISIBLE);
            autocleanList.setVisibility(View.INVISIBLE);
        }
    };




}
