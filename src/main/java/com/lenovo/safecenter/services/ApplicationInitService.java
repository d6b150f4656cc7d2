/*
 * Handles one initialization request on the IntentService worker thread. onHandleIntent ignores
 * every action except INTENT_ACTION_APP_INIT. For that action it refreshes a notification, then
 * checks for an older local database with stored records and, if found, sets a restore flag
 * through reflective calls. Last, on newer API levels it starts MainService. The restore check and
 * flag run before the service start, in the same worker call.
 */
package com.lenovo.safecenter.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.zenderen.utils.cons.NotificationBroadcaster;
import com.zenderen.utils.log.LogUtil;

import java.io.File;
import java.lang.reflect.Method;

public class ApplicationInitService extends IntentService{
	public static final String INTENT_ACTION_APP_INIT  = "com.lenovo.safecenter.intent.action.APP_INIT";
	
	private static final String TAG = "ApplicationInitService";

	private static boolean isDeviceProtectionInitialized = false;

	private static String DBPath = "databases";
	private static String DBFullPath = DBPath + "/SpaceClean.db";
	public ApplicationInitService(){
		super(ApplicationInitService.class.getName());
	}
	
	/**
	 * Returns true only when harass.db and the black database both exist under the app data
	 * directory and the specialsigncall table has at least one row. A missing file, a null handle
	 * or any exception gives false.
	 */
	private boolean isRestoreOldData(Context context) {
		File oldDataIsExist = new File(context.getApplicationInfo().dataDir + "/databases/harass.db");
		if(!oldDataIsExist.exists())
			return false;
        
        String Path = context.getApplicationInfo().dataDir +"/databases/black";
        File dbFilold = new File(Path);

        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            if (!dbFilold.exists()) {
                return false;
            } else {
                database = SQLiteDatabase.openDatabase(Path, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                if(database == null) {
                    return false;
                }
                // An aggregate count with no GROUP BY always yields exactly one row, so
                // moveToFirst lands on it; for example, three stored rows give count 3 and a true
                // result.
                cursor = database.rawQuery("select count(_id) as count from specialsigncall",null);
                if(cursor == null) {
                    return false;
                } else {
                    cursor.moveToFirst();
                    if(cursor.getInt(cursor.getColumnIndex("count")) > 0) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }catch(Exception e) {
            return false;
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            if(database != null) {
                database.close();
            }
        }
	}
	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.d(TAG, "onCreate");
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		String action = intent.getAction();
		LogUtil.d(TAG, "onHandleIntent action = " + action);
		// Returning here skips the notification update, the restore check and the service start
		// for any other action.
		if(!INTENT_ACTION_APP_INIT.equals(action)) {
			return;
		}

        Context context = getApplicationContext();
        NotificationBroadcaster.updateNotification(context, 0);

		if(isRestoreOldData(context)){
			setAntispamPrivateSpaceRestoreOldDataFlag(context);
		}

		initZuiServer(this);
	}

	/**
	 * Calls a one-argument setRestoreOldDataFlag(Context) on each of two classes found by name.
	 * Both calls share one try block, so if the first class or method cannot be found, the second
	 * call is skipped as well, and the exception is swallowed.
	 */
	private void setAntispamPrivateSpaceRestoreOldDataFlag(Context context)
	{
		Class<?> cls;
		try {
			cls = Class.forName("com.lenovo.safecenter.antispam.utils.Utils");
			Class<?>[] setRestoreOldDataFlagParams = new Class<?>[] {Context.class};
			Object[] args = new Object[] { context };

			Method method = null;
			if(cls != null)
			{
				method = cls.getMethod("setRestoreOldDataFlag", setRestoreOldDataFlagParams);
				if(method != null){
					method.invoke(cls, args);
				}
			}
			cls = Class.forName("com.lenovo.safecenter.safemode.external.utils");
			if(cls != null)
			{
				method = cls.getMethod("setRestoreOldDataFlag", setRestoreOldDataFlagParams);
				if(method != null){
					method.invoke(cls, args);
				}
			}
		} catch (Exception e) {
		}

	}
	
	/**
	 * Writes one string under Key to the versionconfig preferences in multi-process mode. commit
	 * writes synchronously, and its success result is not returned.
	 */
	public void UpdateConfig(String Key,String data, Context mContext) {
	    SharedPreferences p = mContext.getSharedPreferences("versionconfig",MODE_MULTI_PROCESS);
	    SharedPreferences.Editor e = p.edit();
	    e.putString(Key, data);
	    e.commit();
	}

	private void initZuiServer(Context context) {
		// Runs only on API level 26 and above; older levels do nothing here.
		if(Build.VERSION.SDK_INT > 25) {
			Class<?> mClass = null;
			try {
				String serviceName = "com.lenovo.safecenter.services." + "MainService";
				mClass = Class.forName(serviceName);
			} catch (ClassNotFoundException e) {
				LogUtil.e(TAG, "initZuiServer:" + e);
			}
			
			// If MainService cannot be loaded, the intent is still sent, carrying only its action
			// and no explicit target class.
			Intent it = new Intent("com.lenovo.safecenter.intent.action.START_SERVICE");
			if(mClass != null){
				it.setClass(context, mClass);
				
			}
			it.putExtra("service_id", 6);
			context.startService(it);
			LogUtil.d(TAG, "initZuiServer");
        }
	}

}
