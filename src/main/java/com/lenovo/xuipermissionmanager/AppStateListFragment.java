/*
 * Lists the installed apps for one permission key and lets the user change each app's mode for it.
 * AppListLoader builds the entries on a background thread and reloads them after package
 * broadcasts or certain configuration changes. Each result goes both to AppListAdapter and to
 * mData. Tapping a row opens a single-choice dialog whose options depend on the entry's dialog
 * choice mode; each choice calls setMode, then updateEntryMode, then refreshes the adapter. The
 * title-bar menu offers deny-all and restore-default, which loop over mData on worker threads and
 * post the list refresh back through mHandler. onResume re-reads every entry's mode and onPause
 * dismisses the open row dialog.
 */
package com.lenovo.xuipermissionmanager;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.permission.PermissionManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.android.permissioncontroller.permission.model.PackageUtil;
import com.lenovo.privacyspace.utils.DialogButtonCallback;
import com.lenovo.privacyspace.utils.PrivacyDialogUtils;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.receiver.DialogDismissReceiver;
import com.zenderen.utils.services.CommonUtils;
import com.zenderen.utils.ui.ActivityUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import zui.app.ActionDialog;
import zui.app.FloatDialog;
import zui.app.MessageDialog;


/**
 * The fragment is its own loader callback, using loader id 0, and its own click listener. mData
 * stays null until the first load finishes, and each bulk action checks it before doing anything.
 */
