/*
 * Single entry point for the desktop wallpaper cloud API. Each public request method first asks
 * XUIConfig whether a server domain is set; if not, it reports ERROR_NO_DOMAIN to the listener and
 * returns without queuing anything. Otherwise a private build method fills a parameter map, lets
 * CloudUtils add common parameters with the current token, appends the query string and signature
 * to an endpoint URL from ApiUrls, and wraps it in a typed Volley request.
 * RequestManager.addRequest receives that request together with this instance. Replies reach the
 * caller's DesktopCloudListener through JsonSuccessListener and JsonErrorListener, and every build
 * reads the shared static context and the token.
 */
package com.syteza.cloud.desktop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.syteza.cloud.RequestManager;
import com.syteza.cloud.base.JsonErrorListener;
import com.syteza.cloud.base.JsonSuccessListener;
import com.android.volley.Request;
import com.android.volley.Response;
import com.syteza.cloud.util.CloudRequest;
import com.syteza.cloud.util.CloudUtils;
import com.syteza.cloud.util.XUIConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 桌面云端请求入口
 */
public class DesktopCloud {

    /**
     * Log tag used only by getInstance.
     */
    private static final String TAG = "a";
    /**
     * Volatile修饰的成员变量在每次被线程访问时，都强迫从共享内存中重读该成员变量的值。而且，当成员变量发生变化时，强迫线程将变化值回写到共享内存。
     * Volatile确保一个线程对变量的修改在另一个线程中是可见的，但不是由Volatile修饰的类似count++这样的复 合操作不是原子操作。
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile DesktopCloud instance = null;
    /**
     * Static so that the static nested ApiUrls class can read it. The private constructor sets it,
     * so it keeps whichever context created the singleton.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context context = null;
    /**
     * Null until setToken is called. Each build method reads it while building the URL, so a later
     * change does not affect requests already built.
     */
    private String token = null;

    /**
     * 私有构造，保存 Context
     *
     * @param context Context
     */
    private DesktopCloud(Context context) {
        // Assigns the static field through the instance. This runs only once, because getInstance
        // is the only caller and it creates at most one instance.
        this.context = context;
    }


    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from creating two instances. The context
     * argument of any later call is ignored.
     */
    public static DesktopCloud getInstance(Context context) {
        if (null == instance) {
            synchronized (DesktopCloud.class) {
                if (null == instance) {
                    Log.d(TAG, "instance == null" + "   " + android.os.Build.VERSION.SDK_INT);
                    instance = new DesktopCloud(context);
                }
                // Logs on every entry to the locked block, including when another thread already
                // created the instance.
                Log.d(TAG, "sdk " + android.os.Build.VERSION.SDK_INT);
            }
        }
        return instance;
    }

    /**
     * 获取历史推送记录条数
     *
     * @param listener DesktopCloudListener
     */
    public void requestHistoryNum(DesktopCloudListener listener) {
        // Domain guard repeated by every public request method: with no domain, a non-null
        // listener gets onError synchronously, a null listener gets nothing, and no network
        // request is made.
        if (!XUIConfig.getInstance(context).checkDomain()) {
            if (listener != null) {
                listener.onError(CloudRequest.ERROR_NO_DOMAIN, "the server domain is empty");
            }
            return;
        }
        // Queues the built request; the listener's callbacks come later, through the Volley
        // listeners made in createSuccessListener and createErrorListener.
        RequestManager.addRequest(buildHistoryNumRequest(listener), this);
    }

    /**
     * 设置请求时使用的 token
     *
     * @param token token
     */
    public void setToken(String token) {
        // Only affects requests built after this call, because the token is read when the URL is
        // assembled.
        this.token = token;
    }

    /**
     * 获取历史推送
     *
     * @param fromId   fromid 参数
     * @param pageSize pn 参数
     * @param listener DesktopCloudListener
     */
    public void requestHistory(String fromId, int pageSize, DesktopCloudListener listener) {
        if (!XUIConfig.getInstance(context).checkDomain()) {
            if (listener != null) {
                listener.onError(CloudRequest.ERROR_NO_DOMAIN, "the server domain is empty");
            }
            return;
        }
        RequestManager.addRequest(buildHistoryRequest(fromId, pageSize, listener), this);
    }

    /**
     * 获取壁纸库列表
     *
     * @param uptime   uptime 参数
     * @param listener DesktopCloudListener
     */

