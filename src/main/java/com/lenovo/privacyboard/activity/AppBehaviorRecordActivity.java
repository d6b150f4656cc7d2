/*
 * Shows the recent permission-usage records of one package, named by the "pkgName" intent extra,
 * and lets the user change the mode of a permission it used. onCreate resolves the package, and
 * setListView builds the list with a day header and starts RecordAsyncTask. That task refreshes
 * AppPermissionUsageHelper, asks PrivacyBoardDataModel to turn the records into rows, and hands
 * them to the inner adapter. A row tap either opens the system unknown-sources screen or shows an
 * ActionDialog whose choice is written through an AppStateEntry. The adapter reads activity fields
 * such as mIsTodayAndYesterday, mSplitLine and mUtils directly while it draws rows.
 */
package com.lenovo.privacyboard.activity;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.android.permissioncontroller.permission.model.AppPermissionUsageHelper;
import com.lenovo.privacyboard.model.PrivacyBoardDataModel;
import com.lenovo.xuipermissionmanager.AppEntry;
import com.lenovo.xuipermissionmanager.AppInfoData;
import com.lenovo.xuipermissionmanager.AppStateEntry;
import com.lenovo.xuipermissionmanager.PermissionUtils;
import com.lenovo.xuipermissionmanager.R;
import com.lenovo.xuipermissionmanager.Utils;
import com.lenovo.xuipermissionmanager.model.BasePermissionGroup;
import com.lenovo.xuipermissionmanager.model.PermissionRecordItem;
import com.zenderen.utils.AnalyticsTracker.EventTrackerUtils;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.os.AsyncTask;
import com.zenderen.utils.receiver.DialogDismissReceiver;
import com.zenderen.utils.ui.ActivityUtil;

import java.text.SimpleDateFormat;
import java.util.List;

import zui.app.ActionDialog;
import zui.widget.ListViewX;

/**
 * Holds the state shared by onCreate, the row click handler, the background task and the inner
 * adapter. Because the adapter is an inner class, it reads these fields live rather than keeping
 * copies.
 */
public class AppBehaviorRecordActivity extends FragmentActivity {
    private static final String TAG = "AppBehaviorRecordActivity";
    private ListViewX mListAppRecord;
    private AppBehaviorRecordAdapter mAppBehaviorRecordAdapter;
    private AppPermissionUsageHelper mAppPermissionUsageHelper;
    private Utils mUtils;
    private String mPkgName;
    private Context mContext;
    private int mUid;
    private boolean mIsLand;
    private boolean mIsPad;
    private ActionDialog mActionDialog;
    /**
     * Permission key of the op last tapped. The click handler sets it before showPermissionDialog
     * runs, because getAppStateEntry builds its entry from it.
     */
    private String mPmsKey;
    /**
     * Registered in onCreate, given each new dialog in showPermissionDialog, and unregistered in
     * onDestroy.
     */
    private DialogDismissReceiver mDialogDismissReceiver;
    /**
     * List header above the first row. onPostExecute sets its text to the today or the yesterday
     * label.
     */
    private TextView mTextItemDay;
    /**
     * Row index read from PrivacyBoardDataModel after the rows are built. getView uses it to
     * decide which timeline connector lines show around the split between the two days.
     */
    private int mSplitLine;
    /**
     * Set from the data model when records load. It switches getViewTypeCount and the
     * connector-line rules in getView.
     */
    private boolean mIsTodayAndYesterday = false;
    private boolean mIsOnlyYesterday = false;
    private ProgressBar mLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is kept for helpers, singletons and resources. The dialog
        // builder and the list adapter are given the activity itself.
        mContext = getApplicationContext();
        // Device kind and orientation are read once here. They choose the pad layouts and whether
        // setDynamicPadding applies.
        mIsPad = ActivityUtil.isPadDevice();
        mIsLand = ActivityUtil.isCurrentLandscape(mContext);
        setContentView(R.layout.activity_app_behavior_record);
        mPkgName = getIntent().getStringExtra("pkgName");
        // With no package name the screen stops after inflating its layout, so there is no list,
        // no task and no registered dialog receiver. The same holds below when the package cannot
        // be resolved.
        if (TextUtils.isEmpty(mPkgName)) {
            LogUtil.d(TAG, "The mPkgName is null.");
            return;
        }
        ApplicationInfo applicationInfo = Utils.getAppInfoByPkg(mContext, mPkgName);
        if (applicationInfo == null) {
            LogUtil.d(TAG, "The applicationInfo is null.");
            return;
        }
        PackageManager packageManager = mContext.getPackageManager();
        String appName =
                packageManager.getApplicationLabel(applicationInfo).toString();
        mUid = applicationInfo.uid;

