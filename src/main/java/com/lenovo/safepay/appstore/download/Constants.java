package com.lenovo.safepay.appstore.download;

public class Constants {

    public static final String AUTHORITY = "com.syteza.providers.appstore";
    public static final String DOT = ".";
    public static final String SLASH = "/";
    /**
     * Prefix for provider URIs. CONTENT_HEADER + "download" is the download list URI.
     */
    public static final String CONTENT_HEADER = "content://" + AUTHORITY + SLASH;

    public static final long MIN_PROGRESS_TIME = 1000;
    public static final int MIN_PROGRESS_STEP = 4096;
}