    public void requestGallery(String uptime, DesktopCloudListener listener) {
        if (!XUIConfig.getInstance(context).checkDomain()) {
            if (listener != null) {
                listener.onError(CloudRequest.ERROR_NO_DOMAIN, "the server domain is empty");
            }
            return;
        }
        // uptime goes into the map exactly as given, null included; how it is encoded is left to
        // CloudUtils.buildQueryString.
        RequestManager.addRequest(buildGalleryRequest(uptime, listener), this);
    }

    /**
     * 获取单个集合的壁纸列表
     *
     * @param pid      pger_id 参数
     * @param fromid   fromid 参数
     * @param pn       pn 参数
     * @param listener DesktopCloudListener
     */

    public void requestPgerSingleList(String pid, String fromid, int pn, DesktopCloudListener listener) {
        if (!XUIConfig.getInstance(context).checkDomain()) {
            if (listener != null) {
                listener.onError(CloudRequest.ERROR_NO_DOMAIN, "the server domain is empty");
            }
            return;
        }
        // The caller's pid is sent under the key pger_id, and fromid and pn keep their own names.
        RequestManager.addRequest(buildPgerSingleListRequest(pid, fromid, pn, listener), this);
    }

    /**
     * 获取集合列表
     *
     * @param listener DesktopCloudListener
     */

    public void requestPgerList(DesktopCloudListener listener) {
        if (!XUIConfig.getInstance(context).checkDomain()) {
            if (listener != null) {
                listener.onError(CloudRequest.ERROR_NO_DOMAIN, "the server domain is empty");
            }
            return;
        }
        RequestManager.addRequest(buildPgerListRequest(listener), this);
    }

    /**
     * 获取集合历史推送
     *
     * @param fromId   fromid 参数
     * @param pageSize pn 参数
     * @param listener DesktopCloudListener
     */
    public void requestPgerHistory(String fromId, int pageSize, DesktopCloudListener listener) {
        if (!XUIConfig.getInstance(context).checkDomain()) {
            if (listener != null) {
                listener.onError(CloudRequest.ERROR_NO_DOMAIN, "the server domain is empty");
            }
            return;
        }
        RequestManager.addRequest(buildPgerHistoryRequest(fromId, pageSize, listener), this);
    }


    /**
     * 获取AI壁纸列表
     *
     * @param fromId   fromid 参数
     * @param pageSize pn 参数
     * @param listener DesktopCloudListener
     */
    public void requestAiWallpaperList(String fromId, int pageSize, DesktopCloudListener listener) {
        if (!XUIConfig.getInstance(context).checkDomain()) {
            if (listener != null) {
                listener.onError(CloudRequest.ERROR_NO_DOMAIN, "the server domain is empty");
            }
            return;
        }
        // fromId and pageSize are sent as fromid and pn, the same paging keys the history requests
        // use.
        RequestManager.addRequest(buildAiWallpaperListRequest(fromId, pageSize, listener), this);
    }

    /**
     * 请求AI壁纸切换
     *
     * @param wallpaperid     color 参数
     * @param autowallpaper   complex 参数
     * @param autoaiwallpaper active 参数
     * @param dynamicc        aid 参数
     * @param foldingmode     rebuildid 参数
     * @param listener        DesktopCloudListener
     */
    public void requestAiWallpaperSwitch(int wallpaperid, int autowallpaper, int autoaiwallpaper, int dynamicc, int foldingmode, DesktopCloudListener listener) {
        if (!XUIConfig.getInstance(context).checkDomain()) {
            if (listener != null) {
                listener.onError(CloudRequest.ERROR_NO_DOMAIN, "the server domain is empty");
            }
            return;
        }
        // The five int arguments are sent under different key names; buildSwitchRequest shows the
        // mapping.
        RequestManager.addRequest(buildSwitchRequest(wallpaperid, autowallpaper, autoaiwallpaper, dynamicc, foldingmode, listener), this);
    }
	
    private Request<?> buildHistoryNumRequest(DesktopCloudListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("channel", "default");
        CloudUtils.addCommonParams(context, params, token);
        // The URL is domain plus endpoint path, then "?", the query string, and the buildSign
        // output appended with no separator added here. A phone example is domain +
        // /api/v7/wallpaper/phone-history-num + ? + query + signature.
        String url = ApiUrls.getHistoryNumUrl() + "?" + CloudUtils.buildQueryString(params)
                + CloudUtils.buildSign(context, token);
        // Method 0 is Volley's Request.Method.GET, and the null body means all inputs travel in
        // the URL.
        return new HistoryNumRequest(this, 0, url, null,
                createSuccessListener(listener), createErrorListener(listener));
    }

