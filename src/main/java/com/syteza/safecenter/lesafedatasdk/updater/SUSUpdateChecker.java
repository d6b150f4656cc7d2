/*
 * Queries an update server over HTTPS for a newer version of an app or data file and turns the
 * reply into an UpdateInfo. It also reports first downloads back to the server. check() picks the
 * request path from the key: a key containing a dot is sent as a package name, and any other key
 * as an app key. Device details come from the ZenderenUpdater singleton's mDevInfo. For
 * package-name keys, check() stores packagename, channel and packageid as JSON in
 * UpdateInfo.mExtras, and the UpdateInfo overload of reportSusDownload later reads these back to
 * build the report request.
 */
package com.syteza.safecenter.lesafedatasdk.updater;

import android.content.Context;
import android.text.TextUtils;

import com.zenderen.utils.log.LogUtil;
import com.syteza.safecenter.lesafedatasdk.UpdateInfo;
import com.syteza.safecenter.lesafedatasdk.utils.HttpClient;

import java.net.Socket;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SUSUpdateChecker extends UpdateChecker {
    public static final String TAG = "ZendeRen_SUSChecker";
    public static final String CHECKURL_HOST = "api.updates.example";
    public static final String CHECKURL_PATH_APPKEY = "/adpserver/GetVIByAK";
    public static final String CHECKURL_PATH_PACKAGE = "/adpserver/GetVIByPNBG";
    public static final String SUS_RESULT_PREFIX = "SUS-";

    private static String REPORT_HOST = "api.updates.example";
    private static String REPORT_PATH= "/adpserver/NewDLSumBySDK";
    private static String REPORT_TYPE_FIRSTDOWNLOAD = "FIRSTDL";

    public String sSusKey;
    public String sChannel;
    public int nLocalVersion;
    public int nSize;
    public int nPackageID;

    public SUSUpdateChecker(Context cxt, String filepath, String susKey, String channel, int localversion, boolean autoDownload, int downlodWifionly, String rcvpkg) {
        super(cxt, filepath, autoDownload, downlodWifionly, rcvpkg);
        sSusKey = susKey;
        sChannel = channel;
        nLocalVersion = localversion;
        // A null channel is stored as the literal text "null", so the VerSubType query value is
        // never a null reference.
        if (channel == null) {
            sChannel = "null";
        }
        nPackageID = 0;
        LogUtil.d(TAG, "SUSUpdateChecker() called with: filepath = " + filepath + ", susKey = " + susKey + ", channel = " + channel + ", localversion = " + localversion + ", autoDownload = " + autoDownload + ", downloadWifionly = " + downlodWifionly + ", rcvpkg = " + rcvpkg);
    }

    @Override
    public UpdateInfo check() {
        UpdateInfo updateInfoRes = null;
        String pathString = null;
        String suspath;
        boolean isPkg = false;
        ArrayList<HttpClient.NameValue> pairs = new ArrayList<HttpClient.NameValue>();
        // isPkg also decides later whether the package extras are written into the result.
        isPkg = isPackageName(sSusKey);
        if (isPkg) {
            pairs.add(new HttpClient.NameValue("PackName", sSusKey));
            suspath = CHECKURL_PATH_PACKAGE;
        } else if (sSusKey != null) {
            pairs.add(new HttpClient.NameValue("AppKey", sSusKey));
            suspath = CHECKURL_PATH_APPKEY;
        } else {
            suspath = null;
        }
        pairs.add(new HttpClient.NameValue("SDKVer", "1.6.3"));
        pairs.add(new HttpClient.NameValue("OSType", "Android"));
        pairs.add(new HttpClient.NameValue("AppVerCode", Integer.toString(nLocalVersion)));
        pairs.add(new HttpClient.NameValue("VerSubType", sChannel));
        pairs.add(new HttpClient.NameValue("DevID", ZenderenUpdater.getInstance(mContext).mDevInfo.sDevID));
        pairs.add(new HttpClient.NameValue("DModel", ZenderenUpdater.getInstance(mContext).mDevInfo.sDModel));
        pairs.add(new HttpClient.NameValue("OSVer", ZenderenUpdater.getInstance(mContext).mDevInfo.sOSVer));
        pairs.add(new HttpClient.NameValue("Lang", ZenderenUpdater.getInstance(mContext).mDevInfo.sLang));
        pairs.add(new HttpClient.NameValue("Mfr", ZenderenUpdater.getInstance(mContext).mDevInfo.sMfr));
        pairs.add(new HttpClient.NameValue("Count", ZenderenUpdater.getInstance(mContext).mDevInfo.sCountry));

        pathString  = HttpClient.createURL("https", CHECKURL_HOST, -1, suspath, pairs, null);
        // An empty URL means no request is made, and the caller gets null, the same as for a
        // failed check.
        if (TextUtils.isEmpty(pathString)) {
            return null;
        }
        try {
            String httpResult = HttpClient.httpGet(pathString, null);
            LogUtil.d(TAG, "httpResult: " + httpResult + ", file: " + mFilePath);
            // Replies are "SUS-" followed by JSON, so "SUS-{...}" loses its first four characters
            // before parsing; any other reply leaves the result null.
            if (!httpResult.isEmpty() && httpResult.startsWith(SUS_RESULT_PREFIX)) {
                String jsonStr = httpResult.substring(SUS_RESULT_PREFIX.length());
                JSONObject jsonMainObj = new JSONObject(jsonStr);
                JSONObject jsonVersionObj = jsonMainObj.getJSONObject("SUSRESINFO");
                if (jsonVersionObj != null) {
                    // org.json getString and getInt throw when a key is absent, and the catch
                    // below swallows that. If this happens after the UpdateInfo is created, the
                    // partly filled object is still returned.
                    if (jsonVersionObj.getString("RES").equals("SUCCESS")) {
                        updateInfoRes = new UpdateInfo("SUS");
                        updateInfoRes.verCode = jsonVersionObj.getInt("VerCode");

                        String downloadUrl = jsonVersionObj.getString("DownloadURL");
                        // The URL, description and version name arrive URL-encoded and are decoded
                        // as UTF-8; empty strings become null.
                        updateInfoRes.downloadUrl = (downloadUrl != null && !downloadUrl.isEmpty()) ? URLDecoder.decode(downloadUrl, "utf-8") : null;
                        updateInfoRes.size = jsonVersionObj.getInt("Size");
                        updateInfoRes.downloadFileMD5 = jsonVersionObj.getString("FPMD5");

                        String descStr = jsonVersionObj.getString("UpdateDesc");
                        updateInfoRes.description = (descStr != null && descStr.length() > 0) ? URLDecoder.decode(descStr, "utf-8") : null;
                        descStr = jsonVersionObj.getString("VerName");
                        updateInfoRes.verName = (descStr != null && descStr.length() > 0) ? URLDecoder.decode(descStr, "utf-8") : null;
                        // ForceUpdate takes precedence, and any case of "yes" forces the update.
                        // Without it, a CtrlKey of "2" forces the update, and a missing CtrlKey
                        // throws and ends parsing.
                        if (jsonVersionObj.has("ForceUpdate")) {
                            descStr = jsonVersionObj.getString("ForceUpdate");
                            updateInfoRes.forceUpdate = descStr != null ? descStr.equalsIgnoreCase("Yes") : false;
                        } else {
                            descStr = jsonVersionObj.getString("CtrlKey");
                            updateInfoRes.forceUpdate = descStr != null ? descStr.equalsIgnoreCase("2") : false;
                        }
                        // A SUCCESS reply counts as a new version only when it carries a positive
                        // version code and a non-empty decoded download URL; for example, VerCode
                        // 0 leaves hasNewVersion false.
                        if (updateInfoRes.verCode > 0 && !TextUtils.isEmpty(updateInfoRes.downloadUrl)) {
                            updateInfoRes.hasNewVersion = true;
                        }
                        // Only package-name keys get extras, so only their downloads can be
                        // reported through reportSusDownload(Context, UpdateInfo, long).
                        if (isPkg) {
                            JSONObject jsonObj = new JSONObject();
                            jsonObj.put("packagename", sSusKey);
                            jsonObj.put("channel", sChannel);
                            jsonObj.put("packageid", jsonVersionObj.getInt("PackageID"));
                            updateInfoRes.mExtras = jsonObj.toString();
                        }
                    } else if (jsonVersionObj.getString("RES").equals("LATESTVERSION")) {
                        updateInfoRes = new UpdateInfo("SUS");
                        updateInfoRes.hasNewVersion = false;
                    } else if (jsonVersionObj.getString("RES").equals("NOTFOUND")) {
                        updateInfoRes = new UpdateInfo("SUS");
                        updateInfoRes.hasNewVersion = false;
                    }
                }
            }
        } catch (Exception e) {
        }
        return updateInfoRes;
    }

    /**
     * Does nothing unless check() filled mExtras for a package-name key; malformed extras are
     * ignored without any message.
     */
    public static void reportSusDownload(Context ctx, UpdateInfo susUpdateInfo, long downtime) {
        if (susUpdateInfo.mExtras != null) {
            try {
                JSONObject jsonObj = new JSONObject(susUpdateInfo.mExtras);
                String packagename = jsonObj.getString("packagename");
                String channel = jsonObj.getString("channel");
                int packageid = jsonObj.getInt("packageid");
                reportSusDownload(ctx, packageid, packagename, channel, susUpdateInfo.size, downtime);
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Sends one download report as a GET query, where fnum is always 0 and dtype is always the
     * first-download type. The local IP is added only when it could be found, and any failure
     * while building or sending the request is only printed.
     */
    public static void reportSusDownload(Context ctx, int packageid, String packagename, String channel, int size, long downtime) {
        ArrayList<HttpClient.NameValue> pairs = new ArrayList<HttpClient.NameValue>();
        pairs.add(new HttpClient.NameValue("SDKVer", "1.6.3"));
        pairs.add(new HttpClient.NameValue("devid", ZenderenUpdater.getInstance(ctx).mDevInfo.sDevID));
        pairs.add(new HttpClient.NameValue("pt", "Android"));
        pairs.add(new HttpClient.NameValue("id", Integer.toString(packageid)));
        pairs.add(new HttpClient.NameValue("pn", packagename));					
        pairs.add(new HttpClient.NameValue("ch", channel));
        pairs.add(new HttpClient.NameValue("fsize", Integer.toString(size)));
        pairs.add(new HttpClient.NameValue("fnum", Integer.toString(0)));
        pairs.add(new HttpClient.NameValue("dtime", Long.toString(downtime)));
        pairs.add(new HttpClient.NameValue("dtype", REPORT_TYPE_FIRSTDOWNLOAD));

        String pathString = null;
        String localip = getLocalIpAddress();
        if (!TextUtils.isEmpty(localip)) {
            pairs.add(new HttpClient.NameValue("devip", localip));
        }
        try {
            pathString = HttpClient.createURL("https", REPORT_HOST, -1, REPORT_PATH, pairs, null);
            HttpClient.httpGet(pathString, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }	

    /**
     * Finds the address of the local interface used for outbound traffic by opening a TCP
     * connection to a fixed host on port 80 and reading the socket's local address. This is
     * blocking network I/O, and any failure, including having no network, returns null.
     */
    public static String getLocalIpAddress() {

        try {
                Socket socket = new Socket("www.vendor.example", 80);
                final String localip = socket.getLocalAddress().getHostAddress();
                socket.close();
                return localip;
        } catch (Exception e1) {
                return null;
        }
    }

    /**
     * Any non-null key containing a dot, such as "com.a.b", is treated as a package name; a key
     * with no dot is an app key.
     */
    private boolean isPackageName(String key) {
        return key != null && key.contains(".");
    }
}
