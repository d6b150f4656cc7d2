/*
 * Supplies package-name lists for background cleanup and whitelist decisions: some fixed in code,
 * some built from the launchers and input methods AppCategory reports, and some fetched from the
 * CloudUpdateUtil singleton. When the cloud returns null, some methods supply a fixed or empty
 * list instead. The suggested whitelist combines the cloud protect list with a launcher list that
 * drops one fixed package. Private helpers also judge Wi-Fi quality from signal level and parse a
 * JSON accelerate-app response into AccelerateApkResultBean.
 */
package com.lenovo.performance.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.lenovo.performance.update.CloudUpdateUtil;
import com.lenovo.performance.whitelist.AccelerateApkResultBean;
import com.lenovo.performance.whitelist.ApkConfBean;
import com.zenderen.utils.log.LogUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * App数据提供类，主要是提供各类 列表 ；
 * 本类的方法只负责提供结果，不负责合并等逻辑处理
 * 
 */
public class DemandAppManager {
	private DemandAppManager() {
	}

	/**
	 * 获取KillBackground接口中适用的列表数据
	 * 
	 * @return 返回列表
	 */
	public static ArrayList<String> getListForKillBackground() {
		// Builds a new list on every call, so callers may change it freely.
		ArrayList<String> resList = new ArrayList<String>();
		resList.add("com.android.music");
		resList.add("com.lenovo.ota");
		resList.add("com.android.incallui");
		resList.add("com.android.clock");
		resList.add("com.android.deskclock");
		resList.add("com.lenovo.deskclock");
		resList.add("com.lenovomobile.deskclock");
		resList.add("com.lenovo.worldtimewidget");
		resList.add("com.zdworks.android.zdclock");
		resList.add("com.google.android.calendar");
		resList.add("com.lenovo.app.Calendar");
		resList.add("com.lenovo.calendar");
		resList.add("com.lenovo.music");
		resList.add("sina.mobile.tianqitong");
		resList.add("com.android.bluetooth");
		resList.add("org.codeaurora.bluetooth");

		return resList;
	}

	/**
	 * 获取KillBackground接口中限制的时间列表，主要是一些系统App的住列表
	 * 
	 * @return 返回列表
	 */
	public static ArrayList<String> getListForResetKillTime(Context context) {
		ArrayList<String> resList = new ArrayList<String>();
		// Order is this app's package, then input methods, then launchers; duplicates are not
		// removed.
		resList.add(context.getPackageName());
		resList.addAll(AppCategory.getInputMethod(context)); // 输入法
		resList.addAll(AppCategory.getInstalledLauncher(context)); // launcher

		return resList;
	}

	/**
	 * 提供不需要被系统强制管理的app列表；
	 * 
	 * @return 返回不需要被系统强制管理的app列表；
	 */
	public static ArrayList<String> getOldVersionAutoNotControlList() {
		ArrayList<String> resList = new ArrayList<String>();
		resList.add("com.lenovo.anyshare");
		resList.add("com.lenovo.anyshare.gps");

		return resList;
	}

	/**
	 * get hidden whitelist
	 * 
	 * @param context
	 *            .
	 * @return whitelist
	 */
	public static List<String> getWhiteListHidden(Context context) {
		// A null result becomes an empty list; otherwise the cast works only when the collection
		// is a List, and the launchers are appended to that returned collection object itself, not
		// to a copy made here.
		Collection<String> resColl = CloudUpdateUtil.getInstance(context).getCleanProtectHideList();
		List<String> resList = null;

		if (resColl == null) {
			resList = new ArrayList<String>();
		} else {
			resList = (List<String>) resColl;
		}
		resList.addAll(AppCategory.getInstalledLauncher(context));

		return resList;
	}

	/**
	 * 获取联想高端机的白名单列表
	 * 
	 * @param context
	 *            context
	 * @return 返回结果队列
	 */
	public static ArrayList<String> getWhiteListLenovoHighLevel(Context context) {
		ArrayList<String> resList = new ArrayList<String>();
		// This app's package plus whatever AppCategory reports as the current input method.
		resList.add(context.getPackageName());
		resList.addAll(AppCategory.getCurrentInputMethod(context));

		return resList;
	}

