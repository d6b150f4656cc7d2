/*
 * Shows one package's permission states as a list of category headers and permission rows, and
 * lets the user change a row's mode through a single-choice dialog. A background loader (id 0)
 * builds the list from the shared AppInfoData cache, retrying while it gets null, and
 * onLoadFinished hands the result to the adapter and swaps the progress bar for the list. Static
 * fields carry flags between the fragment and the static loader: the package-added and reset-all
 * flags read during a load are cleared in onLoadFinished, and the auto-run key built in onResume
 * is cleared by the loader after loading. A row click checks isUserModify, then opens a
 * sub-fragment for call/message rows or a dialog whose choices set app-op modes directly or
 * through PermissionUtils.showRevokeDialog.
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
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.android.permissioncontroller.permission.model.PackageUtil;
import com.lenovo.privacyspace.utils.DialogButtonCallback;
import com.lenovo.privacyspace.utils.PrivacyDialogUtils;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.receiver.DialogDismissReceiver;
import com.zenderen.utils.services.SafeCenterSharedPrefs;
import com.zenderen.utils.ui.ActivityUtil;

import java.util.List;

import zui.app.ActionDialog;

/**
 * Lifecycle order matters here: onCreate registers the dialog-dismiss receiver, onCreateView
 * inflates the list and progress views, onActivityCreated attaches the adapter and starts loader
 * 0, onResume may force a reload, and onDestroy unregisters the receiver. The package name,
 * context and user id come from constructors or setters and must be in place before
 * onActivityCreated, because the loader captures them when it is created.
 */
public class PermsStateListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<List<PermsStateEntry>>{
    private static final String TAG = "ZuiOps::PermsStateListFragment";
    /**
     * Category value 0; isEnabled reports rows with this category as not clickable, and getView
     * draws them as headers.
     */
    public static final int ENTRY_CATEGORY = 0;
    public static final int ENTRY_PERMISSION_ENTRY = 1;

    /**
     * These are positions in a dialog's single-choice list, compared against the which index in
     * the click handlers, not AppOpsManager modes. The meaning of a position depends on the dialog
     * mode: in mode 2, position 1 applies mode 10 and position 2 applies MODE_IGNORED.
     */
    private static final int MODE_ALLOWED = 0;
    private static final int MODE_IGNORED = 1;
    private static final int MODE_ASK = 2;
    /**
     * Also used as the fourth list position in dialog mode 5 and as a category value that
     * isEnabled reports as disabled.
     */
    private static final int UNKNOWN = 3;

    /**
     * Static so the static AppListLoader can write it in loadInBackground and onLoadFinished can
     * read it afterwards on the main thread; it holds the package_added global setting seen by the
     * last load.
     */
    private static int mIsPackageAdded;
    /**
     * Holds the reset_all_set preference as read by the last load; onLoadFinished writes the
     * preference back to false when this is set.
     */
    private static boolean mIsResetAllSet;
    /**
     * Read in onResume from a per-package global setting. A value of 1 forces a reload, makes the
     * loader drop the AppInfoData cache, and makes the loader write the setting back to 0 once it
     * has loaded. It is volatile because the loader's background thread reads it.
     */
    private static volatile int mAutoRunStateChange;
    /**
     * Handed to the adapter in onActivityCreated, before the first load delivers its own list.
     */
    List<PermsStateEntry> mList;
    /**
     * Key of the last clicked row; onStop combines it with the package name into the preference
     * key it resets to false.
     */
    String mPermissionKey;
    AppOpsManager mAppOps=null;
    private String mPackageName;
    /**
     * Last dialog built by onListItemClick; onPause dismisses it if one exists.
     */
    private Dialog mDialog=null;

    private DialogDismissReceiver mDialogDismissReceiver;
    private Context mContext;
    private ProgressBar mProgressBar;
    private RelativeLayout mRelList;
    public LayoutInflater mInflaters;
    public Utils mUtils;
    /**
     * User whose permission flags isUserModify reads and whose list the loader loads; set it
     * through setUserId before onActivityCreated, since onCreateLoader copies it into the loader.
     */
    public int mUserId = 0;
    /**
     * Set by setIsConfigChange and consumed once by the next onResume to force a reload.
     */
    private  boolean mIsConfigChange = false;
    /**
     * Static and assigned only by the two-argument constructor; the adapter and the click dialogs
     * read strings, colours and dimensions from it, so that constructor must have run in the
     * process before they are used.
     */
    private static Resources mResources;
    MessageCallPermsStateFragment mMCPermsStateFrag;
    /**
     * Recomputed on each click from the row's key; it picks the aural wording over the visual
     * wording in the media confirmation dialogs.
     */
    boolean mIsAural = false;

    public void setUserId(int id){
        mUserId=id;
    }
    /**
     * Clears the shared AppInfoData singleton so the next load rebuilds it from scratch, and marks
     * this fragment so the next onResume shows the progress bar and triggers a reload. The logged
     * value is the flag before it is set.
     */
    public void setIsConfigChange(){
        LogUtil.d(TAG, "setIsConfigChange is called = " + mIsConfigChange);
        AppInfoData.mInstance = null;
        mIsConfigChange = true;
    }
    /**
     * Used when the framework recreates the fragment; it leaves the package name, context and
     * resources unset.
     */
    public PermsStateListFragment(){
        Log.e(TAG,"is there any problem with XuiPermissionManager??");
    }

    public PermsStateListFragment(String[] packagenameList){

    }

    public PermsStateListFragment(String pkgname){
        mPackageName=pkgname;
    }

    /**
     * The only constructor that sets mContext and the static mResources, which onStop, the click
     * dialogs and the adapter rely on.
     */
    public PermsStateListFragment(String pkgname, Context context){
        mPackageName=pkgname;
        mContext = context;
        mResources = context.getResources();
    }
    PermsOpsListAdapter mAdapter;
    @Override
    public void setListAdapter(ListAdapter adapter){
        super.setListAdapter(adapter);
        Log.i(TAG,"setListAdapter");
    }
    @Override
    public void setEmptyText(CharSequence text){
        super.setEmptyText(text);
        Log.i(TAG,"setEmptyText");
    }

