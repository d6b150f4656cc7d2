package com.syteza.cloud.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * Where the XUI cloud lives: the server domain (scheme, host and port) is the application
 * meta-data "xui_server_domain" of the manifest.
 */
public class XUIConfig {
    public static final String META_SERVER_DOMAIN = "xui_server_domain";

    private final Context mContext;

    private XUIConfig(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static XUIConfig getInstance(Context context) {
        return new XUIConfig(context);
    }

    /** The domain without a trailing '/', or null when none is set. */
    public String getDomain() {
        try {
            ApplicationInfo ai = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),
                    PackageManager.GET_META_DATA);
            String domain = ai.metaData == null ? null : ai.metaData.getString(META_SERVER_DOMAIN);
            if (TextUtils.isEmpty(domain)) {
                return null;
            }
            return domain.endsWith("/") ? domain.substring(0, domain.length() - 1) : domain;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** False when no server domain is set (callers report error 6004). */
    public boolean checkDomain() {
        return getDomain() != null;
    }
}