	/**
	 * 获取powermaster推荐给用户的白名单列表
	 * 
	 * @param context
	 *            .
	 * @return 返回结果列表
	 */
	public static ArrayList<String> getWhiteListSuggest(Context context) {
		ArrayList<String> resList = new ArrayList<String>();
		// Cloud entries come first when present; a null or empty cloud list is skipped and only
		// the launcher-based list is added.
		List<String> cloudList = getWhiteListSuggestNotKill(context);

		if (cloudList != null && cloudList.size() > 0) {
			resList.addAll(cloudList);
		}
		resList.addAll(getWhiteListNotKill(context));

		return resList;
	}

	/**
	 * App管理界面的警告显示白名单
	 * 
	 * @return 返回 列表结果
	 */
	public static ArrayList<String> getWhiteListWarning() {
		ArrayList<String> resList = new ArrayList<String>();
		resList.add("com.lenovo.deskclock");

		return resList;
	}

	private static ArrayList<String> getWhiteListNotKill(Context context) {
		// remove(Object) drops only the first matching entry, so a package listed twice would keep
		// one copy.
		ArrayList<String> resList = getWhiteListNotKillReal(context);

		if (resList.contains("com.lbe.security")) {
			resList.remove("com.lbe.security");
		}

		return resList;
	}

	private static ArrayList<String> getWhiteListNotKillReal(Context context) {
		ArrayList<String> resList = new ArrayList<String>();

		// 读取桌面程序列表
		resList.addAll(AppCategory.getInstalledLauncher(context));

		return resList;
	}

	/**
	 * 从云端获取建议白名单
	 * 
	 * @param context
	 *            .
	 * @return 返回建议白名单
	 */
	private static List<String> getWhiteListSuggestNotKill(Context context) {
		List<String> resList = new ArrayList<String>();

		// The empty list above is replaced at once by the cloud list, so the result can be null;
		// getWhiteListSuggest checks for that.
		resList = CloudUpdateUtil.getInstance(context).getCleanProtectList();

		return resList;
	}

	/**
	 * 获取当前wifi网络的信号
	 * 
	 * @param context
	 *            .
	 * @return 返回当前网络信号
	 */
	private static int getWLANSignalLevel(Context context) {
		// Maps the current connection's RSSI to a level from 0 to 4 using five buckets; the link
		// speed is only logged.
		WifiManager wifiService = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiService.getConnectionInfo();

		int linkSpeed = wifiInfo.getLinkSpeed();
		int level = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5);

		LogUtil.i("weimin sus", "WLAN level=" + level + "; speed=" + linkSpeed);

