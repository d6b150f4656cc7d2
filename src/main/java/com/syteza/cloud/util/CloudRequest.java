/*
 * Builds a GET URL from the configured domain, the path and URL-encoded parameters, then runs it
 * on a shared thread pool. The Callback gets either the parsed JSON object or an error code.
 */
package com.syteza.cloud.util;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.syteza.safecenter.lesafedatasdk.utils.HttpClient;

/**
 * One GET to the XUI cloud, run off the caller's thread: the JSON answer or an error code
 * (6004 no server domain, 6001 network failure, 6002 unreadable answer, else the HTTP status).
 */
public final class CloudRequest {
    public static final int ERROR_NETWORK = 6001;
    public static final int ERROR_RESPONSE = 6002;
    public static final int ERROR_NO_DOMAIN = 6004;

    /**
     * A cached pool runs each request on an idle or new thread, so requests don't wait on each
     * other, and callbacks run on those threads.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public interface Callback {
        void onResult(JSONObject json);

        void onError(int code, String msg);
    }

    private CloudRequest() {
    }

    /**
     * LinkedHashMap keeps insertion order, so appKey and deviceId come first and the callers'
     * parameters follow in the order they are put.
     */
    public static Map<String, String> params(String appKey, String deviceId) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("appKey", appKey == null ? "" : appKey);
        params.put("deviceId", deviceId == null ? "" : deviceId);
        return params;
    }

    public static void get(Context context, String path, Map<String, String> params, Callback callback) {
        final String domain = XUIConfig.getInstance(context).getDomain();
        // No domain means nothing is queued, and the error reaches the callback synchronously.
        if (domain == null) {
            callback.onError(ERROR_NO_DOMAIN, "the server domain is empty");
            return;
        }
        StringBuilder url = new StringBuilder(domain).append(path);
        // For example, domain D, path /api/v1/policy and {appKey=a, key=x y} give
        // D/api/v1/policy?appKey=a&key=x%20y.
        char sep = '?';
        for (Map.Entry<String, String> e : params.entrySet()) {
            url.append(sep).append(android.net.Uri.encode(e.getKey())).append('=')
                    .append(android.net.Uri.encode(e.getValue()));
            sep = '&';
        }
        EXECUTOR.execute(() -> {
            String body;
            try {
                body = HttpClient.httpGet(url.toString(), null);
            } catch (IOException e) {
                callback.onError(ERROR_NETWORK, String.valueOf(e.getMessage()));
                return;
            }
            // A null body is treated like unreadable text and reported as 6002.
            if (body == null) {
                callback.onError(ERROR_RESPONSE, "no answer from " + path);
                return;
            }
            try {
                callback.onResult(new JSONObject(body));
            } catch (JSONException e) {
                callback.onError(ERROR_RESPONSE, e.getMessage());
            }
        });
    }
}
