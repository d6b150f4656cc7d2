package com.lenovo.policycenter.profile;

import android.content.Context;
import android.os.Message;

import com.lenovo.policycenter.service.ComponentEngine;
import com.lenovo.policycenter.service.component.EntityComponent;
import com.lenovo.policycenter.service.component.MsgComponent;

/**
 * Records the user profile (userprofile001.db) through UserProfileProcess: the screen on/off profile on screen
 * events, the apps' usage on screen off, on the sync job and at shutdown, where old days are also dropped.
 */
public class UserProfileCmp extends EntityComponent implements MsgComponent {

    public UserProfileCmp(Context context, ComponentEngine engine) {
        super(context, engine);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg == null) {
            return;
        }
        UserProfileProcess process = UserProfileProcess.getInstance(mContext);
        switch (msg.what) {
            case SCREEN_ON:
                process.updateDeviceProfile(true);
                break;
            case SCREEN_OFF:
                process.updateDeviceProfile(false);
                process.updateAppProfiles();
                break;
            case POWER_CONNECTED:
            case POWER_SHUTDOWN:
                process.updateAppProfiles();
                process.cleanDataBaseTable();
                break;
            default:
                break;
        }
    }
}
