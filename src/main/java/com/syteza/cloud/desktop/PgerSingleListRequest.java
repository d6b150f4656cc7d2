/*
 * Volley request that DesktopCloud builds for one collection's wallpaper page. The collection id
 * and paging travel in the URL, and this class only fixes the headers.
 */
package com.syteza.cloud.desktop;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class PgerSingleListRequest extends JsonObjectRequest {
    /**
     * The DesktopCloud that created the request, fixed at construction.
     */
    final DesktopCloud owner;

    PgerSingleListRequest(DesktopCloud owner, int method, String url,
            JSONObject jsonRequest,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest,
                listener, errorListener);
        this.owner = owner;
    }

    /**
     * A fresh map with just Accept and identity Accept-Encoding on every call, so the JSON body
     * comes back uncompressed.
     */
    @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String>params = new HashMap<>();
        params.put("Accept", "application/json;");
        params.put("Accept-Encoding", "identity");
        return params;
    }
}
