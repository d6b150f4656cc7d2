/*
 * Keeps one process-wide list of SdcardApkInfo entries, unique by absolute path, and records each
 * newly added archive in MediaFileDataBase. addApkInfo and clear synchronize on the singleton,
 * while getApkInfos, isContain and remove rely on CopyOnWriteArrayList iterators during concurrent
 * changes. The shared preference zenderen_apk_db_status controls the database writes: at 3 nothing
 * is written, and a failed insert sets it to 2. apkTableInsertCount counts successful inserts
 * since the last clear.
 */
package com.lenovo.safecenter.cleanmanager.application.packages;

import android.content.Context;

import com.lenovo.safecenter.cleanmanager.mediafile.database.MediaFileDataBase;
import com.lenovo.safecenter.cleanmanager.utils.LenovoSharePrefsUtils;
import com.zenderen.utils.log.LogUtil;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SdcardApkInfoManager {
    public int apkTableInsertCount=0;
    /**
     * Created by the first add and set back to null by clear, so getApkInfos can return null.
     */
    private List<SdcardApkInfo> mApkInfos = null;
    private Context mContext;
    private static SdcardApkInfoManager instance;
    private SdcardApkInfoManager(Context context) {
        mContext = context;
    }

    /**
     * Keeps the Context from the first call only; contexts passed in later calls are ignored.
     */
    public synchronized static SdcardApkInfoManager getInstance(Context context) {
        if (instance == null) {
            instance = new SdcardApkInfoManager(context);
        }
        return instance;
    }

    public synchronized boolean addApkInfo(SdcardApkInfo apkInfo) {
        boolean ret = false;
        try {
            if (mApkInfos == null) {
                mApkInfos = new CopyOnWriteArrayList<SdcardApkInfo>();
            }
            // A duplicate path returns false and does not touch the database.
            if (!isContain(apkInfo.getAbsolutepath())) {
                ret = mApkInfos.add(apkInfo);
                // A missing preference reads as 1, which allows the writes below.
                int apkScanStatus = LenovoSharePrefsUtils.getInt(mContext,
                        "zenderen_apk_db_status", 1);
                if (apkScanStatus!=3) {
                    try{
                        long damagedSize=LenovoSharePrefsUtils.getLong(mContext, "cleanmgr_fm_key_damagedapk_size", 0);
                        long damagedId=0;
                        boolean damagedInserted=false;
                        // An archive without ApplicationInfo could not be parsed. It is recorded
                        // once in the damaged table, and its size is added to the running total.
                        if (apkInfo.getApplicationInfo()==null && !MediaFileDataBase.getInstance(mContext).exist("lesafemedia_damagedapk", apkInfo.getAbsolutepath())) {
                            damagedId=MediaFileDataBase.getInstance(mContext).insertDamagedApk(apkInfo.getAbsolutepath());
                            damagedInserted=true;
                            damagedSize += apkInfo.getApkSize();
                        }
                        LenovoSharePrefsUtils.putLong(mContext, "cleanmgr_fm_key_damagedapk_size",
                                damagedSize);
                        // Every new entry also goes into the APK table, whether damaged or not; an
                        // id of 0 counts as a failed insert below.
                        long apkId=MediaFileDataBase.getInstance(mContext).insertApk(apkInfo.getAbsolutepath());
                        // The counter advances only when the APK row got a non-zero id and, if a
                        // new damaged row was inserted, that row did too. Every other outcome sets
                        // the status to 2.
                        if (apkId==0 || (damagedInserted && damagedId==0)) {
                            LenovoSharePrefsUtils.putInt(mContext,
                                    "zenderen_apk_db_status", 2);
                        }else {
                            apkTableInsertCount=apkTableInsertCount+1;
                        }
                    }catch(Exception e){
                        // Any exception from the preference or database calls sets the status to
                        // 2; the entry stays in the list and ret stays true.
                        LenovoSharePrefsUtils.putInt(mContext,
                                "zenderen_apk_db_status", 2);
                    }
                    
                   
                }
            }
        } catch (Exception e) {
            LogUtil.e("cleanmgr_filewatcher", e.getMessage(),e);
        }

        return ret;
    }

    /**
     * Resets the insert counter even when the list is already null.
     */
    public synchronized void clear() {
        if (mApkInfos != null) {
            LogUtil.i("SdcardApkInfoManager", "SdcardApkInfoManager clear()");
            mApkInfos.clear();
            mApkInfos = null;
        }
        apkTableInsertCount=0;
    }

    public List<SdcardApkInfo> getApkInfos() {
        return mApkInfos;
    }

    /**
     * A linear scan by exact string, so paths that differ only in case or slashes count as
     * different.
     */
    public boolean isContain(String absolutePath) {
        if (mApkInfos == null) {
            return false;
        }
        Iterator<SdcardApkInfo> iter = mApkInfos.iterator();
        while (iter.hasNext()) {
            SdcardApkInfo sinfo = iter.next();
            if (sinfo.getAbsolutepath().equals(absolutePath)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes only the first match; path must be non-null because equals is called on it. Removing
     * while iterating works because the iterator walks a snapshot.
     */
    public void remove(String path) {
        if (mApkInfos == null) {
            return;
        }
        Iterator<SdcardApkInfo> iterator = mApkInfos.iterator();
        while (iterator.hasNext()) {
            SdcardApkInfo fileInfo = iterator.next();
            if (path.equals(fileInfo.getAbsolutepath())) {
                mApkInfos.remove(fileInfo);
                break;
            }
        }
    }

}
