/*
 * Checks a cloud-hosted XUI file for a newer version and finishes its download. check() sets up
 * the file cloud manager with the device ID or serial number and asks for an update. It then
 * blocks on a latch until the listener stores the parsed answer in the shared mVersionInfo, or
 * clears it on error. Afterwards it suppresses the new version when the local MD5 or version
 * already matches. UpdateReceiver calls afterDownloadCompleted statically once the file arrives;
 * it checks the file's MD5 and merges a downloaded diff into the local file.
 */
package com.syteza.safecenter.lesafedatasdk.updater;

import android.content.Context;

import com.zenderen.utils.log.LogUtil;
import com.syteza.cloud.api.XUICloudApi;
import com.syteza.cloud.file.FileCloudListener;
import com.syteza.cloud.file.FileCloudManager;
import com.syteza.safecenter.lesafedatasdk.UpdateInfo;
import com.syteza.safecenter.lesafedatasdk.download.Downloads;
import com.syteza.safecenter.lesafedatasdk.utils.MD5Helper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class XuiUpdateChecker extends UpdateChecker {
    protected static final String TAG = "ZendeRen_XuiUpdateChecker";
    public static final String CHECKURL_HOST = "api.files.example";  
    public static final String CHECKURL_PATH = "api/v2/check-file-update";
    
    public String sFileID;
    public String sChannel;
    /**
     * Null means no local version is known; check() then sends version 0 to the server.
     */
    public Integer nLocalVersion;
    /**
     * Compared with the server MD5s in check() to skip a download that would only reproduce the
     * local file; while null, the version comparison is used instead.
     */
    private String sLocalFileMD5 = null;
    /**
     * The listener fills this on a successful response and replaces it with null on error, which
     * is how check() learns the request failed.
     */
    private UpdateInfo mVersionInfo = new UpdateInfo("XUI");

    /**
     * Holds one count, so the first listener callback, response or error, releases the wait in
     * check().
     */
    CountDownLatch mLatch = new CountDownLatch(1);
    private final SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    
    public XuiUpdateChecker(Context context, String filePath, String fileID, String channelID, Integer localVersion, boolean autoDownload, int downloadWifionly, String rcvpkg) {
        super(context, filePath, autoDownload, downloadWifionly, rcvpkg);
        sChannel = channelID;
        sFileID = fileID;
        nLocalVersion = localVersion;
        
        LogUtil.d(TAG, "XuiUpdateChecker() called with: "
               + "filepath = " + filePath
               + ", fileID = " + fileID
               + ", channel = " + channelID
               + ", localVersion = " + localVersion
               + ", autoDownload = " + autoDownload
               + ", downloadWifionly = " + downloadWifionly
               + ", rcvpkg = " + rcvpkg);
    }
    
    /**
     * Parses the server JSON into mVersionInfo and returns false on any missing or mistyped key,
     * which onResponse turns into no new version. A diff entry wins over a whole entry. With a
     * diff, the download is the patch, diffLocalFile is set to the local file path so a merge
     * follows, and the whole md5 becomes diffFullMD5, the expected hash after merging. A whole
     * entry alone means a full download with no merge.
     */
    private boolean getResponseInfo(String response) {
        try {
            JSONObject responseJson = new JSONObject(response);
            mVersionInfo.verCode = responseJson.getInt("version");
            
            // 下载网络条件: 1 = wifi, 0 = all, 2 = wifi优先
            String downloadCondition = responseJson.getString("downloadCondition"); 
            // Any condition other than these three leaves downloadNetwork unchanged.
            if (downloadCondition.equalsIgnoreCase("wifi")) {
                mVersionInfo.downloadNetwork = 1;
            } else if (downloadCondition.equalsIgnoreCase("all")) {
                mVersionInfo.downloadNetwork = 0;
            } else if (downloadCondition.equalsIgnoreCase("wifipriority")) {
                mVersionInfo.downloadNetwork = 2;
            }
            
            if (!responseJson.isNull("diff")){
                JSONObject diff = responseJson.getJSONObject("diff");  
                mVersionInfo.downloadUrl = diff.getString("url");
                mVersionInfo.diffLocalFile = mFilePath;
                mVersionInfo.dloadFileEncrypted = diff.getBoolean("encrypted");
                mVersionInfo.dloadFileZipped = diff.getBoolean("zipped");
                mVersionInfo.downloadFileMD5 = diff.getString("md5");
                if (!responseJson.isNull("whole")){
                    JSONObject whole = responseJson.getJSONObject("whole");
                    mVersionInfo.diffFullMD5 = whole.getString("md5");
                }
            }else if(!responseJson.isNull("whole")){
                JSONObject whole = responseJson.getJSONObject("whole");
                mVersionInfo.downloadUrl = whole.getString("url");
                mVersionInfo.dloadFileEncrypted = whole.getBoolean("encrypted");
                mVersionInfo.dloadFileZipped = whole.getBoolean("zipped"); 
                mVersionInfo.downloadFileMD5 = whole.getString("md5");
            }

            // Fields set before a failing key stay in mVersionInfo even when false is returned.
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
    
    @Override
    public UpdateInfo check() {
    	FileCloudManager mFCM = XUICloudApi.getInstance(mContext, "zenderenDataSDK").getFileCloudManager(mContext);
    	String sDevID = ZenderenUpdater.getInstance(mContext).mDevInfo.sDevID;
    	String sSerialNo = ZenderenUpdater.getInstance(mContext).mDevInfo.sSerialNo;
    	// The device ID is preferred over the serial number; with neither, only a warning is
    	// logged and the request still goes ahead.
    	if (sDevID != null) {
			mFCM.init(sDevID);
		}else if (sSerialNo != null) {
			mFCM.init(sSerialNo);
		}else {
			LogUtil.w(TAG, "check: no sDevID and sSerialNo, please check!!!");
		}

        
        LogUtil.d(TAG, "updateFile: " + mFilePath);
        // With no known local version, version 0 is sent.
        if (nLocalVersion == null) {
            mFCM.updateFile(sFileID, sChannel, 0L, fileCloudListener);
        } else {
            mFCM.updateFile(sFileID, sChannel, nLocalVersion.intValue(), fileCloudListener);
        }

        try {
            LogUtil.d(TAG, "check: wait service response"); 
            // Waits at most 2000 ms for a listener callback; a timeout or interrupt returns null
            // instead of partly filled data.
            if (mLatch.await(2000, TimeUnit.MILLISECONDS)) {
                LogUtil.d(TAG, "check: got service response");
              // Null here means onError ran, and that null is what the return below passes back.
              if (mVersionInfo != null) {
                  LogUtil.d(TAG, "check: File " + mFilePath + ", hasNewVersion: " 
                          + mVersionInfo.hasNewVersion + ", nLocalVersion: " + nLocalVersion + 
                          ", new version: " + mVersionInfo.verCode);

                  if (mVersionInfo.hasNewVersion) {
                      if (sLocalFileMD5 != null) {
                          // For a diff, the MD5 of the merged result is compared with the local
                          // file; for a whole download, the download's own MD5 is. A match means
                          // the local file is already current, so hasNewVersion is cleared.
                          if ((mVersionInfo.diffLocalFile != null &&
                                  mVersionInfo.diffFullMD5 != null &&
                                  mVersionInfo.diffFullMD5.equalsIgnoreCase(sLocalFileMD5))
                                || (mVersionInfo.diffLocalFile == null && 
                                    mVersionInfo.downloadFileMD5 != null &&
                                    mVersionInfo.downloadFileMD5.equalsIgnoreCase(sLocalFileMD5))) {
                              mVersionInfo.hasNewVersion = false;
                              LogUtil.d(TAG, "check: skip Same md5 file for " + mFilePath);
                          }
                     } else if (nLocalVersion != null) { // 如果server返回的版本不大于本地版本号
                          // Example: with local version 7, server version 7 clears hasNewVersion
                          // and server version 8 keeps it.
                          if (mVersionInfo.verCode <= nLocalVersion) {
                              mVersionInfo.hasNewVersion = false;
                              LogUtil.d(TAG, "check: skip lower version file for " + mFilePath);
                          }
                      }
                  }
              } else {
                  LogUtil.w(TAG, "check: service response some error.");
              }
              // Returned even when hasNewVersion is false, so callers must read that flag.
              return mVersionInfo;
            } else {
              LogUtil.w(TAG, "check: wait service response timeout.");
            }
        } catch (InterruptedException e1) {
            LogUtil.w(TAG, "check: Interrupted wait", e1);
        }
        return null;
    }
    
    private FileCloudListener fileCloudListener = new FileCloudListener() {

           @Override
           public void onResponse(int stateCode, String response) {
               LogUtil.d(TAG, "onResponse: stateCode = " + stateCode + ", response = " + response);
               // stateCode 1 表示有新版本
               mVersionInfo.hasNewVersion = (stateCode == 1);
               if (mVersionInfo.hasNewVersion){
            	   if (!getResponseInfo(response)) {
            		   mVersionInfo.hasNewVersion = false;
            	   }
               }
               mLatch.countDown();
           } 
           
           @Override
           public void onError(int errorCode, String msg) {
               LogUtil.e(TAG, "onError: " + errorCode + ", msg = " + msg);
               // The countdown must follow the nulling so check() sees the failure without waiting
               // out its timeout.
               mVersionInfo = null;
               mLatch.countDown();
           }
       };
       
    /**
     * Returns the final usable file path, or null when the MD5 check or the diff merge fails. Only
     * a successful status with non-null info is processed; otherwise the given path comes back
     * unchanged.
     */
    public static String afterDownloadCompleted(Context context, int status, String downloadedFilename,
			UpdateInfo info) {
		if (status == Downloads.STATUS_SUCCESS && info != null) {
			if (info.downloadFileMD5 != null) {
				File file = new File(downloadedFilename);
				// A missing file skips the MD5 check instead of failing it, and the path stays as
				// given.
				if (file.isFile() && file.exists()) {
					String fileMd5 = MD5Helper.getMD5String(file);
					LogUtil.d(TAG, "afterDownloadComplete: md5 check: fileMd5 = " + fileMd5);
				    if (!fileMd5.equalsIgnoreCase(info.downloadFileMD5)) {
				    	// The mismatched file is deleted, and the null path also skips the merge
				    	// below.
				    	file.delete();
			    		downloadedFilename = null;
			    		LogUtil.d(TAG, "afterDownloadComplete: Download File MD5 Error");
			    	}
		        }
			}
			
			// A diff download is merged with the local file through DifferenceMerge: Merge()
			// returning 1 is success and yields the merged file path, and any other value makes
			// the result null.
			if (downloadedFilename != null && info.diffLocalFile != null) {
				
				DifferenceMerge mDMerge = new DifferenceMerge(context, info.diffLocalFile, downloadedFilename,
		                info.diffLocalFileMD5, info.diffFullMD5);
		        if (mDMerge.Merge() == 1) {
		        	downloadedFilename = mDMerge.getDestFile();
		        	LogUtil.d(TAG, "afterDownloadComplete: mergeFile : " + downloadedFilename);
		        } else {
		        	downloadedFilename = null;
		        	LogUtil.d(TAG, "afterDownloadComplete : Difffile Merge Error");
		        }
			}
		}
		return downloadedFilename;
	}
}