    private Request<?> buildHistoryRequest(String fromId, int pageSize, DesktopCloudListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("fromid", fromId);
        // The int page size becomes a string, for example 20 becomes "20" under the key pn.
        params.put("pn", Integer.toString(pageSize));
        params.put("channel", "default");
        // Only the history request sends the device resolution taken from CloudUtils.
        params.put("resolution", CloudUtils.getResolution(context));
        CloudUtils.addCommonParams(context, params, token);
        String url = ApiUrls.getHistoryUrl() + "?" + CloudUtils.buildQueryString(params) + CloudUtils.buildSign(context, token);
        // Same URL layout as buildHistoryNumRequest: endpoint, "?", query string, then signature.
        return new HistoryRequest(this, 0, url, null, createSuccessListener(listener), createErrorListener(listener));
    }

    private Request<?> buildGalleryRequest(String uptime, DesktopCloudListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("uptime", uptime);
        params.put("channel", "default");
        CloudUtils.addCommonParams(context, params, token);
        String url = ApiUrls.getGalleryUrl() + "?" + CloudUtils.buildQueryString(params) + CloudUtils.buildSign(context, token);
        return new GalleryRequest(this, 0, url, null, createSuccessListener(listener), createErrorListener(listener));
    }

    private Request<?> buildPgerHistoryRequest(String fromId, int pageSize, DesktopCloudListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("channel", "default");
        // source is "1" on a pad and "0" otherwise. The pger and AI endpoints use one path for
        // both device types, while the history and gallery builds choose a pad or phone path
        // instead.
        params.put("source", CloudUtils.isPad() ? "1" : "0");
        params.put("fromid", fromId);
        params.put("pn", Integer.toString(pageSize));
        CloudUtils.addCommonParams(context, params, token);
        String url = ApiUrls.getPgerHistoryUrl() + "?" + CloudUtils.buildQueryString(params)
                + CloudUtils.buildSign(context, token);
        return new PgerHistoryRequest(this, 0, url, null,
                createSuccessListener(listener), createErrorListener(listener));
    }

    private Request<?> buildPgerListRequest(DesktopCloudListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("channel", "default");
        params.put("source", CloudUtils.isPad() ? "1" : "0");
        CloudUtils.addCommonParams(context, params, token);
        String url = ApiUrls.getPgerListUrl() + "?" + CloudUtils.buildQueryString(params)
                + CloudUtils.buildSign(context, token);
        return new PgerListRequest(this, 0, url, null,
                createSuccessListener(listener), createErrorListener(listener));
    }

    /**
     * Sends one collection's page: pger_id selects the collection, and fromid with pn select the
     * page.
     */
    private Request<?> buildPgerSingleListRequest(String pid, String fromid, int pn, DesktopCloudListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("channel", "default");
        params.put("source", CloudUtils.isPad() ? "1" : "0");
        params.put("pger_id", pid);
        params.put("fromid", fromid);
        params.put("pn", Integer.toString(pn));
        CloudUtils.addCommonParams(context, params, token);
        String url = ApiUrls.getPgerSingleListUrl() + "?" + CloudUtils.buildQueryString(params)
                + CloudUtils.buildSign(context, token);
        return new PgerSingleListRequest(this, 0, url, null,
                createSuccessListener(listener), createErrorListener(listener));
    }

    private Request<?> buildSwitchRequest(int wallpaperid, int autowallpaper, int autoaiwallpaper, int dynamicc, int foldingmode, DesktopCloudListener listener) {
        Map<String, String> params = new HashMap<>();
        // Argument names and keys differ: wallpaperid goes as color, autowallpaper as complex,
        // autoaiwallpaper as active, dynamicc as aid and foldingmode as rebuildid. A call with 5,
        // 1, 0, 2, 3 sends color=5, complex=1, active=0, aid=2, rebuildid=3.
        params.put("color", Integer.toString(wallpaperid));
        params.put("complex", Integer.toString(autowallpaper));
        params.put("active", Integer.toString(autoaiwallpaper));
        params.put("aid", Integer.toString(dynamicc));
        params.put("rebuildid", Integer.toString(foldingmode));
        params.put("channel", "default");
        params.put("source", CloudUtils.isPad() ? "1" : "0");
        // Common parameters are added only after all switch-specific keys are in the map.
        CloudUtils.addCommonParams(context, params, token);
        String url = ApiUrls.getAiWallpaperSwitchUrl() + "?" + CloudUtils.buildQueryString(params)
                + CloudUtils.buildSign(context, token);
        // Also a GET with a null body, although it changes a setting; the server reads everything
        // from the query string.
        return new AiWallpaperSwitchRequest(this, 0, url, null,
                createSuccessListener(listener), createErrorListener(listener));
    }

