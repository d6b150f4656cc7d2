/*
 * Lifecycle callbacks that mirror an Android Service's onCreate, onStartCommand and onDestroy,
 * with onCreate also receiving a Context and an IBinder.
 */
package com.zenderen.utils.services;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public interface IBaseModuleService {
    void onCreate(Context context, IBinder binder);
    int onStartCommand(Intent intent, int flags, int startId);
    void	onDestroy();
}
