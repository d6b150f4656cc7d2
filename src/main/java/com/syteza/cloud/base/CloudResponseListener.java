/*
 * Passes a weather request's JSON answer to a WeatherCloudListener as text.
 */
package com.syteza.cloud.base;

import com.syteza.cloud.weather.WeatherCloudListener;

/** JsonSuccessListener of the weather requests. */
public class CloudResponseListener extends JsonSuccessListener {
    public CloudResponseListener(WeatherCloudListener listener) {
        super(listener);
    }
}
