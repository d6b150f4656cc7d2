/*
 * Holds one download's stored columns as public mutable fields and, from them, decides whether the
 * download may start or restart, when a failed one may retry, whether it can use the current
 * network, and whether a completion notice is due. The constructor copies every argument and adds
 * a random fuzz that spreads retry times. sendIntentIfRequested broadcasts a completion intent to
 * the component named by the package and class fields. mHasActiveThread is volatile, so a write on
 * one thread is seen by reads on others.
 */
package com.syteza.safecenter.lesafedatasdk.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.UserHandle;

import com.zenderen.utils.log.LogUtil;

import java.util.Date;

public class DownloadInfo {
    private static final String TAG = "ZendeRen_DownloadInfo";
    /**
     * Values compared against mWifionly in canUseNetwork; any other value puts no Wi-Fi condition
     * on the download.
     */
    public static final int WIFI_ONLY = 1;
    public static final int WIFI_PRIORITY = 2;
    public String mUri;
    public boolean mNoIntegrity;
    public String mHint;
    public String mFileName;
    public String mMimeType;
    public int mDestination;
    public int mVisibility;
    public int mControl;
    public int mStatus;
    public int mNumFailed;
    public int mRetryAfter;
    public int mRedirectCount;
    public long mLastMod;
    public String mPackage;
    public String mClass;
    public String mExtras;
    public String mCookies;
    public String mUserAgent;
    public String mReferer;
    public int mTotalBytes;
    public int mCurrentBytes;
    public String mETag;
    public boolean mMediaScanned;
    /**
     * Random offset from 0 to 1000, fixed at construction, that varies the backoff in restartTime
     * between downloads.
     */
    public int mFuzz;
    public int mId;
    public String mApkId;
    public int mWifionly;
    public long mStartTime;
    public volatile boolean mHasActiveThread;
    public DownloadInfo(int id, String uri, boolean noIntegrity, String hint,
            String fileName, String mimeType, int destination, int visibility, int control,
            int status, int numFailed, int retryAfter, int redirectCount, long lastMod,
            String pkg, String cls, String extras, String cookies,
            String userAgent, String referer, int totalBytes, int currentBytes, String eTag, 
            boolean mediaScanned, String apkId, int wifiOnly, long startTime) {
        mId = id;
        mUri = uri;
        mNoIntegrity = noIntegrity;
        mHint = hint;
        mFileName = fileName;
        mMimeType = mimeType;
        mDestination = destination;
        mVisibility = visibility;
        mControl = control;
        mStatus = status;
        mNumFailed = numFailed;
        mRetryAfter = retryAfter;
        mRedirectCount = redirectCount;
        mLastMod = lastMod;
        mPackage = pkg;
        mClass = cls;
        mExtras = extras;
        mCookies = cookies;
        mUserAgent = userAgent;
        mReferer = referer;
        mTotalBytes = totalBytes;
        mCurrentBytes = currentBytes;
        mETag = eTag;
        mMediaScanned = mediaScanned;
        // nextInt(1001) is exclusive of its bound, so mFuzz ranges from 0 to 1000 inclusive.
        mFuzz = InfoHelpers.sRandom.nextInt(1001);
        mApkId = apkId;
        mWifionly = wifiOnly;
        mStartTime = startTime;
    }
    public void sendIntentIfRequested(Uri contentUri, Context context, int status) {
        // Both package and class are needed for setClassName to target an explicit component, so
        // without either no broadcast is sent.
        if (mPackage == null || mClass == null) {
            return;
        }
        Intent intent = new Intent("com.syteza.safecenter.action.zenderen_DOWNLOAD_COMPLETED");
        intent.setClassName(mPackage, mClass);
        intent.putExtra("_id", mId);
        if (mUri != null) {
            intent.putExtra("notificationuri", mUri);
        }

        if (mApkId != null) {
            intent.putExtra("notificationapkid", mApkId);
        }

        if (mExtras != null) {
            intent.putExtra("notificationextras", mExtras);
        }

        if (mFileName != null) {
            intent.putExtra("notificationsavepath", mFileName);
        }

        intent.putExtra("status", status);
        // Elapsed milliseconds from mStartTime to now; the extra key is spelled as it stands, and
        // receivers must use that exact spelling.
        intent.putExtra("nitificationduration", new Date().getTime() - mStartTime);

        intent.setData(contentUri);
        context.sendBroadcastAsUser(intent, UserHandle.CURRENT);
    }
    public long restartTime() {
        // A positive mRetryAfter is added to mLastMod as is and skips the exponential backoff
        // below.
        if (mRetryAfter > 0) {
            return mLastMod + mRetryAfter;
        }
        // Backoff grows as (fuzz + 1000) * 30 * 2^(failures - 1); for example, fuzz 500 and 1
        // failure add 45000, and 3 failures add 180000. In the ready checks of this class,
        // mNumFailed == 0 returns before this is reached.
        return mLastMod + (mFuzz + 1000) * 30 * (1 << (mNumFailed - 1));
    }
    /**
     * The paused control overrides every status. Status 0 and running are always ready. Pending is
     * ready only while runningCount is below MAX_RUNNING_QUEUE. Running-paused is ready if it
     * never failed or if its restart time has passed.
     */
    public boolean isReadyToStart(int runningCount, long now) {
        if (mControl == Downloads.CONTROL_PAUSED) {
            return false;
        }
        if (mStatus == 0) {
            return true;
        } else if (mStatus == Downloads.STATUS_PENDING) {
            if (runningCount < DownloadService.MAX_RUNNING_QUEUE){
                return true;
            } else {
                return false;
            }
        } else if (mStatus == Downloads.STATUS_RUNNING) {
            return true;
        } else if (mStatus == Downloads.STATUS_RUNNING_PAUSED) {
            if (mNumFailed == 0) {
                return true;
            }
            if (restartTime() < now) {
                return true;
            }
        }
        // This check sits outside the else-if chain, so an HTTP exception status is ready to start
        // whatever runningCount and now are.
        if (mStatus == Downloads.STATUS_HTTP_EXCEPTION) {
            return true;
        }
        return false;
    }
    /**
     * Same rules as isReadyToStart, except that running and HTTP exception statuses are not ready
     * here and fall through to false.
     */
    public boolean isReadyToRestart(int runningCount, long now) {
        if (mControl == Downloads.CONTROL_PAUSED) {
            return false;
        }

        if (mStatus == 0) {
            return true;
        } else if (mStatus == Downloads.STATUS_PENDING) {
            if (runningCount < DownloadService.MAX_RUNNING_QUEUE){
                return true;
            } else {
                return false;
            }
        } else if (mStatus == Downloads.STATUS_RUNNING_PAUSED) {
            if (mNumFailed == 0) {
                return true;
            }
            if (restartTime() < now) {
                return true;
            }
        }
        return false;
    }
    public boolean hasCompletionNotification() {
        // A completion notice is due only for a completed status whose visibility is exactly 1.
        if (!Downloads.isStatusCompleted(mStatus)) {
            return false;
        }
        if (mVisibility == 1) {
            return true;
        }
        return false;
    }
    public boolean canUseNetwork(int networkType, boolean isROAMING) {
        // networkType: 0 = no network, 1 = wifi
        if (networkType == 0) {
            LogUtil.d(TAG, "canUseNetwork: network not available.");
            return false;
        }
        // Wi-Fi-only downloads refuse every network type other than 1.
        if (mWifionly == WIFI_ONLY
                && networkType != 1) {
            LogUtil.d(TAG, "canUseNetwork: wifi only, but wifi not available.");
            return false;
        }
        // A Wi-Fi-priority download waits for Wi-Fi only within 86400000 ms (24 hours) of
        // mStartTime. For example, 25 hours after start it may use any available network.
        if (mWifionly == WIFI_PRIORITY
                && networkType != 1
                && (System.currentTimeMillis() - mStartTime < 86400000L)) {
            LogUtil.d(TAG, "canUseNetwork: wifi priority, but wifi not available.");
            return false;
        }
        // Destination 3 allows the network only when not roaming; every other destination ignores
        // isROAMING.
        if (mDestination == 3) {
            LogUtil.d(TAG,
                    "canUseNetwork: mDestination == Downloads.DESTINATION_CACHE_PARTITION_NOROAMING "
                            + !isROAMING);
            return !isROAMING;
        }
        return true;
    }
}
