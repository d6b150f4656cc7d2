/*
 * Background thread whose run only writes log lines: opening timing and status markers, one line
 * per package name in the list given to the constructor, then a closing timestamp. The constructor
 * names the thread, fetches the shared NormalCleanManager instance and keeps the caller's list by
 * reference, so changes made to that list before run are reflected in what gets logged.
 */
package com.lenovo.fmsafe.cleanmanager.normalclean;

import android.content.Context;

import com.zenderen.utils.log.LogUtil;

import java.util.List;

public class FmCleanMemoryAcceThread extends Thread{
    private Context mContext;
    private long id;
    private List<String> packageNameList;
    private NormalCleanManager normalCleanManager;
    private boolean isStop;

    public boolean isStop() {
        return isStop;
    }

    public void setStop(boolean stop) {
        isStop = stop;
    }

    public FmCleanMemoryAcceThread(Context context, long id, List<String> packagePaths) {
        this.setName("FmCleanMemoryAcceThread");
        mContext = context;
        normalCleanManager = NormalCleanManager.getInstance(context);
        this.packageNameList = packagePaths;
        this.id = id;
    }

    @Override
    public void run() {
        super.run();
        LogUtil.i("cleanmgr_onekeyclear", "in controller OneKeyCleanTask normal and manual ,start begin ......" + System.currentTimeMillis());
        LogUtil.d("hu0hu", "OneKeyCleanTask  includeMemoryAccelerate");
        LogUtil.i("cleanmgr_onekeyclear", "after get accelerate list:" + System.currentTimeMillis());
        // A null list ends the run before any item lines and before the closing marker; an empty
        // list logs no item lines but still reaches the closing marker.
        if (packageNameList == null) {
            return;
        }
        for (String packageName : packageNameList) {
            if (packageNameList != null && packageNameList.size() != 0) {
                LogUtil.i("cleanmgr_onekeyclear", "list item=" + packageName);
            }
        }
        LogUtil.i("cleanmgr_onekeyclear", "after accelerate stop all exclude:" + System.currentTimeMillis());
    }
}
