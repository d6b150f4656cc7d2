/*
 * Routes clean-manager requests to the engine according to the caller's process. When
 * ReflectClass.isServiceProcess() is true, the code calls WatchRubbishManager directly or starts
 * CleanService. Otherwise it goes through CleanEngineManager with the application context.
 * Cleaning and restoring report through an IRemoteCleanCallback, and when the app-process call
 * throws, notifyFailed sends the event that ends the caller's wait. getCacheSize never touches the
 * engine and only adds up sizes stored in shared preferences.
 */
package com.lenovo.safecenter.cleanmanager.external;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import com.lenovo.safecenter.cleanmanager.filewatcher.WatchRubbishManager;
import com.lenovo.safecenter.cleanmanager.services.CleanEngineManager;
import com.lenovo.safecenter.cleanmanager.services.CleanService;
import com.lenovo.safecenter.cleanmanager.services.DeleteItemInfo;
import com.lenovo.safecenter.cleanmanager.services.IRemoteCleanCallback;
import com.lenovo.safecenter.cleanmanager.services.JunkCollectorItemInfo;
import com.lenovo.safecenter.cleanmanager.utils.LenovoSharePrefsUtils;
import com.lenovo.safecenter.cleanmanager.utils.ReflectClass;
import com.zenderen.utils.log.LogUtil;

import java.util.List;

public class WatchListInterface {

	private static final String TAG = "cleanmgr_onekeyclear";
	
	private static final String TAG1 = "WatchListInterface";
	/**
	 * 读取WatchRubbishManager中保存的文件信息，保存到WatchRubbish表中
	 *
	 * @param context 上下文
	 * @return true 成功
	 */
	public static boolean insertWatchListIntoDB(Context context) {
		// Only the service-process branch assigns ret, so a call from the app process returns
		// false whatever happens. There the result carries no success information.
		boolean ret = false;
		LogUtil.i(TAG, "insertWatchListIntoDB");
		if (ReflectClass.isServiceProcess()) {//运行在服务进程
			ret = WatchRubbishManager.getInstance().syncDB();
		} else {//运行在应用进程
			try {
				// Any exception from the engine is logged and swallowed here, leaving ret at
				// false.
				CleanEngineManager.getInstance(context.getApplicationContext()).insertWatchRubbishIntoDataBase();
			} catch (Exception e) {
				LogUtil.e("cleanmgr", e.getMessage(), e);
			}
		}
		return ret;
	}
	
	IRemoteCleanCallback.Stub mCallBack1 = new IRemoteCleanCallback.Stub() {
        
        @Override
        public void onStartDeleteFile() throws RemoteException {
        }
        
        @Override
        public void onResult(long count) throws RemoteException {
        }
    };

	/**
	 * 清理缓存
	 *
	 * @param callback 进度更新的回调
	 */
	public static void cleanJunk(Context context,
			boolean clearCache, boolean withInstall, List<DeleteItemInfo> dataList,
			IRemoteCleanCallback callback) {
		if (ReflectClass.isServiceProcess()) {
		    LogUtil.e(TAG, "cleanJunkInterface in service");
		    LogUtil.e(TAG1, "cleanJunkInterface in service");
		    LogUtil.d(TAG, "cleanJunkInterface in service");
			// In the service process the task is started directly and the callback is passed on as
			// given. This branch sends no failure event itself.
			WatchRubbishManager.getInstance().startCleanTask(clearCache, withInstall, dataList, callback);
		} else {
		    LogUtil.e(TAG, "cleanJunkInterface in UI");
		    LogUtil.d(TAG, "cleanJunkInterface in UI");
			try {
				CleanEngineManager.getInstance(context.getApplicationContext()).cleanJunk(context, clearCache, withInstall, dataList, callback);
			} catch (Exception e) {
				LogUtil.e(TAG, "WatchListInterface cleanJunk e:"+e.toString());
				// true selects the clean-style event, onStartDeleteFile, so a caller waiting on a
				// clean goes on as it would when there is nothing to delete.
				notifyFailed(callback, true);
			}
		}
	}

