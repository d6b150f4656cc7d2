/*
 * Sends power and app-behaviour events to the analytics tracker through two paths. The power,
 * protect, force-stop, standby, doze and smart-engine report methods send at once through
 * reportDirectToAvatar. The other reports are stored in AvatarDB by report and uploaded later in
 * batches. A message runs powerConnect, which reverts the database state, then makes repeated
 * upload passes over every action. Each pass marks the sent rows by ID. Each action is reported
 * only if its AVATAR_ACTION flag is "true"; the flag is checked before sending or storing.
 */
package com.lenovo.policycenter.service.component;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.lenovo.policycenter.db.AvatarDB;
import com.lenovo.policycenter.db.AvatarEntry;
import com.lenovo.policycenter.policy.PolicyParser;
import com.lenovo.policycenter.service.ComponentEngine;
import com.lenovo.policycenter.utils.AvatarParameters;
import com.lenovo.policycenter.utils.PolicyLog;
import com.lenovo.policycenter.utils.SQLFilter;
import com.lenovo.policycenter.utils.ThrowReport;
import com.zenderen.utils.AnalyticsTracker.ZenderenAnalyticsTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AvatarManagerCmp extends EntityComponent implements MsgComponent {

	private static final String TAG = "AvatarManagerCmp";
	private final static String VERSION = "0.1";
	private final static String AVATAR_CATEGORY = "SQ_GE_DATA";
	public final static String DELIMITER = "-";
	public final static String NEXT_DELIMITER = ">";
	/**
	 * Row index equals the matching AVATAR_TYPE_* constant; column 0 is the event name and
	 * database key, column 1 is the "true"/"false" switch read by report and reportDirectToAvatar.
	 * Row 0 is skipped by the upload loop, which starts at 1.
	 */
	private final static String[][] AVATAR_ACTION = {
		{"default", "false"},
		{"powerMain", "true"},
		{"powerDetail", "true"},
		{"powerLost", "true"},
		{"deviceSwitchStatus", "false"},
		{"userProfile","true"},		
		{"whitelist","false"},
		{"smartEngine","false"},
		{"protect","true"},
		{"forceStop","true"},
		{"standby","true"},
		{"dozeEntering","false"},
		{"autorunkill","true"},
		{"autorunprocessstart","false"},
		{"relativestart","true"}
	};

	private static final int AVATAR_TYPE_POWERMAIN = 1;
	private static final int AVATAR_TYPE_POWERDETAIL = 2;
	private static final int AVATAR_TYPE_POWERLOST = 3;
	private static final int AVATAR_TYPE_DEVICESWITCHSTATUS = 4;
	private static final int AVATAR_TYPE_USERPROFILE = 5;
	private static final int AVATAR_TYPE_WHITELIST = 6;
	private static final int AVATAR_TYPE_SMARTENGINE = 7;
	private static final int AVATAR_TYPE_PROTECT = 8;
	private static final int AVATAR_TYPE_FORCESTOP = 9;
	private static final int AVATAR_TYPE_STANDBY = 10;
	private static final int AVATAR_TYPE_DOZE = 11;
	private static final int AVATAR_TYPE_AUTORUN_KILL = 12;
	private static final int AVATAR_TYPE_AUTORUN_PROCESSSTART = 13;
	private static final int AVATAR_TYPE_AUTORUN_RELATIVE = 14;

	/**
	 * Compared with the highest dataId uploaded; exceeding it schedules deleteHistory, which also
	 * receives MAX_RECORD_DAYS.
	 */
	private final int MAX_RECORD_COUNT = 5000;
	private final int MAX_RECORD_DAYS = 30;
	/**
	 * Batch size per action per pass; a batch of exactly this size means more rows may remain.
	 */
	private final int LIMIT_COUNT = 20;
	/**
	 * Set by an upload pass and consumed by clearUploadedData at the start of the next
	 * powerConnect.
	 */
	private boolean isClearHistory = false;
	/**
	 * Static, so the smart-engine limit is shared by every instance along with lastReportTime.
	 */
	private static int maxReportCount = 0;
	private static final int MAX_REPORT_SMARTENGINE_COUNT = 3;
	private static long lastReportTime = 0;

	public AvatarManagerCmp(Context context, ComponentEngine engine) {
		super(context, engine);
	}

	//==========Report;
	private boolean isWifiOpen(){
		WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		return  wifi.isWifiEnabled();
	}

    private boolean getAndUploadAvatarData(){

		boolean ret = false;
		for(int i=1;i<AVATAR_ACTION.length;i++){
			// The non-short-circuit | makes every action upload on each pass even after an earlier
			// one has returned true.
			ret = ret | uploadData(i);
		}

		return ret;
    }

	@Override
	public void handleMessage(Message msg) {
		int cmd = msg.arg2;
		powerConnect(cmd);
	}

	public void powerConnect(int cmd) {
			try{
				// Database cleanup runs before any upload, so history flagged in the previous run
				// is deleted now.
				clearUploadedData();
				// Loops while any action filled a whole batch, pausing one second between passes;
				// any exception, including an interrupted sleep, is reported and ends the loop.
				while (getAndUploadAvatarData()) {
					PolicyLog.d(TAG, "Start upload avatar data");
					Thread.sleep(1000);
				}
			}catch(Exception e){
				ThrowReport.report(e);
			}
	}

	private void uploadAvatarDataAsString(int action, String dataValue, String dataValueEx, String timeStr) {
		if (dataValue == null) {
			return;
		}
		String event = AVATAR_ACTION[action][0];

		AvatarParameters params = addAvatarData(dataValue, dataValueEx, timeStr);
		// Actions 1 to 3 are the power events and go under paramPower; the rest go under paramGE,
		// both converted by wrapJson.
		if(action != 1 &&action != 2&&action != 3){
			params.put("paramGE",wrapJson(dataValue));
		}else{
			params.put("paramPower", wrapJson(dataValue));
		}
		uploadToAvatar(event, params);
	}

	private AvatarParameters addAvatarData(String dataValue, String dataValueEx, String timeStr) {
		AvatarParameters params = new AvatarParameters();

		params.put("para", dataValue);
		if (dataValueEx != null && !dataValueEx.isEmpty()) {
			params.put("paraEx", dataValueEx);
		}
		// unixtime
		params.put("time", timeStr);

		return params;
	}

	private static void uploadToAvatar(String event, AvatarParameters params) {
		PolicyLog.d(TAG, "uploadToAvatar " + event);
		if (null == params) {
			return;
		}
	    // Event Map
		Map<String,String> eventParams = new HashMap<String,String>();
        String parameters="";
		parameters += event + ": ";
		for(int i=0;i<params.size();i++){
			eventParams.put(params.getKey(i), params.getValue(i));
			parameters += params.getKey(i) +":"+params.getValue(i)+";";
		}
		eventParams.put("policyVersion", PolicyParser.mPolicyVersion);
		ZenderenAnalyticsTracker.trackEvent(AVATAR_CATEGORY, event, null, 0,eventParams);
	    
		PolicyLog.d(TAG, "uploadToAvatar "+parameters);
		PolicyLog.f(TAG, "uploadToAvatar "+parameters);
	}

	private AvatarParameters addAvatarWhitelistData(String dataValue, String dataValueEx, String dataValueEx1, String timeStr) {
		AvatarParameters params = new AvatarParameters();

		if (dataValue != null && !dataValue.isEmpty()) {
			params.put("allow", dataValue);
		}

		if (dataValueEx != null && !dataValueEx.isEmpty()) {
			params.put("auto", dataValueEx);
		}

		if (dataValueEx1 != null && !dataValueEx1.isEmpty()) {
			params.put("deny", dataValueEx1);
		}

		// time is added only when at least one list is non-empty, so an empty whitelist yields an
		// empty parameter set.
		if (params.size() > 0) {
			// unixtime
			params.put("time", timeStr);
		}

		return params;
	}

	private void uploadWhitelistData() {
		String key = AVATAR_ACTION[6][0];
		ArrayList < AvatarEntry.AvatarDataEntry > dataList = AvatarDB.getInstance(mContext).getUploadDataByKey(key);

		if (dataList == null) {
			PolicyLog.d(TAG, "No upload data for " + key);
			return;
		}

		StringBuilder sb;
		StringBuilder last_allow;
		StringBuilder last_deny;
		StringBuilder last_auto;
		sb = new StringBuilder();
		last_allow  = new StringBuilder();
		last_deny  = new StringBuilder();
		last_auto  = new StringBuilder();
		
		int maxId = 0;
		for (int i = 0; i < dataList.size(); i++) {
			if (sb.length() > 0) {
				sb.append(", ");
			}

			// dataValueEx holds the operation code stored by reportWhitelist (-1) or
			// reportSmartlist (op). 0, 1 and -1 pick a list; other codes are skipped, and
			// non-numeric text makes parseInt throw.
			String result = dataList.get(i).dataValueEx;
			if(result != null && !result.isEmpty()){
				int resultId = Integer.parseInt(result);
				switch(resultId){
					case 0:
						if(last_deny.length() > 0){
							last_deny.append(", ");
						}
						last_deny.append(dataList.get(i).dataValue);
						break;
					case 1:
						if(last_auto.length() > 0){
							last_auto.append(", ");
						}
						last_auto.append(dataList.get(i).dataValue);
						break;
					case -1:
						if(last_allow.length() > 0){
							last_allow.append(",");
						}
						last_allow.append(dataList.get(i).dataValue);
						break;
				}
			}
			maxId = Math.max(maxId, dataList.get(i).dataId);
			// Builds an ID list such as "3, 7, 9", passed through SQLFilter to updateKeyValue to
			// mark those rows as uploaded.
			sb.append(dataList.get(i).dataId);
		}

		AvatarParameters params = addAvatarWhitelistData(last_allow.toString(), last_deny.toString(),
											 last_auto.toString(), String.valueOf(System.currentTimeMillis()));

		uploadToAvatar(key, params);
		if (sb.length() > 0) {
			AvatarDB.getInstance(mContext).updateKeyValue(SQLFilter.doSQLFilter(sb.toString()));
		}

		if (maxId > MAX_RECORD_COUNT) {// remind clear records of history
            isClearHistory = true;
		}
	}
    
	private boolean uploadData(int action) {

		// Whitelist rows are never sent one by one here, and the action never asks for another
		// pass.
		if(action == AVATAR_TYPE_WHITELIST){
			return false;
		}
        boolean canUploadMore = false;
		AvatarDB avatarDB = AvatarDB.getInstance(mContext);
		ArrayList<AvatarEntry.AvatarDataEntry> dataList = avatarDB.getUploadDataByKeyLimit(AVATAR_ACTION[action][0], LIMIT_COUNT);

		if (dataList == null) {
			PolicyLog.d(TAG, "No upload data for " + AVATAR_ACTION[action][0]);
			return canUploadMore;
		}

		int amount = dataList.size();
		StringBuilder sb;
		sb = new StringBuilder();
        int maxId = 0;
		for (int i = 0; i < dataList.size(); i++) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			// Each stored row becomes its own tracker event carrying its stored time.
			uploadAvatarDataAsString(action, dataList.get(i).dataValue, dataList.get(i).dataValueEx, dataList.get(i).dataTime);
			sb.append(dataList.get(i).dataId);
			maxId = Math.max(maxId, dataList.get(i).dataId);
		}
        // Example: 45 pending rows give batches of 20, 20 and 5; the first two return true, the
        // third false, so three passes run.
        if(amount == LIMIT_COUNT){
          canUploadMore = true;
        }
        if (sb.length() > 0) {
			AvatarDB.getInstance(mContext).updateKeyValue(SQLFilter.doSQLFilter(sb.toString()));
		}
        if (maxId > MAX_RECORD_COUNT) {// remind clear records of history
            isClearHistory = true;
        }
       return canUploadMore;
   }
	private void clearUploadedData()
	{
		// dataRevert runs first on every call; history deletion happens only when the previous
		// upload saw an ID above MAX_RECORD_COUNT.
		AvatarDB.getInstance(mContext).dataRevert();
		if (isClearHistory) {
			AvatarDB.getInstance(mContext).deleteHistory(MAX_RECORD_COUNT, MAX_RECORD_DAYS);
			isClearHistory = false;
		}
	}

	private static void reportDirectToAvatar(Context ctx, int action, String value) {
		try {
			PolicyLog.d(TAG, "reportDirectToAvatar "+action+", "+value);
			
			// With the current table, smartEngine and dozeEntering are logged here but never sent.
			if (TextUtils.equals("true", AVATAR_ACTION[action][1])){
				
				AvatarParameters params = new AvatarParameters();
				if(action!=1&&action!=2&&action!=3){
					switch(action){
						case AVATAR_TYPE_SMARTENGINE:
							// A value like "mode-on" becomes key mode, value on plus time; any
							// other number of parts leaves params empty, and the event is still
							// sent with only policyVersion.
							String[] jsonKeys = value.split(DELIMITER);
							if (jsonKeys != null && jsonKeys.length == 2) {
								params.put(jsonKeys[0], jsonKeys[1]);
								params.put("time", String.valueOf(System.currentTimeMillis()));
							}
							break;
						case AVATAR_TYPE_FORCESTOP:
							params.put("para",wrapJson(value));
							params.put("time", String.valueOf(System.currentTimeMillis()));
							break;
						// Unlike the two cases above, other actions carry no time field.
						default:
							params.put("paramGE", wrapJson(value));
							break;
					}
				}else{
					params.put("paramPower", wrapJson(value));
				}
				uploadToAvatar(AVATAR_ACTION[action][0], params);
			}
		} catch (Exception e) {
			ThrowReport.report(e);
		}
	}
	/**
	 * Example: "a-1>b-2>c" gives {"a":"1","b":"2"}; segments without exactly one '-' are dropped.
	 * On an exception, such as a null value, the input is returned unchanged.
	 */
	private static String wrapJson(String value){
		try {
			JSONObject jsonValue = new JSONObject();
			String[] jsonKeys = value.split(NEXT_DELIMITER);
			if (jsonKeys != null && jsonKeys.length >= 1) {
				for (String jsonkey : jsonKeys) {
					 if(jsonkey != null){
						 if(jsonkey.length() > 0){
						 String[] kv = jsonkey.split(DELIMITER);
						 if(kv != null){
							 if(kv.length == 2){
								 jsonValue.put(kv[0],kv[1]);
							 }
						 }
						}
						}
				}
			} else {
				jsonValue.put("default:", value);
			}
			value = jsonValue.toString();
			PolicyLog.d(TAG, "JSON: " + value);
		}catch (Exception e) {
			PolicyLog.e(e);
		}
		return value;
	}
	private static void report(Context ctx, int action, String value, String value_ex) {
		try {
			// Only actions flagged "true" are stored; the whitelist row is "false", so
			// reportWhitelist and reportSmartlist store nothing with the current table.
			if (TextUtils.equals("true", AVATAR_ACTION[action][1])){
				if (value_ex == null) {
					AvatarDB.getInstance(ctx).update(AVATAR_ACTION[action][0], value, null);
				} else {
					AvatarDB.getInstance(ctx).update(AVATAR_ACTION[action][0], value, value_ex);
				}
			}
		} catch (Exception e) {
			ThrowReport.report(e);
		}
	}

	private static void report(Context ctx, int action, String value) {
		report(ctx, action, value, null);
	}

	public static void reportPowerMain(Context ctx, String value) {
		reportDirectToAvatar(ctx, AVATAR_TYPE_POWERMAIN, value);
	}

	public static void reportPowerDetail(Context ctx, final String value) {
		reportDirectToAvatar(ctx, AVATAR_TYPE_POWERDETAIL, value);
	}

	public static void reportPowerLost(Context ctx, final String value) {
		reportDirectToAvatar(ctx, AVATAR_TYPE_POWERLOST, value);
	}

	public static void reportDeviceStatus(Context ctx, final String value) {
		report(ctx, AVATAR_TYPE_DEVICESWITCHSTATUS, value);
	}

	public static void reportUserProfile(Context ctx, final String value) {
		report(ctx, AVATAR_TYPE_USERPROFILE, value);
	}

	public static void reportWhitelist(Context ctx, final String value) {
		report(ctx, AVATAR_TYPE_WHITELIST, value,String.valueOf(-1));
	}
	public static void reportSmartlist(Context ctx, final String value,int op) {
		report(ctx, AVATAR_TYPE_WHITELIST, value,String.valueOf(op));
	}

	public static void reportProtect(Context ctx, final String value) {
		reportDirectToAvatar(ctx, AVATAR_TYPE_PROTECT, value);
	}

	public static void reportForceStop(Context ctx, final String value) {
		reportDirectToAvatar(ctx, AVATAR_TYPE_FORCESTOP, value);
	}

	public static void reportStandby(Context ctx, final String value) {
		reportDirectToAvatar(ctx, AVATAR_TYPE_STANDBY, value);
	}

	public static void reportDoze(Context ctx, final String value) {
		reportDirectToAvatar(ctx, AVATAR_TYPE_DOZE, value);
	}

	public static void reportSmartEngine(Context ctx, final String value) {
		// The window counts from the latest sent report. Example: reports at 0h, 1h and 2h are
		// sent, while one at 3h is dropped. After 24h pass with no sent report, the counter
		// resets.
		if (System.currentTimeMillis() - lastReportTime > DateUtils.DAY_IN_MILLIS) {
			maxReportCount = 0;
		} else if (maxReportCount >= MAX_REPORT_SMARTENGINE_COUNT) {
			return;
		}

		reportDirectToAvatar(ctx, AVATAR_TYPE_SMARTENGINE, value);
		lastReportTime = System.currentTimeMillis();
		maxReportCount ++;
	}

	public static void reportAutorunKill(Context ctx, final String value, int uid,int mode) {
		// Example: uid 10050 and mode 2 store "type : 10050count : 2".
		report(ctx, AVATAR_TYPE_AUTORUN_KILL, value,"type : " + uid + "count : " + mode);
	}

	public static void reportAutorunProcessStart(Context ctx, final String value, String uid) {
		report(ctx, AVATAR_TYPE_AUTORUN_PROCESSSTART, value,uid);
	}

	public static void reportAutorunRelative(Context ctx, final String value, String self,String other) {
		// Stored as "self:other" in the extra value.
		report(ctx, AVATAR_TYPE_AUTORUN_RELATIVE, value,self+":"+other);
	}
	public static void reportPowerUsageSummary(final String value){
		// A null context is passed; reportDirectToAvatar never reads its context.
		reportPowerDetail(null,value);
	}
}
