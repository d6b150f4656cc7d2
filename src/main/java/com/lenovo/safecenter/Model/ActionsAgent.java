/*
 * Opens the feature screens reached from the main screen. Each goto method first reports an
 * analytics event, then opens its target screen through ReflectUtils or an explicit intent. The
 * disk clean, deep clean, memory and auto-run methods also read a red pot flag from the
 * controller's red pot agent. When that flag is set, they store an entered flag and the current
 * time in shared preferences. Every method returns true whatever the launch does, so the result
 * carries no success signal.
 */
package com.lenovo.safecenter.Model;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.lenovo.safecenter.utils.MainConst;
import com.lenovo.safecenter.utils.ReflectUtils;
import com.lenovo.safecenter.utils.SimCardUtils;
import com.lenovo.safecenter.utils.reaper.ZendeRenMainAnalyticsTracker;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.services.SafeCenterSharedPrefs;

public class ActionsAgent {
    private final String TAG =  "ActionsAgent";
    private Context mMainActivity = null;
    /**
     * The disk clean, deep clean, memory and auto-run methods dereference this, so it must be
     * non-null before any of them is called.
     */
    private TransactionController mController = null;

    public ActionsAgent(Context context,TransactionController controller) {
        mMainActivity = context;
        mController = controller;
    }

    //磁盘清理
    public boolean gotoDiskClean(){
        ZendeRenMainAnalyticsTracker.reportEnterH1Clean();
        // Entry is recorded only while the disk clean red pot shows: a true flag plus the current
        // time in milliseconds, under the storage-space keys.
        if(mController.getRedPotAgent().isShowDiskCleanRedPot){
            SafeCenterSharedPrefs.putBooleanValue(mMainActivity,"isEnterStorageSpace_redpot",true);
            SafeCenterSharedPrefs.putLongValue(mMainActivity,"prompt_space_beyond_time",System.currentTimeMillis());
        }

        // The click and from-main-UI state is set before the jump, so it is already in place when
        // the clean space activity is started.
        ReflectUtils.ReflectSetDiskCleanClick(true);
        ReflectUtils.ReflectDiskCleanSetFromMainUI(mMainActivity);
        ReflectUtils.jumpActivity(mMainActivity, MainConst.PACKAGE_NAME,MainConst.CLEAN_SPACE_ACTIVITY);
        return true;
    }

    //手动一键深度清理
    public boolean gotoDeepClean() {
        ZendeRenMainAnalyticsTracker.reportEnterH1WFDClean();
        // Deep clean state is set before the activity starts, while the red pot bookkeeping here
        // runs after the jump.
        ReflectUtils.ReflectDiskCleanSetClickDeepClean(mMainActivity.getApplicationContext());
        ReflectUtils.ReflectSetIsStartDeepClean(mMainActivity,true);

        ReflectUtils.jumpActivity(mMainActivity.getApplicationContext(), MainConst.PACKAGE_NAME, MainConst.DEEP_CLEAN_ACTIVITY_ZUI15);
        if(mController.getRedPotAgent().isShowDiskCleanRedPot){
            SafeCenterSharedPrefs.putBooleanValue(mMainActivity,"isEnterStorageSpace_redpot",true);
            SafeCenterSharedPrefs.putLongValue(mMainActivity,"prompt_space_beyond_time",System.currentTimeMillis());
        }

        return true;
    }

    //内存加速
    public boolean gotoMemoryAccelerate(){
        ZendeRenMainAnalyticsTracker.reportEnterH1SpeedUp();
        // The controller's used memory percentage goes to the accelerate screen as the extra named
        // memory.
        ReflectUtils.jumpActivityWithExtra(mMainActivity, MainConst.PACKAGE_NAME,MainConst.PHONE_ACCELERATE_ACTIVITY_ZUI15,"memory",mController.getUsedMemPercentage());
        if(mController.getRedPotAgent().isShowAccelerateRedPot){
            SafeCenterSharedPrefs.putBooleanValue(mMainActivity,"isEnterMemory_redpot",true);
            SafeCenterSharedPrefs.putLongValue(mMainActivity,"prompt_memory_beyond_time",System.currentTimeMillis());
        }
        return true;
    }

