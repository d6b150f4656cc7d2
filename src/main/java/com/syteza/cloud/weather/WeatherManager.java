/*
 * Builds and queues signed Volley GET requests for realtime, five-day and hourly weather and for a
 * city code lookup, and answers weather-code descriptions locally from two built-in tables. Each
 * public entry point first checks that XUIConfig has a server domain, and reports ERROR_NO_DOMAIN
 * to the listener if it has none. The request builders put the query fields in a map, add common
 * fields through CloudUtils and encode them into the query string. They then wrap the caller's
 * listener in CloudResponseListener and CloudErrorListener. Requests go to RequestManager with
 * this manager as the second argument, which cancelAll passes back. The language from setLanguage
 * is shared by every builder, and context and mainHandler are static and read by the nested
 * WeatherUrls.
 */
package com.syteza.cloud.weather;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.syteza.cloud.RequestManager;
import com.syteza.cloud.base.CloudErrorListener;
import com.syteza.cloud.base.CloudResponseListener;
import com.android.volley.Request;
import com.android.volley.Response;
import com.syteza.cloud.util.CloudRequest;
import com.syteza.cloud.util.CloudUtils;
import com.syteza.cloud.util.XUIConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherManager {

	private static final String TAG = "a";

	/**
	 * Lazily created singleton; volatile so the double-checked locking in getInstance publishes a
	 * fully built object.
	 */
	private static volatile WeatherManager instance;

	/**
	 * Static, so the constructor writes it through this and the static WeatherUrls getters read it
	 * to look up the domain.
	 */
	private static Context context;
	private static Handler mainHandler;
	/**
	 * Passed to CloudUtils for every remote request and null until setLanguage is called;
	 * getWeatherDescription uses its own language argument instead.
	 */
	private String language = null;

	// private constructor for the singleton instance
	private WeatherManager(Context context) {
		this.context = context;
		// getWeatherDescription posts its result here, so the listener runs on the main thread
		// even when the caller is on another thread.
		this.mainHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Only the first call's context is kept; later calls return the same instance and ignore their
	 * argument.
	 */
	public static WeatherManager getInstance(Context context) {
		if (instance == null) {
			synchronized (WeatherManager.class) {
				if (instance == null) {
					instance = new WeatherManager(context);
				}
			}
		}

		return instance;
	}

	// /////////////////////////////////////private
	// method//////////////////////////////////////////

	/**
	 * 关联回调
	 */
	private Response.Listener<JSONObject> createResponseListener(WeatherCloudListener listener) {
		return new CloudResponseListener(listener);
	}

	/**
	 * 关联错误回调
	 */
	private Response.ErrorListener createErrorListener(WeatherCloudListener listener) {
		return new CloudErrorListener(listener);
	}

	/**
	 * 实时天气请求
	 */
	private Request<?> buildRealtimeRequest(String key, WeatherCloudListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("cityCode", key);
		CloudUtils.appendCommonParams(context, params, language);
		// The encoded map, cityCode plus the common fields, forms the query string between the
		// endpoint and the suffix from buildQuerySuffix.
		String sign = CloudUtils.encodeParams(params);

		String urlSpec = WeatherUrls.getRealtimeUrl() + "?" + sign + CloudUtils.buildQuerySuffix(context, language);
		// Method 0 is Volley's GET with a null body; both wrappers hold the same caller listener,
		// so success and failure reach one object.
		RealtimeRequest realtimeRequest = new RealtimeRequest(this, 0, urlSpec, null,
				createResponseListener(listener), createErrorListener(listener));
		return realtimeRequest;
	}

	/**
	 * 五天预报请求
	 */
	private Request<?> buildFiveDaysRequest(String key, WeatherCloudListener listener) {
		// Same steps as buildRealtimeRequest; only the endpoint getter and the request class
		// differ, as in buildHoursRequest below.
		Map<String, String> params = new HashMap<String, String>();
		params.put("cityCode", key);
		CloudUtils.appendCommonParams(context, params, language);
		String sign = CloudUtils.encodeParams(params);
		String urlSpec = WeatherUrls.getFiveDaysUrl() + "?" + sign + CloudUtils.buildQuerySuffix(context, language);
		FiveDaysRequest fiveDaysRequest = new FiveDaysRequest(this, 0, urlSpec, null,
				createResponseListener(listener), createErrorListener(listener));
		return fiveDaysRequest;
	}

	/**
	 * 按小时预报请求
	 */
	private Request<?> buildHoursRequest(String key, WeatherCloudListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("cityCode", key);
		CloudUtils.appendCommonParams(context, params, language);
		String sign = CloudUtils.encodeParams(params);
		String urlSpec = WeatherUrls.getHoursUrl() + "?" + sign + CloudUtils.buildQuerySuffix(context, language);
		HoursRequest hoursRequest = new HoursRequest(this, 0, urlSpec, null,
				createResponseListener(listener), createErrorListener(listener));
		return hoursRequest;
	}

	// /////////////////////////////////////internal
	// class//////////////////////////////////////////
	private static class WeatherUrls {

		/**
		 * Maps weather-category codes to Chinese text, and EN_WEATHER maps them to English; both
		 * hold the same keys, 0 to 31 plus 53 and 99, and only getWeatherDescription reads them.
		 */
		public static final HashMap<String, String> CN_WEATHER = new HashMap<String, String>();
		public static final HashMap<String, String> EN_WEATHER = new HashMap<String, String>();

		static {
			CN_WEATHER.put("0", "晴");
			CN_WEATHER.put("1", "多云");
			CN_WEATHER.put("2", "阴");
			CN_WEATHER.put("3", "阵雨");
			CN_WEATHER.put("4", "雷阵雨");
			CN_WEATHER.put("5", "雷阵雨伴有冰雹");
			CN_WEATHER.put("6", "雨夹雪");
			CN_WEATHER.put("7", "小雨");
			CN_WEATHER.put("8", "中雨");
			CN_WEATHER.put("9", "大雨");
			CN_WEATHER.put("10", "暴雨");
			CN_WEATHER.put("11", "大暴雨");
			CN_WEATHER.put("12", "特大暴雨 ");
			CN_WEATHER.put("13", "阵雪");
			CN_WEATHER.put("14", "小雪");
			CN_WEATHER.put("15", "中雪");
			CN_WEATHER.put("16", "大雪");
			CN_WEATHER.put("17", "暴雪");
			CN_WEATHER.put("18", "雾");
			CN_WEATHER.put("19", "冻雨");
			CN_WEATHER.put("20", "沙尘暴");
			CN_WEATHER.put("21", "小到中雨");
			CN_WEATHER.put("22", "中到大雨");
			CN_WEATHER.put("23", "大到暴雨");
			CN_WEATHER.put("24", "暴雨到大暴雨");
			CN_WEATHER.put("25", "大暴雨到特大暴雨");
			CN_WEATHER.put("26", "小到中雪");
			CN_WEATHER.put("27", "中到大雪");
			CN_WEATHER.put("28", "大到暴雪");
			CN_WEATHER.put("29", "浮尘");
			CN_WEATHER.put("30", "扬沙");
			CN_WEATHER.put("31", "强沙尘暴");
			CN_WEATHER.put("53", "霾");
			CN_WEATHER.put("99", "无");

			EN_WEATHER.put("0", "Sunny");
			EN_WEATHER.put("1", "Cloudy");
			EN_WEATHER.put("2", "Overcast");
			EN_WEATHER.put("3", "Shower");
			EN_WEATHER.put("4", "Thundershower");
			EN_WEATHER.put("5", "Thundershower with hail");
			EN_WEATHER.put("6", "Sleet");
			EN_WEATHER.put("7", "Light rain");
			EN_WEATHER.put("8", "Moderate rain");
			EN_WEATHER.put("9", "Heavy rain");
			EN_WEATHER.put("10", "Storm");
			EN_WEATHER.put("11", "Heavy storm");
			EN_WEATHER.put("12", "Severe storm");
			EN_WEATHER.put("13", "Snow flurry");
			EN_WEATHER.put("14", "Light snow");
			EN_WEATHER.put("15", "Moderate snow");
			EN_WEATHER.put("16", "Heavy snow");
			EN_WEATHER.put("17", "Snowstorm");
			EN_WEATHER.put("18", "Foggy");
			EN_WEATHER.put("19", "Ice rain");
			EN_WEATHER.put("20", "Duststorm");
			EN_WEATHER.put("21", "Light to moderate rain");
			EN_WEATHER.put("22", "Moderate to heavy rain");
			EN_WEATHER.put("23", "Heavy rain to storm");
			EN_WEATHER.put("24", "Storm to heavy storm");
			EN_WEATHER.put("25", "Heavy to severe storm");
			EN_WEATHER.put("26", "Light to moderate snow");
			EN_WEATHER.put("27", "Moderate to heavy snow");
			EN_WEATHER.put("28", "Heavy snow to snowstorm");
			EN_WEATHER.put("29", "Dust");
			EN_WEATHER.put("30", "Sand");
			EN_WEATHER.put("31", "Sandstorm");
			EN_WEATHER.put("53", "Haze");
			EN_WEATHER.put("99", "Unknown");
		}

		/**
		 * Each URL getter reads the domain from XUIConfig at call time, so a domain change takes
		 * effect on the next request; they need the outer context already set by getInstance.
		 */
		public static String getRealtimeUrl() {
			return XUIConfig.getInstance(context).getDomain() + "/api/v1/weather/realtime";
		}

		public static String getFiveDaysUrl() {
			return XUIConfig.getInstance(context).getDomain() + "/api/v1/weather/fivedays";
		}

		public static String getHoursUrl() {
			return XUIConfig.getInstance(context).getDomain() + "/api/v1/weather/hours";
		}

		public static String getCityCodeUrl() {
			return XUIConfig.getInstance(context).getDomain() + "/api/v1/weather/citycode";
		}

	}

	/**
	 * Cancels what RequestManager.addRequest queued with this manager as the second argument;
	 * since the manager is a singleton, this covers every request this class queued, not just one
	 * caller's.
	 */
	public void cancelAll() {
		RequestManager.cancelAll(this);
	}

	// /////////////////////////////////////external
	// method//////////////////////////////////////////

	public void setLanguage(String language) {
		// Affects only requests built after this call; requests already queued keep the URL they
		// were built with.
		this.language = language;
	}

	/**
	 * 获取实时天气
	 */
	public void getRealtimeWeather(String key, WeatherCloudListener listener) {

		// The domain is checked before the key, so a missing domain is reported as ERROR_NO_DOMAIN
		// even when the key is also null.
		if (!XUIConfig.getInstance(context).checkDomain()) {
			if (listener != null) {
				listener.onError(CloudRequest.ERROR_NO_DOMAIN, "the server domain is empty");
			}
			return;
		}

		if (key != null) {
			Request<?> request = buildRealtimeRequest(key, listener);
			RequestManager.addRequest(request, this);
		} else {
			if (listener != null) {
				// 6006 is the code this class uses for a missing argument; with a null listener
				// the call is dropped without any report.
				listener.onError(6006, "the key param is null");
			}
		}
	}

	/**
	 * 根据天气类别编号获取天气描述
	 * 
	 * @param key
	 *            天气类别编号
	 * @param listener
	 *            天气描述数据
	 */
	public void getWeatherDescription(String key, String language, WeatherCloudListener listener) {

		// No network request is made in this method, yet the domain check still runs first, so
		// descriptions fail without a configured domain.
		if (!XUIConfig.getInstance(context).checkDomain()) {
			if (listener != null) {
				listener.onError(CloudRequest.ERROR_NO_DOMAIN, "the server domain is empty");
			}
			return;
		}

		// A null language is reported with the same 6006 code and key-null message as a null key.
		if (key == null || language == null) {
			if (listener != null) {
				listener.onError(6006, "the key param is null");
			}
			return;
		}
		// Builds a status plus data object here instead of calling the server; "CN" and "EN" get
		// status 0 and the mapped text.
		JSONObject jsonObject = new JSONObject();
		if (language.equals("CN")) {
			JSONObject weatherObj = new JSONObject();
			try {
				jsonObject.put("status", 0);
				// An unknown code, such as "40", yields null from the map, so data carries no
				// usable weather text.
				weatherObj.put("weather", WeatherUrls.CN_WEATHER.get(key));
				jsonObject.put("data", weatherObj);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else if (language.equals("EN")) {
			JSONObject weatherObj = new JSONObject();
			try {
				jsonObject.put("status", 0);
				weatherObj.put("weather", WeatherUrls.EN_WEATHER.get(key));
				jsonObject.put("data", weatherObj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// Any other language gets status 1 and an empty data object; equals is case-sensitive,
			// so lowercase "cn" lands here too.
			JSONObject weatherObj = new JSONObject();
			try {
				jsonObject.put("status", 1);
				jsonObject.put("data", weatherObj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Posted rather than called directly, so the listener runs later on the main thread, after
		// this method has returned.
		mainHandler.post(new ResponseDispatcher(this, listener, jsonObject));
	}

	/**
	 * 获取城市编码
	 */
	public void getCityCode(String area, String city, String county, WeatherCloudListener listener) {

		if (!XUIConfig.getInstance(context).checkDomain()) {
			if (listener != null) {
				listener.onError(CloudRequest.ERROR_NO_DOMAIN, "the server domain is empty");
			}
			return;
		}

		// Unlike the weather calls there is no null check here; buildCityCodeRequest turns null
		// parts into empty strings.
		Request<?> request = buildCityCodeRequest(area, city, county, listener);
		RequestManager.addRequest(request, this);
	}

	/**
	 * 城市编码请求
	 */
	public Request<?> buildCityCodeRequest(String area, String city, String county, WeatherCloudListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		// All three fields are always put in the map; for a null county, subLocality goes in as an
		// empty string rather than being left out.
		if (city == null) {
			city = "";
		}
		if (county == null) {
			county = "";
		}
		if (area == null) {
			area = "";
		}
		params.put("adminArea", area);
		params.put("locality", city);
		params.put("subLocality", county);
		CloudUtils.appendCommonParams(context, params, language);
		String sign = CloudUtils.encodeParams(params);
		String urlSpec = WeatherUrls.getCityCodeUrl() + "?" + sign + CloudUtils.buildQuerySuffix(context, language);
		// Logs the full URL, encoded parameters included, under TAG.
		com.syteza.cloud.util.CloudLogger.log(TAG, "CITYCODE_URI = " + urlSpec);

		CityCodeRequest hoursRequest = new CityCodeRequest(this, 0, urlSpec, null,
				createResponseListener(listener), createErrorListener(listener));
		return hoursRequest;
	}

	/**
	 * 获取五天天气
	 */
	public void getFiveDaysWeather(String key, WeatherCloudListener listener) {

		if (!XUIConfig.getInstance(context).checkDomain()) {
			if (listener != null) {
				listener.onError(CloudRequest.ERROR_NO_DOMAIN, "the server domain is empty");
			}
			return;
		}

		if (key != null) {
			Request<?> request = buildFiveDaysRequest(key, listener);
			// Queued with this manager as the second argument, so cancelAll can drop it.
			RequestManager.addRequest(request, this);
		} else {
			if (listener != null) {
				listener.onError(6006, "the key param is null");
			}
		}
	}

	/**
	 * 获取按小时预报
	 */
	public void getHoursWeather(String key, WeatherCloudListener listener) {

		if (!XUIConfig.getInstance(context).checkDomain()) {
			if (listener != null) {
				listener.onError(CloudRequest.ERROR_NO_DOMAIN, "the server domain is empty");
			}
			return;
		}

		if (key != null) {
			Request<?> request = buildHoursRequest(key, listener);
			// Same checks and order as getRealtimeWeather; only the hourly builder differs.
			RequestManager.addRequest(request, this);
		} else {
			if (listener != null) {
				listener.onError(6006, "the key param is null");
			}
		}
	}

}
