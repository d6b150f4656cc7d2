/*
 * Passes weather request failures to a WeatherCloudListener as an HTTP status or 6001.
 */
package com.syteza.cloud.base;

import com.syteza.cloud.weather.WeatherCloudListener;

/** JsonErrorListener of the weather requests. */
public class CloudErrorListener extends JsonErrorListener {
    public CloudErrorListener(WeatherCloudListener listener) {
        super(listener);
    }
}
