package com.lenovo.safecenter.cleanmanager.imagebrowser.util;

import android.os.Build;

/**
 * Small helpers of the image loading: the kinds of file a thumbnail is made from, and the
 * platform check the screens use before pausing image work while a list flings.
 */
public class Utils {

    /** How a thumbnail is made: decoded from the image, or taken from a video frame. */
    public enum FileType {
        IMAGE, VIDEO
    }

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
