/*
 * Volley request that DesktopCloud builds to get the history count. The signed URL and listeners
 * pass straight to JsonObjectRequest, and only the headers are customised.
 */
package com.syteza.cloud.desktop;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class HistoryNumRequest extends JsonObjectRequest {
    /**
     * The creating DesktopCloud, stored once and never reassigned.
     */
    final DesktopCloud owner;

    HistoryNumRequest(DesktopCloud owner, int method, String url,
                          JSONObject jsonRequest,
                          Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest,
                listener, errorListener);
        this.owner = owner;
    }

    /**
     * The default headers are replaced by Accept and an identity Accept-Encoding, which asks for
     * an uncompressed JSON response.
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String>params = new HashMap<>();
        params.put("Accept", "application/json;");
        params.put("Accept-Encoding", "identity");
        return params;
    }
}