        TextView textTitle = (TextView) findViewById(R.id.tv_title);
        textTitle.setText(appName);
        findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // mLoading must be assigned before setListView starts the task, because onPostExecute
        // hides it.
        mLoading = (ProgressBar) findViewById(R.id.loading);

        setListView();

        //set dialog receiver
        if (mDialogDismissReceiver == null) {
            mDialogDismissReceiver = new DialogDismissReceiver();
        }
        // The receiver is registered only when both package checks passed. onDestroy unregisters
        // it only when it is non-null, which matches this.
        ActivityUtil.registerDialogDismissReceiver(mDialogDismissReceiver, this);

    }
    /**
     * Builds the list, its header and the adapter, starts loading the records, and installs the
     * row click handler. It runs once from onCreate.
     */
    private void setListView() {
        mListAppRecord = (ListViewX) findViewById(R.id.list_app_behavior_record);
        mAppBehaviorRecordAdapter = new AppBehaviorRecordAdapter(this);
        // The divider is removed because normal rows draw their own up and down connector lines.
        mListAppRecord.setDivider(null);
        mListAppRecord.setAdapter(mAppBehaviorRecordAdapter);
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Pad devices in landscape get the pad header layout; all others get the standard one.
        if (mIsPad && mIsLand) {
            mTextItemDay = (TextView) mInflater.inflate(R.layout.pm_ops_privacy_board_item_title_pad, null, false);
        } else {
            mTextItemDay = (TextView) mInflater.inflate(R.layout.pm_ops_privacy_board_item_title, null, false);
        }
        setDynamicPadding(mTextItemDay);
        // Adding the header shifts every adapter row down one list position. The click handler
        // undoes this shift.
        mListAppRecord.addHeaderView(mTextItemDay);
        // mUtils is created before the task starts, so the task's onPreExecute finds it already
        // set. getView and the dialog also rely on it.
        mUtils = new Utils(mContext);
        new RecordAsyncTask(mPkgName).execute();


        mListAppRecord.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
            // The day header is position 0; it and negative positions are ignored.
            if (position < 1) {
                return ;
            }
            // Subtracting one converts the list position to an adapter index. For example, tapping
            // list position 3 reads adapter item 2.
            AppPermissionUsageHelper.OpUsageItem opUsageItem =
                    ((PermissionRecordItem) mAppBehaviorRecordAdapter.getItem(position - 1)).getOpUsageItem();
            // Rows with no usage item are ignored. getView draws such rows as titles.
            if (opUsageItem != null) {
                // the install-packages op is handled by the system "unknown app sources" settings page
                if (opUsageItem.switchCode == AppOpsManager.OP_REQUEST_INSTALL_PACKAGES) {
                    gotoSpecialPermission(opUsageItem);
                } else {
                    int code = opUsageItem.switchCode;
                    // The group is looked up by package and switch code. If none is found,
                    // showPermissionDialog returns without showing anything.
                    BasePermissionGroup selectedPermission =
                            AppInfoData.getInstance(mContext).getGroupByPkgAndOpCode(mPkgName, code);
                    // Set before showPermissionDialog, because getAppStateEntry inside it reads
                    // mPmsKey.
                    mPmsKey = BasePermissionGroup.opToPermissionKey(code);
                    showPermissionDialog(selectedPermission, opUsageItem);
                }

            }
        });
    }

    /**
     * Builds a "package:" URI from the item's package and opens the system screen for installing
     * from unknown sources. Nothing is changed from this activity.
     */
    private void gotoSpecialPermission(AppPermissionUsageHelper.OpUsageItem opUsageItem) {
        Uri packageURI = Uri.parse("package:" + opUsageItem.appPackage);
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        startActivity(intent);
    }

    /**
     * Wraps the app entry for the permission key in mPmsKey, so the result depends on the last row
     * tapped.
     */
    private AppStateEntry getAppStateEntry(AppEntry app) {
        return new AppStateEntry(mPmsKey, app, mUtils);
    }

    /**
     * Shows a single-choice dialog for changing the mode of the selected permission.
     *
     * @param selectedPermission
     */
    private void showPermissionDialog(BasePermissionGroup selectedPermission, AppPermissionUsageHelper.OpUsageItem opUsageItem) {
        // No group means no dialog; the tap does nothing.
        if (selectedPermission == null) {
            return;
        }
        AppStateEntry currentEntry;
        ActionDialog.Builder builder = new ActionDialog.Builder(this);
        int opCode = opUsageItem.switchCode;
        builder.setTitle(mUtils.opToPermsName(opCode));
        // The choice mode selects one of the five option lists below. A mode that matches none of
        // them yields a dialog with only the title and Cancel.
        int choiceMode = selectedPermission.getDialogChoicesMode();
        ApplicationInfo appInfo = Utils.getAppInfoByPkg(mContext, mPkgName);
        if (appInfo != null) {
            // Refreshes the shared AppInfoData for this package before the entry is read on the
            // next line. When the package can no longer be resolved, the refresh is skipped and
            // the entry is read as it stands.
            AppInfoData.getInstance(mContext).updateByPackageName(mPkgName, appInfo.uid);
        }
        AppEntry app = AppInfoData.getInstance(mContext).opsPrivacyGetAppEntry();
        currentEntry = getAppStateEntry(app);
        // Cancel dismisses the dialog and then calls checkAddUpdateFineLocationSettings on the
        // same entry whose fine-location status the header switch may have changed in
        // addSettingUiForFineLocation.
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                currentEntry.checkAddUpdateFineLocationSettings();
            }
        };
        builder.setNegativeButton(R.string.button_cancel, cancelListener);
        // Type value for trackZSC132Event. Ops not listed in getZSC132Type give -1.
        int zsccode = getZSC132Type(opCode);
        if (choiceMode == BasePermissionGroup.DIALOG_SELECTION_MODE_NORMAL_TWO_CHOICES) {
            // Two options: index 0 sets allow and 1 sets deny. Unlike the other variants, this
            // listener does not call checkIfNeedAllowed after dismissing.
            DialogInterface.OnClickListener singChoiceListener = (dialog, which) -> {
                switch (which) {
                    case 0://allow
                        EventTrackerUtils.trackZSC132Event(mContext, zsccode, 4, mPkgName);
                        currentEntry.setMode(BasePermissionGroup.MODE_STATE_ALLOW);
                        break;
                    case 1://forbid
                        EventTrackerUtils.trackZSC132Event(mContext, zsccode, 1, mPkgName);
                        currentEntry.setMode(BasePermissionGroup.MODE_STATE_DENY);
                        break;
                    default:
                        break;
                }
                // Runs even when which matched no case; the mode is then left as it was.
                currentEntry.updateEntryMode();
                dialog.dismiss();
                Log.d("PermissionDialog", "The  permission dialog promt:" + opCode + "Names" + mUtils.opToPermsName(opCode) + "Entry  Mode:" + currentEntry.getMode() + "mPkgNam:" + mPkgName);
            };
            // The preselected row comes from currentDialogSelectionIndex. The string array must
            // list its options in the same order as the cases above.
            builder.setSingleChoiceItems(R.array.choose_mode_two_state, currentEntry.currentDialogSelectionIndex(), singChoiceListener);
        } else if (choiceMode == BasePermissionGroup.DIALOG_SELECTION_MODE_NORMAL_THREE_CHOICES) {
            // Three options in order: allow, ask, deny. Each sets the mode, applies it with
            // updateEntryMode, dismisses, and then calls checkIfNeedAllowed.
            DialogInterface.OnClickListener singChoiceListener = (dialog, which) -> {
                switch (which) {
                    case 0:
                        EventTrackerUtils.trackZSC132Event(mContext, zsccode, 4, mPkgName);
                        currentEntry.setMode(BasePermissionGroup.MODE_STATE_ALLOW);
                        break;
                    case 1:
                        EventTrackerUtils.trackZSC132Event(mContext, zsccode, 2, mPkgName);
                        currentEntry.setMode(BasePermissionGroup.MODE_STATE_ASK);
                        break;
                    case 2:
                        EventTrackerUtils.trackZSC132Event(mContext, zsccode, 1, mPkgName);
                        currentEntry.setMode(BasePermissionGroup.MODE_STATE_DENY);
                        break;
                    default:
                        break;
                }
                currentEntry.updateEntryMode();
                dialog.dismiss();
                currentEntry.checkIfNeedAllowed(mContext);
                Log.d("PermissionDialog", "The  permission dialog promt:" + opCode + "Names" + mUtils.opToPermsName(opCode) + "Entry  Mode:" + currentEntry.getMode() + "mPkgNam:" + mPkgName);
            };
            builder.setSingleChoiceItems(R.array.choose_mode_three_state, currentEntry.currentDialogSelectionIndex(), singChoiceListener);
        } else if (choiceMode == BasePermissionGroup.DIALOG_SELECTION_MODE_LOCATION_THREE_CHOICES) {
            // Location options in order: foreground, ask, deny. Each case also records the
            // fine-location status through PermissionUtils before setting the mode.
            DialogInterface.OnClickListener singChoiceListener = (dialog, which) -> {
                // When the fine-location header is shown, the reported index is moved down by one.
                // A reported 1 becomes 0 and selects foreground; a reported 0 becomes -1, falls to
                // default and leaves the mode unchanged.
                if (currentEntry.needAddFineLocationSettings()) {
                    LogUtil.d(TAG, "which: " + which);
                    which = which - 1;
                    LogUtil.d(TAG, "adjust for fine location ui which: " + which);
                }
                switch (which) {
                    case 0:
                        EventTrackerUtils.trackZSC132Event(mContext, zsccode, 3, mPkgName);
                        PermissionUtils.getInstance(mContext).recordAllowFineStatus(currentEntry);
                        currentEntry.setMode(BasePermissionGroup.MODE_STATE_FOREGROUND);
                        break;
                    case 1:
                        EventTrackerUtils.trackZSC132Event(mContext, zsccode, 2, mPkgName);
                        // Ask and deny record fine location as not allowed, with the label "ASK"
                        // or "IGNORE" respectively.
                        PermissionUtils.getInstance(mContext).recordNotAllowFineStatus(currentEntry, "ASK");
                        currentEntry.setMode(BasePermissionGroup.MODE_STATE_ASK);
                        break;
                    case 2:
                        EventTrackerUtils.trackZSC132Event(mContext, zsccode, 1, mPkgName);
                        PermissionUtils.getInstance(mContext).recordNotAllowFineStatus(currentEntry, "IGNORE");
                        currentEntry.setMode(BasePermissionGroup.MODE_STATE_DENY);
                        break;
                    default:
                        break;
                }
                currentEntry.updateEntryMode();
                dialog.dismiss();
                currentEntry.checkIfNeedAllowed(mContext);
                Log.d("PermissionDialog", "The  permission dialog promt:" + opCode + "Names" + mUtils.opToPermsName(opCode) + "Entry  Mode:" + currentEntry.getMode() + "mPkgNam:" + mPkgName);
            };
            builder.setSingleChoiceItems(R.array.choose_mode_four2_state, currentEntry.currentDialogSelectionIndex(), singChoiceListener);
        } else if (choiceMode == BasePermissionGroup.DIALOG_SELECTION_MODE_LOCATION_FOUR_CHOICES) {
            // Four location options in order: allow, foreground, ask, deny. Both allow and
            // foreground record fine location as allowed. The same one-step index shift applies
            // when the fine-location header is present.
            DialogInterface.OnClickListener singChoiceListener = (dialog, which) -> {
                if (currentEntry.needAddFineLocationSettings()) {
                    LogUtil.d(TAG, "which: " + which);
                    which = which - 1;
                    LogUtil.d(TAG, "adjust for fine location ui which: " + which);
                }
                switch (which) {
                    case 0:
                        EventTrackerUtils.trackZSC132Event(mContext, zsccode, 4, mPkgName);
                        PermissionUtils.getInstance(mContext).recordAllowFineStatus(currentEntry);
                        currentEntry.setMode(BasePermissionGroup.MODE_STATE_ALLOW);
                        break;
                    case 1:
                        EventTrackerUtils.trackZSC132Event(mContext, zsccode, 3, mPkgName);
                        PermissionUtils.getInstance(mContext).recordAllowFineStatus(currentEntry);
                        currentEntry.setMode(BasePermissionGroup.MODE_STATE_FOREGROUND);
                        break;
                    case 2:
                        EventTrackerUtils.trackZSC132Event(mContext, zsccode, 2, mPkgName);
                        PermissionUtils.getInstance(mContext).recordNotAllowFineStatus(currentEntry, "ASK");
                        currentEntry.setMode(BasePermissionGroup.MODE_STATE_ASK);
                        break;
                    case 3:
                        EventTrackerUtils.trackZSC132Event(mContext, zsccode, 1, mPkgName);
                        PermissionUtils.getInstance(mContext).recordNotAllowFineStatus(currentEntry, "IGNORE");
                        currentEntry.setMode(BasePermissionGroup.MODE_STATE_DENY);
                        break;
                    default:
                        break;
                }
                currentEntry.updateEntryMode();
                dialog.dismiss();
                currentEntry.checkIfNeedAllowed(mContext);
                Log.d("PermissionDialog", "The  permission dialog promt:" + opCode + "Names" + mUtils.opToPermsName(opCode) + "Entry  Mode:" + currentEntry.getMode() + "mPkgNam:" + mPkgName);
                // After the per-choice event, a second event is tracked with the raw op code and
                // the resulting mode instead of zsccode.
                if (mContext != null) {
                    EventTrackerUtils.trackZSC132Event(mContext, opCode, currentEntry.getMode(), mPkgName);
                }
            };
            builder.setSingleChoiceItems(R.array.choose_mode_four_state, currentEntry.currentDialogSelectionIndex(), singChoiceListener);
        } else if (choiceMode == BasePermissionGroup.DIALOG_SELECTION_MODE_NORMAL_THREE2_CHOICES) {
            // Two options, foreground or deny. This variant has no fine-location index shift.
            DialogInterface.OnClickListener singChoiceListener = (dialog, which) -> {
                LogUtil.d(TAG, "which:" + which);
                switch (which) {
                    case 0:
                        EventTrackerUtils.trackZSC132Event(mContext, zsccode, 3, mPkgName);
                        currentEntry.setMode(BasePermissionGroup.MODE_STATE_FOREGROUND);
                        break;
                    case 1:
                        EventTrackerUtils.trackZSC132Event(mContext, zsccode, 1, mPkgName);
                        currentEntry.setMode(BasePermissionGroup.MODE_STATE_DENY);
                        break;
                    default:
                        break;
                }
                currentEntry.updateEntryMode();
                dialog.dismiss();
                currentEntry.checkIfNeedAllowed(mContext);
                Log.d("PermissionDialog", "The  permission dialog promt:" + opCode + "Names" + mUtils.opToPermsName(opCode) + "Entry  Mode:" + currentEntry.getMode() + "mPkgNam:" + mPkgName);
                if (mContext != null) {
                    EventTrackerUtils.trackZSC132Event(mContext, opCode, currentEntry.getMode(), mPkgName);
                }

            };
            builder.setSingleChoiceItems(R.array.choose_mode_three2_state, currentEntry.currentDialogSelectionIndex(), singChoiceListener);
        }
        // The dialog is created, then handed to the dismiss receiver and given its window type,
        // all before it is shown.
        mActionDialog = builder.create();
        mDialogDismissReceiver.setDialog(mActionDialog);
        ActivityUtil.setDialogType(mActionDialog);
        // The fine-location header must be added after create(), because it needs the dialog's
        // ListView, and before show().
        if (currentEntry.needAddFineLocationSettings()) {
            LogUtil.d(TAG, "before addSettingUiForFineLocation ");
            addSettingUiForFineLocation(mActionDialog, currentEntry);
        }
        mActionDialog.show();
    }

    /**
     * Adds a non-selectable header holding a fine-location switch to the dialog's option list. The
     * switch starts from the entry's stored status and writes each click straight back to the
     * entry.
     */
    private void addSettingUiForFineLocation(ActionDialog dialog, AppStateEntry currentEntry) {
        ListView mDialogList = dialog.getListView();
        View headerView = dialog.getLayoutInflater().inflate(R.layout.pm_ops_dialog_location_header
                , null);
        TextView title = (TextView) headerView.findViewById(R.id.tv_title);
        TextView title2 = (TextView) headerView.findViewById(R.id.tv_title2);
        // Passing false makes the header non-selectable, so tapping it picks no option.
        mDialogList.addHeaderView(headerView, null, false);

        Switch fineLocationSwitcher = (Switch) headerView.findViewById(R.id.fine_location_switcher);
        fineLocationSwitcher.setChecked(currentEntry.getFineLocationStatus());
        // In ask or deny mode, the switch is disabled and both titles are drawn in the tip colour;
        // in any other mode it is enabled.
        if (currentEntry.getMode() == BasePermissionGroup.MODE_STATE_ASK
                || currentEntry.getMode() == BasePermissionGroup.MODE_STATE_DENY) {
            fineLocationSwitcher.setEnabled(false);
            title.setTextColor(mContext.getResources().getColor(R.color.item_tip_text));
            title2.setTextColor(mContext.getResources().getColor(R.color.item_tip_text));
        } else {
            PermissionUtils.getInstance(mContext).getOperates();
            fineLocationSwitcher.setEnabled(true);
            headerView.setEnabled(true);
        }

        // The switch's checked state is read after the click toggles it, and is stored on the
        // entry immediately.
        fineLocationSwitcher.setOnClickListener((view) -> {
            LogUtil.d(TAG, "fine location settings clicked " + fineLocationSwitcher.isChecked());
            currentEntry.setFineLocationStatus(fineLocationSwitcher.isChecked());
        });
    }

    /**
     * Convert timestamp to format date
     *
     * @param longDataTime long
     * @param sdf          SimpleDateFormat
     * @return date
     */
    public String covertLongTime2DateFormat(Long longDataTime, SimpleDateFormat sdf) {
        // Formats the boxed Long as epoch milliseconds, using the pattern and time zone of the
        // given format.
        return sdf.format(longDataTime);
    }

    /**
     * Loads the package's usage records. onPreExecute prepares the shared helpers, doInBackground
     * refreshes and queries, and onPostExecute fills the adapter and the header.
     */
    private class RecordAsyncTask extends AsyncTask<Void, Void, List<AppPermissionUsageHelper.OpUsageItem>> {
        /**
         * Shadows the activity's field with the name passed to the constructor.
         */
        private String mPkgName;

        public RecordAsyncTask(String pkgName) {
            mPkgName = pkgName;
        }

        @Override
        protected void onPreExecute() {
            // Creates the shared helpers only if missing. mUtils is normally already set by
            // setListView, while the usage helper is first created here.
            if (mUtils == null) {
                mUtils = new Utils(mContext);
            }
            if (mAppPermissionUsageHelper == null) {
                mAppPermissionUsageHelper = new AppPermissionUsageHelper(mContext);
            }
        }

        @Override
        protected List<AppPermissionUsageHelper.OpUsageItem> doInBackground(Void... voids) {
            // The helper is force-refreshed first, so the query reads current usage data.
            mAppPermissionUsageHelper.forceUpdate();
            return mAppPermissionUsageHelper.getUsageRecordByPkg(mPkgName);
        }

        @Override
        protected void onPostExecute(List<AppPermissionUsageHelper.OpUsageItem> opUsageItems) {
            super.onPostExecute(opUsageItems);
            // The spinner is hidden and the list shown even when the result is null or empty.
            mLoading.setVisibility(View.GONE);
            mListAppRecord.setVisibility(View.VISIBLE);
            PrivacyBoardDataModel privacyBoardDataModel = PrivacyBoardDataModel.getInstance(mContext);
            // With no records the adapter keeps no data, and mIsTodayAndYesterday and mSplitLine
            // keep their earlier values, false and 0 on a first load.
            if (opUsageItems != null && opUsageItems.size() > 0) {
                // The boolean argument is true only for one hard-coded package name.
                List<PermissionRecordItem> fullListViewList = privacyBoardDataModel.fullListViewAddView(opUsageItems, mPkgName.equals("com.sohu.inputmethod.sogou.oem"));
                mAppBehaviorRecordAdapter.setData(fullListViewList);
                mIsTodayAndYesterday = privacyBoardDataModel.getIsTodayAndYesterday();
                mSplitLine = privacyBoardDataModel.getSplitLine();
            }
            // Read outside the check above, so the header gets a day label even when there are no
            // records.
            mIsOnlyYesterday = privacyBoardDataModel.getIsOnlyYesterday();
            if (mIsOnlyYesterday) {
                mTextItemDay.setText(mContext.getResources().getString(R.string.pm_ops_privacy_yesterday));
            } else {
                mTextItemDay.setText(mContext.getResources().getString(R.string.pm_ops_privacy_today));
            }
        }
    }

    /**
     * Only phones in landscape get the extra side padding; pads and portrait views are left
     * untouched, and a null view is skipped.
     */
    private void setDynamicPadding(View view) {
        if (!mIsPad && mIsLand) {
            if (view != null) {
                view.setPadding((int) mContext.getResources().getDimension(R.dimen.pm_ops_privacy_margin_line_left_right_1), 0, (int) mContext.getResources().getDimension(R.dimen.list_margin_right), 0);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The open dialog is dismissed on pause and the reference cleared, so a later tap builds a
        // fresh one.
        if (mActionDialog != null) {
            mActionDialog.dismiss();
            mActionDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDialogDismissReceiver != null) {
            unregisterReceiver(mDialogDismissReceiver);
        }
    }

    /**
     * Maps an op code to the type number passed to trackZSC132Event, for example OP_CAMERA gives 1
     * and OP_RECORD_AUDIO gives 2. Any other op gives -1.
     */
    private int getZSC132Type(int opCode) {
        int result = -1;
        switch (opCode) {
            case AppOpsManager.OP_COARSE_LOCATION:
                result = 3;
                break;
            case AppOpsManager.OP_READ_CONTACTS:
                result = 4;
                break;
            case AppOpsManager.OP_READ_CALL_LOG:
                result = 5;
                break;
            case AppOpsManager.OP_READ_CALENDAR:
                result = 8;
                break;
            case AppOpsManager.OP_READ_SMS:
                result = 9;
                break;
            case AppOpsManager.OP_READ_CLIPBOARD:
                result = 6;
                break;
            case AppOpsManager.OP_REQUEST_INSTALL_PACKAGES:
                result = 7;
                break;
            case AppOpsManager.OP_CAMERA:
                result = 1;
                break;
            case AppOpsManager.OP_RECORD_AUDIO:
                result = 2;
                break;
        }
        return result;
    }

    /**
     * item data
     */
    public class AppBehaviorRecordAdapter extends BaseAdapter {
        /**
         * Null until setData is called, and replaced whole on each call.
         */
        private List<PermissionRecordItem> mList;
        private Context mContext;
        private final LayoutInflater mInflater;
        /**
         * These values must match what PermissionRecordItem.getItemType returns: 0 for a day
         * title, 1 for a usage row, 2 for a split line.
         */
        private static final int TYPE_PERMISSION_ITEM_NORMAL = 1;
        private static final int TYPE_PERMISSION_ITEM_TITLE = 0;
        private static final int TYPE_PERMISSION_ITEM_LINE = 2;

        public AppBehaviorRecordAdapter(Context context) {
            mContext = context;
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void setData(List<PermissionRecordItem> list) {
            mList = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the list view never calls getItem before data
            // arrives.
            return (mList != null) ? mList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return mList.get(position).getItemType();
        }

        @Override
        public int getViewTypeCount() {
            // Three view types when both days are present, otherwise one.
            return mIsTodayAndYesterday ? 3 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is not reused; every call inflates a new view for the row's type.
            int viewType = getItemViewType(position);
            View view = null;
            AppBehaviorRecordViewHolder viewHolder = null;
            switch (viewType) {
                case TYPE_PERMISSION_ITEM_TITLE:
                    viewHolder = new AppBehaviorRecordViewHolder();
                    if (mIsPad && mIsLand) {
                        view = mInflater.inflate(R.layout.pm_ops_privacy_board_item_title_pad, parent, false);
                    } else {
                        view = mInflater.inflate(R.layout.pm_ops_privacy_board_item_title, parent, false);
                    }
                    viewHolder.textItemDay = (TextView) view.findViewById(R.id.text_item_day);
                    view.setTag(viewHolder);
                    setDynamicPadding(viewHolder.textItemDay);
                    break;
                case TYPE_PERMISSION_ITEM_NORMAL:
                    viewHolder = new AppBehaviorRecordViewHolder();
                    if (mIsPad && mIsLand) {
                        view = mInflater.inflate(R.layout.pm_ops_privacy_board_item_double_pad, parent, false);
                    } else {
                        view = mInflater.inflate(R.layout.pm_ops_privacy_board_item_double, parent, false);
                    }
                    viewHolder.relItemDouble = (RelativeLayout) view.findViewById(R.id.rel_item_double);
                    viewHolder.textItemTime = (TextView) view.findViewById(R.id.text_item_time);
                    viewHolder.viewUpLine = view.findViewById(R.id.view_up_line);
                    viewHolder.viewDownLine = view.findViewById(R.id.view_down_line);
                    viewHolder.imgAppIcon = (ImageView) view.findViewById(R.id.img_app_icon);
                    viewHolder.textItemDesc = (TextView) view.findViewById(R.id.text_item_desc);
                    viewHolder.textItemUseInfo = (TextView) view.findViewById(R.id.text_item_use_info);
                    view.setTag(viewHolder);
                    setDynamicPadding(viewHolder.relItemDouble);
                    break;
                case TYPE_PERMISSION_ITEM_LINE:
                    viewHolder = new AppBehaviorRecordViewHolder();
                    if (mIsPad && mIsLand) {
                        view = mInflater.inflate(R.layout.pm_ops_privacy_board_item_line_pad, parent, false);
                    } else {
                        view = mInflater.inflate(R.layout.pm_ops_privacy_board_item_line, parent, false);
                    }
                    viewHolder.linItemSplitline = (LinearLayout) view.findViewById(R.id.lin_item_splitline);
                    setDynamicPadding(viewHolder.linItemSplitline);
                    break;
                default:
                    // Any type other than the three constants throws, so the data model must only
                    // emit those values.
                    throw new IllegalStateException("Unexpected value: " + viewType);
            }
            // A null usage item on a title row shows the yesterday label. A null item on other row
            // types leaves the view as inflated.
            AppPermissionUsageHelper.OpUsageItem opUsageItem = mList.get(position).getOpUsageItem();
            if (opUsageItem == null) {
                if (viewType == TYPE_PERMISSION_ITEM_TITLE) {
                    if (viewHolder.textItemDay != null) {
                        viewHolder.textItemDay.setVisibility(View.VISIBLE);
                        viewHolder.textItemDay.setText(getString(R.string.pm_ops_privacy_yesterday));
                    }
                }
            } else {
                if (viewType == TYPE_PERMISSION_ITEM_NORMAL) {
                    viewHolder.imgAppIcon.setVisibility(View.GONE);
                    // The full timestamp is formatted and characters 11 to 15 are kept, which is
                    // the HH:mm part. For example, a time of 09:05:33 becomes "09:05".
                    String time = covertLongTime2DateFormat(opUsageItem.accessTime, new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss")).substring(11, 16);
                    viewHolder.textItemTime.setText(time);
                    // A single row has nothing to connect to, so both connector lines are hidden.
                    if (mList.size() == 1) {
                        viewHolder.viewUpLine.setVisibility(View.GONE);
                        viewHolder.viewDownLine.setVisibility(View.GONE);
                    } else {
                        LogUtil.d(TAG, "getView mList.size():" + mList.size());
                        // Two-day layout, traced with mSplitLine 2 and eight rows: position 0
                        // shows only the down line; position 2 shows only the up line, ending the
                        // first run; position 5 (split + 3) shows only the down line, starting the
                        // second run; position 7 shows the up line because 8 > 2 + 4. Other usage
                        // rows show both lines.
                        if (mIsTodayAndYesterday) {
                            if (position == 0) {
                                // When the split is at 0, the first row is also the last of its
                                // run, so neither line shows.
                                if (mSplitLine == 0) {
                                    viewHolder.viewUpLine.setVisibility(View.GONE);
                                    viewHolder.viewDownLine.setVisibility(View.GONE);
                                } else {
                                    viewHolder.viewUpLine.setVisibility(View.GONE);
                                    viewHolder.viewDownLine.setVisibility(View.VISIBLE);
                                }
                            } else if (position == mList.size() - 1) {
                                if (mList.size() > (mSplitLine + 4)) {
                                    viewHolder.viewUpLine.setVisibility(View.VISIBLE);
                                    viewHolder.viewDownLine.setVisibility(View.GONE);
                                } else {
                                    viewHolder.viewUpLine.setVisibility(View.GONE);
                                    viewHolder.viewDownLine.setVisibility(View.GONE);
                                }
                            } else if (position == mSplitLine) {
                                if (mSplitLine == 0) {
                                    viewHolder.viewUpLine.setVisibility(View.GONE);
                                    viewHolder.viewDownLine.setVisibility(View.GONE);
                                } else {
                                    viewHolder.viewUpLine.setVisibility(View.VISIBLE);
                                    viewHolder.viewDownLine.setVisibility(View.GONE);
                                }
                            } else if (position == mSplitLine + 3) {
                                viewHolder.viewUpLine.setVisibility(View.GONE);
                                viewHolder.viewDownLine.setVisibility(View.VISIBLE);
                            } else {
                                viewHolder.viewUpLine.setVisibility(View.VISIBLE);
                                viewHolder.viewDownLine.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Single-day layout: the first row shows only the down line, the last
                            // only the up line, and rows between show both.
                            if (position == 0) {
                                viewHolder.viewUpLine.setVisibility(View.GONE);
                                viewHolder.viewDownLine.setVisibility(View.VISIBLE);
                            } else if (position == mList.size() - 1) {
                                viewHolder.viewUpLine.setVisibility(View.VISIBLE);
                                viewHolder.viewDownLine.setVisibility(View.GONE);
                            } else {
                                viewHolder.viewUpLine.setVisibility(View.VISIBLE);
                                viewHolder.viewDownLine.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    int opCode = opUsageItem.switchCode;
                    viewHolder.textItemDesc.setText(mUtils.opToPermsName(opCode));
                    // The use-info string is filled with the HH:mm time and the item's total
                    // count.
                    viewHolder.textItemUseInfo.setText(mContext.getResources().getString(R.string.pm_ops_privacy_use_info, time, opUsageItem.totalCount));
                }
            }
            return view;
        }
    }

    /**
     * Holds the child views of one row. Only the fields for the row's own type are set, and only
     * title and usage rows store the holder as their tag.
     */
    public class AppBehaviorRecordViewHolder {
        ImageView imgAppIcon;
        TextView textItemDesc;
        TextView textItemUseInfo;
        TextView textItemTime;
        TextView textItemDay;
        RelativeLayout relItemDouble;
        View viewUpLine;
        View viewDownLine;
        LinearLayout linItemSplitline;
    }
}
