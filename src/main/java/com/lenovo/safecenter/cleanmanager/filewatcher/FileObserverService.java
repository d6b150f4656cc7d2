/*
 * Module-level singleton that starts and stops file watching on the user's external storage roots.
 * onCreate marks the APK database status as 0, fetches the roots and hands them to
 * WatchRubbishManager. It then spawns a thread that removes duplicate roots, builds one
 * MultiFileObserver per root, starts each one and adds the space-clean paths from DataInterface.
 * onDestroy bumps mGeneration, then stops and drops the observers under the same lock the thread
 * uses. A thread started before a destroy therefore sees a changed generation and installs
 * nothing. setFirstScanFinish forwards its flag to every current observer.
 */
package com.lenovo.safecenter.cleanmanager.filewatcher;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.services.IBaseModuleService;
import com.zenderen.utils.services.SafeCenterSharedPrefs;
import com.zenderen.utils.storage.NewDeviceDisk;
import com.syteza.safecenter.lesafedatasdk.DataInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FileObserverService implements IBaseModuleService{

	private boolean firstScanFinish;
	
	protected static final boolean TMP_DEBUG = false;
	private static FileObserverService mInstance = null;
	private Context mContext;
	private static final String TAG = "cleanmgr_filewatcher";
	private ArrayList<File> externalPathList;
	private ArrayList<MultiFileObserver> mFileObserverList;
	/**
	 * Incremented by each onDestroy; it is volatile so that onCreate reads the latest value when
	 * it takes its snapshot for the setup thread.
	 */
	private volatile int mGeneration;
	
	private FileObserverService() {
		
		
	}
	public static synchronized FileObserverService getInstance() {
		if (mInstance == null) {
			mInstance = new FileObserverService();
		}
		return mInstance;
	}
	@Override
	public void onDestroy() {
		
		LogUtil.e(TAG, "onDestroy stop file watcher");
		// Sets "zenderen_apk_db_status" to 1 here; onCreate sets it to 0.
		SafeCenterSharedPrefs.putIntValue(mContext, "zenderen_apk_db_status", 1);
		
		synchronized (this) {
		mGeneration++;
		if(mFileObserverList!=null)
		for(MultiFileObserver temp:mFileObserverList)
		{
			temp.stopWatching();
		}
		mFileObserverList=null;
		}
	}
	@Override
	public void onCreate(final Context context, IBinder base) {
		
		Log.d(TAG,"FileObserver onCreate");
		firstScanFinish = false;
		SafeCenterSharedPrefs.putIntValue(context, "zenderen_apk_db_status", 0);
		mContext = context;
		// Snapshot taken on the caller's thread; the setup thread compares it under the lock
		// before installing observers.
		final int generation = mGeneration;
		
		LogUtil.i("cleanmgr_clearball", "FileObserverService onCreate context="+context);
		
		externalPathList = NewDeviceDisk.getRealExpathByUserId(mContext);
		Log.d(TAG,"sdcard size="+externalPathList.size());
		
		WatchRubbishManager.getInstance().setSdcardList(externalPathList);
	
		Thread mScanInstalledAppThread = new Thread(new Runnable() {
					@Override
					public void run() {
						
						LogUtil.e(TAG,  "------------------------------------------------------------------");
						LogUtil.e(TAG,  "--start file watcher thread run mFileObserverList.size==");
						LogUtil.e(TAG,  "------------------------------------------------------------------");
						// Setup runs only when no observers are installed, so a repeated onCreate
						// while they are active leaves them as they are.
						if(mFileObserverList==null||mFileObserverList.size()==0)
						{
						DataInterface datainterface = new DataInterface();
						ArrayList<String> spaceCleanPath = datainterface.getSpaceCleanLongPath(context);
						
						// With no roots found, the primary external storage directory is watched
						// instead.
						if(externalPathList==null||externalPathList.size()==0)
						{
							Log.d(TAG,"file watcher thread before startWatching sdcard size==0");
							externalPathList.add(Environment.getExternalStorageDirectory());
							LogUtil.d(TAG, Environment.getExternalStorageDirectory().getPath());	
						}
						Iterator iterator=externalPathList.iterator();
						List<String> templist=new ArrayList<String>();
						// Removes entries whose absolute path was already seen and keeps the
						// first, so [/storage/emulated/0, /storage/emulated/0] becomes one entry.
						while(iterator.hasNext())
						{
							File temp=(File)iterator.next();
							if(templist.contains(temp.getAbsolutePath()))
							{
								iterator.remove();
							}
							else
							{
								templist.add(temp.getAbsolutePath());
							}
							System.out.println(temp.toString());
						}
						synchronized (FileObserverService.this) {
						if (generation != mGeneration) return;
						mFileObserverList = MultiFileObserver.getInstance(mContext, externalPathList);
						for(MultiFileObserver temp:mFileObserverList)
						{
							temp.startWatching();
							temp.addWatching(spaceCleanPath);
						}
						}
						
						Log.d(TAG,"file watcher thread before startWatching sdcard size=="+externalPathList.size());
						}
						LogUtil.e(TAG,  "=====================================");
						LogUtil.e(TAG,  "--end file watcher thread run mFileObserver==");
						LogUtil.e(TAG,  "=====================================");
					}
				}, "FileObserverService");
		mScanInstalledAppThread.start();
		
	}
	public boolean isFirstScanFinish(){
		return firstScanFinish;
	}
	
	/**
	 * Stores the flag and pushes it to each observer that exists now; observers created later are
	 * not updated by this call.
	 */
	public void setFirstScanFinish(boolean finished){
		firstScanFinish = finished;
		
		if(mFileObserverList!=null)
		{
			for(MultiFileObserver temp:mFileObserverList)
			{
				temp.setFirstScanFinish(finished);
			}
		}
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return Service.START_STICKY;
	}
}
