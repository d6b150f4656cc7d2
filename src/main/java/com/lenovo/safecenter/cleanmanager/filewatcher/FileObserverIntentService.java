/*
 * Turns file-change intents into updates on per-storage-root MultiFileObserver instances. onCreate
 * looks up the real external storage roots. It builds either one observer (no roots, one root, or
 * two identical roots) or a list of observers, and records which in MutiPath. Each intent carries
 * a "path" and an "event" extra. onHandleIntent drops repeats of the same event in the same parent
 * folder within 10 ms, picks the observer whose root appears in the path, and then either forwards
 * the change to handleFileChangeByDB or registers a new folder to watch.
 */
package com.lenovo.safecenter.cleanmanager.filewatcher;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.FileObserver;
import android.os.IBinder;
import android.util.Log;

import com.lenovo.safecenter.cleanmanager.utils.Constant;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.storage.NewDeviceDisk;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileObserverIntentService extends IntentService {

    private Context mContext = null;
	private final String TAG="FileObserverIntentService";
	/**
	 * 10 MiB, that is 10 * 1024 * 1024 = 10485760 bytes.
	 */
	private static final long SIZE_10M_INT = 10*1024*1024;
    private static final String SEPARATOR_CHAR = "/";
    /**
     * OR-combines the move, create and delete flags into one mask; it leaves out CLOSE_WRITE and
     * DELETE_SELF even though onHandleIntent handles both.
     */
    public static int CHANGES_ONLY = FileObserver.MOVED_FROM | FileObserver.MOVED_TO | FileObserver.CREATE
                                                              | FileObserver.DELETE;
    private static final boolean useMediaDb = false;
    /**
     * True when mFileObserverList holds the observers and mFileObserver is left unset;
     * onHandleIntent then reads mFileObserverList at the same index as the matching entry of list.
     */
    private Boolean MutiPath;
	private static final boolean TMP_DEBUG = false;
	private MultiFileObserver mFileObserver;
	private ArrayList<MultiFileObserver> mFileObserverList;
	private ArrayList<File> list;

    private File lastMoveFromFile = null;
    private List<String> mFullCacheFolders;

    private static long sumTime = 0;
    private static String mLastCacheFolder = "";
    
    public FileObserverIntentService() {
		super("FileObserverIntentService");
	}
    
	@Override
	public IBinder onBind(Intent intent) {
		return super.onBind(intent);
	}
	@Override
	public void onCreate() {

		if(getApplicationContext()!=null)
		{
			mContext = getApplicationContext();
		}
		else
		{
			mContext = this;
		}
		
	                // Cases by root count: none falls back to the primary external storage
	                // directory; one root, or two entries with the same absolute path, give a
	                // single observer; two distinct roots or three or more give a list of
	                // observers.
	                list = NewDeviceDisk.getRealExpath(mContext);
		if(list==null||list.size()==0)
		{

			Log.d(TAG,"file watcher thread before startWatching sdcard size==0");
			mFileObserver = MultiFileObserver.getInstance(mContext,Environment.getExternalStorageDirectory().getPath());
			MutiPath=false;
		}
		else if(list.size()==1)
		{
			
			Log.d(TAG,"file watcher thread before startWatching sdcard size==1");
			mFileObserver = MultiFileObserver.getInstance(mContext,list.get(0).getAbsolutePath());
			MutiPath=false;
		}
		else if(list.size()==2)
		{
			Log.d(TAG,"file watcher thread before startWatching sdcard size==2");
			if(list.get(0).getAbsolutePath().equals(list.get(1).getAbsolutePath()))
			{
				mFileObserver = MultiFileObserver.getInstance(mContext,list.get(0).getAbsolutePath());
				MutiPath=false;
				LogUtil.d(TAG, list.get(0).getAbsolutePath());
			}
			else
			{
				mFileObserverList=MultiFileObserver.getInstance(mContext, list);
				MutiPath=true;
			}
		}
		else
		{
			mFileObserverList=MultiFileObserver.getInstance(mContext, list);
			MutiPath=true;
		}
		super.onCreate();
	}
	@Override
	public void onStart(Intent intent, int startId) {

		super.onStart(intent, startId);
	}
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void setIntentRedelivery(boolean enabled) {
		super.setIntentRedelivery(enabled);
	}
	/**
	 * These hold the last handled event; being static, they outlive this service instance and are
	 * shared by every instance.
	 */
	private static int mLastEvent;
	private static long mLastEventTime;
	private static String mLastParentPath = "";
    @Override
    protected void onHandleIntent(Intent intent) {
        String path = intent.getStringExtra("path");
        int event = intent.getIntExtra("event", -1);
        // Intents missing either extra, or with an empty path, are ignored entirely, including the
        // timing log at the end.
        if ((event != -1) && (path != null) && !path.equals("")) {
            // The path must contain a slash, since parentPath is everything before the last one,
            // so /sdcard/a/b.txt gives /sdcard/a.
            int pos = path.lastIndexOf("/");
            String parentPath = path.substring(0, pos);
            long timeStart = System.currentTimeMillis();
            
            LogUtil.w(TAG, "++++++event =:::::::::::: " + event+ "++++++++++++++++++++++++++");

            // Collapses bursts: a second CREATE in /sdcard/a arriving 4 ms after the first is
            // dropped, while one at 12 ms or in another folder is handled. A dropped event does
            // not refresh the stored time, so the window is measured from the last handled event.
            if ((mLastEvent == event) && (timeStart - mLastEventTime < 10) && (parentPath != null)
                    && parentPath.equals(mLastParentPath)) {
                LogUtil.i(TAG, "++++++HF escaped:" + path + " event " + event + "+++++++ ");
                return;
            }

            mLastEvent = event;
            mLastEventTime = timeStart;
            mLastParentPath = parentPath;
            // This local shadows the field, so the rest of the method works on the observer chosen
            // for this path.
            MultiFileObserver mFileObserver=null;
            
            if(!MutiPath){
            	mFileObserver=this.mFileObserver;
            }else{
	            // Uses a substring match, not a prefix match; when more than one root occurs in
	            // the path, the last matching index wins.
	            for(int i=0;i<list.size();i++)
				{
					if(path.contains(list.get(i).getAbsolutePath()))
					{
						mFileObserver=mFileObserverList.get(i);
					}
				}
            }
            switch (event) {
                case FileObserver.CLOSE_WRITE:
                    LogUtil.i(TAG, "CLOSE_WRITE: " + path);
                    mFileObserver.handleFileChangeByDB(path, event);
                    break;
                case FileObserver.MOVED_FROM:
                    LogUtil.i(TAG, "MOVED_FROM: " + path);
                    mFileObserver.handleFileChangeByDB(path, event);
                    break;
                case FileObserver.MOVED_TO:
                    LogUtil.i(TAG, "MOVED_TO: " + path);
                    mFileObserver.handleFileChangeByDB(path, event);
                    break;
                case FileObserver.CREATE:
                    LogUtil.i(TAG, "CREATE: " + path);
                    mFileObserver.handleFileChangeByDB(path, event);
                    break;
                case FileObserver.DELETE:
                    LogUtil.i(TAG, "DELETE: " + path);
                    mFileObserver.handleFileChangeByDB(path, event);
                    break;
                case FileObserver.DELETE_SELF:
                    LogUtil.i(TAG, "DELETE_SELF: " + path);
                    mFileObserver.handleFileChangeByDB(path, event);
                    break;
                // directory created (IN_ISDIR | CREATE)
                case Constant.FOLDER_CREATE:
                	{
                		// Folder creations are not written to the database. Instead, the new
                		// folder gets its own observer unless needAvoidAdd rejects it or the
                		// folder no longer exists as a directory.
                		boolean needAvoidAdd=mFileObserver.needAvoidAdd(path);
                    LogUtil.i(TAG, "FOLDER_CREATE: " + path+" needAvoid=  "+needAvoidAdd);
                    if (path != null&&!needAvoidAdd) {
                        File mFolderFile = new File(path);
                        if (mFolderFile.isDirectory() && mFolderFile.exists()) {
                            mFileObserver.addFileObserver(path);
                        }
                    }
                	}
                    break;
                // directory deleted (IN_ISDIR | DELETE)
                case Constant.FOLDER_DELETE:
                    LogUtil.i(TAG, "FOLDER_DELETE: " + path);
                    mFileObserver.handleFileChangeByDB(path, event);
                    break;

                default:
                    LogUtil.i(TAG, "default(" + event + "): " + path);
                    // do/while(false) lets each failed check leave with break. Only paths ending
                    // in /null are acted on: the last two segments are dropped and the remaining
                    // folder is watched. For example, /sdcard/a/b/null splits into "", sdcard, a,
                    // b, null and rebuilds as /sdcard/a.
                    do {
                        if (!path.endsWith("/null"))
                            break;

                        String[] mPathSplits = path.split("/");
                        if (mPathSplits == null)
                            break;
                        int i = 0;
                        String newPath = "";
                        for (; i < mPathSplits.length - 2; i++) {
                            newPath = newPath + mPathSplits[i];
                            if (i != mPathSplits.length - 3) {
                                newPath = newPath + "/";
                            }
                        }
                        LogUtil.i(TAG, "newPath= " + newPath);
                        // Skips results of one character or less, such as the empty string built
                        // from a two-level path like /x/null.
                        if (newPath.length() > 1) {
                            File mFolderFile = new File(newPath);
                            if (mFolderFile.isDirectory()) {
                                boolean needAvoidAdd = mFileObserver.needAvoidAdd(newPath);
                                if (mFolderFile.exists() && !needAvoidAdd
                                        && mFolderFile.exists()) {
                                    mFileObserver.addFileObserver(newPath);
                                }
                            }
                        }
                    } while (false);
                    break;
            }
            // sumTime is a static running total, in milliseconds, of handling time over all
            // events; runs that measure zero add nothing.
            long escapeTime = System.currentTimeMillis() - timeStart;
            if (escapeTime > 0)
                sumTime += escapeTime;
            LogUtil.w(TAG, "event = " + event + " usedTime= " + escapeTime + " sumTime " + sumTime);
        }
    }
	@Override
	public void onDestroy() {

		super.onDestroy();
	}
}