    private Request<?> buildAiWallpaperListRequest(String fromId, int pageSize, DesktopCloudListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("fromid", fromId);
        params.put("pn", Integer.toString(pageSize));
        params.put("channel", "default");
        params.put("source", CloudUtils.isPad() ? "1" : "0");
        CloudUtils.addCommonParams(context, params, token);
        String url = ApiUrls.getAiWallpaperListUrl() + "?" + CloudUtils.buildQueryString(params)
                + CloudUtils.buildSign(context, token);
        return new AiWallpaperListRequest(this, 0, url, null,
                createSuccessListener(listener), createErrorListener(listener));
    }

    /**
     * Each request gets its own wrapper around the caller's listener, so concurrent requests do
     * not share listener objects.
     */
    private Response.Listener<JSONObject> createSuccessListener(final DesktopCloudListener listener) {
        return new JsonSuccessListener(listener);
    }

    private Response.ErrorListener createErrorListener(DesktopCloudListener listener) {
        return new JsonErrorListener(listener);
    }

    /**
     * Builds endpoint URLs by reading the configured domain at call time, so a domain change
     * affects requests built afterwards. It is static and nested, so it uses the outer class's
     * static context.
     */
    private static class ApiUrls {
        public static String getHistoryNumUrl() {
            // isPad picks the pad or phone path. On a phone this gives the domain followed by
            // /api/v7/wallpaper/phone-history-num.
            String url = CloudUtils.isPad() ?
                    XUIConfig.getInstance(context).getDomain() + HISTORY_NUM_URL_PATH_PAD :
                    XUIConfig.getInstance(context).getDomain() + HISTORY_NUM_URL_PATH_PHONE;
            return url;
        }

        public static String getHistoryUrl() {
            String url = CloudUtils.isPad() ?
                    XUIConfig.getInstance(context).getDomain() + HISTORY_URL_PATH_PAD :
                    XUIConfig.getInstance(context).getDomain() + HISTORY_URL_PATH_PHONE;
            return url;
        }

        public static String getGalleryUrl() {
            String url = CloudUtils.isPad() ?
                    XUIConfig.getInstance(context).getDomain() + GALLERY_URL_PATH_PAD :
                    XUIConfig.getInstance(context).getDomain() + GALLERY_URL_PATH_PHONE;
            return url;
        }

        public static String getPgerSingleListUrl() {
            // The pger and AI wallpaper URLs use a single path for every device type.
            String url = XUIConfig.getInstance(context).getDomain() + PGER_SINGLE_URL_PATH;
            return url;
        }

        public static String getPgerListUrl() {
            String url = XUIConfig.getInstance(context).getDomain() + PGER_LIST_URL_PATH;
            return url;
        }

        public static String getPgerHistoryUrl() {
            String url = XUIConfig.getInstance(context).getDomain() + PGER_HISTORY_URL_PATH;
            return url;
        }

        public static String getAiWallpaperListUrl() {
            String url = XUIConfig.getInstance(context).getDomain() + AI_WALLPAPER_LIST_URL_PATH;
            return url;
        }

        public static String getAiWallpaperSwitchUrl() {
            String url = XUIConfig.getInstance(context).getDomain() + AI_WALLPAPER_SWITCH_URL_PATH;
            return url;
        }

        //路径
        private static final String GALLERY_URL_PATH_PAD = "/api/v7/wallpaper/pad-gallery";
        private static final String GALLERY_URL_PATH_PHONE = "/api/v7/wallpaper/phone-gallery";
        private static final String HISTORY_URL_PATH_PAD = "/api/v7/wallpaper/pad-history";
        private static final String HISTORY_URL_PATH_PHONE = "/api/v7/wallpaper/phone-history";
        private static final String HISTORY_NUM_URL_PATH_PAD = "/api/v7/wallpaper/pad-history-num";
        private static final String HISTORY_NUM_URL_PATH_PHONE = "/api/v7/wallpaper/phone-history-num";
        private static final String PGER_HISTORY_URL_PATH = "/api/v7/wallpaper/pger-history";
        private static final String PGER_LIST_URL_PATH = "/api/v7/wallpaper/pger-list";
        private static final String PGER_SINGLE_URL_PATH = "/api/v7/wallpaper/pger-single-list";
        /**
         * The two AI wallpaper paths are under /api/v2, while every other path is under /api/v7.
         */
        private static final String AI_WALLPAPER_LIST_URL_PATH = "/api/v2/aiwallpaper/list";
        private static final String AI_WALLPAPER_SWITCH_URL_PATH = "/api/v2/aiwallpaper/switch";
    }
}
