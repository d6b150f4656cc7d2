/*
 * Restores junk-collector items on a background thread by passing the list, the overwrite flag and
 * the callback to WatchRubbishManager.ResotreJunk, then reports to the callback on the UI thread.
 */
package com.lenovo.safecenter.cleanmanager.controller;

import android.content.Context;
import android.os.AsyncTask;
import android.os.RemoteException;

import com.lenovo.safecenter.cleanmanager.filewatcher.WatchRubbishManager;
import com.lenovo.safecenter.cleanmanager.services.IRemoteCleanCallback;
import com.lenovo.safecenter.cleanmanager.services.JunkCollectorItemInfo;
import com.zenderen.utils.log.LogUtil;

import java.util.List;

public class OneKeyRestoreTask extends AsyncTask<Void, Void, Integer> {
    private final static String TAG = "OneKeyRestoreTask";
    private Context mContext;
    private IRemoteCleanCallback icall;
    private List<JunkCollectorItemInfo> restore_list;
    private boolean overWrite;

    public OneKeyRestoreTask(Context context, List<JunkCollectorItemInfo> list, IRemoteCleanCallback icall, boolean isOverWrite) {
        this.mContext = context;
        this.icall = icall;
        this.restore_list = list;
        this.overWrite = isOverWrite;
    }

    @Override
    protected Integer doInBackground(Void... arg0) {
        Thread.currentThread().setName("OneKeyCleanTask");
        LogUtil.d("cleanmgr_junk_collector","one key doInBackground");

        WatchRubbishManager.getInstance().ResotreJunk(restore_list, overWrite,icall);

        // Always returns 0, so onResult gets 0 whatever the restore did.
        return 0;
    }


    @Override
    protected void onPostExecute(Integer result) {
        try {
            // Called on the UI thread once ResotreJunk has returned; a RemoteException from the
            // callback is only printed.
            icall.onResult(result);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onCancelled() {
    }
}
