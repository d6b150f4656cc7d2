/*
 * Holds fixed channel identifiers and related constants, plus two static checks. One check tests
 * Build.MODEL for a fixed substring. The other reads the app's own manifest meta-data and tests
 * whether its channel entry equals a given identifier. Neither check keeps state, so they can be
 * called in any order.
 */
package com.zenderen.utils.cons;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.zenderen.utils.log.LogUtil;

public class ChannelNumberManager {

    // 搜狗
    public static final String SOGOU_CHANNEL_NUMBER = "AQ10094";
    public static final String APPSTORE_CHANNEL_NUMBER = "AQ10001";
    public static final String NOAPPSTORE_CHANNEL_NUMBER = "AQ30268";
    // Android Market
    public static final String ANDROIDMARKET_CHANNEL_NUMBER = "AQ10002";
    // 百度
    public static final String BAIDU_CHANNEL_NUMBER = "AQ10030";
    // 小米
    public static final String XIAOMI_CHANNEL_NUMBER = "AQ10025";
    // 91手机助手
    public static final String ASSISTANT91_CHANNEL_NUMBER = "AQ10006";
    public static final String NOAPPSTORE2_CHANNEL_NUMBER = "AQ10004";
    public static final String NOAPPSTORE3_CHANNEL_NUMBER = "AQ10023";
    // 工厂
    public static final String LEFACTORY_CHANNEL_NUMBER = "LEFACTORY";
    // 淘宝
    public static final String TAOBAO_CHANNEL_NUMBER = "AQ10081";
    // 上海
    public static final String SHANGHAI_CHANNEL_NUMBER = "AQ30237";
    // 上海2
    public static final String SHANGHAI2_CHANNEL_NUMBER = "AQ30256";

    // 华勤
    public static final String HUAQIN_CHANNEL_NUMBER = "AQ30203";
    public static final int IN_THE_TIME = 3;
    public static final String YOUSI_CHANNEL_NUMBER = "AQ30205";

    private static final String TAG = "CommonUtils";

    public static final String NAC_SERVER_PATH = "nac_server";

    public static final int APP_LOCK_PATCH_VERSIONCODE = 3900369;

    // 联想手机的判断
    public static boolean isLenovoPhone() {
        // contains is case-sensitive, so a model string that differs only in letter case gives
        // false.
        if (Build.MODEL.contains("Lenovo")) {
            // 说明是 联想 手机中的一款
            return true;
        } else {
            // 说明不是 联想 手机中的一款
            return false;
        }
    }

    // 判断渠道号
    public static boolean isEqualChannelNumber(Context context, String compareStr) {
        // reads <meta-data android:name="lenovo:channel" ... /> from the manifest
        String strChannelNum = "";
        ApplicationInfo packageInfo;
        try {
            // The lookup targets this app's own package with GET_META_DATA, because metaData is
            // populated only when that flag is passed.
            packageInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (packageInfo != null && packageInfo.metaData != null) {
                strChannelNum = packageInfo.metaData.getString("lenovo:channel");
            } else {
                // If the app declares no meta-data at all, the method returns false at once and
                // logs nothing.
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // On NameNotFoundException the channel keeps its initial value and the comparison
            // below still runs.
            LogUtil.i(TAG, "NameNotFoundException");
        }

        LogUtil.d(TAG, "strChannelNum=" + strChannelNum);
        // compareStr must be non-null because equals is called on it. If the key is missing,
        // getString yields null, which never equals, so the result is false.
        if (compareStr.equals(strChannelNum)) {
            return true;
        } else {
            return false;
        }
    }

}
