/*
 * Holds the shared state of the app junk scan in one process-wide instance: the cache and
 * duplicate-photo results, their running sizes, the finish flags, and one
 * AppJunkCleanThreadManager per scan id. startDeepCleanScan resets that state, makes a thread
 * manager for the id and starts its two scan threads. Those threads write sizes and results back
 * through the setters and reach the UI listener through refresh and setScanFinish. Because there
 * is one instance, sizes, lists and flags are shared by all ids, and each new start resets them
 * for every caller. getDeleteList separately reads the deep-delete table under a shared mutex
 * flag.
 */
package com.syteza.safecenter.cleanmanager.appjunkclean;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lenovo.safecenter.cleanmanager.database.AppJunkFileGroup;
import com.lenovo.safecenter.cleanmanager.database.DeepDeleteTableHelper;
import com.lenovo.safecenter.cleanmanager.database.DeleteBaseDBHelper;
import com.lenovo.safecenter.cleanmanager.database.DupulicationPhotoDateGroup;
import com.lenovo.safecenter.cleanmanager.services.DeleteItemInfo;
import com.lenovo.safecenter.cleanmanager.utils.CleanDateUtil;
import com.zenderen.utils.log.LogUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppJunkCleanManager {

    /**
     * getInstance creates it lazily with the application context, so the instance never holds the
     * caller's own context.
     */
    private static AppJunkCleanManager mInstance;

    private Context mContext;

    public List<AppJunkFileGroup> getCacheList() {
        return cacheList;
    }

    public void setCacheList(List<AppJunkFileGroup> cacheList) {
        this.cacheList = cacheList;
    }

    private List<AppJunkFileGroup> cacheList = new ArrayList<>();
    public List<DupulicationPhotoDateGroup> getImageList() {
        return imageList;
    }

    public void setImageList(List<DupulicationPhotoDateGroup> imageList) {
        this.imageList = imageList;
    }

    private List<DupulicationPhotoDateGroup> imageList = new ArrayList<>();

    public long getCacheSize() {
        return cacheSize;
    }

    public void setCacheSize(long cacheSize) {
        this.cacheSize = cacheSize;
    }

    private long cacheSize = 0;

    public long getImageSize() {
        return imageSize;
    }

    public void setImageSize(long imageSize) {
        this.imageSize = imageSize;
    }

    /**
     * Applies the size only while a thread manager is registered for the id, so an id removed by
     * stopDeepCleanScan cannot change it.
     */
    public void setImageSize(long imageSize, long id){
        if (threadMap.containsKey(id+""))
            this.imageSize = imageSize;
    }

    private long imageSize = 0;
    private boolean isScanDeepCleanCacheFinish;
    private boolean isScanImageFinish;
    private boolean isDeepCleanScanThreadStart;

    private List<DeleteItemInfo> deleteItemList = new ArrayList<>();
    // 扫描线程管理器，按 id 存放
    private Map<String,AppJunkCleanThreadManager> threadMap = new HashMap<>();

    public static enum AppJunkType {
        CACHE,
        IMAGE
    }

    private static final String TAG = "AppJunkCleanManager";
    // 回调扫描内容给UI
    private SoftReference<AppJunkCleanScanListener> mListener;
    public static interface AppJunkCleanScanListener{
       void onScan(long id,String currentScanPath);
       void onRefreshSize(long id,long cacheSize,long imageSize);
       void onRefreshState(long id,boolean isScanDeepCleanCacheFinish,boolean isScanImageFinish);
    }

    private AppJunkCleanManager(Context context){
        this.mContext = context;
    }
    public static synchronized AppJunkCleanManager getInstance(Context context){
        if(mInstance == null){
            mInstance = new AppJunkCleanManager(context.getApplicationContext());
        }
        return mInstance;
    }

    public AppJunkCleanScanListener getListener(){
        return mListener.get();
    }

    /**
     * Must be called before refresh, setScanFinish or getListener, which all dereference
     * mListener. Once the soft reference is cleared, refresh and setScanFinish only log.
     */
    public void setListener(AppJunkCleanScanListener listener){
        mListener = new SoftReference<AppJunkCleanScanListener>(listener);
    }

    /**
     * Sends the sizes first and the path second; both sizes are the shared totals, not per-id
     * values.
     */
    public void refresh(long id, String currentScanPath){
        if (mListener.get() != null) {
            mListener.get().onRefreshSize(id, cacheSize, imageSize);
            mListener.get().onScan(id, currentScanPath);
        } else {
            LogUtil.d(TAG, "mListener =null refresh");
        }
    }

    public List<String> getDeleteList() {
        List<String> deleteList = new ArrayList<>();
        // 等待删除数据库可用，最多约 1 秒
        int count = 0;
        while(DeleteBaseDBHelper.getmMutex() && count < 10){
        	try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				// An interrupt is only logged and the loop keeps polling.
				Log.e("cleanmgr_onekeyclear", e.getMessage(), e);
			}
        	count ++;
        	LogUtil.d("cleanmgr_onekeyclear","waiting for DeleteDB available...");
        }
        // If the flag is still held after the last poll, returns the empty list without touching
        // the database.
        if (DeleteBaseDBHelper.getmMutex()) {
            return deleteList;
        }
        // Taken before the query and released after it even when the query throws, because the
        // catch only logs; a failed query returns the empty list.
        DeleteBaseDBHelper.setmMutex(true);
        LogUtil.d("cleanmgr_onekeyclear","DeleteDB is available!");
        try {
            SQLiteDatabase mdatabase = DeleteBaseDBHelper.getInstance(mContext).getDB();
            DeepDeleteTableHelper deepDeleteTableHelper = DeepDeleteTableHelper.getInstance();
            deleteList = deepDeleteTableHelper.queryAll(mdatabase);
        } catch (Exception e) {
            LogUtil.e("cleanmanager_", e.getMessage(), e);
        }
        DeleteBaseDBHelper.setmMutex(false);
        return deleteList;
    }
    // 启动用户的扫描
    public void startDeepCleanScan(long id, String packageName, int userId){
        // init runs first so the id has a manager. A repeated id replaces the earlier manager in
        // the map without stopping the earlier manager's threads.
        init(id, packageName, userId);
        threadMap.get(id+"").startAllThread();
    }

    private void init(long id, String packageName, int userId) {
        // Resets the shared totals and flags for all callers, not only for this id.
        cacheSize = 0;
        imageSize = 0;

        isDeepCleanScanThreadStart = false;
        isScanDeepCleanCacheFinish = false;
        isScanImageFinish = false;

        AppJunkCleanThreadManager threadManager = new AppJunkCleanThreadManager(mContext,id, packageName, userId);
        threadMap.put(id+"",threadManager);
    }

	public boolean isDeepCleanScanThreadStart() {
		return  isDeepCleanScanThreadStart;
	}

    /**
     * Synchronized because the cache and image threads finish independently. The listener is
     * notified only once the cache scan is done, so an image finish that comes before it sends
     * nothing. It is notified on the main looper, after the progress the scan thread queued there.
     */
    public synchronized  void setScanFinish(AppJunkType state,long id){
        if(state == AppJunkType.CACHE){
            isScanDeepCleanCacheFinish = true;
        } else if (state == AppJunkType.IMAGE){
            isScanImageFinish = true;
            Log.d(TAG," isScanImageFinish="+isScanImageFinish);
        }
        if (mListener.get() != null) {
            if(isScanDeepCleanCacheFinish){
                LogUtil.d(TAG, "finish scan begin " + CleanDateUtil.getDateString(new Date(System.currentTimeMillis()), CleanDateUtil.NOW_TIME));
                LogUtil.d(TAG, "finish scan end " + CleanDateUtil.getDateString(new Date(System.currentTimeMillis()), CleanDateUtil.NOW_TIME));
                // Captured now because the soft reference could be cleared before the posted
                // runnable runs.
                AppJunkCleanScanListener listener = mListener.get();
                // Copies the flags so the posted call reports them as they stood at this call,
                // even if a later finish changes them first.
                boolean cacheFinish = isScanDeepCleanCacheFinish, imageFinish = isScanImageFinish;
                new Handler(Looper.getMainLooper()).post(
                        () -> listener.onRefreshState(id, cacheFinish, imageFinish));
            }
        } else {
            LogUtil.d(TAG, "mListener =null refresh state");
        }

    }

    /**
     * An unknown id does nothing. Otherwise both threads get their stop flag and the id leaves the
     * map, so setImageSize(size, id) no longer applies for it.
     */
    public void stopDeepCleanScan(long id){
        LogUtil.d("lvming111","stopDeepCleanScan");
        if (threadMap.containsKey(id+"")) {
            threadMap.get(id+"").StopAllThread();
            threadMap.remove(id+"");
        }
        LogUtil.d("lvming111","remove after threadMap.size="+threadMap.size());
    }



}
