/*
 * Builds and sends the store's HTTP requests and compares the store catalogue with the apps
 * installed for user SecSpaceConstants.USER_ID_SEC_SPACE. Each of the three request methods sends
 * a fixed channel cookie header and hands the call to OkHttpUtil asynchronously, so results arrive
 * through the supplied BaseCallback rather than as a return value. The comparison methods read the
 * cached store list from SecAppUtil.getStoreSecApps and the non-system packages from
 * SecAppUtil.getInstalledApps. They match package names without regard to case, walking installed
 * apps in the outer loop and the reference list in the inner loop.
 */
package com.lenovo.safepay.appstore.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.lenovo.safepay.appstore.cache.StoreAppsCache;
import com.lenovo.safepay.appstore.constants.SecSpaceConstants;
import com.lenovo.safepay.appstore.model.AppsMd5JsonInfo;
import com.lenovo.safepay.appstore.model.UpdatableAppInfo;
import com.lenovo.safepay.appstore.network.BaseCallback;
import com.lenovo.safepay.appstore.network.OkHttpUtil;
import com.lenovo.safepay.utils.MD5Util;
import com.lenovo.safepay.utils.TelephonyUtil;
import com.zenderen.utils.log.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class AppStoreUtil {
    private static final String TAG = AppStoreUtil.class.getSimpleName();

    /**
     * Marks AppUrlRequestInfo.cid as unset; genAppDownloadUrl leaves the cid parameter out while
     * it holds this value.
     */
    private static final int INVALID_CHANNEL_ID = -1;

    /**
     * Requests the store app list with the fixed query from genAppListUrl; unlike requestAppUrl,
     * it sends no User-Info header.
     */
    public static void requestAppList(Context context, BaseCallback callback) {
        String url = "https://appstore-api.example/ams/api/applist4thirdpartyv3";
        url = genAppListUrl(url);
        Map<String, String> headers = new HashMap<>();
        headers.put("cookie", "channelid=CHANNEL_ID_PLACEHOLDER");

        OkHttpUtil.getInstance(context).httpGetAsync(url, headers, callback);
    }

    /**
     * Appends a fixed query, so the result is always the input followed by
     * "?si=1&c=200&lt=subject&cg=root&code=23000".
     */
    private static String genAppListUrl(String raw_url) {
        StringBuilder sb = new StringBuilder().append(raw_url);

        sb.append("?").append("si=1");
        sb.append("&").append("c=200");
        sb.append("&").append("lt=subject");
        sb.append("&").append("cg=root");
        sb.append("&").append("code=23000");

        return sb.toString();
    }

    /**
     * Asks for the download address of one package version, adding the device header from
     * addUserInfo to the cookie header.
     */
    public static void requestAppUrl(Context context, AppUrlRequestInfo info,
                                     BaseCallback callback) {
        String url = "https://appstore-api.example/ams/3.0/appdownaddress4thirdparty.do";
        url = genAppDownloadUrl(url, info);
        Map<String, String> headers = new HashMap<>();
        headers.put("cookie", "channelid=CHANNEL_ID_PLACEHOLDER");
        addUserInfo(context, headers);

        OkHttpUtil.getInstance(context).httpGetAsync(url, headers, callback);
    }

    /**
     * Returns null when info is null or its pn or vc is empty. Otherwise the parameters go in the
     * order pn, vc, ty, cid, dt, ept. With pn "a.b", vc "12" and the other defaults, the query is
     * "?pn=a.b&vc=12&ty=2&dt=0&ept=1", with cid absent because it is -1.
     */
    private static String genAppDownloadUrl(String raw_url, AppUrlRequestInfo info) {
        if (info == null || (TextUtils.isEmpty(info.pn) || TextUtils.isEmpty(info.vc))) {
            LogUtil.e(TAG, "genAppDownloadUrl, url = " + raw_url + ", info = " + info);
            return null;
        }

        final String s_pn = "pn=" + info.pn;
        final String s_vc = "vc=" + info.vc;
        final String s_ty = "ty=" + info.ty;
        final String s_cid = "cid=" + info.cid;
        final String s_dt = "dt=" + info.dt;
        final String s_ept = "ept=" + info.ept;

        StringBuilder sb = new StringBuilder().append(raw_url);

        sb.append("?").append(s_pn);
        sb.append("&").append(s_vc);
        sb.append("&").append(s_ty);

        // Any other cid value, including 0, puts "&cid=<value>" between ty and dt.
        if (info.cid != INVALID_CHANNEL_ID) {
            sb.append("&").append(s_cid);
        }

        sb.append("&").append(s_dt);
        sb.append("&").append(s_ept);

        return sb.toString();
    }

    /**
     * Request parameters for genAppDownloadUrl; pn and vc are required, and the int fields start
     * at the defaults shown.
     */
    public static class AppUrlRequestInfo {
        public String pn = null;
        public String vc = null;
        public int ty = 2;
        public int cid = INVALID_CHANNEL_ID;
        public int dt = 0;
        public int ept = 1;

        @Override
        public String toString() {
            return "AppUrlRequestInfo{" +
                    "pn='" + pn + '\'' +
                    ", vc='" + vc + '\'' +
                    ", ty=" + ty +
                    ", cid=" + cid +
                    ", dt=" + dt +
                    ", ept=" + ept +
                    '}';
        }
    }

    /**
     * Posts postContent as an application/octet-stream body with the channel cookie.
     */
    public static void requestAppsMd5(Context context, String postContent, BaseCallback callback) {
        String url = "https://appstore-api.example/ams/api/appsmd5";
        Map<String, String> headers = new HashMap<>();
        headers.put("cookie", "channelid=CHANNEL_ID_PLACEHOLDER");

        RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), postContent);
        OkHttpUtil.getInstance(context).httpPostAsync(url, headers, callback, body);
    }

    /**
     * Adds a "User-Info" header of semicolon-separated key=value pairs: mfr, model, an optional
     * devid and devidty, osty, osver and ol (the SDK level). A null context or null headers are
     * logged, and nothing is added.
     */
    private static void addUserInfo(Context context, Map<String, String> headers) {
        if (context == null || headers == null) {
            LogUtil.e(TAG, "addUserInfo, context = " + context + ", headers = " + headers);
            return;
        }

        String userInfo = "";
        userInfo += "mfr=" + android.os.Build.MANUFACTURER;

        userInfo += ";model=" + android.os.Build.MODEL;

        String devId = TelephonyUtil.getIMEI(context, 0);
        // When the IMEI of slot 0 is empty, both devid and devidty are left out, so the string
        // goes straight from model to osty.
        if (TextUtils.isEmpty(devId)) {
            LogUtil.e(TAG, "Get IMEI of SIM Card 0 FAILED!");
        } else {
            userInfo += ";devid=" + devId;
            userInfo += ";devidty=IMEI";
        }

        userInfo += ";osty=osty";

        userInfo += ";osver=" + android.os.Build.VERSION.RELEASE;

        userInfo += ";ol=" + String.valueOf(android.os.Build.VERSION.SDK_INT);

        headers.put("User-Info", userInfo);
    }

    /**
     * Returns null when the store cache is empty, but an empty list when there is a catalogue and
     * nothing to update. An entry is produced when the installed version code is lower than the
     * store's. For example, installed 5 against store "7" gives an update from 5 to 7 that carries
     * the store's version name and update notes.
     */
    public static List<UpdatableAppInfo> getUpdatableApps(Context context) {
        List<StoreAppsCache.StoreAppInfo> storeApps = SecAppUtil.getStoreSecApps();
        if (storeApps.isEmpty()) {
            return null;
        }

        List<UpdatableAppInfo> updatableApps = new ArrayList<>();
        List<PackageInfo> installedApps =
                SecAppUtil.getInstalledApps(context, SecSpaceConstants.USER_ID_SEC_SPACE);

        for (PackageInfo installedApp : installedApps) {
            for (StoreAppsCache.StoreAppInfo storeApp : storeApps) {
                if (installedApp.packageName.equalsIgnoreCase(storeApp.getPkgName())) {
                    if (installedApp.versionCode < Integer.valueOf(storeApp.getVersionCode())) {
                        UpdatableAppInfo updatableApp = new UpdatableAppInfo();
                        updatableApp.setPackageName(installedApp.packageName);
                        updatableApp.setCurVersionCode(installedApp.versionCode);
                        updatableApp.setCurVersionName(installedApp.versionName);
                        updatableApp.setTargetVersionCode(storeApp.getVersionCode());
                        updatableApp.setTargetVersionName(storeApp.getVersionName());
                        updatableApp.setUpdateDesc(storeApp.getUpdateDesc());

                        updatableApps.add(updatableApp);
                    }
                    // The break runs on any name match, newer or not, so only the first store
                    // entry with that name is ever compared.
                    break;
                }
            }
        }

        return updatableApps;
    }

    /**
     * Lists installed package names that match no store entry of any version. Returns null when
     * the store cache is empty, since otherwise every installed app would be listed.
     */
    public static List<String> getOffShelfApps(Context context) {
        List<StoreAppsCache.StoreAppInfo> storeApps = SecAppUtil.getStoreSecApps();
        if (storeApps.isEmpty()) {
            return null;
        }

        List<String> offShelfApps = new ArrayList<>();
        List<PackageInfo> installedApps =
                SecAppUtil.getInstalledApps(context, SecSpaceConstants.USER_ID_SEC_SPACE);

        for (PackageInfo installedApp : installedApps) {
            boolean hasAppInStore = false;
            for (StoreAppsCache.StoreAppInfo storeApp : storeApps) {
                if (installedApp.packageName.equalsIgnoreCase(storeApp.getPkgName())) {
                    hasAppInStore = true;
                    break;
                }
            }

            if (!hasAppInStore) {
                offShelfApps.add(installedApp.packageName);
            }
        }

        return offShelfApps;
    }

    /**
     * Checks installed APK files against checksums from a server response. An app is checked only
     * when an item matches both its package name and its exact version code. Its sourceDir file is
     * then passed to MD5Util.isValid, and the package name is added to the result if that check
     * fails. Apps with no matching item are only logged, not reported. A null or empty response
     * list returns null.
     */
    public static List<String> getInvalidApps(Context context,
                                              List<AppsMd5JsonInfo.ItemMd5JsonInfo> infoList) {
        if (infoList == null || infoList.isEmpty()) {
            return null;
        }

        List<String> invalidApps = new ArrayList<>();
        List<PackageInfo> installedApps =
                SecAppUtil.getInstalledApps(context, SecSpaceConstants.USER_ID_SEC_SPACE);

        for (PackageInfo installedApp : installedApps) {
            boolean hasItemInResp = false;
            String apkPath = installedApp.applicationInfo.sourceDir;

            for (AppsMd5JsonInfo.ItemMd5JsonInfo item : infoList) {
                if (installedApp.packageName.equalsIgnoreCase(item.getPn()) &&
                        installedApp.versionCode == item.getVc()) {
                    hasItemInResp = true;
                    boolean validApp = MD5Util.isValid(apkPath, item.getMd5());
                    if (!validApp) {
                        invalidApps.add(installedApp.packageName);
                    }
                    break;
                }
            }

            if (!hasItemInResp) {
                LogUtil.w(TAG, "Warning! getInvalidApps, pkgInfo: pkg = " + installedApp.packageName + ", version = " + installedApp.versionCode);
            }
        }

        return invalidApps;
    }

    /**
     * Returns the version name of the first installed non-system app whose name matches pkgName
     * case-insensitively. When none matches, the result is the four-letter string "null", not a
     * null reference.
     */
    public static String getVersionNameOfInstalledApp(Context context, String pkgName) {
        List<PackageInfo> installedApps = new ArrayList<>();
        installedApps = SecAppUtil.getInstalledApps(context, SecSpaceConstants.USER_ID_SEC_SPACE);
        for (PackageInfo installedApp : installedApps) {
            if (installedApp.packageName.equalsIgnoreCase(pkgName)) {
                return installedApp.versionName;
            }
        }

        LogUtil.e(TAG, "Not find in installed apps, pkgName = " + pkgName);
        return "null";
    }
}
