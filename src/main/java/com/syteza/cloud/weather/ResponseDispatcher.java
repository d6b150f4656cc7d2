package com.syteza.cloud.weather;

import org.json.JSONObject;

/** Delivers a locally built weather answer to its listener (posted to the main thread). */
class ResponseDispatcher implements Runnable {
    final WeatherManager owner;
    private final WeatherCloudListener mListener;
    private final JSONObject mJson;

    ResponseDispatcher(WeatherManager owner, WeatherCloudListener listener, JSONObject json) {
        this.owner = owner;
        mListener = listener;
        mJson = json;
    }

    @Override
    public void run() {
        if (mListener != null) {
            mListener.onResponse(mJson.toString());
        }
    }
}
