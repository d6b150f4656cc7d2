/*
 * Shows the permission entries for one package and permission key, loads them off the main thread,
 * and lets the user change each entry's mode through a single-choice dialog. onActivityCreated
 * attaches a MessageCallAdapter and starts loader 0. MCListLoader builds the list from the shared
 * AppInfoData. onLoadFinished then hands the list to the adapter and hides the progress bar.
 * Clicking a non-category row opens a dialog whose choices depend on the entry's dialog choices
 * mode; picking a row sets the entry's mode, applies it with updateEntryMode and redraws the list.
 * The static dataChangeCallback reaches the loader through the static loader field, so it needs
 * onCreateLoader to have run first.
 */
package com.lenovo.xuipermissionmanager;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.receiver.DialogDismissReceiver;
import com.zenderen.utils.ui.ActivityUtil;

import java.util.List;

import zui.app.ActionDialog;

public class MessageCallPermsStateFragment extends ListFragment implements
        LoaderManager.LoaderCallbacks<List<PermsStateEntry>>, View.OnClickListener {
    /**
     * Also used as the log tag by the nested static loader and adapter.
     */
    private static final String TAG = "MCCallFragment";
    /**
     * Set only by the constructors and passed unchanged to the loader, so both stay null when the
     * no-argument constructor is used.
     */
    private String mPermsKey = null;
    private String mPackageName = null;
    AppOpsManager mAppOps = null;
    private Dialog mDialog = null;
    private DialogDismissReceiver mDialogDismissReceiver;
    private MessageCallAdapter mAdapter;
    /**
     * Static so that dataChangeCallback can reach it; each onCreateLoader call overwrites it, so
     * it holds the most recently created loader.
     */
    private static MCListLoader loader;
    List<PermsStateEntry> mList;
    private ProgressBar mProgressBar;
    /**
     * Shared by all instances; loadInBackground replaces it on every load before reading the list
     * from it.
     */
    static AppInfoData mData;
    /**
     * The title-bar settings view belongs to the activity, not this layout; it is hidden and
     * disabled while this list is shown.
     */
    private ImageView iv_settint;

    /**
     * onContentChanged starts a new load at once if the loader is started; otherwise it marks the
     * content as changed, and the next onStartLoading reloads.
     */
    static IDataChangeListener dataChangeCallback = new IDataChangeListener() {
        @Override
        public void dataChanged() {
            Log.d(TAG, "DATA CHANGED!! FullAppListFragment");
            loader.onContentChanged();
        }
    };

    public LayoutInflater mInflaters;

    /**
     * The framework re-creates fragments through this constructor, so after such a re-creation
     * both keys are null and the loader is asked for a null package and key.
     */
    public MessageCallPermsStateFragment() {
        LogUtil.e("MCCallFragment", "is there any problem with XuiPermissionManager??");
    }

    public MessageCallPermsStateFragment(String permsKey) {
        mPermsKey = permsKey;
    }

    public MessageCallPermsStateFragment(String packageName, String permsKey) {
        mPermsKey = permsKey;
        mPackageName = packageName;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.i(TAG, "onCreate");
        // Reuses the existing receiver if onCreate runs again; the registration made here is
        // undone in onDestroy.
        if (null == mDialogDismissReceiver) {
            mDialogDismissReceiver = new DialogDismissReceiver();
        }
        ActivityUtil.registerDialogDismissReceiver(mDialogDismissReceiver, getActivity());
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.perms_mgr_listview, container, false);
        Utils.setListViewXItemMode(view, android.R.id.list);
        // Looked up in the activity rather than in the inflated view, so the activity layout must
        // contain this id or the next line throws.
        iv_settint = getActivity().findViewById(R.id.fmsafe_title_settings);
        iv_settint.setVisibility(View.INVISIBLE);
        iv_settint.setEnabled(false);
        // The progress bar stays visible until the first onLoadFinished hides it.
        mProgressBar = view
                .findViewById(R.id.loading);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //Create an empty adapter we will use to display the loaded data.
        mAdapter = new MessageCallAdapter(getActivity());
        setListAdapter(mAdapter);
        // Until the loader delivers, the adapter holds whatever mList is; a null list shows zero
        // rows.
        mAdapter.setData(mList);
        // Prepare the loader.  Either re-connect with an existing one,
        // or start a new one.
        getLoaderManager().initLoader(0, null, this);
    }

    //-------------------------------Loader------------------------------------------------
    // open list loader
    @Override
    public Loader<List<PermsStateEntry>> onCreateLoader(int id, Bundle args) {
        // Stores the loader in the static field as well as returning it; the loader keeps the keys
        // this fragment holds at this moment.
        return loader = new MCListLoader(getActivity(), mPackageName, mPermsKey);
    }

    @Override
    public void onLoadFinished(Loader<List<PermsStateEntry>> loader, List<PermsStateEntry> data) {
        // data is null when loadInBackground caught an exception; the adapter then shows no rows,
        // and the progress bar is still hidden.
        mAdapter.setData(data);
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<PermsStateEntry>> loader) {
        // Drops the adapter's reference to the loader's list once that list is no longer valid.
        mAdapter.setData(null);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        iv_settint.setVisibility(View.INVISIBLE);
        iv_settint.setEnabled(false);
        PermsStateEntry e = mAdapter.getItem(position);
        final List<Integer> codes = e.getOpCodes();
        // Category header rows return here, before any dialog or system service is touched.
        if (e.getIsCategoryItem()) return;
        if (mInflaters == null) {
            mInflaters = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        if (mAppOps == null)
            mAppOps = (AppOpsManager) v.getContext().getSystemService(Context.APP_OPS_SERVICE);

        // Read before any choice is made, so the log line shows the mode as it was when the row
        // was clicked.
        final int mode = e.getMode();
        LogUtil.i(TAG, "onListItemClickpackage Name:" + mPackageName + "  mode:" + mode + "  codes:" + codes);

        // The cancel button only dismisses, leaving the entry unchanged; the dialog title is the
        // entry's permission name.
        ActionDialog.Builder builder = new ActionDialog.Builder(getActivity());
        builder.setNegativeButton(R.string.button_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        })
                .setTitle(e.getPermName());
        // Modes 1, 2, 4, 5 and 6 each pick their own string array and their own row-to-mode
        // mapping; any other value yields a dialog with only the title and cancel button.
        final int dialogChoicesMode = e.getDialogChoicesMode();
        if (dialogChoicesMode == 1) {
            // Two rows: index 0 sets MODE_ALLOWED and index 1 sets MODE_IGNORED;
            // currentDialogSelectionIndex marks the row that is checked when the dialog opens.
            builder.setSingleChoiceItems(R.array.choose_mode_two_state, e.currentDialogSelectionIndex(),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            LogUtil.i(TAG, "which:" + which);
                            String pkgName = e.getPackageInfo().packageName;
                            int opCode = e.getOpCodes().get(0);
                            switch (which) {
                                case 0:
                                    e.setMode(AppOpsManager.MODE_ALLOWED);
                                    break;
                                case 1:
                                    e.setMode(AppOpsManager.MODE_IGNORED);
                                    break;
                            }
                            // updateEntryMode applies the mode just set, and notifyDataSetChanged
                            // redraws the row text. Unlike the other modes, this branch never
                            // calls checkIfNeedAllowed.
                            e.updateEntryMode();
                            mAdapter.notifyDataSetChanged();
                            dialog.dismiss();
                        }
                    });
        } else if (dialogChoicesMode == 2) {
            // Three rows: index 0 sets MODE_ALLOWED, 1 sets ZuiOpsWrapper.MODE_ASK, and 2 sets
            // MODE_IGNORED.
            builder.setSingleChoiceItems(R.array.choose_mode_three_state, e.currentDialogSelectionIndex(),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            LogUtil.i(TAG, "which:" + which);
                            String pkgName = e.getPackageInfo().packageName;
                            // For the dialer's "call" entry the click returns before any mode
                            // change, leaving the dialog open; the rows are also disabled after
                            // show below.
                            if ("com.android.dialer".equals(mPackageName) && "call".equals(e.getPermsKey())) {
                                LogUtil.w(TAG, "Ignore operations on PhoneCall for dialer");
                                return;
                            }
                            int opCode = e.getOpCodes().get(0);
                            switch (which) {
                                case 0:
                                    e.setMode(AppOpsManager.MODE_ALLOWED);
                                    break;
                                case 1:
                                    e.setMode(ZuiOpsWrapper.MODE_ASK);
                                    break;
                                case 2:
                                    e.setMode(AppOpsManager.MODE_IGNORED);
                                    break;
                            }
                            e.updateEntryMode();
                            mAdapter.notifyDataSetChanged();
                            dialog.dismiss();
                            // Runs after the dialog is dismissed and receives the hosting
                            // activity.
                            e.checkIfNeedAllowed(getActivity());
                        }
                    });
        } else if (dialogChoicesMode == 4) {
            // Three rows; the second sets ZuiOpsWrapper.MODE_ASK and the third sets MODE_IGNORED.
            builder.setSingleChoiceItems(R.array.choose_mode_four2_state, e.currentDialogSelectionIndex(),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            LogUtil.i(TAG, "which:" + which);
                            switch (which) {
                                case 0:
                                    // In this mode the first row sets MODE_FOREGROUND, not MODE_ALLOWED.
                                    e.setMode(AppOpsManager.MODE_FOREGROUND);
                                    break;
                                case 1:
                                    e.setMode(ZuiOpsWrapper.MODE_ASK);
                                    break;
                                case 2:
                                    e.setMode(AppOpsManager.MODE_IGNORED);
                                    break;
                            }
                            e.updateEntryMode();
                            mAdapter.notifyDataSetChanged();
                            dialog.dismiss();
                            e.checkIfNeedAllowed(getActivity());
                        }
                    });
        } else if (dialogChoicesMode == 5) {
            // Four rows mapped in order: 0 to MODE_ALLOWED, 1 to MODE_FOREGROUND, 2 to
            // ZuiOpsWrapper.MODE_ASK, 3 to MODE_IGNORED. For example, tapping the third row (which
            // == 2) stores MODE_ASK.
            builder.setSingleChoiceItems(R.array.choose_mode_four_state, e.currentDialogSelectionIndex(),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            LogUtil.i(TAG, "which:" + which);
                            switch (which) {
                                case 0:
                                    e.setMode(AppOpsManager.MODE_ALLOWED);
                                    break;
                                case 1:
                                    e.setMode(AppOpsManager.MODE_FOREGROUND);
                                    break;
                                case 2:
                                    e.setMode(ZuiOpsWrapper.MODE_ASK);
                                    break;
                                case 3:
                                    e.setMode(AppOpsManager.MODE_IGNORED);
                                    break;
                            }
                            e.updateEntryMode();
                            mAdapter.notifyDataSetChanged();
                            dialog.dismiss();
                            e.checkIfNeedAllowed(getActivity());
                        }
                    });
        } else if (dialogChoicesMode == 6) {
            // Two rows: 0 sets MODE_FOREGROUND and 1 sets MODE_IGNORED; unlike mode 1, it then
            // calls checkIfNeedAllowed.
            builder.setSingleChoiceItems(R.array.choose_mode_three2_state, e.currentDialogSelectionIndex(),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            LogUtil.d(TAG, "which:" + which);
                            switch (which) {
                                case 0:
                                    e.setMode(AppOpsManager.MODE_FOREGROUND);
                                    break;
                                case 1:
                                    e.setMode(AppOpsManager.MODE_IGNORED);
                                    break;
                            }
                            e.updateEntryMode();
                            mAdapter.notifyDataSetChanged();
                            dialog.dismiss();
                            e.checkIfNeedAllowed(getActivity());
                        }
                    });
        }
        // Kept in mDialog so onDestroy can dismiss it; the cast on the next line relies on the
        // builder creating an ActionDialog.
        mDialog = builder.create();
        mDialogDismissReceiver.setDialog((ActionDialog) mDialog);
        ActivityUtil.setDialogType(mDialog);
        mDialog.show();
        // For the dialer's "call" entry, every row is made non-interactive. The work is posted so
        // it runs after show() returns, because getChildCount only counts rows the list has
        // already created.
        if ("com.android.dialer".equals(mPackageName) && "call".equals(e.getPermsKey())) {
            final ActionDialog dialog = (ActionDialog) mDialog;
            new Handler().post(new Runnable() {
                public void run() {
                    dialog.getListView().setFocusable(false);
                    for (int i = 0; i < dialog.getListView().getChildCount(); ++i) {
                        dialog.getListView().getChildAt(i).setEnabled(false);
                        dialog.getListView().getChildAt(i).setFocusable(false);
                        dialog.getListView().getChildAt(i).setClickable(false);
                        dialog.getListView().getChildAt(i).setOnClickListener(null);
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes a dialog still on screen so it does not outlive the fragment.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        // Pairs with the registration in onCreate.
        if (null != mDialogDismissReceiver)
            getActivity().unregisterReceiver(mDialogDismissReceiver);
    }

    /**
     * Loads the entries for one package and permission key on a background thread. It keeps the
     * last result in mOpsPerms so that a restart can hand it back at once.
     */
    public static class MCListLoader extends AsyncTaskLoader<List<PermsStateEntry>> {
        /**
         * Reports whether relevant resource configuration changed since the last load;
         * onStartLoading forces a reload when it did.
         */
        final PermsStateListFragment.InterestingConfigChanges mLastConfig
                = new PermsStateListFragment.InterestingConfigChanges();

        Context mContext;
        PermsStateListFragment.PackageIntentReceiver mPackageObserver;
        String mPackages;
        List<PermsStateEntry> mOpsPerms;
        String permsKey;
        String packageName;

        public MCListLoader(Context context, String packageName, String permsKey) {
            super(context);
            this.permsKey = permsKey;
            // Holds the application context so the loader does not keep the activity alive.
            mContext = context.getApplicationContext();
            this.packageName = packageName;
            LogUtil.d(TAG, "MCListLoader " + packageName + "," + permsKey);

        }

        @Override
        public List<PermsStateEntry> loadInBackground() {
            try {
                LogUtil.d(TAG, "loadInBackground ");
                LogUtil.w(TAG, " loadInBackground data old " + mData + "," + AppInfoData.needFresh);
                // Fetches the shared AppInfoData instance again and retries once if the first call
                // returns null.
                mData = AppInfoData.getInstance(mContext);
                if (mData == null) {
                    mData = AppInfoData.getInstance(mContext);
                }
                LogUtil.w(TAG, " loadInBackground data new " + mData);
                Utils.logImportance("MCCallFragment loadInBackground SUCCESS");
                LogUtil.d(TAG, "loadInBackground success ");
                // Any exception while building the list is caught, and the loader delivers null
                // instead.
                return mData.getPermsStateList(packageName, permsKey);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public void deliverResult(List<PermsStateEntry> apps) {
            // After a reset the result is unwanted, but it is still stored and released below.
            if (isReset()) {
                // An async query came in while the loader is stopped.  We
                // don't need the result.
                if (apps != null) {
                    onReleaseResources(apps);
                }
            }
            // Cached even while stopped, so onStartLoading can deliver it again without waiting
            // for a load.
            mOpsPerms = apps;

            if (isStarted()) {
                // If the Loader is currently started, we can immediately
                // deliver its results.
                super.deliverResult(apps);
            }

            if (apps != null) {
                onReleaseResources(apps);
            }
        }

        // Handles a request to start the Loader.
        @Override
        protected void onStartLoading() {
            // The loader is already started when this runs.
            LogUtil.d(TAG, "onStartLoading ");
            // Trigger loader by onContentChanged()
            onContentChanged();

            if (mOpsPerms != null) {
                // If we currently have a result available, deliver it
                // immediately.
                deliverResult(mOpsPerms);
            }

            // Has something interesting in the configuration changed since we
            // last built the app list?
            boolean configChange = mLastConfig.applyNewConfig(getContext().getResources());

            LogUtil.d(TAG, "onStartLoading before forceLoad()");

            // Forces a load when content changed, nothing is cached yet, or the configuration
            // changed.
            if (takeContentChanged() || mOpsPerms == null || configChange) {
                // If the data has changed since the last time it was loaded
                // or is not currently available, start a load.
                LogUtil.d(TAG, "onStartLoading forceLoad()");
                forceLoad();
            }
        }

        // Handles a request to stop the Loader.
        @Override
        protected void onStopLoading() {
            // Attempt to cancel the current load task if possible.
            cancelLoad();
        }

        // Handles a request to cancel a load.
        @Override
        public void onCanceled(List<PermsStateEntry> apps) {
            // The result of a canceled load is never delivered, so it is released here.
            super.onCanceled(apps);

            // At this point we can release the resources associated with 'apps'
            // if needed;
            onReleaseResources(apps);
        }

        // Handles a request to completely reset the Loader.
        @Override
        protected void onReset() {
            // Clears the cache so a later start loads from scratch.
            super.onReset();

            // Ensure the loader is stopped
            onStopLoading();

            // At this point we can release the resources associated with 'apps'
            // if needed.
            if (mOpsPerms != null) {
                onReleaseResources(mOpsPerms);
                mOpsPerms = null;
            }
            // Stop monitoring for changes.
            if (mPackageObserver != null) {
                // The package observer is unregistered only if one was set.
                getContext().unregisterReceiver(mPackageObserver);
                mPackageObserver = null;
            }
        }

        // Helper function to take care of releasing resources associated
        // with an actively loaded data set.
        protected void onReleaseResources(List<PermsStateEntry> apps) {
            // For a simple List<> there is nothing to do.  For something
            // like a Cursor, we would close it here.
        }
    }

    //-----------------------------------------------------------------------------
    public static class MessageCallAdapter extends BaseAdapter {
        /**
         * Renders two row kinds, category headers and permission rows, and uses the view tag to
         * tell whether a recycled view has the right layout.
         */
        private Context mContext;
        private final Resources mResources;
        private final LayoutInflater mInflater;
        List<PermsStateEntry> mList;

        /**
         * Tag values that mark which layout a recycled view was inflated from.
         */
        String tag_category = "category";
        String tag_item = "item";

        public MessageCallAdapter(Context context) {
            mContext = context;
            mResources = context.getResources();
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void setData(List<PermsStateEntry> data) {
            // Logs the list itself, not its size.
            Utils.log(TAG, "setData size" + data);
            mList = data;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows, so the ListView never calls getItem or getView on
            // it.
            return mList != null ? mList.size() : 0;
        }

        @Override
        public PermsStateEntry getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Log.i(TAG, "getView  position:" + position);

            // Category codes 0 to 3 are drawn as headers and 4 as a permission row; any other code
            // is logged.
            final int START_CATEGORY = 0;
            final int ENG_CATEGORY = 1;
            final int RUNTEIML_CATEGORY = 2;
            final int XUI_SPECIAL_CATEGORY = 3;
            final int PERMISSION = 4;

            PermsStateEntry e = mList.get(position);

            if (e.getCategory() == START_CATEGORY
                    || e.getCategory() == ENG_CATEGORY
                    || e.getCategory() == RUNTEIML_CATEGORY
                    || e.getCategory() == XUI_SPECIAL_CATEGORY) {
                // Position 0 always inflates a fresh first-header layout and ignores convertView.
                // Its "first_category" tag matches neither reuse check, so that view is never
                // reused for another row.
                if (position == 0) {
                    convertView = mInflater.inflate(R.layout.pm_app_ops_category_item_first, parent, false);
                    convertView.setTag("first_category");
                } else {
                    if (convertView == null) {
                        convertView = mInflater.inflate(R.layout.pm_app_ops_category_item, parent, false);
                        convertView.setTag(tag_category);
                    } else if (!((String) convertView.getTag()).equals(tag_category)) {
                        convertView = mInflater.inflate(R.layout.pm_app_ops_category_item, parent, false);
                        convertView.setTag(tag_category);
                    }
                }
                ((TextView) convertView.findViewById(R.id.category_name)).setText(e.getPermName());

            } else if (e.getCategory() == PERMISSION) {
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.pm_ops_perms_item, parent, false);
                    convertView.setTag(tag_item);
                } else if (!((String) convertView.getTag()).equals(tag_item)) {
                    convertView = mInflater.inflate(R.layout.pm_ops_perms_item, parent, false);
                    convertView.setTag(tag_item);
                }
                ((TextView) convertView.findViewById(R.id.perms_name)).setText(e.getPermName());
                TextView perms_mode = (TextView) convertView.findViewById(R.id.perms_mode);
                TextView perms_app_count = (TextView) convertView.findViewById(R.id.perms_app_count);
                TextView never_used_perms = (TextView) convertView.findViewById(R.id.never_used_perms);
                ViewGroup rl_perms_item = (ViewGroup) convertView.findViewById(R.id.rl_pm_ops_perms_item);
                // A permission that has never been used shows an extra line of text and gets the
                // taller double-line minimum height.
                if (!e.isPermsUsed()) {
                    never_used_perms.setVisibility(View.VISIBLE);
                    rl_perms_item.setMinimumHeight((int) mContext.getResources().getDimension(R.dimen.list_item_double_minheight));
                } else {
                    never_used_perms.setVisibility(View.GONE);
                    rl_perms_item.setMinimumHeight((int) mContext.getResources().getDimension(R.dimen.list_item_minheight));
                }
                perms_app_count.setVisibility(View.GONE);
                // These two keys get fixed summary texts; every other key asks the entry's mUtil
                // for its state text.
                if (TextUtils.equals(e.getPermsKey(), "call_related")) {
                    never_used_perms.setText("已全部禁止");
                    perms_mode.setText("5项权限");
                } else if (TextUtils.equals(e.getPermsKey(), "message_related")) {
                    never_used_perms.setText("3项允许、2项禁止、1项询问");
                    perms_mode.setText("6项权限");
                } else {
                    perms_mode.setText(e.mUtil.getAppStateEntryText(e));
                }
                perms_mode.setVisibility(View.VISIBLE);
            } else {
                Log.e(TAG, "unknow type :" + e.getCategory());
                return null;
            }
            Log.i(TAG, "view tag:" + (String) convertView.getTag());
            return convertView;
        }
    }

    @Override
    public void onClick(View v) {
    }
}