    /**
     * Creates the helpers only once, so a repeated onCreate keeps the same Utils and receiver.
     * onDestroy unregisters the receiver from the activity, and onListItemClick hands each new
     * dialog to it with setDialog.
     */
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        Log.i(TAG,"onCreate");
        if (mUtils == null) {
            mUtils = new Utils(getActivity().getApplicationContext());
        }
        if (null == mDialogDismissReceiver) {
            mDialogDismissReceiver = new DialogDismissReceiver();
        }
        ActivityUtil.registerDialogDismissReceiver(mDialogDismissReceiver, getActivity());
    }
    /**
     * Static so the loader thread can read the key built in onResume. It is the package name, a
     * bar and auto_run_state_change, for example "com.example|auto_run_state_change".
     */
    private static volatile StringBuffer mGlobalKey;
    @Override
    public void onStart(){
        super.onStart();
        Log.i(TAG,"onStart");
    }
    @Override
    public void onResume(){
        super.onResume();
        // The key is rebuilt on every resume from the current package name, so it always names the
        // package shown most recently.
        mGlobalKey = new StringBuffer(mPackageName).append("|");
        mGlobalKey.append("auto_run_state_change");
        LogUtil.d(TAG, "onResume globalKey = " + mGlobalKey);
        // A missing setting reads as 0, so no reload is forced in that case.
        mAutoRunStateChange = Settings.Global.getInt(getContext().getContentResolver(), mGlobalKey.toString(), 0);
        Log.i(TAG,"onResume mIsConfigChange = " + mIsConfigChange + ",,mAutoRunStateChange = " + mAutoRunStateChange);
        // Either flag triggers a reload. mIsConfigChange is cleared here so it forces only one
        // reload, while the auto-run setting is cleared by the loader after it finishes loading.
        if (mIsConfigChange || mAutoRunStateChange == 1){
            mIsConfigChange = false;
            // The progress bar replaces the list until onLoadFinished swaps them back.
            mProgressBar.setVisibility(View.VISIBLE);
            mRelList.setVisibility(View.GONE);
            // Starts a load that sees the values stored above and ends in onLoadFinished.
            getLoaderManager().getLoader(0).onContentChanged();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        Log.i(TAG,"onPause");
        // Closes any open permission dialog when the fragment leaves the foreground; the media
        // confirmation dialog is handled separately in onStop.
        if (null != mDialog) {
            mDialog.dismiss();
        }

    }

    @Override
    public void onStop(){
        super.onStop();
        Log.i(TAG,"onStop");
        // Builds the key as the package name, a bar and the last clicked row key, then stores
        // false under it. If no row has been clicked, StringBuffer appends the text "null" for the
        // key part.
        StringBuffer globalKey = new StringBuffer(mPackageName).append("|").append(mPermissionKey);
        SafeCenterSharedPrefs.putBooleanValue(mContext, globalKey.toString(), false);
        // Cancels the media confirmation dialog, if one was ever created, when the fragment stops.
        if (null != mPrivacyDialogUtils) {
            mPrivacyDialogUtils.cancelDialog();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The returned layout holds rel_list, which contains the list, and the loading bar;
        // onResume and onLoadFinished toggle the visibility of the two.
        ActivityUtil.setStatusBarHeight(getActivity(), R.id.statusbar_stub_view);
        View rv = inflater.inflate(R.layout.perms_mgr_listview, container, false);
        mRelList = rv.findViewById(R.id.rel_list);
        Utils.setListViewXItemMode(rv, android.R.id.list);
        mProgressBar = rv.findViewById(R.id.loading);
        return rv;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter must exist before initLoader, because onLoadFinished may run right away with
        // a cached result and calls mAdapter.setData.
        mAdapter = new PermsOpsListAdapter(getActivity());
        setListAdapter(mAdapter);

        mAdapter.setData(mList);
        // Loader id 0 is the same id onResume later fetches to notify of changed content.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<List<PermsStateEntry>> onCreateLoader(int id, Bundle args) {
        // Captures mPackageName and mUserId at creation time, so changing either afterwards does
        // not reach an existing loader.
        return new AppListLoader(getActivity(),mPackageName, mUserId);
    }

    @Override
    public void onLoadFinished(Loader<List<PermsStateEntry>> loader, List<PermsStateEntry> data) {

        // Clears the flags that made loadInBackground drop the AppInfoData cache, so the next load
        // can reuse the cached data.
        if (mIsPackageAdded == 1){
            Settings.Global.putInt(getContext().getContentResolver(), "package_added", 0);
        }
        if (mIsResetAllSet){
            SafeCenterSharedPrefs.putBooleanValue(mContext, "reset_all_set", false);
        }
        mAdapter.setData(data);
        LogUtil.d(TAG, "onLoadFinished putString is true");

        // Only the progress bar is null-checked because mRelList is found in the same onCreateView
        // call.
        if (mProgressBar != null){
            mRelList.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<PermsStateEntry>> loader) {

        // Drops the adapter's reference to the data the loader is discarding; getCount then
        // returns 0 and the list is empty.
        mAdapter.setData(null);
    }

    private PrivacyDialogUtils mPrivacyDialogUtils;

    /**
     * True only for keys in Utils.PERM_READ_MEDIA when the app targets SDK 32 or lower. For such
     * rows dialog mode 2 asks for confirmation before changing to allow or deny.
     */
    private boolean isShowMediaDialog(final PermsStateEntry entry) {
            String permsKeyName = entry.getPermsKey();
            return (Utils.PERM_READ_MEDIA.contains(permsKeyName)
                    && entry.getAppEntry().getAppPermissionGroupInfo().
                    getApplicationInfo().targetSdkVersion <= 32);
    }
    /**
     * Each call builds a new PrivacyDialogUtils and replaces mPrivacyDialogUtils, which onStop
     * cancels. The requested mode is applied only on the positive button; the negative button
     * leaves the entry untouched.
     */
    private void showMediaDialog(final PermsStateEntry entry, String title, String content,
                                   final int perMode) {
        mPrivacyDialogUtils = new PrivacyDialogUtils(getActivity(), new DialogDismissReceiver());
        mPrivacyDialogUtils.setMessageDialog(new DialogButtonCallback() {
            @Override
            public void onNegativeButtonClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }

            @Override
            public void onPositiveButtonClick(DialogInterface dialog, int which) {
                // On confirmation the mode is applied, stored, and the list redrawn, followed by
                // checkIfNeedAllowed, in the same order the list-dialog handlers use.
                entry.setMode(perMode);
                entry.updateEntryMode();
                mAdapter.notifyDataSetChanged();
                entry.checkIfNeedAllowed(getActivity());
                dialog.cancel();
            }
        }, title,
                content,
                getString(R.string.privacy_sure),
                getString(R.string.privacy_cancel));
    }
        /**
         * Opens the editor for one permission row. Header rows and rows that isUserModify rejects
         * do nothing, call and message group rows open a sub-fragment, and every other row gets a
         * single-choice dialog selected by getDialogChoicesMode. Each choice either sets a mode
         * directly or hands off to PermissionUtils.showRevokeDialog with the adapter, after which
         * the row is refreshed and the dialog dismissed.
         */
        @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        Object item = mAdapter.getItem(position);

        PermsStateEntry entry = (PermsStateEntry) item;
        // The key is recorded before the header check, so clicking a header also changes the key
        // that onStop later resets.
        mPermissionKey = entry.getPermsKey();
        List<Integer> codes = entry.getOpCodes();
        if(entry.getIsCategoryItem()){return;}

        if(!isUserModify(entry)){
            return;
        }
        if(mInflaters ==null){
             mInflaters = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        if(mAppOps == null){
            mAppOps =(AppOpsManager)v.getContext().getSystemService(Context.APP_OPS_SERVICE);
        }
        //message_call
        if(TextUtils.equals("call_related",entry.getPermsKey()) || TextUtils.equals("message_related",entry.getPermsKey())){
            // The sub-fragment replaces the list container and is added to the back stack, so
            // pressing Back returns to this list.
            mMCPermsStateFrag = new MessageCallPermsStateFragment(entry.getPackageInfo().packageName,entry.getPermsKey());
            getActivity().getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit,
                            0, R.anim.fragment_slide_right_exit)
                    .replace(R.id.app_perms_list_fragment, mMCPermsStateFrag, "MessafeCallPermsStateList").addToBackStack(null).commit();
            return;
        }

        int mode = entry.getMode();
        LogUtil.d(TAG, "onListItemClickpackage Name:" + mPackageName +
                "  mode:" + mode + "  codes:" + codes);

        // Computed once per click and captured by the dialog handlers below, which read it when a
        // choice is made.
        final boolean isShowMediaDialog = isShowMediaDialog(entry);
        mIsAural = TextUtils.equals(entry.mPermsKey, "read_media_aural");
        // The returned value is passed unchanged to every showRevokeDialog call in the handlers
        // below.
        final int isShowDenyWarnDialog =
                PermissionUtils.getInstance(mContext).isShowDenyWarnDialog(entry, mPackageName,
                        mUserId, mUtils);

        final ActionDialog.Builder alertDialog = new ActionDialog.Builder(getActivity());
        // Cancel applies no mode; it only dismisses the dialog and calls
        // checkAddUpdateFineLocationSettings on the entry.
        alertDialog.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                LogUtil.d(TAG, "onCancel clicked");
                entry.checkAddUpdateFineLocationSettings();
            }
        });
        alertDialog.setTitle(entry.getPermName());
        // Values 1, 2, 4, 5 and 6 each select a different choice array and handler; any other
        // value builds a dialog with only the title and the Cancel button.
        int dialogMode = entry.getDialogChoicesMode();
        LogUtil.d(TAG, "dialogSelectionMode = " + dialogMode);

        // Position 0 sets MODE_ALLOWED directly, while position 1 goes through showRevokeDialog
        // with MODE_IGNORED and the adapter. Unlike the other modes, this handler does not call
        // checkIfNeedAllowed afterwards.
        if (dialogMode == 1){

            alertDialog.setSingleChoiceItems(R.array.choose_mode_two_state,entry.currentDialogSelectionIndex(), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                LogUtil.d(TAG, "which:" + which);

                String pkgName = entry.getPackageInfo().packageName;
                int code = entry.getOpCodes().get(0);
                switch (which) {
                    case MODE_ALLOWED: {
                        entry.setMode(AppOpsManager.MODE_ALLOWED);
                        break;
                    }
                    case MODE_IGNORED: {
                            PermissionUtils.getInstance(
                                    mContext).showRevokeDialog(
                                    entry, isShowDenyWarnDialog,
                                    AppOpsManager.MODE_IGNORED, mAdapter);
                            break;
                    }
                }
                // Runs for every position, including right after showRevokeDialog returns, so the
                // row is redrawn at once with whatever mode the entry holds at that moment.
                entry.updateEntryMode();
                mAdapter.notifyDataSetChanged();
                dialogInterface.dismiss();
            }
            });
        }else if (dialogMode == 2){

            // Positions map to: 0 allow, 1 mode 10 through showRevokeDialog, 2 MODE_IGNORED
            // through showRevokeDialog. For media permissions of apps targeting SDK 32 or lower,
            // switching to allow or deny first shows a confirmation dialog unless the entry
            // already has that mode.
            alertDialog.setSingleChoiceItems(R.array.choose_mode_three_state,entry.currentDialogSelectionIndex(), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    LogUtil.d(TAG, "which:" + which);

                    String pkgName = entry.getPackageInfo().packageName;
                    int code = entry.getOpCodes().get(0);
                    switch (which) {
                        case MODE_ALLOWED: {
                            // For example, a media row already at MODE_ALLOWED that is chosen as
                            // allow again skips the confirmation and just sets the same mode.
                            if (!isShowMediaDialog || entry.getMode() == AppOpsManager.MODE_ALLOWED) {
                                entry.setMode(AppOpsManager.MODE_ALLOWED);
                            } else {
                                if (mIsAural) {
                                    showMediaDialog(entry,
                                            mResources.getString(R.string.pm_ops_media_allow_other_title),
                                            mResources.getString(R.string.pm_ops_media_allow_aural_content),
                                            AppOpsManager.MODE_ALLOWED);
                                } else {
                                    showMediaDialog(entry,
                                            mResources.getString(R.string.pm_ops_media_allow_other_title),
                                            mResources.getString(R.string.pm_ops_media_allow_visual_content),
                                            AppOpsManager.MODE_ALLOWED);
                                }
                            }
                            break;
                        }
                        case MODE_IGNORED: {
                            // second choice: ask every time
                            PermissionUtils.getInstance(
                                    mContext).showRevokeDialog(
                                    entry, isShowDenyWarnDialog,
                                    10, mAdapter);
                            break;
                        }
                        case MODE_ASK: {
                            // third choice: deny
                            if (!isShowMediaDialog || entry.getMode() == AppOpsManager.MODE_IGNORED) {
                                PermissionUtils.getInstance(
                                        mContext).showRevokeDialog(
                                        entry, isShowDenyWarnDialog,
                                        AppOpsManager.MODE_IGNORED, mAdapter);
                            } else {
                                if (mIsAural) {
                                    showMediaDialog(entry,
                                            mResources.getString(R.string.pm_ops_media_deny_other_title),
                                            mResources.getString(R.string.pm_ops_media_deny_aural_content),
                                            AppOpsManager.MODE_IGNORED);
                                } else {
                                    showMediaDialog(entry,
                                            mResources.getString(R.string.pm_ops_media_deny_other_title),
                                            mResources.getString(R.string.pm_ops_media_deny_visual_content),
                                            AppOpsManager.MODE_IGNORED);
                                }
                            }
                            break;
                        }
                    }
                    entry.updateEntryMode();
                    mAdapter.notifyDataSetChanged();

                    dialogInterface.dismiss();
                    // Runs after the dismiss in modes 2, 4, 5 and 6, once the row has been
                    // redrawn.
                    entry.checkIfNeedAllowed(getActivity());
                }
            });
        }else if (dialogMode == 4){

            // After adjustment, position 0 records fine location as allowed and sets
            // MODE_FOREGROUND, position 1 records it as not allowed with "ASK" and revokes with
            // mode 10, and position 2 records "IGNORE" and revokes with MODE_IGNORED.
            alertDialog.setSingleChoiceItems(R.array.choose_mode_four2_state,entry.currentDialogSelectionIndex(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // When the fine-location header is present it occupies list position 0, so
                    // which is shifted down by one. For example, tapping the first choice below
                    // the header gives which 1, adjusted to 0, the allow case.
                    if (entry.needAddFineLocationSettings()){
                        LogUtil.d(TAG, "which: " + which);
                        //with fine location switch
                        which = which - 1;
                        LogUtil.d(TAG, "adjust for fine location ui which: " + which);
                    }

                    switch (which) {
                        case MODE_ALLOWED: {
                            //fine location
                            PermissionUtils.getInstance(getContext()).recordAllowFineStatus(entry);
                            //coarse location
                            entry.setMode(AppOpsManager.MODE_FOREGROUND);
                            break;
                        }
                        case MODE_IGNORED: {
                            //first: record not allow fine location status
                            PermissionUtils.getInstance(getContext()).recordNotAllowFineStatus(entry, "ASK");
                            //second: revoke coarse location
                            PermissionUtils.getInstance(mContext).showRevokeDialog(entry, isShowDenyWarnDialog, 10, mAdapter);
                            break;
                        }
                        case MODE_ASK:{
                            //first: record not allow fine location status
                            PermissionUtils.getInstance(getContext()).recordNotAllowFineStatus(entry, "IGNORE");
                            //second: revoke coarse location
                            PermissionUtils.getInstance(mContext).showRevokeDialog(entry, isShowDenyWarnDialog, AppOpsManager.MODE_IGNORED, mAdapter);
                            break;
                        }
                    }

                    entry.updateEntryMode();
                    mAdapter.notifyDataSetChanged();
                    dialogInterface.dismiss();
                    entry.checkIfNeedAllowed(getActivity());
                }
            });
        }
        else if (dialogMode == 5){

            // Like mode 4 but with an extra first choice: position 0 sets MODE_ALLOWED and
            // position 1 MODE_FOREGROUND, both recording fine location as allowed; positions 2 and
            // 3 record "ASK" or "IGNORE" and revoke with mode 10 or MODE_IGNORED. Position 3 is
            // matched through the UNKNOWN constant.
            alertDialog.setSingleChoiceItems(R.array.choose_mode_four_state,entry.currentDialogSelectionIndex(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    if (entry.needAddFineLocationSettings()){
                        LogUtil.d(TAG, "which: " + which);
                        //with fine location switch
                        which = which - 1;
                        LogUtil.d(TAG, "adjust for fine location ui which: " + which);
                    }

                    switch (which) {
                        case MODE_ALLOWED: {
                            PermissionUtils.getInstance(getContext()).recordAllowFineStatus(entry);
                            entry.setMode(AppOpsManager.MODE_ALLOWED);
                            break;
                        }
                        case MODE_IGNORED: {
                            PermissionUtils.getInstance(getContext()).recordAllowFineStatus(entry);
                            entry.setMode(AppOpsManager.MODE_FOREGROUND);
                            break;
                        }
                        case MODE_ASK:{
                            PermissionUtils.getInstance(getContext()).recordNotAllowFineStatus(entry, "ASK");
                            //revoke coarse location
                            PermissionUtils.getInstance(mContext).showRevokeDialog(entry, isShowDenyWarnDialog, 10, mAdapter);
                            break;
                        }
                        case UNKNOWN:{
                            PermissionUtils.getInstance(getContext()).recordNotAllowFineStatus(entry, "IGNORE");
                            //revoke coarse location
                            PermissionUtils.getInstance(mContext).showRevokeDialog(entry, isShowDenyWarnDialog, AppOpsManager.MODE_IGNORED, mAdapter);
                            break;
                        }
                    }

                    entry.updateEntryMode();
                    mAdapter.notifyDataSetChanged();
                    dialogInterface.dismiss();
                    entry.checkIfNeedAllowed(getActivity());
                }
            });
        }
        else if(dialogMode == 6){

            // No header adjustment here: position 0 sets MODE_FOREGROUND and position 1 revokes
            // with MODE_IGNORED; any other position only refreshes the row and runs the follow-up
            // check.
            alertDialog.setSingleChoiceItems(R.array.choose_mode_three2_state, entry.currentDialogSelectionIndex(), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    LogUtil.d(TAG, "which:" + which);
                    switch (which) {
                        case MODE_ALLOWED: {
                            entry.setMode(AppOpsManager.MODE_FOREGROUND);
                            break;
                        }
                        case MODE_IGNORED: {
                            PermissionUtils.getInstance(mContext).showRevokeDialog(entry, isShowDenyWarnDialog, AppOpsManager.MODE_IGNORED, mAdapter);
                            break;
                        }
                    }

                    entry.updateEntryMode();
                    mAdapter.notifyDataSetChanged();
                    dialogInterface.dismiss();
                    entry.checkIfNeedAllowed(getActivity());
                }
            });
        }
        // The dialog is created rather than shown so the dismiss receiver, the dialog type and the
        // optional header can be set up first; mDialog keeps it for onPause. The receiver was
        // created in onCreate, which always runs before a click.
        final ActionDialog actionDialog = alertDialog.create();
        mDialog = actionDialog;
        mDialogDismissReceiver.setDialog(actionDialog);
        ActivityUtil.setDialogType(mDialog);

        // This check must agree with the one in the location handlers, which subtract one from
        // which only when the header exists.
        if (entry.needAddFineLocationSettings()){
            LogUtil.d(TAG, "before addSettingUiForFineLocation ");
            addSettingUiForFineLocation(actionDialog, entry);
        }

        mDialog.show();
        // The dialer's call permission is shown read-only
        if ("com.android.dialer".equals(mPackageName) && "call".equals(entry.getPermsKey())) {
            // Posted to the main looper so it runs after this click handling has finished, and
            // then disables every row the dialog list has as a child at that moment.
            final ActionDialog dialogLive = (ActionDialog) mDialog;
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    dialogLive.getListView().setFocusable(false);
                    for (int i = 0; i < dialogLive.getListView().getChildCount(); i++) {
                        dialogLive.getListView().getChildAt(i).setEnabled(false);
                        dialogLive.getListView().getChildAt(i).setFocusable(false);
                        dialogLive.getListView().getChildAt(i).setClickable(false);
                        dialogLive.getListView().getChildAt(i).setOnClickListener(null);
                    }
                }
            });
        }

    }
        
        /**
         * Adds a non-selectable header holding the fine-location switch above the dialog choices,
         * which is why the location handlers subtract one from which. The switch starts from the
         * entry's stored fine-location status and is greyed out and disabled when the entry is at
         * MODE_IGNORED or mode 10; otherwise each click writes the switch state back to the entry.
         */
        private void addSettingUiForFineLocation(final ActionDialog dialog, final PermsStateEntry entry){
            ListView listView = dialog.getListView();
            LayoutInflater inflater = dialog.getLayoutInflater();
            View headerView = inflater.inflate(R.layout.pm_ops_dialog_location_header, null);
            final TextView tv_title = headerView.findViewById(R.id.tv_title);
            final TextView tv_title2 = headerView.findViewById(R.id.tv_title2);

            // Passing false for isSelectable keeps the header from acting as a choice, but it
            // still takes position 0 in the list.
            listView.addHeaderView(headerView, null, false);

            final Switch switchView = headerView.findViewById(R.id.fine_location_switcher);
            switchView.setChecked(entry.getFineLocationStatus());
            if (entry.getMode() == AppOpsManager.MODE_IGNORED || entry.getMode() == 10 ) {
                switchView.setEnabled(false);
                tv_title.setTextColor(mResources.getColor(R.color.item_tip_text));
                tv_title2.setTextColor(mResources.getColor(R.color.item_tip_text));
            } else {
                PermissionUtils.getInstance(getContext()).getOperates();
                switchView.setEnabled(true);
                headerView.setEnabled(true);
            }

            switchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The mode is checked again at click time; in MODE_IGNORED or mode 10 the
                    // click changes nothing on the entry.
                    if (entry.getMode() == AppOpsManager.MODE_IGNORED || entry.getMode() == 10){

                    } else {
                        LogUtil.d(TAG, "fine location settings clicked " + switchView.isChecked());
                        entry.setFineLocationStatus(switchView.isChecked());
                    }
                }
            });
        }

    /**
     * Maps an app-op mode to a list position: MODE_ALLOWED gives 0, MODE_IGNORED 1, mode 10 gives
     * 2, and every other mode 3, so for example MODE_FOREGROUND gives 3.
     */
    public static int modeToPosition(int mode) {
        switch (mode) {
            case AppOpsManager.MODE_ALLOWED: return 0;
            case AppOpsManager.MODE_IGNORED: return 1;
            case 10: return 2;
            default: return 3;
        }
    }

    /**
     * Helper for determining if the configuration has changed in an interesting
     * way so we need to rebuild the app list.
     */
    public static class InterestingConfigChanges {
        final Configuration mLastConfiguration = new Configuration();
        /**
         * Starts at 0, so the first applyNewConfig call reports a change whenever the display
         * density is non-zero.
         */
        int mLastDensity;

        /**
         * Copies the current configuration into mLastConfiguration and returns true when the
         * density, locale, UI mode or screen layout differ from the last call. Other changes
         * return false but are still recorded, so they are not reported later.
         */
        boolean applyNewConfig(Resources res) {
            int configChanges = mLastConfiguration.updateFrom(res.getConfiguration());
            boolean densityChanged = mLastDensity != res.getDisplayMetrics().densityDpi;
            if (densityChanged || (configChanges&(ActivityInfo.CONFIG_LOCALE
                    |ActivityInfo.CONFIG_UI_MODE|ActivityInfo.CONFIG_SCREEN_LAYOUT)) != 0) {
                // Stored only when returning true; because a density difference alone returns
                // true, the stored value always catches up with the display.
                mLastDensity = res.getDisplayMetrics().densityDpi;
                return true;
            }
            return false;
        }
    }

    /**
     * Loads the entries for one package and user on a background thread, keeps the last result in
     * mOpsPerms, and reloads when a package broadcast, an onContentChanged call or an interesting
     * configuration change arrives.
     */
    public static class AppListLoader extends AsyncTaskLoader<List<PermsStateEntry>> {
        final InterestingConfigChanges mLastConfig = new InterestingConfigChanges();
        String mPackages;
        /**
         * Last delivered result; onStartLoading redelivers it and onReset clears it.
         */
        List<PermsStateEntry> mOpsPerms;
        PackageIntentReceiver mPackageObserver;
        Context mContext;
        //Used to identify which user loaded
        int mTaskUserId = 0;
        /**
         * Create a call to load the permissions used by a package
         * @param context
         */
        public AppListLoader(Context context, String pkgNames, int UserId) {
            super(context);
            mPackages = pkgNames;
            mContext = context.getApplicationContext();
            mTaskUserId = UserId;
        }

        /**
         * This is where the bulk of our work is done.  This function
         * is called in a background thread and should generate a new set of
         * data to be published by the loader.
         */
        @Override
        public List<PermsStateEntry> loadInBackground() {
            //This will be get PermsStates of app.
            try {
                AppInfoData.needFresh = true;
                // Written to the fragment's static fields so onLoadFinished can clear the matching
                // setting and preference after delivery.
                mIsPackageAdded = Settings.Global.getInt(getContext().getContentResolver(), "package_added", 0);
                mIsResetAllSet = SafeCenterSharedPrefs.getBooleanValue(mContext, "reset_all_set", false);

                // Any of the three flags discards the cached singleton so getInstance rebuilds it
                // from current data.
                if (mIsPackageAdded == 1 || mIsResetAllSet || mAutoRunStateChange == 1){
                    AppInfoData.mInstance = null;
                }
                List<PermsStateEntry> result =
                        AppInfoData.getInstance(mContext, 1)
                                .getPermsStateList(mPackages, mTaskUserId);
                int retryCount = 0;
                // Up to five retries, each refreshing the package's data and then waiting 2000 ms,
                // so a persistent null delays delivery by about 5 × 2000 = 10000 ms before null is
                // returned and the list stays empty.
                while (result == null && retryCount < 5) {
                    AppInfoData.getInstance(mContext, 1)
                    .updateByPackageName(mPackages, 0);
                    LogUtil.w(TAG, "loadInBackground getPermsStateList retry for NULL result at the "
                    + retryCount + "th time!");
                    // Sleeps on the loader's background thread; an interrupt lands in the catch
                    // below and the load returns null.
                    Thread.sleep(2000);

                    result = AppInfoData.getInstance(mContext, 1)
                    .getPermsStateList(mPackages, mTaskUserId);
                    ++retryCount;
                }

                LogUtil.w(TAG, "loadInBackground getPermsStateList return with ?(result == null) = " + (result == null));
                // Resets the setting that onResume read so the forced reload happens only once; it
                // uses the static key built by the most recent onResume.
                if (mAutoRunStateChange == 1) {
                    LogUtil.d(TAG, "loadInBackground globalKey = " + mGlobalKey.toString());
                    Settings.Global.putInt(mContext.getContentResolver(), mGlobalKey.toString(), 0);
                }
                return result;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

        }

        /**
         * Called when there is new data to deliver to the client.  The
         * super class will take care of delivering it; the implementation
         * here just adds a little more logic.
         */
        @Override
        public void deliverResult(List<PermsStateEntry> opsPerms) {
            if (isReset()) {
                // An async query came in while the loader is stopped.  We
                // don't need the result.
                if (opsPerms != null) {
                    onReleaseResources(opsPerms);
                }
            }
            List<PermsStateEntry> oldApps = opsPerms;
            mOpsPerms = opsPerms;

            if (isStarted()) {
                // If the Loader is currently started, we can immediately
                // deliver its results.
                super.deliverResult(opsPerms);
            }

            if (oldApps != null) {
                onReleaseResources(oldApps);
            }
        }

        /**
         * Handles a request to start the Loader.
         */
        @Override
        protected void onStartLoading() {

            // Marks the content as changed before the check below, so takeContentChanged returns
            // true and every start forces a fresh load even when a cached result was just
            // redelivered.
            onContentChanged();

            if (mOpsPerms != null) {
                // If we currently have a result available, deliver it
                // immediately.
                deliverResult(mOpsPerms);
            }

            // Start watching for changes in the app data.
            if (mPackageObserver == null) {
                // The receiver registers itself in its constructor and is created only once per
                // loader; onReset unregisters it and clears the field.
                mPackageObserver = new PackageIntentReceiver(this);
            }

            // Has something interesting in the configuration changed since we
            // last built the app list?
            boolean configChange = mLastConfig.applyNewConfig(getContext().getResources());

            if (takeContentChanged() || mOpsPerms == null || configChange) {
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
        public void onCanceled(List<PermsStateEntry> opsPerms) {
            super.onCanceled(opsPerms);

            // At this point we can release the resources associated with 'apps'
            // if needed.
            onReleaseResources(opsPerms);
        }

        /**
         * Handles a request to completely reset the Loader.
         */
        @Override
        protected void onReset() {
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
                // A single unregister removes the receiver from both filters registered in its
                // constructor.
                getContext().unregisterReceiver(mPackageObserver);
                mPackageObserver = null;
            }
        }

        /**
         * Helper function to take care of releasing resources associated
         * with an actively loaded data set.
         */
        protected void onReleaseResources(List<PermsStateEntry> opsPerms) {
            // For a simple List<> there is nothing to do.  For something
            // like a Cursor, we would close it here.
        }
    }

    /**
     * Registers itself at construction for package add, remove and change broadcasts and for
     * external-application availability broadcasts, and turns each one into onContentChanged on
     * its loader, which reloads now if the loader is started or remembers the change for the next
     * start.
     */
    public static class PackageIntentReceiver extends BroadcastReceiver {
        final AppListLoader mLoader;

        public PackageIntentReceiver(AppListLoader loader) {
            mLoader = loader;
            IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
            // The package scheme is needed for the package broadcasts to match this filter; the
            // external-application broadcasts carry no package data, so they get the separate
            // filter below.
            filter.addDataScheme("package");
            mLoader.getContext().registerReceiver(this, filter);
            // Register for events related to sdcard installation.
            IntentFilter sdFilter = new IntentFilter();
            sdFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
            sdFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);
            mLoader.getContext().registerReceiver(this, sdFilter);
        }

        /**
         * Runs on the main thread; the loader decides whether to reload immediately or on its next
         * start.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // Tell the loader about the change.
            mLoader.onContentChanged();
        }
    }

    /**
     *
     * Listview Adapter of PerssionsOpsList
     * to display all categories and perms
     */
    public class PermsOpsListAdapter extends BaseAdapter implements IDataChangeListener{

        private final LayoutInflater mInflater;
        /**
         * Replaced wholesale by setData; a null list is treated as empty by getCount.
         */
        List<PermsStateEntry> mList;
        /**
         * View tags telling getView which layout a recycled view holds; the first row gets a third
         * tag, "first_category", which matches neither, so that view is never reused for another
         * row.
         */
        String tag_category="category";
        String tag_item="item";

        public PermsOpsListAdapter(Context context){
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void setData(List<PermsStateEntry> data) {
            Utils.log(TAG, "setData");
            mList = data;
            notifyDataSetChanged();
        }

        /**
         * Only rows whose category is not 0, 1, 2 or 3 are enabled, so of the categories getView
         * draws only category 4 rows can be clicked.
         */
        @Override
        public boolean isEnabled(int position){
            final PermsStateEntry item = mList.get(position);
            return item.getCategory() != UNKNOWN
                    && item.getCategory() != ENTRY_CATEGORY
                    && item.getCategory() != 2
                    && item.getCategory() != 1;
        };

        private static final String TAG = "PermissionManager-PermsOpsListAdapter";
        @Override
        public int getCount() {
            // Reporting 0 for a null list means the list never calls getView or getItem while
            // there is no data.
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

        /**
         * Draws categories 0 to 3 as headers, with a separate layout at position 0, and category 4
         * as a permission row with mode text, a usage note and a greyed style when isUserModify is
         * false. Recycled views are reused only when their tag matches the needed layout; other
         * categories log and return null.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Utils.log(TAG, "getView" +"  position:" +position);
            final PermsStateEntry item = mList.get(position);
            Utils.log(TAG, "getView"+"  item.getCategory():"+item.getCategory());
            Utils.log(TAG, "getView"+"  item.getPermsKey():"+item.getPermsKey());
            final View converviewlia;
            switch (item.getCategory()) {
                case 0:
                case 1:
                case 2:
                case 3:{
                    if(position==0){
                        converviewlia = mInflater.inflate(R.layout.pm_app_ops_category_item_first, parent, false);
                        converviewlia.setTag("first_category");
                    }
                    else if (convertView==null) {
                        converviewlia = mInflater.inflate(R.layout.pm_app_ops_category_item, parent, false);
                        converviewlia.setTag(tag_category);
                    } else {
                        // A recycled view is reused only when it carries the category tag;
                        // anything else, including a permission row view, is replaced by a freshly
                        // inflated header.
                        if(((String)convertView.getTag()).equals(tag_category)){
                            converviewlia = convertView;
                        }
                        else{
                            converviewlia = mInflater.inflate(R.layout.pm_app_ops_category_item, parent, false);
                            converviewlia.setTag(tag_category);
                        }
                    }

                    TextView title_category = converviewlia.findViewById(R.id.category_name);
                    title_category.setText(item.getPermName());
                    break;
                }
                case 4:{
                    if (convertView==null) {
                        converviewlia = mInflater.inflate(R.layout.pm_ops_perms_item, parent, false);
                        converviewlia.setTag(tag_item);
                    } else {
                        // Same rule for permission rows: a recycled header view is not reused, a
                        // new row layout is inflated instead.
                        if(((String)convertView.getTag()).equals(tag_item)){
                            converviewlia = convertView;
                        }
                        else{
                            converviewlia = mInflater.inflate(R.layout.pm_ops_perms_item, parent, false);
                            converviewlia.setTag(tag_item);
                        }
                    }

                    TextView title = converviewlia.findViewById(R.id.perms_name);
                    ImageView arrow_right = converviewlia.findViewById(R.id.perms_arrow);
                    title.setText(item.getPermName());

                    TextView modeText = converviewlia.findViewById(R.id.perms_mode);
                    TextView appCount = converviewlia.findViewById(R.id.perms_app_count);
                    TextView neverUsedPermsView = converviewlia.findViewById(R.id.never_used_perms);
                    ViewGroup rl_entry = converviewlia.findViewById(R.id.rl_pm_ops_perms_item);
                    String totalPermsText;
                    // Never-used rows show an extra line of text, so they get the taller double
                    // minimum height; used rows get the single-line height.
                    if (!item.isPermsUsed()) {
                        neverUsedPermsView.setVisibility(View.VISIBLE);
                        int minheight = (int) mResources.getDimension(R.dimen.list_item_double_minheight);
                        rl_entry.setMinimumHeight(minheight);
                    }
                    else {
                        neverUsedPermsView.setVisibility(View.GONE);
                        int minheight = (int) mResources.getDimension(R.dimen.list_item_minheight);
                        rl_entry.setMinimumHeight(minheight);
                    }
                    appCount.setVisibility(View.GONE);
                    // Call and message group rows show a summary: all allowed, all ignored, or the
                    // three counts, for example allowed 2, ignored 1, ask 0 out of 3 shows the
                    // counts text. With a total of 0 the first test matches and the row shows all
                    // allowed. The mode text shows the total instead of a mode.
                    if (TextUtils.equals(item.getPermsKey(), "call_related")) {
                        int allowedCount = item.mAppEntry.getHoldCallRelatedModeAllowedCount();
                        int ignoredCount = item.mAppEntry.getHoldCallRelatedModeIgnoredCount();
                        int askCount = item.mAppEntry.getHoldCallRelatedModeAskCount();
                        int totalCount = item.mAppEntry.getAppHoldingCallRelatedPermsCount();
                        if (allowedCount == totalCount) {
                            neverUsedPermsView.setText(R.string.all_allowed);
                        } else if (ignoredCount == totalCount) {
                            neverUsedPermsView.setText(R.string.all_ignored);
                        } else {
                            neverUsedPermsView.setText(mResources.getString(R.string.multi_mode_value,
                                    allowedCount, ignoredCount, askCount));
                        }
                        totalPermsText = mResources.getString(R.string.total_perms, totalCount);
                        // Forced visible because this row uses the never-used view for its summary
                        // regardless of whether the permission was used.
                        neverUsedPermsView.setVisibility(View.VISIBLE);
                        modeText.setText(totalPermsText);
                    }
                    else if(TextUtils.equals(item.getPermsKey(), "message_related")) {
                        int allowedCount = item.mAppEntry.getHoldMesRelatedModeAllowedCount();
                        int ignoredCount = item.mAppEntry.getHoldMesRelatedModeIgnoredCount();
                        int askCount = item.mAppEntry.getHoldMesRelatedModeAskCount();
                        int totalCount = item.mAppEntry.getAppHoldingMesRelatedPermsCount();
                        if (allowedCount == totalCount) {
                            neverUsedPermsView.setText(R.string.all_allowed);
                        } else if (ignoredCount == totalCount) {
                            neverUsedPermsView.setText(R.string.all_ignored);
                        } else {
                            neverUsedPermsView.setText(mResources.getString(R.string.multi_mode_value,
                                    allowedCount, ignoredCount, askCount));
                        }
                        totalPermsText = mResources.getString(R.string.total_perms, totalCount);
                        neverUsedPermsView.setVisibility(View.VISIBLE);
                        modeText.setText(totalPermsText);
                    }
                    else {
                        // The text is set even when the view is hidden for used permissions, so a
                        // recycled row never shows stale summary text.
                        neverUsedPermsView.setText(R.string.never_used);
                        modeText.setText(item.mUtil.getAppStateEntryText(item));
                    }

                    modeText.setVisibility(View.VISIBLE);

                    // Rows the user cannot change are greyed and lose the arrow; onListItemClick
                    // ignores them through the same isUserModify check.
                    if(!isUserModify(item)){
                        Log.d("Jamesxyz", "Permission Names invisible:" + title);
                        title.setTextColor(mResources.getColor(R.color.list_group_title_color));
                        arrow_right.setVisibility(View.INVISIBLE);
                        modeText.setTextColor(mResources.getColor(R.color.list_group_title_color));
                        neverUsedPermsView.setTextColor(mResources.getColor(R.color.list_group_title_color));
                    } else {
                        Log.d("Jamesxyz", "Permission Names visible:" + title);
                        title.setTextColor(mResources.getColor(R.color.item_text));
                        arrow_right.setVisibility(View.VISIBLE);
                        modeText.setTextColor(mResources.getColor(R.color.item_description_text));
                        neverUsedPermsView.setTextColor(mResources.getColor(R.color.item_description_text));
                    }
                    break;
                }
                default:{
                    Log.e(TAG, "unknow type :" + item.getCategory());
                    return null;
                }
            }

            // Header views carry the category or first_category tag, so only permission rows reach
            // the divider handling below.
            String viewTag = (String) converviewlia.getTag();
            Log.i(TAG, "view tag:" + viewTag);
            ImageView dividerLine = converviewlia.findViewById(R.id.listview_item_divider_line);
            if (viewTag.equals(tag_item) && dividerLine != null) {
                // hide the divider when the next row is a category header
                int next = position + 1;
                if (next < mList.size() - 1 && mList.get(next).getPermKey() == null) {
                    dividerLine.setVisibility(View.GONE);
                } else {
                    dividerLine.setVisibility(View.VISIBLE);
                }
            }
            View topDividerLight = converviewlia.findViewById(R.id.iv_top_divider_line_on_light);
            View topDividerDark = converviewlia.findViewById(R.id.iv_top_divider_line_on_dark);
            // Only layouts containing both top dividers are themed; the light divider shows under
            // a white theme and the dark one otherwise.
            if (topDividerLight != null && topDividerDark != null) {
                if (ActivityUtil.isWhiteTheme(getActivity())) {
                    topDividerLight.setVisibility(View.VISIBLE);
                    topDividerDark.setVisibility(View.GONE);
                } else {
                    topDividerLight.setVisibility(View.GONE);
                    topDividerDark.setVisibility(View.VISIBLE);
                }
            }
            return converviewlia;
        }

        @Override
        public void dataChanged() {
            // Listener hook that only redraws the list; the data reference stays the same.
            notifyDataSetChanged();
        }

    }

    /**
     * @return
     * false : the permission can't be modified by the user
     * true : can be modify
     */
    private boolean isUserModify(PermsStateEntry entry) {
        // Packages accepted by isShowPerList are always editable, skipping every flag check below.
        if (PackageUtil.getInstance(mUtils.mContext).isShowPerList(entry.getAppEntry().getApplicationInfo().packageName)) {
            return true;
        }
        PackageManager pm=getContext().getPackageManager();
        // Maps the row key to its platform permissions; a null or empty list leaves the row
        // editable.
        List<String> permissions=mUtils.permsKeyToPermssion(entry.getPermsKey());
        if(permissions!=null && permissions.size()>0){
            for(int count=0;count<permissions.size();count++){
                // Runtime permissions of the systemui and settings packages are never editable.
                if(ZuiCtsHelper.RUNTIME_PERMS.contains(permissions.get(count))){
                    if(TextUtils.equals(mPackageName, "com.android.systemui") || TextUtils.equals(mPackageName, "com.android.settings")){
                        return false;
                    }
                }
                // Permissions are checked in order: the first one that is system-fixed makes the
                // row read-only, and the first one granted by role or by default makes it editable
                // at once, ending the loop. For example, a key mapping to two permissions where
                // the first has only GRANTED_BY_DEFAULT returns true without looking at the
                // second.
                int flags=pm.getPermissionFlags(permissions.get(count),mPackageName,new UserHandle(mUserId));
                if((flags & PackageManager.FLAG_PERMISSION_SYSTEM_FIXED)==PackageManager.FLAG_PERMISSION_SYSTEM_FIXED){
                    Log.d("Jamesxyz","The Permission is fixed\uff1a"+ permissions.get(0).toString());
                    return false;
                }
                if(((flags & PackageManager.FLAG_PERMISSION_GRANTED_BY_ROLE)==PackageManager.FLAG_PERMISSION_GRANTED_BY_ROLE)
                        || ((flags & PackageManager.FLAG_PERMISSION_GRANTED_BY_DEFAULT)
                        == PackageManager.FLAG_PERMISSION_GRANTED_BY_DEFAULT)){
                    return true;
                }
            }

        }
        // Also reached when no permission carries any of the checked flags, so such rows are
        // editable.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration done in onCreate; the null check covers a fragment destroyed
        // before onCreate created the receiver.
        if (mDialogDismissReceiver != null) {
            getActivity().unregisterReceiver(mDialogDismissReceiver);
        }
    }

}
