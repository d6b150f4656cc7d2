/*
 * Prepares the auto-run database at startup. init creates each missing table and seeds a new
 * operation log with a welcome row. It then either fills AutoRunManager from the currently
 * detected components or adds only packages not yet stored. When that table already existed, a
 * one-shot timer prunes rows for packages that are gone or no longer manageable a minute later,
 * and each pass that changes rows asks AutoRunService to refresh its items. initialized reports
 * whether init has reached its end.
 */
package com.lenovo.performance.autorun.rule;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lenovo.performance.autorun.AutoRunComponentManager;
import com.lenovo.performance.autorun.AutoRunDataLayerManager;
import com.lenovo.performance.autorun.AutoRunItem;
import com.lenovo.performance.autorun.AutoRunStoreData;
import com.lenovo.performance.autorun.beans.AutoRunDbItem;
import com.lenovo.performance.autorun.services.AutoRunService;
import com.lenovo.performance.autorun.utils.AutoRunLog;
import com.lenovo.performance.autorun.utils.RelativeStartDataBackup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class NormalAutoRun {

	private static final String TAG = "NormalAutoRun";
	/**
	 * Serializes init so concurrent callers run the table setup one at a time; bInit is written
	 * only after the lock is released.
	 */
	private static volatile Object mInitLock = new Object();
	private static boolean bInit = false;
	

	public static void init(final Context context) {
		
		synchronized (mInitLock) {
			AutoRunLog.i(TAG, "init start");
			AutoRunStoreData storeData = AutoRunStoreData.getInstance(context);
			
			if (!storeData.isTableExist("SlientStartAppRelLog")) {
				storeData.createAppSilentStartTable();
			}

			if (!storeData.isTableExist("autorun_op_log")) {
				storeData.createOpLogTable();
				
				ContentValues values = new ContentValues();
				// The welcome text is looked up by resource name at run time in this package's
				// string resources and stored in column A of the first log row.
				int id = context.getResources().getIdentifier("autorun_welcome", "string", context.getPackageName());
				values.put("A", context.getResources().getString(id));
				values.put("op_type", 0);
				values.put("op_time", System.currentTimeMillis());
				values.put("op_state", 1);
				storeData.insertEntry("autorun_op_log", values);
			}

			if (!storeData.isTableExist("RelativeStartTable")) {
				storeData.createAppRelativeStartTable();
				
				// Runs only on the call that first creates the relative-start table.
				RelativeStartDataBackup.getInstance(context).EnableRelativeComponent();
			}

			if (!storeData.isTableExist("processStatistic")) {
				storeData.createProcessStatisticTable();
			}

			if (!storeData.isTableExist("appDisableComponentTable")) {
				storeData.createAppDisabledComponentTable();
			}
			
			AutoRunDataLayerManager dataLayerManager = AutoRunDataLayerManager.getInstance(context);

			// Computed before the table check so the same list serves both the first full insert
			// and the per-package comparison against stored rows.
			final List<AutoRunItem> autoRunItemList = dataLayerManager.getAutoRunComponents(null);
			if (!storeData.isTableExist("AutoRunManager")) {
				storeData.createAutoRunManagerTable();

				dataLayerManager.insertEntryIntoDb(autoRunItemList);				
			} else {
				boolean notifyService = false;
				HashMap<String, AutoRunDbItem> dbHashMap = storeData.getAutoRunManagerData();
				for (AutoRunItem autoRunItem : autoRunItemList) {
					String pkgName = autoRunItem.getPackageName();
					// Stored rows are keyed by package name, so a package already present is left
					// unchanged even if its components differ now.
					if (!dbHashMap.containsKey(pkgName)) {
						notifyService = true;
						dataLayerManager.insertEntryIntoDb(autoRunItem);
					}
				}

				// The message is sent only if at least one row was added.
				if (true == notifyService) {
					AutoRunService.SendMessage(AutoRunService.MSG_UPDATE_AUTORUN_ITEM, 0, 0, null, true);
				}
				
				// Each init makes its own Timer; the task cancels that timer after its single run
				// so the timer thread ends.
				final Timer timer = new Timer();
				TimerTask tt = new TimerTask() {
					@Override
					public void run() {
						updateRemovedApp(context);
						timer.cancel();
					}
				};
				timer.schedule(tt, 60000);
			}

			// Runs on both paths after any inserts, so rows added in this call are also checked.
			fixAutoRunState(storeData, dataLayerManager);
			AutoRunLog.i(TAG, "init: finish");
		}
		bInit = true;
	}
	
	/**
	 * Selects rows with state 0 and a positive attr and sets state to 1 for each whose attrs have
	 * the 0x20000000 bit; for example, attrs 0x20000001 qualifies while 0x00000001 does not. All
	 * changes go through one updateEntryIntoDb call, and any failure is only logged.
	 */
	private static void fixAutoRunState(AutoRunStoreData storeData,
			AutoRunDataLayerManager dataLayerManager) {
		try {
			ArrayList<AutoRunDbItem> dbItems = storeData.getAutoRunManagerData(
					"select * from AutoRunManager where state=? and attr>0",
					new String[] { "0" });
			HashMap<String, ContentValues> hashMap = new HashMap<String, ContentValues>();
			for (AutoRunDbItem item : dbItems) {
				int attrs = item.getAttrs();
				if ((attrs & 0x20000000)
						== 0x20000000){
					ContentValues values = new ContentValues();
					values.put("state",
							1);
					hashMap.put(item.getPkg(), values);
					AutoRunLog.i(TAG, "fixAutoRunState allow autorun for package " + item.getPkg());
				}
			}
			if (!hashMap.isEmpty()) {
				dataLayerManager.updateEntryIntoDb(hashMap);
			}
		} catch (Exception e) {
			AutoRunLog.e(
					TAG,
					"fixAutoRunState: Fix package autorun state failed, please check!",
					e);
		}
		
	}

	public static boolean initialized() {
		return bInit;
	}
	
	private static void updateRemovedApp(Context context) {
		boolean needUpdate = false;
		AutoRunDataLayerManager dataLayerManager = AutoRunDataLayerManager.getInstance(context);
		HashMap<String, AutoRunDbItem> map = AutoRunStoreData.getInstance(context).getAutoRunManagerData();
        // A row is deleted when getPackageInfo throws NameNotFoundException or when isManageable
        // rejects the installed package. Manageable packages reach continue before needUpdate is
        // set, so the refresh message goes out only if some row was deleted.
        for(Map.Entry<String, AutoRunDbItem> entry:map.entrySet()){
        	try {
				PackageInfo info = context.getPackageManager().getPackageInfo(entry.getKey(), 0);
				if(AutoRunComponentManager.getInstance(context).isManageable(info.applicationInfo)){
					continue;
				}
				AutoRunLog.i(TAG, entry.getKey() + "is unmanageable, remove from db.");
				dataLayerManager.deleteEntryFromDb(entry.getKey(),false);
			} catch (PackageManager.NameNotFoundException e) {
				AutoRunLog.i(TAG, entry.getKey() + "had been uninstalled, remove from db.");
				dataLayerManager.deleteEntryFromDb(entry.getKey(),false);
			}
        	needUpdate = true;
        }
        if(needUpdate){
        	AutoRunService.SendMessage(AutoRunService.MSG_UPDATE_AUTORUN_ITEM, 0, 0, null, true);
        }
	}
}
