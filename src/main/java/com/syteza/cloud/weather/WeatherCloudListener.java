package com.syteza.cloud.weather;

import com.syteza.cloud.base.CloudListener;

/** Answer to a WeatherManager request. */
public interface WeatherCloudListener extends CloudListener {
}