public class AppStateListFragment extends ListFragment implements
        LoaderManager.LoaderCallbacks<List<AppStateEntry>>, View.OnClickListener {

    private final static boolean DEBUG = true;
    /**
     * The nested loader and adapter classes log with this same tag.
     */
    private final static String TAG = "ZuiOps::AppStateListFragment";

    /**
     * Looked up by android.R.id.empty in onCreateView; it is made visible with the empty_app_note
     * text when a finished load returns an empty list.
     */
    TextView emptyText;
    AppListAdapter mAdapter;

    View mMainView = null;
    /**
     * Holds the same list object that was handed to the adapter, so modes changed through these
     * entries appear after notifyDataSetChanged. The deny-all and restore threads iterate over it.
     */
    private List<AppStateEntry> mData = null;
    /**
     * Stays null until the first row click fetches the service.
     */
    AppOpsManager mAppOps = null;
    List<Integer> codes = new ArrayList<>();

    /**
     * The most recent row dialog, kept so that onPause can dismiss it.
     */
    private Dialog mDialog = null;
    /**
     * A Handler built without a looper binds to the thread that constructs the fragment. The
     * worker threads post their adapter and button updates through it.
     */
    private Handler mHandler = new Handler();

    /**
     * Set while deny-all walks boot_start_up entries, so that one batched setAutoRunMode call
     * follows the loop; it is cleared afterwards.
     */
    boolean isAutoRun = false;


    /**
     * Hidden as soon as any load result arrives, whether empty or not.
     */
    private ProgressBar mProgressBar;

    /**
     * These title-bar views live in the activity's layout, not in this fragment's view.
     */
    private RelativeLayout title_back_ll = null, title_setting_ll;
    private ImageView title_back, title_setting;

    /**
     * Recomputed on every row click and used to choose the aural or visual wording of the media
     * confirmation dialog.
     */
    boolean mIsAural = false;
    /**
     * Permission key shown by this list, e.g. "location".
     */
    String mPermsKey;
    public static boolean mIsContorlList;

    /**
     * Registered in onCreate and unregistered in onDestroy; each row dialog is handed to it
     * through setDialog.
     */
    private DialogDismissReceiver mDialogDismissReceiver;

    /**
     * The title-bar popup menu; any showing instance is dismissed and replaced each time the menu
     * opens.
     */
    private FloatDialog sortPopDialog;

    /**
     * Replaced on every media confirmation; only the newest one is cancelled in onStop.
     */
    private PrivacyDialogUtils mPrivacyDialogUtils;

    /**
     * The restore_default button opens the restore alert unless the key is boot_start_up. Any
     * other view, and restore for boot_start_up, goes to the deny-all confirmation instead.
     */
    @Override
    public void onClick(View v) {
        if(R.id.restore_default == v.getId() && !"boot_start_up".equals(mPermsKey)) {
            if (mData != null) {
                showRestoreAlert();
            }
        }else{
            List<String> mIgnoreApps = new ArrayList<>();
            if (mData != null) {
                for (AppStateEntry entry : mData) {
                    // A non-null return adds that entry's package to the list passed to the
                    // confirmation dialog.
                    String ignoreApp = entry.checkIfNeedAllowedPackageName();
                    if(ignoreApp != null) {
                        mIgnoreApps.add(ignoreApp);
                    }
                }
                showAlertDialog(mIgnoreApps);
            }
        }
    }

    /**
     * The dialog message names the key's first op code, resolved through the first entry's Utils.
     * If the list is empty or the key maps to no codes, message stays null when it is formatted
     * into restore_alert_msg.
     */
    private void showRestoreAlert() {
        String message = null;
        if(mData != null && mData.size() > 0) {
            Utils utils = mData.get(0).mUtil;
            List<Integer> codes = utils.permsKeyToOpCodes(mPermsKey);
            if(codes != null) {
                message = utils.opToPermsNameCached(codes.get(0));
            }
        }
        MessageDialog.Builder builder = new MessageDialog.Builder(getActivity());
        // Not cancelable, so the dialog closes only through one of its two buttons.
        builder.setCancelable(false);
        builder.setTitle(R.string.restore_default);

        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton(R.string.button_ok,
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The reset runs on a new thread because every entry reads package info and
                    // writes its mode. The adapter refresh is posted back afterwards.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            for(AppStateEntry entry: mData) {
                                int uid = entry.mAppEntry.getApplicationInfo().uid;
                                String pkgName = entry.mAppEntry.getApplicationInfo().packageName;
                                // code is read here only for the log line below.
                                int code = entry.mUtil.permsKeyToOpCodes(mPermsKey).get(0);
                                int mode = -1;
                                Utils utils = entry.mUtil;
                                // GET_PERMISSIONS is needed so that requestedPermissions is filled
                                // for the branches below.
                                PackageInfo packageInfo = utils.obtainPackageInfo(getContext(), pkgName, PackageManager.GET_PERMISSIONS);
                                // Every location entry is reset to MODE_ASK. If reading the
                                // package info throws, the catch leaves mode at -1, and that value
                                // is still passed to setMode.
                                if ("location".equals(mPermsKey)){
                                    try{
                                        int targetVersion = packageInfo.applicationInfo.targetSdkVersion;
                                        String[] perms = packageInfo.requestedPermissions;
                                        if(perms != null && targetVersion >= 29){
                                            boolean s = Arrays.asList(perms)
                                                    .contains("android.permission.ACCESS_BACKGROUND_LOCATION");
                                        }
                                        mode = ZuiOpsWrapper.MODE_ASK;
                                    }catch (Exception e){
                                    }
                                } else if ("read_media_aural".equals(mPermsKey) ||
                                        "read_media_visual".equals(mPermsKey) || "nearby_devices".equals(mPermsKey)) {
                                    try {
                                        // Packages for which isShowPerList returns false are
                                        // skipped with continue, so their mode is left unchanged.
                                        if (!PackageUtil.getInstance(entry.mUtil.getContext()).isShowPerList(pkgName)) {
                                            Log.d("Robinqk", "Reset PackageName" + pkgName + " Is system application");
                                            continue;
                                        }
                                        int targetVersion = packageInfo.applicationInfo.targetSdkVersion;
                                        String[] perms = packageInfo.requestedPermissions;
                                        // The mode is computed only when the app requests
                                        // permissions; otherwise it stays -1.
                                        if (perms != null) {
                                            mode = getDefaultModeForAndroidT(mPermsKey, targetVersion,
                                                    pkgName);
                                        }
                                    } catch (Exception e) {
                                        LogUtil.d(TAG, e.getMessage());
                                    }
                                }else{
                                    // Every other key takes its default from the protection level
                                    // of its permissions.
                                    int targetVersion = packageInfo.applicationInfo.targetSdkVersion;
                                    mode = getDefaultModeForOldVersion(mPermsKey, pkgName , entry , targetVersion);
                                }
                                LogUtil.d(TAG, "getDefaultMode uid " + uid + ", code " + code + ", mode " + mode);
                                entry.setMode(mode);
                            }

                            // Posted once, after every entry has been processed, so the list
                            // redraws a single time.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mAdapter.notifyDataSetChanged();
                                    checkAndSetButtonState();
                                }
                            });
                        }
                    }).start();
                }
            });
        String message2 = getActivity().getResources().getString(R.string.restore_alert_msg, message);
        builder.setMessage(message2)
                .show();
    }

    /**
     * Walks the platform's split-permission list. The first split whose new permissions contain
     * permissionName and whose target SDK is above the app's decides the result. It returns true
     * only when the split's original permission exists and is not a runtime permission; if no
     * split matches, it returns false.
     */
    private boolean isPermissionSplitFromNonRuntime(String permissionName, int targetSdk) {
        PermissionManager permissionManager = getActivity().getSystemService(PermissionManager.class);
        List<PermissionManager.SplitPermissionInfo> splitPerms = permissionManager.getSplitPermissions();
        final int size = splitPerms.size();
        for (int i = 0; i < size; i++) {
            PermissionManager.SplitPermissionInfo sp = splitPerms.get(i);
            // The comparison is strict. For a split with target SDK 29, an app targeting 28
            // qualifies and an app targeting 29 does not.
            if (targetSdk < sp.getTargetSdk() && sp.getNewPermissions().contains(permissionName)) {
                String splitPermName = sp.getSplitPermission();
                PermissionInfo splitPermInfo = permissionManager.getPermissionInfo(splitPermName, 0);
                return splitPermInfo != null && !splitPermInfo.isRuntime();
            }
        }
        return false;
    }

    /**
     * floating_window or write_settings, when isShowPerList is true, defaults to MODE_IGNORED.
     * Otherwise every permission of the entry's key is checked in order, and each normal or
     * dangerous one overwrites mode, so the last such permission decides. Other protection levels
     * leave mode as it is, and mode stays -1 if none match.
     */
    private int getDefaultModeForOldVersion(String permsKey, String pkgName, AppStateEntry entry, int targetSdk) {
        int mode = AppOpsManager.MODE_IGNORED;
        boolean isSystemApp = PackageUtil.getInstance(getContext()).isShowPerList(pkgName);
        if((TextUtils.equals("floating_window" , permsKey) || TextUtils.equals("write_settings" , permsKey)) && isSystemApp) {
            mode = AppOpsManager.MODE_IGNORED;
        }else{
            mode = -1;
            try{
                // The list comes from the entry's own key rather than the permsKey parameter.
                List<String> permList = entry.mUtil.permsKeyToPermssion(entry.getPermsKey());
                if(permList != null && permList.size() != 0) {
                    for (int mI = 0; mI < permList.size(); mI++) {
                        // An unknown permission name throws, and the catch below returns whatever
                        // mode was set before it.
                        PermissionInfo permissionInfo =
                                getActivity().getPackageManager().getPermissionInfo(permList.get(mI), 0);
                        int protectionLevel = permissionInfo.getProtection();
                        if (protectionLevel == PermissionInfo.PROTECTION_NORMAL) {
                            LogUtil.d(TAG, "getDefaultModeForOldVersion permsKey " + permsKey + ",, is Normal permission.");
                            mode = AppOpsManager.MODE_ALLOWED;
                        } else if(protectionLevel == PermissionInfo.PROTECTION_DANGEROUS){
                            LogUtil.d(TAG, "getDefaultModeForOldVersion permsKey " + permsKey + ",, is Runtime permission.");
                            // Dangerous permissions default to MODE_ASK, except ones split from a
                            // non-runtime permission for this target SDK, which default to
                            // MODE_ALLOWED.
                            mode = ZuiOpsWrapper.MODE_ASK;
                            if (isPermissionSplitFromNonRuntime(permList.get(mI), targetSdk)) {
                                mode = AppOpsManager.MODE_ALLOWED;
                            }
                        }
                    }
                }
            }catch (Exception e){
                LogUtil.d(TAG, "getDefaultModeForOldVersion Exception e.getMessage() = " + e.getMessage() );
            }
        }
        return mode;
    }

    /*
     *  增加较新安卓版本获取modedefault的方法
     *
     */
    private int getDefaultModeForAndroidT(String permsKey, int targetVersion, String pkgName) {
        // -1 is returned for any key other than the two media keys and nearby_devices.
        int mode = -1;
        if (TextUtils.equals("read_media_aural", permsKey)
                || TextUtils.equals("read_media_visual", permsKey)) {
            mode = ZuiOpsWrapper.MODE_ASK;
        } else if (TextUtils.equals("nearby_devices", permsKey)) {
            // Example: a target of 30 gives MODE_ALLOWED and a target of 31 gives MODE_ASK. The
            // named package always gets MODE_ASK.
            if (!TextUtils.equals(pkgName, "com.lenovo.menu_assistant") && targetVersion < 31) {
                mode = AppOpsManager.MODE_ALLOWED;
            } else {
                mode = ZuiOpsWrapper.MODE_ASK;
            }
        }
        return mode;
    }

    /**
     * Fragment recreation by the framework goes through the no-argument constructor, which leaves
     * mPermsKey null.
     */
    public AppStateListFragment() {
        Log.e(TAG, "is there any problem with XuiPermissionManager??");
    }

    /**
     * The key is kept only in this field, not in the fragment arguments.
     */
    public AppStateListFragment(String permsKey) {
        mPermsKey = permsKey;
    }


    /**
     * Returns the application label, or null when the package is not installed.
     */
    private String getAppName(String pkgName) {
        ApplicationInfo info;
        PackageManager packageManager = getActivity().getPackageManager();
        try {
            info = packageManager.getApplicationInfo(pkgName, 0);
            if (info == null) {
                return null;
            }

        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }

        return packageManager.getApplicationLabel(info).toString();
    }

    /**
     * Shows the deny-all confirmation. Its positive button starts a thread that sets every entry
     * to MODE_IGNORED, then posts the list and button refresh to the handler thread.
     */
    private void showAlertDialog(List<String> mIgnoreApps) {
        String dot = getActivity().getResources().getString(R.string.dot);
        String message = null;
        if(mData != null && mData.size() > 0) {
            Utils utils = mData.get(0).mUtil;
            List<Integer> codes = utils.permsKeyToOpCodes(mPermsKey);
            if(codes != null) {
                message = utils.opToPermsNameCached(codes.get(0));
            }
        }

        MessageDialog.Builder builder = new MessageDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setTitle(R.string.deny_all_title);
        String msgNormal = getActivity().getResources().getString(R.string.deny_all_normal, message);
        builder.setMessage(msgNormal);
        builder.setPositiveButton(R.string.continue_deny_all, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if(mData != null){
                            // pkgs has one slot per entry, but only slots of boot_start_up entries
                            // are filled; the others stay null.
                            final String[] pkgs = new String[mData.size()];
                            for(int mI = 0; mI < mData.size(); mI++) {
                                AppStateEntry entry = mData.get(mI);
                                // boot_start_up entries get only setMode here. Their state is
                                // pushed together afterwards through setAutoRunMode, not per entry
                                // through updateEntryMode.
                                if("boot_start_up".equals(entry.getPermsKey())) {
                                    pkgs[mI] = entry.getAppEntry().getApplicationInfo().packageName;
                                      isAutoRun = true;
                                      entry.setMode(AppOpsManager.MODE_IGNORED);
                                } else {
                                    String packageName = entry.getAppEntry().getApplicationInfo().packageName;
                                    // The dialer keeps its call permission; deny-all skips that
                                    // one entry.
                                    if ("com.android.dialer".equals(packageName)
                                            && "call".equals(entry.getPermsKey())) {
                                        LogUtil.w(TAG, "Ignore disable call permission for dialer");
                                        continue;
                                    }
                                      entry.setMode(AppOpsManager.MODE_IGNORED);
                                      entry.updateEntryMode();
                                }

                            }
                            // pkgs.length is non-zero whenever mData has entries, so isAutoRun is
                            // what decides whether the call happens.
                            if (isAutoRun && pkgs.length != 0) {
                                new Thread() {
                                    @Override
                                    public void run() {
                                        setAutoRunMode(getContext(), pkgs, false);
                                    }
                                }.start();
                                 }
                            // Cleared so that the next deny-all starts from false.
                            isAutoRun = false;
                        }

                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mAdapter.notifyDataSetChanged();
                                checkAndSetButtonState();
                            }
                        });
                    }
                }).start();
            }
        });
        builder.setNegativeButton(R.string.cancel_deny_all, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Calls a static setAutoRunEnabled method on a class loaded by name. Any failure, including
     * the class being absent, is printed and swallowed, so the modes in the list stay as already
     * set.
     */
    public void setAutoRunMode(Context context, String[] pkgs, boolean lock) {
        try {
            Class<?> cls = Class.forName("com.lenovo.performance.external_interface.AccelerateInterface");
            Method method = cls.getMethod("setAutoRunEnabled", Context.class, String[].class, boolean.class);
            method.invoke(null, context, pkgs, lock);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each loader is bound to the mPermsKey value at the time it is created.
     */
    @Override
    public Loader<List<AppStateEntry>> onCreateLoader(int id, Bundle args) {
        // This is called when a new Loader needs to be created.  This
        // sample only has one Loader, so we don't care about the ID.
        return new AppListLoader(getActivity(), mPermsKey);
    }

    @Override
    public void onLoadFinished(
            Loader<List<AppStateEntry>> loader, List<AppStateEntry> data) {
        // Set the new data in the adapter.
        mAdapter.setData(data);
        // The spinner is hidden for any result, including null.
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
        // A null result leaves the empty text hidden and the adapter showing zero rows.
        if(data != null && data.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(
                    getActivity().getResources().getString(R.string.empty_app_note));
        }
        // Assigned after the adapter update; with a null result the bulk actions find nothing to
        // work on.
        mData = data;
    }

    /**
     * Returns true for a null or empty list as well. Example: three entries with one at
     * MODE_ALLOWED give false.
     */
    private boolean isAllDenied(List<AppStateEntry> list) {
        if(list != null && list.size() != 0) {
            for(AppStateEntry entry: list) {
                if(entry.getMode() != AppOpsManager.MODE_IGNORED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Only the adapter is cleared; mData keeps the previous list.
     */
    @Override
    public void onLoaderReset(Loader<List<AppStateEntry>> loader) {
        // Clear the data in the adapter.
        mAdapter.setData(null);
    }

    /**
     * The receiver is created once and registered with the activity, and onDestroy unregisters it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        if (mDialogDismissReceiver == null) {
            mDialogDismissReceiver = new DialogDismissReceiver();
        }
        ActivityUtil.registerDialogDismissReceiver(mDialogDismissReceiver, getActivity());
    }

    /**
     * The title-bar views are looked up in the activity's layout. They must exist there, or the
     * calls below throw.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);


        ActivityUtil.setStatusBarHeight(getActivity(), R.id.statusbar_stub_view);
        View v = inflater.inflate(R.layout.perms_mgr_listview, container, false);

        title_setting_ll = (RelativeLayout) getActivity().findViewById(R.id.fmsafe_title_settings_ll);


        title_setting = (ImageView) getActivity().findViewById(R.id.fmsafe_title_settings);
        title_setting.setImageDrawable(getActivity().getDrawable(R.drawable.fmsafe_titlebar_more_selector_black));


        title_setting_ll.setVisibility(View.VISIBLE);
        // The menu opens only when the settings icon is enabled and at least one entry has loaded.
        title_setting_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mData != null) {
                    LogUtil.d(TAG, title_setting.isEnabled() + " , " + mData.size());
                } else {
                    LogUtil.d(TAG, title_setting.isEnabled() + " , " + "mData is null");
                }
                if (title_setting.isEnabled() && mData != null && mData.size() != 0) {
                    showPopSortDialog(title_setting);
                }
            }
        });

        Utils.setListViewXItemMode(v, android.R.id.list);

        mProgressBar = (ProgressBar) v.findViewById(R.id.loading);

        emptyText = (TextView) v.findViewById(android.R.id.empty);
        if (emptyText == null) {
            Log.w(TAG, "empty view widget is null!!");
        }
        // Kept so that checkAndSetButtonState can find the restore and deny buttons later.
        mMainView = v;
        return v;

    }

    /**
     * Item 0 runs deny-all and item 1 runs restore-default. For boot_start_up, item 1 runs
     * deny-all as well. The mask background is fully transparent.
     */
    private void showPopSortDialog(View anchor) {
        if(sortPopDialog != null && sortPopDialog.isShowing()) {
            sortPopDialog.dismiss();
        }
        sortPopDialog = null;
        sortPopDialog = new FloatDialog.Builder(getActivity())
                .setItems(R.array.choose_mode_allDeny_restoreDefault,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                switch (which) {
                                    case 0:
                                        LogUtil.d(TAG, "all deny");
                                        denyAll();
                                        break;
                                    case 1:
                                        LogUtil.d(TAG, "restore default");
                                        if(!"boot_start_up".equals(mPermsKey)){
                                            if (mData != null) {
                                                showRestoreAlert();
                                            }
                                        }else{
                                            denyAll();
                                        }
                                        break;
                                }
                                // sortPopDialog is the same dialog dismissed at the start of this
                                // listener.
                                sortPopDialog.dismiss();
                            }
                        }).setMaskWindowBackground(new ColorDrawable(Color.argb(0,0,0,0)))
                .setShowAsMenuPopup(true)
                .create();
        Rect rect = new Rect();
        anchor.getGlobalVisibleRect(rect);
        // In PC mode the popup moves down by the anchor's height. Example: an anchor spanning y
        // 100–160 gives a rect of 160–220.
        int offset = CommonUtils.isPcMode(getActivity()) ? rect.height() : 0;
        rect.offset(0, offset);
        sortPopDialog.showAtLocation(rect);
    }

    /**
     * When every entry is already MODE_IGNORED, including when mData is null or empty, only a
     * toast is shown. Any exception is logged and does not propagate.
     */
    private void denyAll() {
        try {
            if (isAllDenied(mData)) {
                Toast.makeText(getContext(), R.string.all_ignored, Toast.LENGTH_SHORT).show();
            } else {
                List<String> mIgnoreApps = new ArrayList<>();
                if(mData != null) {
                    for (AppStateEntry entry : mData) {
                        String ignoreApp = entry.checkIfNeedAllowedPackageName();
                        if(ignoreApp != null) {
                            mIgnoreApps.add(ignoreApp);
                        }
                    }
                    showAlertDialog(mIgnoreApps);
                }
            }
        }catch (Exception e){
            LogUtil.w(TAG, "denyAll Exception " + e);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);

        // Create an empty adapter we will use to display the loaded data.
        mAdapter = new AppListAdapter(getActivity());
        setListAdapter(mAdapter);

        // Prepare the loader.  Either re-connect with an existing one,
        // or start a new one.
        getLoaderManager().initLoader(0, null, this);
    }


     /**
      * Disables all_deny when every entry is already denied. restore_default is disabled only when
      * mData is a non-null empty list. Called from the posted runnables after bulk changes.
      */
     private void checkAndSetButtonState() {
         Log.i(TAG, "checkAndSetButtonState");
         if (mMainView != null) {
             Button resBtn = (Button) (mMainView.findViewById(R.id.restore_default));
             Button alldenyBtn = (Button) (mMainView.findViewById(R.id.all_deny));
             if (isAllDenied(mData)) {
                 alldenyBtn.setEnabled(false);
             } else {
                 alldenyBtn.setEnabled(true);
             }
             if(mData != null && mData.size() == 0) {
                 resBtn.setEnabled(false);
            } else {
                resBtn.setEnabled(true);
            }
         }
     }




     /**
      *
      * [功能说明]:判断是否显示媒体音频/图片视频权限弹窗
      * @param entry
      * @return
      */
     private boolean isShowMediaDialog(AppStateEntry entry){
         String permKey = entry.getPermsKey();
         // True only for keys in PERM_READ_MEDIA when the app targets S_V2 or lower. Example: an
         // app targeting 33 never gets the media confirmation.
         return Utils.PERM_READ_MEDIA.contains(permKey)
                 && entry.getAppEntry().getAppPermissionGroupInfo().getApplicationInfo().targetSdkVersion
                 <= Build.VERSION_CODES.S_V2;
     }

     /**
      *
      * [功能说明]:显示媒体音频/图片视频权限弹窗
      * @param entry
      * @param title
      * @param des
      * @param opType
      */
     private void showMediaDialog(final AppStateEntry entry, String title, String des, final int opType){
         // The positive button applies opType, writes it through updateEntryMode, refreshes the
         // list and runs checkIfNeedAllowed. The negative button only cancels, so the mode is
         // unchanged.
         mPrivacyDialogUtils = new PrivacyDialogUtils(getActivity(),new DialogDismissReceiver());
         mPrivacyDialogUtils.setMessageDialog(new DialogButtonCallback() {
             @Override
             public void onNegativeButtonClick(DialogInterface dialog, int which) {
                 dialog.cancel();
             }

             @Override
             public void onPositiveButtonClick(DialogInterface dialog, int which) {
                 entry.setMode(opType);
                 entry.updateEntryMode();
                 mAdapter.notifyDataSetChanged();
                 entry.checkIfNeedAllowed(getActivity());
                 dialog.cancel();
             }
         },title,des,getString(R.string.privacy_sure),getString(R.string.privacy_cancel));
     }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The dialog's items depend on getDialogChoicesMode: 2 is allow, ask and deny; 1 is allow
        // and deny; 4 is foreground, ask and deny; 5 is allow, foreground, ask and deny; 6 is
        // foreground and deny. Any other value adds no items. The row's current mode is
        // preselected.
        AppStateEntry entry = mAdapter.getItem(position);

        if (mAppOps == null) {
            mAppOps = (AppOpsManager) getActivity().getSystemService(
                    Context.APP_OPS_SERVICE);
        }

        Utils.log(TAG, "mode:" + entry.getMode());
        Utils.log(TAG, "entry.getPermsKey():" + entry.getPermsKey());
        //判断是否显示媒体音频/图片视频权限弹窗
        boolean mShowMediaDialog = isShowMediaDialog(entry);

        // Read by the three-state handler to pick the aural or visual confirmation text.
        if (TextUtils.equals(entry.mPermsKey, "read_media_aural")){
            mIsAural = true;
        }else {
            mIsAural = false;
        }

        ActionDialog.Builder builder = new ActionDialog.Builder(getActivity());
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                LogUtil.d(TAG, "onCancel clicked");
                // Cancelling still calls checkAddUpdateFineLocationSettings.
                entry.checkAddUpdateFineLocationSettings();
            }
        });
        // The title is the display name of the entry's first op code.
        builder.setTitle(entry.mUtil.opToPermsName(entry.getOpCodes().get(0)));


        int dialogChoiceMode = entry.getDialogChoicesMode();

        switch (dialogChoiceMode) {
            case 2:
                builder.setSingleChoiceItems(R.array.choose_mode_three_state,
                        entry.currentDialogSelectionIndex(), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Utils.log(TAG, "which:" + which);

                                int code = entry.getOpCodes().get(0);

                                switch (which) {
                                    case 0:

                                        // When confirmation is needed, break leaves the inner
                                        // switch without setMode. The trailing updateEntryMode,
                                        // refresh and dismiss still run, and the mode changes only
                                        // if the user confirms. Example: choosing allow on an
                                        // ignored media entry of an app targeting 32 opens the
                                        // confirmation first.
                                        if(mShowMediaDialog && entry.getMode() != AppOpsManager.MODE_ALLOWED){
                                            if(mIsAural){//音频弹窗
                                                showMediaDialog(entry,getActivity().getResources().getString(R.string.pm_ops_media_allow_other_title),
                                                        getActivity().getResources().getString(R.string.pm_ops_media_allow_aural_content),
                                                        AppOpsManager.MODE_ALLOWED);
                                                break;
                                            }else {//视频弹窗
                                                showMediaDialog(entry,getActivity().getResources().getString(R.string.pm_ops_media_allow_other_title),
                                                        getActivity().getResources().getString(R.string.pm_ops_media_allow_visual_content),
                                                        AppOpsManager.MODE_ALLOWED);
                                                break;
                                            }
                                        }

                                        entry.setMode(AppOpsManager.MODE_ALLOWED);
                                        break;
                                    case 1:
                                        entry.setMode(ZuiOpsWrapper.MODE_ASK);
                                        break;
                                    case 2:
                                        // Deny confirms the same way, but only when the entry is
                                        // not already MODE_IGNORED.
                                        if(mShowMediaDialog && entry.getMode() != AppOpsManager.MODE_IGNORED){
                                            if(mIsAural) {//音频弹窗
                                                showMediaDialog(entry, getActivity().getResources().getString(R.string.pm_ops_media_deny_other_title),
                                                        getActivity().getResources().getString(R.string.pm_ops_media_deny_aural_content),
                                                        AppOpsManager.MODE_IGNORED);
                                            }else {
                                                showMediaDialog(entry, getActivity().getResources().getString(R.string.pm_ops_media_deny_other_title),
                                                        getActivity().getResources().getString(R.string.pm_ops_media_deny_visual_content),
                                                        AppOpsManager.MODE_IGNORED);
                                            }
                                        }else {
                                            entry.setMode(AppOpsManager.MODE_IGNORED);
                                        }
                                        break;
                                }
                                // Runs for every choice, after the mode is set or after a
                                // confirmation dialog has opened.
                                entry.updateEntryMode();
                                mAdapter.notifyDataSetChanged();
                                dialog.dismiss();
                                entry.checkIfNeedAllowed(getActivity());
                            }
                        });
                break;
            case 1:
                builder.setSingleChoiceItems(R.array.choose_mode_two_state,
                        entry.currentDialogSelectionIndex(), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Utils.log(TAG, "which:" + which);

                                int code = entry.getOpCodes().get(0);

                                switch (which) {
                                    case 0:
                                        entry.setMode(AppOpsManager.MODE_ALLOWED);
                                        break;
                                    case 1:
                                        entry.setMode(AppOpsManager.MODE_IGNORED);
                                        break;
                                }
                                entry.updateEntryMode();
                                mAdapter.notifyDataSetChanged();
                                dialog.dismiss();
                            }
                        });
                break;
            case 4:
                builder.setSingleChoiceItems(R.array.choose_mode_four2_state,
                        entry.currentDialogSelectionIndex(), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // When the fine-location header is added to the list, clicked
                                // indices arrive one higher, so they are shifted back. Example:
                                // tapping ask arrives as 2 and becomes 1.
                                if(entry.needAddFineLocationSettings()){
                                    LogUtil.d(TAG, "which: " + which);
                                    which--;
                                    LogUtil.d(TAG, "adjust for fine location ui which: " + which);
                                }
                                switch (which) {
                                    case 0:
                                        // The fine-location status is recorded before the mode
                                        // changes; ask and deny record the not-allowed status
                                        // together with the chosen label.
                                        PermissionUtils.getInstance(getContext()).recordAllowFineStatus(entry);
                                        entry.setMode(AppOpsManager.MODE_FOREGROUND);
                                        break;
                                    case 1:
                                        PermissionUtils.getInstance(getContext()).recordNotAllowFineStatus(entry, "ASK");
                                        entry.setMode(ZuiOpsWrapper.MODE_ASK);
                                        break;
                                    case 2:
                                        PermissionUtils.getInstance(getContext()).recordNotAllowFineStatus(entry, "IGNORE");
                                        entry.setMode(AppOpsManager.MODE_IGNORED);
                                        break;
                                }
                                entry.updateEntryMode();
                                mAdapter.notifyDataSetChanged();
                                dialog.dismiss();
                                entry.checkIfNeedAllowed(getActivity());
                            }
                        });
                break;
            case 5:
                builder.setSingleChoiceItems(R.array.choose_mode_four_state,
                        entry.currentDialogSelectionIndex(), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if(entry.needAddFineLocationSettings()){
                                    LogUtil.d(TAG, "which: " + which);
                                    which--;
                                    LogUtil.d(TAG, "adjust for fine location ui which: " + which);
                                }
                                switch (which) {
                                    case 0:
                                        PermissionUtils.getInstance(getContext()).recordAllowFineStatus(entry);
                                        entry.setMode(AppOpsManager.MODE_ALLOWED);
                                        break;
                                    case 1:
                                        PermissionUtils.getInstance(getContext()).recordAllowFineStatus(entry);
                                        entry.setMode(AppOpsManager.MODE_FOREGROUND);
                                        break;
                                    case 2:
                                        PermissionUtils.getInstance(getContext()).recordNotAllowFineStatus(entry, "ASK");
                                        entry.setMode(ZuiOpsWrapper.MODE_ASK);
                                        break;
                                    case 3:
                                        PermissionUtils.getInstance(getContext()).recordNotAllowFineStatus(entry, "IGNORE");
                                        entry.setMode(AppOpsManager.MODE_IGNORED);
                                        break;
                                }
                                entry.updateEntryMode();
                                mAdapter.notifyDataSetChanged();
                                dialog.dismiss();
                                entry.checkIfNeedAllowed(getActivity());
                            }
                        });
                break;
            case 6:
                builder.setSingleChoiceItems(R.array.choose_mode_three2_state,
                        entry.currentDialogSelectionIndex(), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                LogUtil.d(TAG, "which:" + which);

                                switch (which) {
                                    case 0:
                                        entry.setMode(AppOpsManager.MODE_FOREGROUND);
                                        break;
                                    case 1:
                                        entry.setMode(AppOpsManager.MODE_IGNORED);
                                        break;
                                }
                                entry.updateEntryMode();
                                mAdapter.notifyDataSetChanged();
                                dialog.dismiss();
                                entry.checkIfNeedAllowed(getActivity());
                            }
                        });
                break;
        }

        ActionDialog dialog = builder.create();

        // Kept for onPause, and handed to the dismiss receiver so it can close the dialog as well.
        mDialog = dialog;
        mDialogDismissReceiver.setDialog(dialog);
        ActivityUtil.setDialogType(mDialog);
        // The header must be added before show, so that it is part of the list when the dialog is
        // displayed.
        if(entry.needAddFineLocationSettings()){
            LogUtil.d(TAG, "before addSettingUiForFineLocation ");
            addSettingUiForFineLocation(dialog,entry);
        }
        dialog.show();

        // For the dialer's call permission, every row is disabled after show. The work is posted
        // so that it runs once the list has created its child views, leaving the mode impossible
        // to change from this dialog.
        if ("com.android.dialer".equals(entry.getAppEntry().getApplicationInfo().packageName)
                && "call".equals(entry.getPermsKey())) {
            ActionDialog ad = (ActionDialog) mDialog;
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    ad.getListView().setFocusable(false);
                    for (int i = 0; i < ad.getListView().getChildCount(); i++) {
                        ad.getListView().getChildAt(i).setEnabled(false);
                        ad.getListView().getChildAt(i).setFocusable(false);
                        ad.getListView().getChildAt(i).setClickable(false);
                        ad.getListView().getChildAt(i).setOnClickListener(null);
                    }
                }
            });
        }

    }
    /**
     * Adds a non-selectable header holding the fine-location switch, checked from the stored
     * status. While the mode is MODE_ASK or MODE_IGNORED the switch is disabled and both titles
     * are greyed.
     */
    private void addSettingUiForFineLocation(ActionDialog dialog, AppStateEntry entry){
        ListView listView = dialog.getListView();
        LayoutInflater inflater = dialog.getLayoutInflater();
        View customView = inflater.inflate(R.layout.pm_ops_dialog_location_header, null);
        TextView header_title = (TextView)customView.findViewById(R.id.tv_title);
        TextView header_title2 = (TextView)customView.findViewById(R.id.tv_title2);
        listView.addHeaderView(customView, null, false);

        final Switch fineSwitch = (Switch)customView.findViewById(R.id.fine_location_switcher);
        fineSwitch.setChecked(entry.getFineLocationStatus());
        if (entry.getMode() == ZuiOpsWrapper.MODE_ASK || entry.getMode() == AppOpsManager.MODE_IGNORED){
            fineSwitch.setEnabled(false);
            header_title.setTextColor(getContext().getResources().getColor(R.color.item_tip_text));
            header_title2.setTextColor(getContext().getResources().getColor(R.color.item_tip_text));
        }else{
            PermissionUtils.getInstance(getContext()).getOperates();
            fineSwitch.setEnabled(true);
            customView.setEnabled(true);
        }
        fineSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode is checked again at click time, so a click while asking or denied
                // stores nothing.
                if (entry.getMode() == ZuiOpsWrapper.MODE_ASK || entry.getMode() == AppOpsManager.MODE_IGNORED){
                    return;
                }
                LogUtil.d(TAG, "fine location settings clicked " + fineSwitch.isChecked());
                entry.setFineLocationStatus(fineSwitch.isChecked());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.i(TAG, "onResume");
        // Each entry re-reads its mode when the screen returns to the foreground.
        forceRefresh();
    }
    /**
     * Does nothing before the first load; otherwise it calls updateEntryMode on each loaded entry.
     */
    public void forceRefresh() {
        if (mData == null) {
            return;
        }
        for (final AppStateEntry entry : mData) {
            entry.updateEntryMode();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.i(TAG, "onPause");
        // Only the most recent row dialog is dismissed here.
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes a media confirmation that is still open, so it does not outlive the visible
        // screen.
        if (mPrivacyDialogUtils!=null){
            mPrivacyDialogUtils.cancelDialog();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        LogUtil.d(TAG, "onDetach is called");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; the activity must still be attached here.
        if(mDialogDismissReceiver != null){
            getActivity().unregisterReceiver(mDialogDismissReceiver);
        }
    }

    /**
     * A custom Loader that loads all of the installed applications.
     */
    public static class AppListLoader extends AsyncTaskLoader<List<AppStateEntry>> {
        /**
         * Each loader tracks its own last configuration and density.
         */
        final InterestingConfigChanges mLastConfig = new InterestingConfigChanges();
        /**
         * The application context is kept, so the loader and its receiver do not hold the
         * activity.
         */
        Context mContext;
        /**
         * The last delivered list, redelivered at once when loading starts again.
         */
        List<AppStateEntry> mApps;
        /**
         * Created in onStartLoading and unregistered in onReset.
         */
        PackageIntentReceiver mPackageObserver;
        String mPermsKey;

        public AppListLoader(Context context, String permsKey) {
            super(context);
            // Keep the global application context rather than
            // 'context' directly.
            mContext = context.getApplicationContext();
            mPermsKey = permsKey;
        }

        @Override
        public List<AppStateEntry> loadInBackground() {
            Utils.log(TAG, "do loading in background");

            try {
                AppInfoData appInfoData = AppInfoData.getInstance(mContext);
                return appInfoData.getAppStateList(mPermsKey);
            }catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void deliverResult(List<AppStateEntry> apps) {
            if (isReset()) {
                // An async query came in while the loader is stopped
                if (apps != null) {
                    onReleaseResources(apps);
                }
            }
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
            // Calling onContentChanged first means that each start asks for fresh data, while a
            // cached list, if any, is delivered right away below.
            onContentChanged();

            if (mApps != null) {
                // If we currently have a result available, deliver it
                // immediately.
                deliverResult(mApps);
            }

            // Start watching for changes in the app data.
            if (mPackageObserver == null) {
                // One receiver per loader; later starts reuse it.
                mPackageObserver = new PackageIntentReceiver(this);
            }

            // Has something interesting in the configuration changed since we
            // last built the app list?
            boolean configChange = mLastConfig.applyNewConfig(getContext().getResources());

            // A load is also forced when no list is cached or when locale, UI mode, screen layout
            // or density has changed.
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
            // Attempt to cancel the current load task if possible.
            cancelLoad();
        }

        /**
         * Handles a request to cancel a load.
         */
        @Override
        public void onCanceled(List<AppStateEntry> apps) {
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
            // Stops any running load, drops the cached list and stops watching for package events.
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
            if (mPackageObserver != null) {
                // One unregister call removes both registrations made in the receiver's
                // constructor.
                getContext().unregisterReceiver(mPackageObserver);
                mPackageObserver = null;
            }
        }

        /**
         * Helper function to take care of releasing resources associated
         * with an actively loaded data set.
         */
        protected void onReleaseResources(List<AppStateEntry> apps) {
            // 没有需要处理的引用
        }


    }

    /**
     * Shows one row per entry of the list passed to setData; that list is not copied.
     */
    public static class AppListAdapter extends BaseAdapter {
        private final Resources mResources;
        private final LayoutInflater mInflater;
        List<AppStateEntry> mList;
        private Context mContext;

        public AppListAdapter(Context context) {
            mContext = context;
            mResources = context.getResources();
            mInflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        public void setData(List<AppStateEntry> data) {
            mList = data;
            notifyDataSetChanged();
        }

        public int getCount() {
            // Reports zero rows while no list is set.
            return mList != null ? mList.size() : 0;

        }

        public AppStateEntry getItem(int position) {
            // Assumes that position is within mList.
            return mList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Populate new items in the list.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated only when there is no recycled view to reuse.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.pm_app_ops_item,
                        parent, false);
            }

            View divider = convertView.findViewById(R.id.listview_item_divider_line);
            divider.setVisibility(View.VISIBLE);

            AppStateEntry item = getItem(position);

            ImageView img = (ImageView) convertView.findViewById(R.id.app_icon);
            img.setImageDrawable(item.getIcon());

            TextView app_name = (TextView) convertView.findViewById(R.id.app_name);
            app_name.setText(item.getLable());

            TextView perm_mode = (TextView) convertView.findViewById(R.id.app_perms_mode);

            TextView never_used = (TextView) convertView.findViewById(R.id.never_used_app);
            RelativeLayout rl = (RelativeLayout) convertView.findViewById(R.id.rl_pm_app_ops_perms_item);
            // Rows of apps that have used the permission are 53dp tall. Other rows show the
            // never-used line and are 70dp tall.
            if(item.isPermsUsed()) {
                never_used.setVisibility(View.GONE);
                rl.setMinimumHeight((int) Utils.dp2px(mContext, 53));
            }else {
                never_used.setVisibility(View.VISIBLE);
                rl.setMinimumHeight((int) Utils.dp2px(mContext, 70));
            }
            perm_mode.setVisibility(View.VISIBLE);

            Utils.log(TAG, "item.getPermsKey() : "  + item.getPermsKey());
            Utils.log(TAG, "item.getMode() : "  + item.getMode());
            Utils.log(TAG, "item.getLable() : "  + item.getLable());

            // The mode label is built by the entry's Utils from its current mode.
            String modeText = item.mUtil.getAppStateEntryText(item);
            perm_mode.setText(modeText);
            return convertView;
        }

    }

    /**
     * Helper for determining if the configuration has changed in an interesting
     * way so we need to rebuild the app list.
     */
    public static class InterestingConfigChanges {
        /**
         * Starts from an empty configuration and a density of 0, so the first call reports a
         * change.
         */
        final Configuration mLastConfiguration = new Configuration();
        int mLastDensity;

        boolean applyNewConfig(Resources res) {
            int configChanges = mLastConfiguration.updateFrom(res.getConfiguration());
            boolean densityChanged = mLastDensity != res.getDisplayMetrics().densityDpi;
            // Only density, locale, UI mode and screen layout count. Example: a change in font
            // scale alone returns false.
            if (densityChanged || (configChanges & (ActivityInfo.CONFIG_LOCALE
                    | ActivityInfo.CONFIG_UI_MODE | ActivityInfo.CONFIG_SCREEN_LAYOUT)) != 0) {
                // The stored density is updated only when a change is reported.
                mLastDensity = res.getDisplayMetrics().densityDpi;
                return true;
            }
            return false;
        }
    }

    /**
     * Helper class to look for interesting changes to the installed apps
     * so that the loader can be updated.
     */
    public static class PackageIntentReceiver extends BroadcastReceiver {
        final AppListLoader mLoader;

        /**
         * Registers this receiver twice: for package add, remove and change with the package data
         * scheme, which those intents carry, and for external-app availability without a scheme,
         * since those intents have no data URI.
         */
        public PackageIntentReceiver(AppListLoader loader) {
            mLoader = loader;
            IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
            filter.addDataScheme("package");
            mLoader.getContext().registerReceiver(this, filter);
            // Register for events related to sdcard installation.
            IntentFilter sdFilter = new IntentFilter();
            sdFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
            sdFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);
            mLoader.getContext().registerReceiver(this, sdFilter);
        }

        /**
         * onContentChanged forces a reload while the loader is started; otherwise the change is
         * picked up by takeContentChanged on the next start.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // Tell the loader about the change.
            mLoader.onContentChanged();
        }
    }


}
