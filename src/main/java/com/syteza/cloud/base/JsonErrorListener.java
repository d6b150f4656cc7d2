package com.syteza.cloud.base;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Hands a failed request on to the caller's listener: the HTTP status when the server answered,
 * else 6001 (no answer).
 */
public class JsonErrorListener implements Response.ErrorListener {
    public static final int ERROR_NO_RESPONSE = 6001;
    private final CloudListener mListener;

    public JsonErrorListener(CloudListener listener) {
        mListener = listener;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (mListener != null) {
            int code = error.networkResponse != null ? error.networkResponse.statusCode : ERROR_NO_RESPONSE;
            mListener.onError(code, String.valueOf(error.getMessage() != null ? error.getMessage() : error));
        }
    }
}
