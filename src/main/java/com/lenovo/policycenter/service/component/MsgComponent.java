/*
 * Message codes a component gets through handleMessage, compared against Message.what; MSG_OTHER
 * at 10000 sits well apart from the system codes 0 to 11.
 */
package com.lenovo.policycenter.service.component;

import android.os.Message;

/**
 * MSG主要接收系统的一些需要处理的消息，通过消息来触发一些动作
 */
public interface MsgComponent extends PgComponent {

    int MSG_OTHER = 10000;

    int SCREEN_ON = 0;
    int SCREEN_OFF = 1;
    int POWER_CONNECTED = 2;
    int POWER_DISCONNECTED= 3;
    int POWER_SHUTDOWN = 4;
    int PACKAGE_ADDED= 5;
    int SEND_OBJ = 6;
    int CMP_WAKEUP = 7;
    int BT_CONNECTED = 8;
    int BT_DISCONNECTED = 9;
    int BATTERY_SUMMARY = 10;
    int BOOT_COMPLETED = 11;

    void handleMessage(Message msg);
}
