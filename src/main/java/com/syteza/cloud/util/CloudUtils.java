package com.syteza.cloud.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Query strings of the cloud requests: the common parameters every request carries (calling
 * package, its version, device model, token or language), URL-encoded "k=v&amp;..." text in
 * name order, and the signature suffix "&amp;sign=" (MD5 of the package and token or language).
 */
public final class CloudUtils {
    private CloudUtils() {
    }

    private static void putCommon(Context context, Map<String, String> params) {
        params.put("pkg", context.getPackageName());
        params.put("ver", versionName(context));
        params.put("model", Build.MODEL);
    }

    private static String versionName(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pi.versionName == null ? "" : pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Desktop requests: the common parameters and the token when there is one. */
    public static void addCommonParams(Context context, Map<String, String> params, String token) {
        putCommon(context, params);
        if (token != null) {
            params.put("token", token);
        }
    }

    /** Weather requests: the common parameters and the language when there is one. */
    public static void appendCommonParams(Context context, Map<String, String> params, String language) {
        putCommon(context, params);
        if (language != null) {
            params.put("lang", language);
        }
    }

    public static String buildQueryString(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(Uri.encode(e.getKey())).append('=').append(Uri.encode(e.getValue() == null ? "" : e.getValue()));
        }
        return sb.toString();
    }

    public static String encodeParams(Map<String, String> params) {
        return buildQueryString(params);
    }

    public static String buildSign(Context context, String token) {
        return "&sign=" + md5(context.getPackageName() + ":" + (token == null ? "" : token));
    }

    public static String buildQuerySuffix(Context context, String language) {
        return "&sign=" + md5(context.getPackageName() + ":" + (language == null ? "" : language));
    }

    /** Screen size in pixels, "widthxheight". */
    public static String getResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    /** A tablet-sized screen (smallest width of 600dp or more). */
    public static boolean isPad() {
        return Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
