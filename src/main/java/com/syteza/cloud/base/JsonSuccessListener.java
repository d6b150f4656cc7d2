package com.syteza.cloud.base;

import com.android.volley.Response;

import org.json.JSONObject;

/** Hands a JSON answer on to the caller's listener as text. */
public class JsonSuccessListener implements Response.Listener<JSONObject> {
    private final CloudListener mListener;

    public JsonSuccessListener(CloudListener listener) {
        mListener = listener;
    }

    @Override
    public void onResponse(JSONObject response) {
        if (mListener != null) {
            mListener.onResponse(response == null ? null : response.toString());
        }
    }
}
