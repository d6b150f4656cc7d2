package com.syteza.cloud.desktop;

import com.syteza.cloud.base.CloudListener;

/** Answer to a DesktopCloud request. */
public interface DesktopCloudListener extends CloudListener {
}
