package com.lenovo.safepay.appstore.constants;

/**
 * AMS request constants. The three URLs are built from SERVER when the class loads, so changing
 * the host changes all of them.
 */
public class AppStoreConstants {

	// Server url and test url
	private static final String SERVER = "https://store-api.example";
	private static final String SERVER_TEST = "http://staging-api.example";
	
	// Constants for url parse.
	public static final String QUESTION_MARK = "?";
	/**
	 * Separators for assembling query strings by hand.
	 */
	public static final String CONNECTOR = "&";
	public static final String SEMICOLON = ";";

	// Url to query the md5 of the set of apps.
	public static final String URL_APPS_MD5 = SERVER + "/ams/api/appsmd5";
	// Url to query the details of a app list.
	public static final String URL_APPLIST = SERVER + "/ams/api/applist4thirdpartyv3";
	// Url to download application.
	public static final String URL_DOWNLOAD = SERVER + "/ams/3.0/appdownaddress4thirdparty.do";

	// Id to identify client channel of AMS.
	public static final String APPLIST_CHANNEL_ID = "YOUR_CHANNEL_ID";
	// Code to identify query through AMS.
	public static final String APPLIST_CODE = "23000";
	// Count to query, 200
	public static final String APPLIST_COUNT = "200";

	// The status code of AMS
	public static final int AMS_SUCCESS = 200;
	/**
	 * Status codes named after their numeric values. AMS_SUCCESS (200) is the success code.
	 */
	public static final int AMS_308 = 308;
	public static final int AMS_400 = 400;
	public static final int AMS_401 = 401;
	public static final int AMS_403 = 403;
	public static final int AMS_404 = 404;
	public static final int AMS_409 = 409;
	public static final int AMS_500 = 500;
	public static final int AMS_503 = 503;
	public static final int AMS_801 = 801;
	public static final int AMS_999 = 999;
}
