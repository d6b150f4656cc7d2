/*
 * Static helpers that read network state through the Android ConnectivityManager and the default
 * Bluetooth adapter, plus one that sends a sticky wifi-state broadcast. Each query gets the
 * connectivity service from the application context, reads one or more NetworkInfo entries, and
 * turns the result into a state name, a boolean or a log line; no state is kept between calls.
 * Methods that check the context throw IllegalArgumentException for null before any lookup. On a
 * missing entry or a caught exception the ForTest string queries return "", the boolean queries
 * return false, and the state-changing check returns true.
 */
package com.lenovo.performance.update;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.zenderen.utils.log.LogUtil;

public class NetWorkAssistor {
	private static final String TAG = "NetWorkAssistor";

	private static final String METHOD_GET_MOBILE_DATA_ENABLED = "getMobileDataEnabled";
	private static final String METHOD_SET_MOBILE_DATA_ENABLED = "setMobileDataEnabled";

	/**
	 * 返回蓝牙连接的状态，如果蓝牙是开启的但是此时没有蓝牙设备连接，那么path数据连接状态是断开 如果连接状态为"" ,则表示查询失败
	 * 
	 * @param aContext
	 * @return NetworkInfo.State.DISCONNECTED , DISCONNECTING , CONNECTED ,
	 *         CONNECTING , SUSPENDED , UNKNOWN . or "" for failing to get
	 *         {@link android.net.NetworkInfo.State}.
	 */
	public static String getBlueToothStateForTest(Context aContext) {
		if (aContext == null) {
			// The check sits outside the try, so this exception reaches the caller instead of
			// being logged and turned into "".
			throw new IllegalArgumentException();
		}
		try {
			ConnectivityManager cm = (ConnectivityManager) aContext
					.getApplicationContext().getSystemService(
							Context.CONNECTIVITY_SERVICE);
			NetworkInfo blueToothNetInfo = cm
					.getNetworkInfo(ConnectivityManager.TYPE_BLUETOOTH);
			if (blueToothNetInfo == null) {
				// A null NetworkInfo gives the same "" as a caught exception, so callers cannot
				// tell an absent network type from a failed query.
				return "";
			}
			NetworkInfo.State aState = blueToothNetInfo.getState();
			// The enum constant's name is returned as text, for example "CONNECTED" or
			// "DISCONNECTED".
			String name = aState.name();
			LogUtil.d(TAG, "getBlueToothState " + " getState = " + name
					+ "  isConnected = " + blueToothNetInfo.isConnected());
			return name;
		} catch (Exception e) {
			// Failures such as a null ConnectivityManager or a SecurityException are logged here,
			// and the method falls through to return "".
			LogUtil.e(TAG, e.getMessage(), e);
		}
		return "";
	}

	/**
	 * 返回此时的 mobile net 的状态
	 * 
	 * @param aContext
	 * @return NetworkInfo.State.DISCONNECTED , DISCONNECTING , CONNECTED ,
	 *         CONNECTING , SUSPENDED , UNKNOWN . or "" for failing to get
	 *         {@link android.net.NetworkInfo.State}.
	 */
	public static String getMobileNetworkStateForTest(Context aContext) {
		if (aContext == null) {
			throw new IllegalArgumentException();
		}
		try {
			ConnectivityManager cm = (ConnectivityManager) aContext
					.getApplicationContext().getSystemService(
							Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobileNetInfo = cm
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (mobileNetInfo == null) {
				// As with Bluetooth, a missing mobile entry and a failure both give "".
				return "";
			}
			NetworkInfo.State aState = mobileNetInfo.getState();
			String name = aState.name();
			LogUtil.d(TAG, "getMobileNetworkState " + " getState = " + name
					+ "  isConnected = " + mobileNetInfo.isConnected());
			return name;
		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage(), e);
		}
		return "";
	}

	// **************单项参数查询*******************
	/**
	 * 记录WIFI的状态
	 * 
	 * @param aContext
	 * @return 始终返回 -1，状态只写入日志
	 */
	public static int getWifiNetworkStateForTest(Context aContext) {
		if (aContext == null) {
			throw new IllegalArgumentException();
		}
		try {
			ConnectivityManager cm = (ConnectivityManager) aContext
					.getApplicationContext().getSystemService(
							Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifiNetInfo = cm
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (wifiNetInfo == null) {
				// Both this early return and the normal path give -1, so callers learn the wifi
				// state only from the debug log.
				return -1;
			}
			NetworkInfo.State aState = wifiNetInfo.getState();
			String name = aState.name();
			LogUtil.d(TAG, "getWifiNetworkState state = " + name
					+ "  isConnected = " + wifiNetInfo.isConnected());

		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage(), e);
		}
		return -1;
	}

