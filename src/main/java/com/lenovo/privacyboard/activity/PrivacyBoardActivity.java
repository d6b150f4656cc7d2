package com.lenovo.privacyboard.activity;

import android.app.AppOpsManager;
import android.content.Intent;
import android.view.View;

import com.android.permissioncontroller.permission.model.AppPermissionUsageHelper;
import com.android.permissioncontroller.permission.model.AppPermissionUsageHelper.OpUsageItem;
import com.lenovo.privacyboard.model.PrivacyBoardDataModel;
import com.lenovo.privacyspace.base.BaseActivity;
import com.lenovo.xuipermissionmanager.PermissionRecordChart;
import com.lenovo.xuipermissionmanager.R;
import com.lenovo.xuipermissionmanager.Utils;
import com.zenderen.utils.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The privacy board: a chart of the last day's use of one permission per app. The op icons above
 * the chart pick the permission (camera, microphone, location, contacts, call log, in the chart's
 * icon order); a bar opens that app's record, and the row below opens all privacy records.
 */
public class PrivacyBoardActivity extends BaseActivity {
    private static final int[] CHART_OPS = {AppOpsManager.OP_CAMERA, AppOpsManager.OP_RECORD_AUDIO,
            AppOpsManager.OP_COARSE_LOCATION, AppOpsManager.OP_READ_CONTACTS, AppOpsManager.OP_READ_CALL_LOG};
    private PermissionRecordChart mChart;
    private List<OpUsageItem> mAppList = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_privacy_board;
    }

    @Override
    protected void initView() {
        setTitle(R.string.pm_activity_main_zui13_privacy_board);
        mChart = findViewById(R.id.privacy_chart);
        mChart.setOnViewClick((x, y, index, isClickBlock) -> {
            if (isClickBlock) {
                loadChart(index);
            } else if (index < mAppList.size()) {
                startActivity(new Intent(this, AppBehaviorRecordActivity.class)
                        .putExtra("pkgName", mAppList.get(index).appPackage));
            }
        });
        findViewById(R.id.text_behavior_record).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        loadChart(0);
    }

    private void loadChart(int index) {
        int opCode = CHART_OPS[index];
        mChart.setOpName(new Utils(this).opToPermsName(opCode));
        new ChartAsyncTask(opCode).execute();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.text_behavior_record) {
            startActivity(new Intent(this, PrivacyBehaviorRecordActivity.class));
        } else {
            super.onClick(v);
        }
    }

    /** Reads the op's usage history in the background and shows it per app, most used first. */
    private class ChartAsyncTask extends AsyncTask<Void, Void, List<OpUsageItem>> {
        private final int mOpCode;
        private final AppPermissionUsageHelper mHelper = new AppPermissionUsageHelper(mContext);

        ChartAsyncTask(int opCode) {
            mOpCode = opCode;
        }

        @Override
        protected List<OpUsageItem> doInBackground(Void... voids) {
            mHelper.forceUpdate();
            return mHelper.getUsageRecordByOpCode(mOpCode);
        }

        @Override
        protected void onPostExecute(List<OpUsageItem> list) {
            PrivacyBoardDataModel model = PrivacyBoardDataModel.getInstance(mContext);
            mAppList = model.getFilterList(list);
            mChart.setYlables(model.getCharYlabel());
            mChart.addOpUsageItemList(mAppList, false);
            mChart.invalidate();
        }
    }
}
