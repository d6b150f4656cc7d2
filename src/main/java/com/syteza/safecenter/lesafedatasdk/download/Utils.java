package com.syteza.safecenter.lesafedatasdk.download;

import android.os.Environment;

/** Storage checks of the downloads. */
final class Utils {
    private Utils() {
    }

    /** Whether the shared external storage is mounted writable. */
    static boolean checkSdCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