	/**
	 * 判断蓝牙状态（此状态无法判断蓝牙设备是否连接）
	 * 
	 * @return 只要蓝牙开启为{@link true} ,否则为{@link false}
	 */
	public static boolean isBluetoothEnabled() {
		try {
			BluetoothAdapter mBluetooth = BluetoothAdapter.getDefaultAdapter();
			// getDefaultAdapter returns null on devices without Bluetooth hardware, which is
			// reported as disabled.
			if (mBluetooth == null) {
				return false;
			}
			// The result shows only whether the radio is on, so it stays true with no paired
			// device connected.
			return mBluetooth.isEnabled();
		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage(), e);
		}
		return false;
	}

	/**
	 * 查询手机移动网络的连接子类型
	 * 
	 * @param aContext
	 * @return 移动网络已连接且子类型为 GPRS、CDMA 或 EDGE 时返回{@link true}，否则返回{@link
	 *         false}
	 */
	@SuppressWarnings("deprecation")
	public static boolean isMobile2GNetworkConnected(Context aContext) {
		if (aContext == null) {
			throw new IllegalArgumentException();
		}
		ConnectivityManager cManager = (ConnectivityManager) aContext
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		// This method has no try, so an exception from the service or from getAllNetworkInfo
		// reaches the caller.
		if (cManager == null) {
			return false;
		}
		// getAllNetworkInfo is deprecated, hence the SuppressWarnings on this method.
		NetworkInfo[] netInfos = cManager.getAllNetworkInfo();
		if (netInfos == null) {
			return false;
		}
		// The first connected mobile entry with a 2G subtype returns true; for example, a
		// connected mobile entry with subtype LTE is skipped and the method ends with false.
		for (NetworkInfo netInfo : netInfos) {
			if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				if (netInfo.getState() == NetworkInfo.State.CONNECTED) {
					int netType = netInfo.getSubtype();
					// Only the 2G subtypes GPRS, CDMA and EDGE are listed. Any other subtype,
					// including unknown, gives false.
					if (netType == TelephonyManager.NETWORK_TYPE_GPRS
							|| netType == TelephonyManager.NETWORK_TYPE_CDMA
							|| netType == TelephonyManager.NETWORK_TYPE_EDGE) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 查询移动网络连接状态
	 * 
	 * @param aContext
	 * @return 已连接 ({@link true}) 或者 未连接{@link false}.
	 */
	public static boolean isMobileNetwork(Context aContext) {
		if (aContext == null) {
			throw new IllegalArgumentException();
		}
		ConnectivityManager cm = (ConnectivityManager) aContext
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		// There is no try here either, so exceptions from getSystemService or getNetworkInfo reach
		// the caller.
		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (info == null) {
			return false;
		}
		// isConnected is true only when the state is CONNECTED, so CONNECTING or SUSPENDED give
		// false.
		if (info.isConnected()) {
			return true;
		}
		return false;
	}

	/**
	 * 查询移动网络是否处于状态切换中
	 * 
	 * @param aContext
	 * @return 状态为 CONNECTING、DISCONNECTING、UNKNOWN 或获取失败时返回{@link true}，否则{@link false}
	 */
	public static boolean isMobileworkStateChangingForTest(Context aContext) {
		if (aContext == null) {
			throw new IllegalArgumentException();
		}
		try {
			ConnectivityManager cm = (ConnectivityManager) aContext
					.getApplicationContext().getSystemService(
							Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (info == null) {
				// A missing entry returns true, the same as a caught failure, so an unreadable
				// state is counted as in transition.
				return true;
			}
			NetworkInfo.State state = info.getState();
			LogUtil.d(TAG, "isMobileworkStateChanging name = " + state.name());
			// CONNECTED, DISCONNECTED and SUSPENDED are the states that give false.
			return NetworkInfo.State.CONNECTING.equals(state)
					|| NetworkInfo.State.DISCONNECTING.equals(state)
					|| NetworkInfo.State.UNKNOWN.equals(state);
		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage(), e);
		}
		return true;
	}

	/**
	 * 获取网络是否可用
	 * 
	 * @param context
	 * @return boolean
	 */
	public static boolean isNetworkAvailable(Context context) {
		// There is no null check on the context, so a null argument ends in a NullPointerException
		// here.
		Context applicationContext = context
				.getApplicationContext();
		ConnectivityManager cm = (ConnectivityManager) applicationContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWiFiNetworkInfo = cm
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mMobileNetworkInfo = cm
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// Wifi is tested before mobile; either one being connected is enough, and when both
		// entries are null the result is false.
		if (mWiFiNetworkInfo != null && mWiFiNetworkInfo.isConnected()) {
			return true;
		}
		if (mMobileNetworkInfo != null && mMobileNetworkInfo.isConnected()) {
			return true;
		}
		return false;
	}

	/**
	 * 判断是否连接了ＷＩＦＩ
	 * 
	 * @param aContext
	 * @return WIFI状态为已连接{@link true}, 否者或者发生异常时返回{@link false}
	 */
	public static boolean isWifiNetwork(Context aContext) {
		if (aContext == null) {
			throw new IllegalArgumentException();
		}
		try {
			ConnectivityManager cm = (ConnectivityManager) aContext
					.getApplicationContext().getSystemService(
							Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (info == null) {
				return false;
			}
			if (info.isConnected()) {
				return true;
			}
		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage(), e);
		}
		return false;
	}

	/**
	 * 广播改变了wifi状态，但只是广播状态并没有改变实际的状态
	 * 
	 * @param aContext
	 * @param aWifiStatus
	 *            状态
	 * @return 是否广播成功
	 */
	static boolean broadcastWifiStatusSticky(Context aContext, int aWifiStatus) {
		if (aContext == null) {
			throw new IllegalArgumentException();
		}
		// The intent carries only EXTRA_WIFI_STATE, so receivers see a wifi state change even
		// though the radio is not touched.
		Intent intent = new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION);
		intent.putExtra(WifiManager.EXTRA_WIFI_STATE, aWifiStatus);
		try {
			// A sticky broadcast stays available to receivers registered later. Sending one needs
			// the BROADCAST_STICKY permission, and a SecurityException from its absence is caught
			// here, giving false.
			aContext.sendStickyBroadcast(intent);
		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage(), e);
			return false;
		}
		return true;
	}

	/**
	 * The private constructor blocks instantiation, because every member is static.
	 */
	private NetWorkAssistor() {

	}

}
