/*
 * Provides the static entry point for file update work. It keeps one instance holding three
 * callback maps keyed by file name, plus the two broadcast receivers that init registers. init
 * must run first; until it does, the three request methods return -1 and the callback lookups
 * return null. Registrations and checks are inserted into FileUpdateDataProvider and return the
 * record id taken from the resulting URI, while downloads go straight to the updater's
 * startDownload. FileUpdateReceiver later reads the callbacks back, and close drops the instance
 * and unregisters both receivers.
 */
package com.syteza.safecenter.lesafedatasdk;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.zenderen.utils.log.LogUtil;
import com.syteza.safecenter.lesafedatasdk.provider.FileUpdateDataProvider;
import com.syteza.safecenter.lesafedatasdk.updater.ZenderenUpdater;
import com.syteza.safecenter.lesafedatasdk.updater.UpdateReceiver;

import java.util.HashMap;

public class UpdaterInterface {
	
	private static final String TAG = "ZendeRen_DataInterface";

    /**
     *  文件下载完成的广播回调
     */
	public static final String FILE_DOWNLOADED = "com.syteza.safecenter.update.FILE_DOWNLOADED";

    /**
     *  检查结果的广播回调
     */
	public static final String CHECK_RESPONSE = "com.syteza.safecenter.update.CHECK_RESPONSE";
	/**
	 * Non-null means the receiver is registered. init and close test this so that repeated calls
	 * neither register twice nor unregister twice.
	 */
	public static UpdateReceiver mUpdateReceiver;
	public static FileUpdateReceiver mFileUpdateReceiver;
    /**
     * wifi only
     */
    public static final int CONNECTIVITY_WIFIONLY = 3;

    /**
     * full package wifi only, diff package not use wifi
     */
    public static final int CONNECTIVITY_FULL_WIFIONLY = 2;

    /**
     * full package not use wifi, diff package wifi only
     */
    public static final int CONNECTIVITY_DIFF_WIFIONLY = 1;

    /**
     * wifi first
     */
    public static final int CONNECTIVITY_WIFIPRIORITY = 12;

    /**
     * full package use wifi first, diff package not use wifi
     */
    public static final int CONNECTIVITY_FULL_WIFIPRIORITY = 8;

    /**
     * full package not use wifi, diff package use wifi first
     */
    public static final int CONNECTIVITY_DIFF_WIFIPRIORITY = 4;

    /**
     * Created by init and cleared by close. The maps live on it, so close discards every pending
     * callback.
     */
    private static UpdaterInterface mInstance;

    /**
     * Auto-update callbacks are only read by the receiver, never removed by it, so each one serves
     * every later download of its file until it is replaced.
     */
    private final HashMap<String, OnFileDownloaded> mAutoUpdaterMap = new HashMap<String, OnFileDownloaded>();

    /**
     * Check callbacks are removed when a result is delivered, so each check reports once.
     */
    private final HashMap<String, OnCheckResult> mCheckMap = new HashMap<String, OnCheckResult>();
    
    /**
     * Download callbacks are removed on delivery as well, so each explicit download reports once.
     */
    private final HashMap<String, OnFileDownloaded> mDownloaderMap =  new HashMap<String, OnFileDownloaded>();

    /**
     * <p>供外部调用的注册更新方法，通过provider的"fileupdate"接口注册<p>
     * @param context
     * @param filename
     * @param type
     * @param updatekey
     * @param channel
     * @param localversion
     * @param connectivity 取值为1,2,3,4,8,12, 依次为
     * #CONNECTIVITY_DIFF_WIFIONLY   差分在wifi的条件下
     * #CONNECTIVITY_FULL_WIFIONLY   全量在wifi的条件下
     * #CONNECTIVITY_WIFIONLY        无论差分、全量都只在wifi下
     * #CONNECTIVITY_DIFF_WIFIPRIORITY   差分判断，有网络直接下载，网络中无wifi，则等wifi
     * #CONNECTIVITY_FULL_WIFIPRIORITY   全量判断，有网络直接下载，网络中无wifi，则等wifi
     * #CONNECTIVITY_WIFIPRIORITY        无论差分、全量都优先判断，有网络直接下载，网络中无wifi，则等wifi
     * @param isdiff    作为"localexist"传递
     * @param onFileDownloaded 下载更新时的回调
     *
     * @return       注册记录的id，失败返回-1
     */
    public static int registerFileUpdater(Context context, String filename, String type,
    		String updatekey, String channel, Integer localversion, int connectivity,
            boolean isdiff, OnFileDownloaded onFileDownloaded)
    {
        // Stays -1 when init has not run or has been undone by close.
        int result = -1;
        if (mInstance != null) {
        	result = mInstance.registerUpdater(context, filename, type, updatekey, channel,
                    localversion, connectivity, isdiff, onFileDownloaded);
        }
        return result;
    }