	/**
	 * 恢复临时文件
	 *
	 * @param junkList 恢复的文件列表
	 */
	public static void restoreJunk(Context context, List<JunkCollectorItemInfo> junkList,
			boolean isRemoveFromDB,  IRemoteCleanCallback callback) {
		if (ReflectClass.isServiceProcess()) {//运行在服务进程
			LogUtil.d("cleanmgr_junk_collector", "restoreJunk in service");
			WatchRubbishManager.getInstance().startRestoreTask(junkList, isRemoveFromDB, callback);
		} else {//运行在应用进程
			LogUtil.d("cleanmgr_junk_collector", "ui android.os.Process=" + android.os.Process.myPid());
			LogUtil.d("cleanmgr_junk_collector", "ui thread id="+Thread.currentThread().getId());
			LogUtil.d("cleanmgr_junk_collector", "ui thread name="+Thread.currentThread().getName());
			LogUtil.d("cleanmgr_junk_collector", "restoreJunk in UI");
			try {
				CleanEngineManager.getInstance(context.getApplicationContext()).restoreJunk(junkList, isRemoveFromDB, callback);
			} catch (Exception e) {
				LogUtil.e(TAG, "WatchListInterface cleanJunk e:"+e.toString());
				// false selects the restore-style event, onResult with a count of 0.
				notifyFailed(callback, false);
			}
		}
	}

	/**
	 * Ends the caller's wait as the engine would: a clean's callers go on at onStartDeleteFile
	 * (sent alone when there is nothing to delete), a restore's at onResult.
	 */
	private static void notifyFailed(IRemoteCleanCallback callback, boolean isClean) {
		if (callback == null) {
			return;
		}
		try {
			if (isClean) {
				callback.onStartDeleteFile();
			} else {
				callback.onResult(0);
			}
		} catch (RemoteException re) {
			LogUtil.e(TAG, "WatchListInterface notifyFailed e:" + re.toString());
		}
	}

	/**
	 * 获取所有的缓存大小
	 *
	 * @return 缓存大小
	 */
	public static long getCacheSize(Context context) {
		long cacheSize = LenovoSharePrefsUtils.getLong(context,
				"cleanmgr_fm_key_cache_size", 0);
		long remanentCache = LenovoSharePrefsUtils.getLong(context,
				"cleanmgr_fm_key_remanent_size", 0);
		long systemCache = LenovoSharePrefsUtils.getLong(context,
				"cleanmgr_fm_key_systemjunk_size", 0);
		// Each missing preference reads as 0, so a stored cache of 100, remnants of 50 and no
		// system-junk entry give 150. The three values are added as stored, with no unit
		// conversion.
		long totalCache = cacheSize + remanentCache + systemCache;
		return totalCache;
	}

	/**
	 * 重新扫描
	 */
	public static void restartScan(Context context, boolean cleanCache) {
		if (ReflectClass.isServiceProcess()) {//服务进程中执行的动作
			LogUtil.d(TAG, "reflectRestartScan in service");
			// From the service process the rescan is requested with an explicit intent to
			// CleanService rather than through CleanEngineManager. The intent carries the action
			// "restart_scan" and the cleanCache flag under the extra "first".
			Intent serviceInent = new Intent();
			serviceInent.setPackage(context.getPackageName());
			serviceInent.setClass(context, CleanService.class);

			serviceInent.setAction("restart_scan");
			serviceInent.putExtra("first", cleanCache);
			context.startService(serviceInent);
		} else {//界面进程中执行的动作
			try {
				// Here a failure is only logged; the caller gets no callback or return value
				// telling it the rescan did not start.
				CleanEngineManager.getInstance(context.getApplicationContext()).restartScan(context, cleanCache);
			} catch (Exception e) {
				LogUtil.e("cleanmgr", e.getMessage(), e);
			}
		}
	}

}
