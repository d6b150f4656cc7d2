/*
 * A short-lived forwarding screen. onCreate keeps the "startpackagename" extra, and onResume posts
 * a message that runs 200 ms later. The handler reads "IsShowUserProtocol" from a shared
 * preference. When it is true or absent, the handler opens the main tab activity and broadcasts a
 * start-from-disk-clean action to the current user. Otherwise it marks entry from the main UI and
 * opens the clean main activity with the package extra. In both cases the screen then finishes
 * itself.
 */
package com.lenovo.fmsafe.cleanmanager.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.UserHandle;

import com.lenovo.safecenter.cleanmanager.R;
import com.lenovo.safecenter.cleanmanager.external.FmDiskCleanUIInterface;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.ui.ActivityUtil;

import java.util.List;

public class FmCleanMainOtherStart extends Activity{

	private String curPackageName = "";
	/**
	 * The class started when the user protocol screen does not need to be shown.
	 */
	private String ThirdStartClassName = "com.lenovo.fmsafe.cleanmanager.activity.FmCleanMainActivity";
	private int taskId;
	
	/**
	 * Created during construction on the main thread, so its messages run on the main looper and
	 * can start activities.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			LogUtil.d("FmCleanLog", "FmCleanMainOtherStart handle= " + msg.what + ";time=" + System.currentTimeMillis());
			
			// MODE_MULTI_PROCESS makes the read pick up values written by other processes; an
			// absent key reads as true.
			SharedPreferences mDefaultPreference = getApplicationContext().getSharedPreferences("com.lenovo.safecenter_preferences", Context.MODE_MULTI_PROCESS);
            LogUtil.d("FmCleanLog", "mDefaultPreference.getBoolean= " + mDefaultPreference.getBoolean("IsShowUserProtocol", true));
            if(mDefaultPreference.getBoolean("IsShowUserProtocol", true)){
                Intent intent = new Intent();
                ComponentName cnThird = new ComponentName(getPackageName(), "com.lenovo.safecenter.MainTab.ZendeRenMainActivity");
                intent.setComponent(cnThird);
                startActivity(intent);
                // Tells listeners for the current user that the start came from disk clean.
                sendBroadcastAsUser(new Intent("com.lenovo.safecenter.intent.action.START_FROM_DISKCLEAN"), UserHandle.CURRENT);
            }else{
            	// Called before the activity starts, so the target can already see the flag.
            	FmDiskCleanUIInterface.setFromMainUI();
        		
            	Intent intent = new Intent();
        		ComponentName cnThird = new ComponentName(getPackageName(), ThirdStartClassName);
        		intent.setComponent(cnThird);
        		// curPackageName is null if the launching intent lacked the extra.
        		intent.putExtra("startpackagename", curPackageName);
        		startActivity(intent);
            }
    		
    		// Runs after either branch, so this screen never stays behind the activity it started.
    		FmCleanMainOtherStart.this.finish();
    		
		}

    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.configureStatusBarStyle(this);
		setContentView(R.layout.cleanmgr_dialog_otherstart);
		ActivityUtil.setStatusBarHeight(this,R.id.cleanmgr_fm_statusbar);
		curPackageName = getIntent().getStringExtra("startpackagename");
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
        LogUtil.d("FmCleanLog", "FmCleanMainOtherStart onResume");
		// Forwarding waits 200 ms after the activity resumes. Each resume replaces any pending message.
		handler.removeMessages(0);
		// Message.obtain() has a what of 0, which is exactly what removeMessages(0) clears.
		handler.sendMessageDelayed(Message.obtain(), 200L); 
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending message, so no activity is launched after this one is destroyed.
		handler.removeCallbacksAndMessages(null);
        LogUtil.d("FmCleanLog", "FmCleanMainOtherStart onDestroy");
	}
	
	/**
     * Checks whether FmDeepCleanActivity is the base activity of a running task.
     */
    private boolean isAppOnForeground() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        ComponentName componentName = new ComponentName(getPackageName(), "com.lenovo.fmsafe.cleanmanager.activity.FmDeepCleanActivity");
        LogUtil.d("FmCleanLog", "isAppOnForeground componentName === " + componentName);
        // Only the tasks in the list returned by getRunningTasks(10), at most 10, are checked.
        List<ActivityManager.RunningTaskInfo> taskInfoList = activityManager.getRunningTasks(10);
        
        LogUtil.d("FmCleanLog", "---isAppOnForeground---taskInfoList.size:"+taskInfoList.size());  
        for(ActivityManager.RunningTaskInfo taskInfo : taskInfoList){
        	
        	LogUtil.d("FmCleanLog", "---taskInfo　baseActivity:" + taskInfo.baseActivity);
            // ComponentName equality compares both the package and the class name.
            if (taskInfo.baseActivity.equals(componentName) ) {
            	return true;
            }
        }
        
        return false;
    }
   
}