    /**
     * <p>供外部调用的检查更新方法，通过provider的"filecheck"接口请求<p>
     * @param context
     * @param filename
     * @param type
     * @param updatekey
     * @param channel
     * @param localversion
     * @param onCheckResult 检查返回时的回调
     *
     * @return             检查记录的id，失败返回-1
     */
    public static int checkFileVersion(Context context, String filename, String type, String updatekey,
            String channel, Integer localversion, OnCheckResult onCheckResult)
    {
        int result = -1;
        if (mInstance != null) {
        	result = mInstance.checkVersion(context, filename, type, updatekey, channel,
                    localversion, onCheckResult);
        }
        return result;
    }

    /**
     * <p>供外部调用的下载文件到指定路径方法<p>
     * <p>内部调用了LesafeUpdater.startDownload()<p>
     * @param context
     * @param localfile 完整路径，如/data/data/com.test/files/test.db
     * @param updatekey
     * @param connectivity  取值为1,2,3,4,8,12, 依次为
     * #CONNECTIVITY_DIFF_WIFIONLY   差分在wifi的条件下
     * #CONNECTIVITY_FULL_WIFIONLY   全量在wifi的条件下
     * #CONNECTIVITY_WIFIONLY        无论差分、全量都只在wifi下
     * #CONNECTIVITY_DIFF_WIFIPRIORITY   差分判断，有网络直接下载，网络中无wifi，则等wifi
     * #CONNECTIVITY_FULL_WIFIPRIORITY   全量判断，有网络直接下载，网络中无wifi，则等wifi
     * #CONNECTIVITY_WIFIPRIORITY        无论差分、全量都优先判断，有网络直接下载，网络中无wifi，则等wifi
     * @param updateInfo 更新信息，来自检查更新后的返回值，statusCode == STATUS_HAS_NEW_VERSION
     * 时才有此updateInfo
     * @param callback  下载完成之后的回调
     *
     * @return             ZenderenUpdater.startDownload()的返回值，未初始化时返回-1
     */
    public static int startFileDownload(Context context, String localfile,
    		String updatekey, int connectivity, UpdateInfo updateInfo, OnFileDownloaded callback)
    {
        int result = -1;
        if (mInstance != null) {
        	result = mInstance.startDownload(context, localfile, updatekey,
                    connectivity, updateInfo, callback);
        }
        return result;
    }
    
    
    public static void init(Context context) {
        // An existing instance is kept, so calling init again does not lose registered callbacks.
        if (mInstance == null) {
            mInstance = new UpdaterInterface();
        }

        // 设置广播接收，包括FILE_DOWNLOADED，CHECK_RESPONSE广播
        if (mFileUpdateReceiver == null) {
            mFileUpdateReceiver = new FileUpdateReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(UpdaterInterface.FILE_DOWNLOADED);
            intentFilter.addAction(UpdaterInterface.CHECK_RESPONSE);
            // From API 33 on, registration passes RECEIVER_NOT_EXPORTED, so these receivers do not
            // get broadcasts sent by other apps.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(mFileUpdateReceiver, intentFilter,
                        Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(mFileUpdateReceiver, intentFilter);
            }
        }
        if (mUpdateReceiver == null) {
            // UpdateReceiver listens for connectivity changes, screen unlock, a download-completed
            // action and time changes.
            mUpdateReceiver = new UpdateReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            intentFilter.addAction(Intent.ACTION_USER_PRESENT);
            intentFilter.addAction("com.syteza.safecenter.action.zenderen_DOWNLOAD_COMPLETED");
            intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(mUpdateReceiver, intentFilter,
                        Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(mUpdateReceiver, intentFilter);
            }
        }
    }
    
    /**
     * <p>内部调用provider的"fileupdate"接口，传递参数<p>
     * @param context
     * @param filename
     * @param type
     * @param updatekey
     * @param channel
     * @param localversion
     * @param connectivity
     * @param isdiff
     * @param onFileDownloaded
     * 
     * @return 注册记录的id，失败返回-1
     */
    private int registerUpdater(Context context, String filename, String type, String updatekey, String channel,
    		Integer localversion, int connectivity, boolean isdiff, OnFileDownloaded onFileDownloaded) {
    	LogUtil.d(TAG, "registerUpdater: filepath = " + filename
    			+ ", type = " + type
    			+ ", updatekey = " + updatekey
    			+ ", localVersion = " + localversion);
    	int result = -1;
    	// Without a file name or update key, nothing is stored and -1 is returned.
    	if (filename != null && updatekey != null) {
    		mAutoUpdaterMap.remove(filename);
            // The callback is stored before the insert. It stays registered even when the insert
            // fails and -1 is returned, and a later registration for the same file replaces it.
            mAutoUpdaterMap.put(filename, onFileDownloaded);
            ContentValues contentValues = new ContentValues();
            contentValues.put("filename", filename);
            contentValues.put("checktype", type);
            contentValues.put("updatekey", updatekey);
            contentValues.put("channel", channel);
            if (localversion != null) {
            	contentValues.put("localversion", localversion);
            }
               contentValues.put("receiverpackage", context.getPackageName());
            // The connectivity value goes out under "wifionly". The combined constants are sums:
            // CONNECTIVITY_WIFIONLY 3 is DIFF 1 plus FULL 2, and WIFIPRIORITY 12 is 4 plus 8.
            contentValues.put("wifionly", connectivity);
            // The diff flag is sent under the "localexist" column.
            contentValues.put("localexist", isdiff);
            try {
                ContentResolver resolver = context.getContentResolver();
                Uri uri = Uri.parse(FileUpdateDataProvider.URI + "/fileupdate");                
            	Uri fileUri = resolver.insert(uri, contentValues);
                if (fileUri != null) {
                	// The id is path segment 1; for a returned path of /fileupdate/17 that is 17.
                	// A shorter path or a non-numeric segment throws, is caught below, and leaves
                	// -1.
                	String fid =  fileUri.getPathSegments().get(1);
                	if (!TextUtils.isEmpty(fid)) {
                		result = Integer.parseInt(fid);
                	}
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            
    	}
    return result;
    }
    
    /**
     * <p>内部调用provider的"filecheck"接口，传递参数<p>
     * @param context
     * @param filename
     * @param checktype
     * @param updatekey
     * @param channel
     * @param localversion
     * @param onCheckResult
     * @return 检查记录的id，失败返回-1
     */
    private int checkVersion(Context context, String filename, String checktype, 
    		String updatekey, String channel, Integer localversion, OnCheckResult onCheckResult) {
    	// The check callback is keyed by file name, and a new check for the same file replaces one
    	// still waiting.
    	mCheckMap.remove(filename);
        mCheckMap.put(filename, onCheckResult);
        ContentValues contentValues = new ContentValues();
        contentValues.put("filename", filename);
        contentValues.put("checktype", checktype);
        contentValues.put("updatekey", updatekey);
        contentValues.put("channel", channel);
        if (localversion != null) {
        	contentValues.put("localversion", localversion);
        }
        contentValues.put("receiverpackage", context.getPackageName());
        // Checks always send 0 here rather than a caller-chosen connectivity value.
        contentValues.put("wifionly", 0);
        int result = -1;
        try {
            ContentResolver resolver = context.getContentResolver();
            Uri uri = Uri.parse(FileUpdateDataProvider.URI + "/filecheck");
        	Uri fileUri = resolver.insert(uri, contentValues);
            if (fileUri != null) {
            	// The same id extraction as in registerUpdater: segment 1 parsed as an int, with
            	// any failure leaving -1.
            	String fid =  fileUri.getPathSegments().get(1);
            	if (!TextUtils.isEmpty(fid)) {
            		result = Integer.parseInt(fid);
            	}
            }
        } catch (Exception e) {
        		e.printStackTrace();
        }
        return result;
        
        
    }
	
	  /**
     * <p>内部调用了LesafeUpdater.startDownload()<p>
     * @param context
     * @param filename 完整路径，如/data/data/com.test/files/test.db
     * @param updatekey
     * @param connectivity  取值为1,2,3,4,8,12, 依次为
     * #CONNECTIVITY_DIFF_WIFIONLY   差分在wifi的条件下
     * #CONNECTIVITY_FULL_WIFIONLY   全量在wifi的条件下
     * #CONNECTIVITY_WIFIONLY        无论差分、全量都只在wifi下
     * #CONNECTIVITY_DIFF_WIFIPRIORITY   差分判断，有网络直接下载，网络中无wifi，则等wifi
     * #CONNECTIVITY_FULL_WIFIPRIORITY   全量判断，有网络直接下载，网络中无wifi，则等wifi
     * #CONNECTIVITY_WIFIPRIORITY        无论差分、全量都优先判断，有网络直接下载，网络中无wifi，则等wifi
     * @param updateInfo  更新信息，其mReceiver会被设为当前包名
     * @param onFileDownloaded  下载完成之后的回调
     *
     * @return             ZenderenUpdater.startDownload()的返回值
     */
    private int startDownload(Context context, String filename, String updatekey,
			int connectivity, UpdateInfo updateInfo, OnFileDownloaded onFileDownloaded) {
    	mDownloaderMap.remove(filename);
    	mDownloaderMap.put(filename, onFileDownloaded);
    	// This changes the caller's UpdateInfo object itself, and that field is how the receiver
    	// later chooses the download callback. A null updateInfo throws here, after the callback
    	// has already been stored.
    	updateInfo.mReceiver = context.getPackageName();
		// The MD5 is passed separately, and the whole info travels as its JSON text.
		return ZenderenUpdater.startDownload(context, filename, updatekey, updateInfo.downloadFileMD5,
				connectivity, updateInfo.toString());
	}

	public static OnFileDownloaded getAutoUpdateCallBack(String filename) {
		if (mInstance != null) {
			return mInstance.mAutoUpdaterMap.get(filename);
		}
		return null;
	}
    
    /**
     * With remove true, the callback is taken out so that it fires once; with false, it stays for
     * later lookups.
     */
    public static OnCheckResult getOnCheckResult(String filename, boolean remove) {
    	if (mInstance != null) {
    		if (remove) {
    			return mInstance.mCheckMap.remove(filename);
    		} else {
    			return mInstance.mCheckMap.get(filename);
    		}
    	}
    	return null;
    }

    /**
     * True only while a callback is stored in the check map under exactly the given string.
     */
    public static boolean isChecking(String updatekey) {
        return mInstance != null && mInstance.mCheckMap.get(updatekey) != null;
    }

    public static OnFileDownloaded getDownloadCallBack(String filename, boolean remove) {
    	if (mInstance != null) {
    		if (remove) {
    			return mInstance.mDownloaderMap.remove(filename);
    		} else {
    			return mInstance.mDownloaderMap.get(filename);
    		}
    	}
    	return null;
    }
    
	/**
	 * Only the MEDIA_MOUNTED state counts, so storage mounted read-only gives false.
	 */
	public static boolean isSdCardMounted() {
		return (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) ? true : false;
	}


    /**
     * Pass the context used for init: unregisterReceiver throws for a receiver that context did
     * not register. Because every field ends null, init can run again afterwards.
     */
    public static void close(Context context){
        mInstance = null;
        if (mUpdateReceiver != null) {
            context.unregisterReceiver(mUpdateReceiver);
            mUpdateReceiver = null;
        }
        if (mFileUpdateReceiver != null) {
            context.unregisterReceiver(mFileUpdateReceiver);
            mFileUpdateReceiver = null;
        }
    }


}
