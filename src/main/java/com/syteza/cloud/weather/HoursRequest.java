package com.syteza.cloud.weather;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/** JSON request of WeatherManager; owner records the manager that built it. */
class HoursRequest extends JsonObjectRequest {
    final WeatherManager owner;

    HoursRequest(WeatherManager owner, int method, String url, JSONObject jsonRequest,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        this.owner = owner;
    }
}
