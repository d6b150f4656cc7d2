/*
 * Pairs a package name with an app name, both public mutable fields.
 */
package com.zenderen.utils.PackageManager;

public class AppNames {
	public String pkgName;
	public String appName;
	
	public AppNames(String pkgName, String appName) {
		super();
		this.pkgName = pkgName;
		this.appName = appName;
	}
	

}
