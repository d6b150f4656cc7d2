/*
 * Reacts to screen messages from the engine: code 1 calls onScreenOff, which reads the
 * ModalityEnable online parameter from the policy database, and code 0 calls onScreenOn; dispose
 * takes the same path as screen-on.
 */
package com.lenovo.policycenter.service.component;

import android.content.Context;
import android.os.Message;

import com.lenovo.policycenter.db.PolicyDb;
import com.lenovo.policycenter.service.ComponentEngine;

public class QuickDozeHelperCmp extends EntityComponent implements
        MsgComponent, Disposable {

    private static final int ACTION_SENSOR_START_MOVE = 1;
    private static final int ACTION_SENSOR_END_MOVE = 2;
    private static final String PARAM_SENSOR_ACTION_MOVE_TIME = "Param_Move_Time";



    public QuickDozeHelperCmp(Context cxt, ComponentEngine engine) {
        super(cxt, engine);
        init();
    }

    @Override
    public void handleMessage(Message msg){
        if(msg.what == 1) {
            onScreenOff();
        }
        if(msg.what == 0) {
            onScreenOn();
        }
    }

    @Override
    public void dispose(){
        unRegisterSceneListener();
    }

    public void onScreenOn(){
        unRegisterSceneListener();
    }

    public void onScreenOff(){
        registerSceneListener();
    }

    private void registerSceneListener(){
        PolicyDb db = PolicyDb.getInstance(mContext);
        // The stored value is parsed as an int, with "0" as the default; a non-numeric stored
        // value makes parseInt throw NumberFormatException.
        int onlineParams = Integer.parseInt(db.getOnlineParam("ModalityEnable", "0"));
    }

    private void unRegisterSceneListener(){
    }

    private void init() {
    }
}