    //手机加速
    public boolean gotoAccelerate(){
        Intent keepProcess = new Intent("com.lenovo.safecenter.intent.action.KEEP_PROCESS");
        mMainActivity.sendBroadcast(keepProcess);
        ZendeRenMainAnalyticsTracker.reportEnterH2RightM();
       // After the KEEP_PROCESS broadcast, the permission main screen is started for a result with
       // from set to 0.
       ReflectUtils.jumpActivityForResultWithExtra(mMainActivity, MainConst.PACKAGE_NAME, MainConst.PERMISSION_MAIN_ACTIVITY, "from", 0);
        return true;
    }
    //自动启动管理
    public boolean gotoAutoRunManager(){
        ZendeRenMainAnalyticsTracker.reportEnterH1WFManSSU();
        ReflectUtils.jumpActivity(mMainActivity.getApplicationContext(),MainConst.PACKAGE_NAME,MainConst.PHONE_BOOTSPEED_ACTION);
        // Both blocks test the same isShowAutoRunRedPot flag, so one set flag writes two
        // flag-and-timestamp pairs: silent-start keys and auto-run keys.
        if(mController.getRedPotAgent().isShowAutoRunRedPot){
            SafeCenterSharedPrefs.putBooleanValue(mMainActivity,"isEnterAutoRunSlient_redpot",true);
            SafeCenterSharedPrefs.putLongValue(mMainActivity,"prompt_autorunslientstartapp_count_beyond10_time",System.currentTimeMillis());
        }
        if(mController.getRedPotAgent().isShowAutoRunRedPot){
            LogUtil.d(TAG,"gotoAutoRunManager isEnterAutoRun_redpot");
            SafeCenterSharedPrefs.putBooleanValue(mMainActivity,"isEnterAutoRun_redpot",true);
            SafeCenterSharedPrefs.putLongValue(mMainActivity,"prompt_autorunapp_count_beyond_time",System.currentTimeMillis());
        }

        return true;
    }
    //流量监控
    public boolean gotoTrafficMonitor(){
        ZendeRenMainAnalyticsTracker.reportEnterH1Traffic();
		
		// Both branches send the same broadcast, log the default slot and open the traffic monitor
		// action for a result with subid -1, so the SIM check does not change the launch.
		if (!SimCardUtils.checkSimcardExist(mMainActivity)) {
            Intent sendIntent = new Intent("com.lenovo.safecenter.intent.action.KEEP_PROCESS");
	        mMainActivity.sendBroadcast(sendIntent);
			int slot = SimCardUtils.getDefaultSlot(mMainActivity);
            LogUtil.d(TAG,"slot = " + slot);
	        ReflectUtils.jumpActivityWithActionForResultWithExtra(mMainActivity, MainConst.TRAFFIC_MONITOR_ACTION,"subid",-1);
        }
		else {
			Intent sendIntent = new Intent("com.lenovo.safecenter.intent.action.KEEP_PROCESS");
	        mMainActivity.sendBroadcast(sendIntent);
            int slot = SimCardUtils.getDefaultSlot(mMainActivity);
            LogUtil.d(TAG,"slot = " + slot);
            ReflectUtils.jumpActivityWithActionForResultWithExtra(mMainActivity, MainConst.TRAFFIC_MONITOR_ACTION,"subid",-1);
        }
        return true;
    }
    
	//拦截黑名单电话短信拦截设置
	public boolean gotoBlackBlockSetting(){
		try{
            // Targets an activity class by name inside this app's own package;
            // FLAG_ACTIVITY_NEW_TASK lets the start work from a non-activity context.
            ComponentName cn = new ComponentName(mMainActivity.getPackageName(), "com.lenovo.xuipermissionmanager.BlackFunctionSettingActivity");
            Intent intent = new Intent();
            intent.setComponent(cn);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mMainActivity.startActivity(intent);
        }catch (Exception e){

        }

        // Any exception from building or starting the intent is swallowed, so true comes back even
        // if nothing opened.
        return true;
    }
}