		return level;
	}

	/**
	 * 判断wifi网络是否可用
	 * 
	 * @param context
	 *            .
	 * @return 返回是否wifi网络可用
	 */
	private static boolean isWifiNetworkFine(Context context) {
		// True only when a Wi-Fi NetworkInfo exists, it is connected, and its signal level is 2 or
		// higher on the 0 to 4 scale; level 1, for example, gives false.
		boolean result = false;
		ConnectivityManager connectManager = (ConnectivityManager) context
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);

		NetworkInfo wifiInfo = connectManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		if (wifiInfo == null) {
			return false;
		}

		if (!wifiInfo.isConnected()) {
			return result;
		}

		int wifiLevel = getWLANSignalLevel(context);

		if (wifiLevel > 1) {
			result = true;
		}

		return result;
	}

	/**
	 * 从服务端获取加速列表
	 * 
	 * @param context
	 *            context
	 * @return 返回加速列表
	 */
	public static Map<String, List<String>> getAccelerateAppTypeMap(
			Context context) {
		// Returns the cloud map as received, without copying or a null check here.
		return CloudUpdateUtil.getInstance(context).getAccelerateAppTypeMap();
	}

	/**
	 * 获取导航类App列表
	 * 
	 * @param context
	 *            .
	 * @return 返回导航类APP列表
	 */
	public static List<String> getNavigationAppList(Context context) {
		return CloudUpdateUtil.getInstance(context).getNavigationAppList();
	}

	/**
	 * 获取短信、微信、电话APP列表 & 目前来源于服务端
	 * 
	 * @param context
	 *            .
	 * @return 返回列表，不为null
	 */
	public static List<String> getSmartCleanSpecialAppList(Context context) {
		List<String> resList = CloudUpdateUtil.getInstance(context)
				.getSmartCleanSpecialTypeList();
		if (resList == null) {
			resList = new ArrayList<String>(); // 确保不存在返回空的情况
		}

		return resList;
	}

	public static List<String> getSmartCleanMidnightRequiredCleanList(
			Context context) {
		// Only a null cloud list falls back to the hard-coded list; an empty cloud list is
		// returned as it is.
		List<String> resList = CloudUpdateUtil.getInstance(context)
				.getMignightRequiredCleanList();

		if (resList == null) {
			resList = getHardcodeSmartCleanMidnightRequiredCleanList();
		}

		return resList;
	}

	/**
	 * 获取智能清理需要清理的App列表,硬编码
	 * 
	 * @return 返回列表
	 */
	private static List<String> getHardcodeSmartCleanMidnightRequiredCleanList() {
		// Six fixed package names used when the cloud supplies no list.
		List<String> resList = new ArrayList<String>();
		resList.add("com.tencent.mobileqq"); // qq
		resList.add("com.tencent.mm"); //微信
		resList.add("com.sina.weibo"); //微博
		resList.add("com.eg.android.AlipayGphone"); //支付宝
		resList.add("com.taobao.taobao"); //淘宝
		resList.add("com.jingdong.app.mall"); //京东
		return resList;
	}

	/**
	 * parse appInfo list from Json
	 * 
	 * @param jsonObject
	 *            .
	 * @return ApkInfoBean
	 */
	private static AccelerateApkResultBean parseAccList(String jsonObject) {
		// Expects an object with long fields expiredtag and lastintag and arrays expiredAccApks
		// and accApks, each item carrying appname, certmd5, configurable and packagename. The
		// setters on the result run only after both arrays parse, so any missing key or wrong type
		// is printed and a bean with none of these fields set is returned.
		AccelerateApkResultBean appInfoBean = new AccelerateApkResultBean();
		try {
			JSONObject object = new JSONObject(jsonObject);
			Long expiredTag = object.getLong("expiredtag");
			Long lastintag = object.getLong("lastintag");
			JSONArray expiredAccApks = object.getJSONArray("expiredAccApks");
			JSONArray allAccApks = object.getJSONArray("accApks");

			List<ApkConfBean> expiredAccApkList = new ArrayList<ApkConfBean>();
			// Both loops copy the same four fields, and a failure on any single item aborts the
			// whole parse.
			for (int i = 0; i < expiredAccApks.length(); i++) {
				ApkConfBean infoBean = new ApkConfBean();
				JSONObject info = expiredAccApks.getJSONObject(i);
				infoBean.setAppname(info.getString("appname"));
				infoBean.setCertmd5(info.getString("certmd5"));
				infoBean.setConfigurable(info.getBoolean("configurable"));
				infoBean.setPackagename(info.getString("packagename"));
				expiredAccApkList.add(infoBean);
			}
			List<ApkConfBean> allAccApkList = new ArrayList<ApkConfBean>();
			for (int j = 0; j < allAccApks.length(); j++) {
				ApkConfBean infoBean = new ApkConfBean();
				JSONObject info = allAccApks.getJSONObject(j);
				infoBean.setAppname(info.getString("appname"));
				infoBean.setCertmd5(info.getString("certmd5"));
				infoBean.setConfigurable(info.getBoolean("configurable"));
				infoBean.setPackagename(info.getString("packagename"));
				allAccApkList.add(infoBean);
			}
			appInfoBean.setAccApks(allAccApkList);
			appInfoBean.setExpiredAccApks(expiredAccApkList);
			appInfoBean.setLastintag(lastintag);
			appInfoBean.setExpiredtag(expiredTag);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return appInfoBean;
	}
}
