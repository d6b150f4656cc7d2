/*
 * Shows a list of apps' permission-usage records loaded by a background task, with a header row
 * labelled today or yesterday, and lets the user filter the list by permission. initView builds
 * the list, adapter and header. initData starts the first run. onResume rebuilds the op-code list
 * that the filter menu's entries map to. The settings button opens a popup menu: "all" reruns
 * unfiltered, a middle entry reruns with its op code, and the last entry opens a second
 * single-choice dialog of further permissions. Each finished task fills the adapter and swaps the
 * loading spinner for the list, and tapping a row opens the per-app record screen.
 */
package com.lenovo.privacyboard.activity;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.permissioncontroller.permission.model.AppPermissionUsageHelper;
import com.lenovo.privacyboard.adapter.PrivacyBehaviorRecordAdapter;
import com.lenovo.privacyboard.model.AsyncListener;
import com.lenovo.privacyboard.model.PrivacyBoardDataModel;
import com.lenovo.privacyboard.model.PrivacyRecordAsyncTask;
import com.lenovo.privacyspace.base.BaseActivity;
import com.lenovo.xuipermissionmanager.R;
import com.lenovo.xuipermissionmanager.Utils;
import com.lenovo.xuipermissionmanager.model.PermissionRecordItem;
import com.zenderen.utils.services.CommonUtils;
import com.zenderen.utils.ui.ActivityUtil;

import java.util.ArrayList;
import java.util.List;

import zui.app.ActionDialog;
import zui.app.FloatDialog;
import zui.widget.ListViewX;

public class PrivacyBehaviorRecordActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Labels from pm_privacy_board_all, reloaded on every resume and shown as the popup menu
     * items; index 0 means all and the last index opens the extra dialog.
     */
    private String[] mOtherPmArray;
    private ListViewX mListAppBehaviorRecord;
    private PrivacyBehaviorRecordAdapter mRecordAdapter;
    /**
     * Feeds notifyAsyncTask; initData creates it only when null, and each filter choice replaces
     * it with a new task for the chosen op code.
     */
    private PrivacyRecordAsyncTask mRecordAsyncTask;
    private TextView mTextItemDay;
    /**
     * Op codes of the menu's middle labels in menu order, so menu index which maps to element
     * which - 1.
     */
    private List<Integer> mOpCodeList;
    private ProgressBar mLoading;
    /**
     * Last op code picked in either dialog, read only when building a filtered task.
     */
    private int mOpCode;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_privacy_behavior_record;
    }

    @Override
    protected void initView() {
        setTitle(R.string.pm_ops_privacy_behavior_record);
        setImgSetting(R.drawable.fmsafe_titlebar_more_img_selector);
        mLoading = findViewById(R.id.loading);
        mListAppBehaviorRecord = findViewById(R.id.list_app_behavior_record);
        // Must run after the list view lookup, since it attaches the adapter, header and click
        // listener to it.
        setListView();
    }

    private void setListView() {
        mListAppBehaviorRecord.setDivider(null);
        mRecordAdapter = new PrivacyBehaviorRecordAdapter(mContext, new Utils(mContext));
        mListAppBehaviorRecord.setAdapter(mRecordAdapter);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent so addHeaderView can attach it; notifyAsyncTask later sets its
        // text.
        mTextItemDay = (TextView) inflater.inflate(R.layout.pm_ops_privacy_board_item_title, null, false);
        mListAppBehaviorRecord.addHeaderView(mTextItemDay);
        mListAppBehaviorRecord.setOnItemClickListener((parent, view, position, id) -> {
            if (position > 0) {
                // The tapped row's package name is handed to the per-app record screen. Rows
                // without a usage item do nothing. The day header is position 0.
                AppPermissionUsageHelper.OpUsageItem opUsageItem = ((PermissionRecordItem) mRecordAdapter.getItem(position - 1)).getOpUsageItem();
                if (opUsageItem != null) {
                    Intent intent = new Intent(PrivacyBehaviorRecordActivity.this, AppBehaviorRecordActivity.class);
                    intent.putExtra("pkgName", opUsageItem.appPackage);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void initData() {
        // Keeps a task that is already assigned; otherwise starts with an unfiltered one.
        if (mRecordAsyncTask == null) {
            mRecordAsyncTask = new PrivacyRecordAsyncTask(mContext);
        }
        notifyAsyncTask();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initOtherPermissionData();
    }

    private void initOtherPermissionData() {
        mOtherPmArray = getResources().getStringArray(R.array.pm_privacy_board_all);
        mOpCodeList = new ArrayList<>();
        //Skip the first ("all") and the last ("other") entries, they have no single op code
        for (int index = 0; index < mOtherPmArray.length; index++) {
            if (index == 0) {
                continue ;
            }
            if (index == mOtherPmArray.length - 1) {
                break;
            }
            int opCode = Utils.PermsNameToOp(mContext, this.mOtherPmArray[index]);
            mOpCodeList.add(opCode);
        }
    }

    public void notifyAsyncTask() {
        // The listener hides the spinner, shows the list, hands the adapter its rows and split
        // line, and labels the header today or yesterday from the data model's flag.
        mRecordAsyncTask.execute();
        mRecordAsyncTask.setAsyncListener((recordList, splitLine) -> {
            mLoading.setVisibility(View.GONE);
            mListAppBehaviorRecord.setVisibility(View.VISIBLE);
            mRecordAdapter.setSplitLine(splitLine);
            mRecordAdapter.setData(recordList);
            if (PrivacyBoardDataModel.getInstance(mContext).getIsOnlyYesterday()) {
                mTextItemDay.setText(mContext.getResources().getString(R.string.pm_ops_privacy_yesterday));
            } else {
                mTextItemDay.setText(mContext.getResources().getString(R.string.pm_ops_privacy_today));
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_setting) {
            String[] otherPermArray = getResources().getStringArray(R.array.pm_privacy_board_all);
            // Each pick first shows the spinner and hides the list until a task reports back.
            FloatDialog floatDialog = new FloatDialog.Builder(this).setItems(mOtherPmArray, (dialog, which) -> {
                mLoading.setVisibility(View.VISIBLE);
                mListAppBehaviorRecord.setVisibility(View.GONE);
                // Compared against the last index of the freshly read array, which is the "other"
                // entry.
                if (which != otherPermArray.length - 1) {
                    dialog.dismiss();

                    switch (which) {
                        case 0: {//all
                            // Unfiltered run with its own listener that, unlike notifyAsyncTask,
                            // leaves the header text and mRecordAsyncTask unchanged.
                            PrivacyRecordAsyncTask asyncTask = new PrivacyRecordAsyncTask(mContext);
                            PrivacyRecordAsyncTask task = (PrivacyRecordAsyncTask) asyncTask.execute();
                            task.setAsyncListener(new AsyncListener() {
                                @Override
                                public void syncRecord(List<PermissionRecordItem> recordList, int splitLine) {
                                    mLoading.setVisibility(View.GONE);
                                    mListAppBehaviorRecord.setVisibility(View.VISIBLE);
                                    mRecordAdapter.setSplitLine(splitLine);
                                    mRecordAdapter.setData(recordList);
                                }
                            });
                            break;
                        }
                        default: {
                            // Example: which = 2 reads mOpCodeList.get(1), the op code of the
                            // menu's third label.
                            mOpCode = mOpCodeList.get(which - 1); //minus 1, the list has no "all" entry
                            mRecordAsyncTask = new PrivacyRecordAsyncTask(mContext, mOpCode);
                            notifyAsyncTask();
                            break;
                        }
                    }
                } else {//other
                    showOtherPmDialog(-1);
                }
            }).setMaskWindowBackground(new ColorDrawable(Color.argb(0, 0, 0, 0)))
                    .setShowAsMenuPopup(true)
                    .create();
            Rect outRect = new Rect();
            img_setting.getGlobalVisibleRect(outRect);
            // In PC mode the anchor rect moves down by its own height so the menu opens below the
            // button; otherwise it opens at the button's rect.
            outRect.offset(0, CommonUtils.isPcMode(mContext) ? outRect.height() : 0);
            floatDialog.showAtLocation(outRect);
            floatDialog.show();

        } else if (v.getId() == R.id.layout_back) {
            finish();
        }
    }

    private void showOtherPmDialog(int originPos) {
        getResources().getStringArray(R.array.pm_ops_other_permissions);
        // The menu handler showed the spinner before calling here; this restores the list so it
        // stays visible while this dialog is open or after it is cancelled.
        mLoading.setVisibility(View.GONE);
        mListAppBehaviorRecord.setVisibility(View.VISIBLE);

        ActionDialog.Builder builder = new ActionDialog.Builder(mContext);
        builder.setNegativeButton(R.string.button_cancel, (dialog, which) -> {
            dialog.dismiss();
        }).setTitle(mOtherPmArray[mOtherPmArray.length - 1]).setSingleChoiceItems(R.array.pm_ops_other_permissions,
                originPos, (dialog, which) -> {
                    dialog.dismiss();
                    //Map the chosen entry of pm_ops_other_permissions to its op code
                    switch (which) {
                        case 0:
                            mOpCode = AppOpsManager.OP_REQUEST_INSTALL_PACKAGES;
                            break;
                        case 1:
                            mOpCode = AppOpsManager.OP_READ_CALENDAR;
                            break;
                        case 2:
                            mOpCode = AppOpsManager.OP_BODY_SENSORS;
                            break;
                        case 3:
                            mOpCode = AppOpsManager.OP_READ_SMS;
                            break;
                    }
                    // Same path as the menu's middle entries: a new filtered task replaces
                    // mRecordAsyncTask, and notifyAsyncTask refreshes the list and header.
                    mRecordAsyncTask = new PrivacyRecordAsyncTask(mContext, mOpCode);
                    notifyAsyncTask();
                });

        ActionDialog dialog = builder.create();
        mDialogDismissReceiver.setDialog(dialog);
        ActivityUtil.setDialogType(dialog);
        dialog.show();
    }
}
