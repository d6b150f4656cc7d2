/*
 * Same two actions as StartCleanUIByReceiver, but it launches FmCleanMainOtherStart and
 * FmDeepCleanActivity by explicit class in this package instead of by action string. The sender's
 * "startpackagename" extra is passed on unchanged. Deep clean first marks its start in
 * DisPreferenceFile.
 */
package com.lenovo.safecenter.cleanmanager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lenovo.fmsafe.cleanmanager.activity.FmCleanMainOtherStart;
import com.lenovo.fmsafe.cleanmanager.activity.FmDeepCleanActivity;
import com.lenovo.safecenter.cleanmanager.utils.DisPreferenceFile;
import com.zenderen.utils.log.LogUtil;

public class StartCleanUIReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String filterPkg = intent.getStringExtra("startpackagename");
        
        if("com.syteza.safecenter.cleanmanager.mainui".equals(action)){
            LogUtil.d("cleanmgr_onekeyclear","StartCleanUIReceiver onReceive");
            Intent intent_startCleanUI = new Intent(context, FmCleanMainOtherStart.class);
            // NEW_TASK is required because the receiver's context is not an Activity.
            intent_startCleanUI.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            filterPkg = intent.getStringExtra("startpackagename");
            intent_startCleanUI.putExtra("startpackagename", filterPkg);
            context.startActivity(intent_startCleanUI);
            LogUtil.d("cleanmgr_ui","StartCleanUIReceiver onReceive filterPkg=" + filterPkg);
        }
        // The deep-clean branch reuses the filterPkg read at the top of onReceive.
        if("com.syteza.safecenter.cleanmanager.deepclean".equals(action)){
            LogUtil.d("cleanmgr_dev", "StartCleanUIReceiver onReceive filterPkg="+ filterPkg);
            Intent intent_startDeepUI = new Intent(context, FmDeepCleanActivity.class);
            intent_startDeepUI.putExtra("startpackagename", filterPkg);
            intent_startDeepUI.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Written before startActivity so FmDeepCleanActivity sees the flag when it starts.
            DisPreferenceFile.putIsStartDeepClean(context, true);
            context.startActivity(intent_startDeepUI);
        }
    }

}
