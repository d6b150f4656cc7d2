/*
 * Loads permission-usage records in the background and hands them to a listener through the shared
 * model. onPreExecute creates the usage helper. doInBackground refreshes it and fetches the
 * records for one op code, or all records when no code was given. onPostExecute builds the display
 * list with fullListViewAddView, without loading saved data, and passes it to the listener along
 * with the split index.
 */
package com.lenovo.privacyboard.model;

import android.content.Context;

import com.android.permissioncontroller.permission.model.AppPermissionUsageHelper;
import com.android.permissioncontroller.permission.model.AppPermissionUsageHelper.OpUsageItem;
import com.lenovo.xuipermissionmanager.model.PermissionRecordItem;
import com.zenderen.utils.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

public class PrivacyRecordAsyncTask extends AsyncTask<Void, Void, List<OpUsageItem>> {

    private Context mContext;
    private int mSplitLine;
    private AsyncListener mListener;
    private AppPermissionUsageHelper mAppPermissionUsageHelper;
    /**
     * -1 means that every record is fetched.
     */
    private int mOpCode = -1;

    public PrivacyRecordAsyncTask(Context context) {
        mContext = context;
    }

    public PrivacyRecordAsyncTask(Context context, int opCode) {
        mContext = context;
        mOpCode = opCode;
    }

    public void setAsyncListener(AsyncListener listener) {
        mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (mAppPermissionUsageHelper == null) {
            mAppPermissionUsageHelper = new AppPermissionUsageHelper(mContext);
        }
    }

    @Override
    protected List<OpUsageItem> doInBackground(Void... voids) {
        // A task cancelled before its work starts returns null without querying the helper.
        if (isCancelled()){
            return null;
        }
        List<OpUsageItem> list = new ArrayList<>();
        mAppPermissionUsageHelper.forceUpdate();
        list = mOpCode != -1 ? mAppPermissionUsageHelper.getUsageRecordByOpCode(mOpCode) : mAppPermissionUsageHelper.getFullUsageRecord();
        return list;
    }

    @Override
    protected void onPostExecute(List<OpUsageItem> opUsageItemList) {
        super.onPostExecute(opUsageItemList);
        PrivacyBoardDataModel privacyBoardDataModel = PrivacyBoardDataModel.getInstance(mContext);
        // A null result from the background step produces an empty record list.
        List<PermissionRecordItem> recordList = privacyBoardDataModel.fullListViewAddView(opUsageItemList, false);
        if (mListener != null) {
            // The split is read only for a mixed list. Otherwise the field keeps its previous
            // value, which is 0 for a new task.
            if (privacyBoardDataModel.getIsTodayAndYesterday()) {
                mSplitLine = privacyBoardDataModel.getSplitLine();
            }
            mListener.syncRecord(recordList, mSplitLine);
        }
    }
}
