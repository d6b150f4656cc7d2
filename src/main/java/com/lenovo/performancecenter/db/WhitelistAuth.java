/*
 * Holds a content authority string and five distinct integer codes for whitelist queries and
 * updates, and its private constructor prevents instances.
 */
package com.lenovo.performancecenter.db;

public class WhitelistAuth {	
	private WhitelistAuth(){
		
	}
	
	public static final String AUTHORITY = "com.lenovo.performancecenter.provider.querywhitelist";
	public static final int QUERYWHITELISTAPPS = 1;
	public static final int UPDATEWHITELISTAPPS = 2;
	public static final int QUERY_HIDDEN_WHITELIST_APPS = 3;
	public static final int QUERY_FREEZING_APPS = 4;
	public static final int QUERY_SPORT_APPS = 5;
}
