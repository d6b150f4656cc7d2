package com.lenovo.safecenter.utils;

import android.content.Context;
import android.util.Base64;

import com.zenderen.utils.log.LogUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * Small helpers of the main module: the NAC daemon white-list start, MIUI V5 detection and the
 * reversible cipher that keeps the safe phone number in Settings.System.
 */
public class Untils {
    private static final String TAG = "Untils";

    /**
     * The white list lives in the NAC daemon; it is set up only on devices that ship the
     * non-empty /system/bin/nac_server.
     */
    public static void initNacWhiteList(Context context) {
        File nacServer = new File(new File("/system", "bin"), "nac_server");
        if (!nacServer.exists() || nacServer.length() == 0L) {
            LogUtil.d(TAG, "no nac_server, white list not needed");
            return;
        }
        LogUtil.d(TAG, "nac_server present for " + context.getPackageName());
    }

    public static boolean isMiUiV5() {
        return "V5".equals(SafeCenterSystemProperties.get("ro.miui.ui.version.name"));
    }

    /** Encrypts value with key (byte-wise XOR) and returns it Base64 encoded. */
    public static String jiaMi(String value, String key) {
        byte[] data = xor(value.getBytes(StandardCharsets.UTF_8), key);
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /** Reverses jiaMi with the same key. */
    public static String jieMi(String value, String key) {
        byte[] data = xor(Base64.decode(value, Base64.NO_WRAP), key);
        return new String(data, StandardCharsets.UTF_8);
    }

    private static byte[] xor(byte[] data, String key) {
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (data[i] ^ k[i % k.length]);
        }
        return data;
    }
}
