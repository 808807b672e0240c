package com.qihoo360.news.model;

import android.graphics.drawable.Drawable;

/**
 * Plain holder for an app's icon, name, package name and launcher class name. It is not
 * serializable because it carries a Drawable.
 */
public class AppInfo {
	private Drawable appIcon;
	private String appName;
	private String appPkgName;
	private String appLauncherClassName;
	
	public AppInfo() {
	}
	
	/**
	 * Sets only the launcher class and the name. Icon and package name stay null until set.
	 */
	public AppInfo(String theAppLauncherClassName, String theAppName) {
		this.appLauncherClassName = theAppLauncherClassName;
		this.appName = theAppName;
	}

	/**
	 * @return the appIcon
	 */
	public Drawable getAppIcon() {
		return appIcon;
	}

	/**
	 * @return the appName
	 */
	public String getAppName() {
		return appName;
	}

	/**
	 * @return the appLauncherClassName
	 */
	public String getAppLauncherClassName() {
		return appLauncherClassName;
	}

	/**
	 * @return the appPkgName
	 */
	public String getAppPkgName() {
		return appPkgName;
	}

	/**
	 * @param appIcon the appIcon to set
	 */
	public void setAppIcon(Drawable appIcon) {
		this.appIcon = appIcon;
	}

	/**
	 * @param appLauncherClassName the appLauncherClassName to set
	 */
	public void setAppLauncherClassName(String appLauncherClassName) {
		this.appLauncherClassName = appLauncherClassName;
	}

	/**
	 * @param appName the appName to set
	 */
	public void setAppName(String appName) {
		this.appName = appName;
	}

	/**
	 * @param appPkgName the appPkgName to set
	 */
	public void setAppPkgName(String appPkgName) {
		this.appPkgName = appPkgName;
	}
}
