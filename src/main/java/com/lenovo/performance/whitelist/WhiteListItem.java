/*
 * Data holder for one row of the white-list display. Package name and type flag are fixed at
 * construction, while state, label, icon and two 0/1 attributes can change later. The int
 * constants supply the values these fields take.
 */
package com.lenovo.performance.whitelist;

import android.graphics.Bitmap;

public class WhiteListItem {

  /**
   * APP_DEFAULT, APP_NONPROTECTED and APP_3PARTY all equal 0, and the other constants all equal 1.
   * Values are compared with ==, so a value's meaning comes from the field that holds it, not from
   * the constant's name.
   */
  public static final int APP_DEFAULT = 0;
  public static final int APP_NONPROTECTED = 0;
  public static final int APP_PROTECTED = 1;
  public static final int APP_3PARTY = 0;
  public static final int APP_SYSTEM = 1;
  public static final int APP_SUGGEST_WHITELIST = 1;
  public static final int APP_WARNING_WHITELIST = 1;

  private final String mPkgName;
  private final int mFlag;  // APP type flag
  private String mAppLable; // app name
  private Bitmap mAppIcon;  // app icon
  /**
   * Holds APP_PROTECTED (1) or APP_NONPROTECTED (0), as chosen by the builder; setState can change
   * it later.
   */
  private int mState;       // User white list
  //定义属性
  private int mSuggestWhiteList = 0;
  /**
   * Both attributes stay 0 (not suggested, not warned) until set; getProtectedWhiteList never sets
   * them.
   */
  private int mWarningWhiteList = 0;

  public WhiteListItem(String pkgName, int flag, int defaultstate) {
    mPkgName = pkgName;
    mFlag = flag;
    mState = defaultstate;
  }

  public void setState(int state) {
    mState = state;
  }

  /**
   * Label and icon are set together in one call; until then both are null.
   */
  public void setLableAndIcon(String lable, Bitmap appIcon) {
    mAppLable = lable;
    mAppIcon = appIcon;
  }

  public void setAttrSuggestWhiteList(int isSuggestWhiteList) {
    mSuggestWhiteList = isSuggestWhiteList;
  }

  public void setAttrWarningWhiteList(int isWarningWhiteList) {
    mWarningWhiteList = isWarningWhiteList;
  }

  public String getPkgName() {
    return mPkgName;
  }

  public int getFlag() {
    return mFlag;
  }

  public int getState() {
    return mState;
  }

  public String getAppLable() {
    return mAppLable;
  }

  public Bitmap getAppIcon() {
    return mAppIcon;
  }

  public int getAttrSuggestWhiteList() {
    return mSuggestWhiteList;
  }

  public int getAttrWarningWhiteList() {
    return mWarningWhiteList;
  }
}
