/*
 * Runs as the central long-lived service of the app. It gives every bind one shared binder,
 * listens for screen, locale, configuration, theme, wifi and time broadcasts, and starts or stops
 * child module services on request. onCreate sets up the receivers, the usage-stats database, the
 * child modules and a binding to a wifi-detection service. onDestroy unregisters, unbinds and then
 * starts the service again. Child modules are created by class name through reflection, kept by id
 * in mServiceObject and given this service's binder. Intents with a service_id extra decide which
 * modules run.
 */
package com.lenovo.safecenter.services;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.Log;

import com.lenovo.safecenter.providers.UsageStatsProvider;
import com.lenovo.safecenter.receivers.TimeChangedRecevier;
import com.lenovo.safecenter.receivers.WifiConnectedReceiver;
import com.lenovo.safecenter.utils.Untils;
import com.lenovo.safecenter.utils.external.SafeCenterPreferenceFile;
import com.lenovo.xuipermissionmanager.SharePrefsUtils;
import com.zenderen.utils.cons.NotificationBroadcaster;
import com.zenderen.utils.iconload.IconAndLableCache;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.services.IBaseModuleService;
import com.zenderen.utils.services.ZenderenServicesManager;
import com.syteza.safecenter.BaseWidget;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 程序最核心的服务,负责通信和子服务管理
 * @hide
 */
public class MainService extends Service {
    private static final String TAG = "MainService";
    /**
     * Passed to startForeground, and stopForeground in onDestroy removes the notification shown
     * under it.
     */
    private static final int FOREGROUND_NOTIFICATION_ID = 9999;
    /**
     * Preference flag read by checkIsMiuiV5; while it is false, each onCreate starts the
     * ENABLE_WINDOW_MANAGER activity.
     */
    public static final String KEY = "enable_window_manager_for_miui_notification_has_shown";
    private final ArrayList<ChildService> mChildService = new ArrayList<ChildService>();
    private final ArrayList<ChildServiceObject> mBaseModuleServices = new ArrayList<ChildServiceObject>();
    private final BroadcastReceiver mScreenOffReceiver = new ScreenOnOffReceiver();
    private final BroadcastReceiver mWifiReceiver = new WifiConnectedReceiver();
    /**
     * Created only while the time setup is unfinished, so it can stay null; unregisterTimeChanged
     * checks for that case.
     */
    private BroadcastReceiver mTimeChangeRecevier = null;
    private Context mContext = null;
    /**
     * Created lazily in getBinder, so every bind and every child module shares the same object.
     */
    private BnMainService mBnMainService = null;
    /**
     * Holds each running child module by id, from a start until stopChildService removes it, so a
     * repeated start reuses the same module.
     */
    private final HashMap<Integer, IBaseModuleService> mServiceObject = new HashMap<Integer, IBaseModuleService>();

    private void checkIsMiuiV5() {
        if (Untils.isMiUiV5() && !SafeCenterPreferenceFile.getBooleanValue(mContext, KEY, false)) {
            Intent i = new Intent("com.lenovo.safecenter.action.ENABLE_WINDOW_MANAGER");
            // NEW_TASK is needed because the activity is started from a service context rather
            // than an activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(i);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return getBinder();
    }

    public IBinder getBinder() {
        // Locking on this stops two concurrent binds from creating two different binders.
        synchronized (this) {
            if ((mBnMainService == null)) {
                mBnMainService = new BnMainService(getApplicationContext());
            }
            return mBnMainService;
        }
    }

    private void initChildService() {
        // Each class named in mChildService is created, given this service and the shared binder,
        // and recorded; if one fails, the error is logged and the loop goes on to the next.
        for (ChildService cs : mChildService) {
            try {
                Class<?> classObj = null;
                classObj = Class.forName(cs.classname);
                IBaseModuleService obj = (IBaseModuleService) classObj.newInstance();
                obj.onCreate(this, getBinder());
                mBaseModuleServices.add(new ChildServiceObject(cs.id, obj));
            } catch (Exception e) {
                LogUtil.e(TAG, e.getMessage() + " at service[" + cs.id + "]", e);
            }

        }
    }

    private void addChildService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        // An empty Notification is used only for the startForeground call, which isSetForeground
        // limits to older API levels.
        Notification notification = new Notification();
        if (isSetForeground()) {
            startForeground(FOREGROUND_NOTIFICATION_ID, notification);
        }
        // The constructor opens the database as a side effect, and the instance is not kept.
        new UsageStatsProvider(this);// 初始化和打开数据库
        registerScreenOffReceiver();
        registerWifiConnectedReceiver();
        // onDestroy reads the same flag to decide whether to unregister.
        if (!SafeCenterPreferenceFile.getBooleanValue(mContext, "is_finish_set_time", false)) {
            registerTimeChanged();
        }
        addChildService();
        initChildService();
        checkIsMiuiV5();
        // A bind failure is logged so that the rest of onCreate still runs.
        try {
        	bindWifiDetectService(mContext);
        } catch (RuntimeException e) {
        	Log.e(TAG, "bindWifiDetectService RuntimeException =" + e.getMessage());
        }
        try {
			// On an upgrade, a switch value still present in the old preference file is copied to
			// Settings.System as 1 or 0 and then removed, so the copy runs only once; any
			// exception is printed and ignored.
			if (getPackageManager().isUpgrade() && ServicePreferenceFile.getInstance(mContext).contains("permission_sensitivi_action_switch")) {
				boolean isOpen = SharePrefsUtils.getBoolean(mContext, "permission_sensitivi_action_switch", false);
				android.provider.Settings.System.putInt(mContext.getContentResolver(), "permission_sensitivi_action_switch", isOpen ? 1 : 0);
				ServicePreferenceFile.getInstance(mContext).remove("permission_sensitivi_action_switch");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
     
    } 

	public void bindWifiDetectService(Context context) {
		Log.i(TAG, "bindWifiDetectService....");
		Intent intent = new Intent();
		intent.setAction("com.syteza.wifisafe.action.START_APP");
		intent.setPackage("com.syteza.wifisafe");
		// BIND_AUTO_CREATE starts the target service if needed, and mWifiSc binds again when the
		// connection drops.
		context.bindService(intent, mWifiSc, BIND_AUTO_CREATE);
	}

    @Override
    public void onDestroy() {
        unregisterScreenOffReceiver();
        unregisterWifiConnectedReceiver();
        if (!SafeCenterPreferenceFile.getBooleanValue(mContext, "is_finish_set_time", false)) {
            unregisterTimeChanged();
        }
        if (isSetForeground()) {
            stopForeground(true);
        }
        try {
            // unbindService throws IllegalArgumentException when the connection is not bound, for
            // example after the bind in onCreate failed; the error is logged and teardown goes on.
            mContext.unbindService(mWifiSc);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "unbindWifiDetectService IllegalArgumentException =" + e.getMessage());
        }

        // Starting the service from its own onDestroy brings up a new instance, so the service
        // keeps running after it is destroyed.
        Intent intent = new Intent(this, MainService.class);
        startService(intent);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system delivers a null intent when it restarts a sticky service; nothing is done and
        // the service stays sticky.
        if (intent == null) {
            return START_STICKY;
        }
        String action =  intent.getAction();
      
        if ("com.lenovo.safecenter.intent.action.START_SERVICE".equals(action)) {
            // -1 means the service_id extra is missing, and such a request is ignored; the same
            // rule applies to stop requests.
            int id = intent.getIntExtra("service_id", -1);
            if(id != -1) {
            	startChildService(id, intent, flags, startId);
            }
    
        } else if ("com.lenovo.safecenter.intent.action.STOP_SERVICE_ACTION".equals(action)) {
            int id = intent.getIntExtra("service_id", -1);
            if(id != -1) {
            	stopChildService(id);
            }
        }
        return START_STICKY;
    }

    // 注册广播，监听屏幕亮灭、语言、配置、主题变化等事件
    private void registerScreenOffReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        filter.addAction("launcher.intent.action.ACTION_PLAY_ANIM");
        filter.addAction("com.syteza.intent.action.THEME_CHANGED");
        this.registerReceiver(mScreenOffReceiver, filter);
    }

    private void registerTimeChanged() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_CHANGED);
        // Integer.MAX_VALUE gives this filter the highest priority.
        filter.setPriority(Integer.MAX_VALUE);
        mTimeChangeRecevier = new TimeChangedRecevier();
        this.registerReceiver(mTimeChangeRecevier, filter);
    }

    private void unregisterTimeChanged() {
        if (null == mTimeChangeRecevier) {
            return;
        }
        this.unregisterReceiver(mTimeChangeRecevier);
        mTimeChangeRecevier = null;
    }

    public void registerWifiConnectedReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        this.registerReceiver(mWifiReceiver, filter);
    }

    private void startChildService(int id, Intent intent, int flags, int startId) {
    	LogUtil.d(TAG, "startChildService " + id);
    	// A module that already exists only gets onStartCommand. A new one is looked up by id in
    	// ZenderenServicesManager.mServicesList, created by reflection and stored, then given
    	// onCreate before onStartCommand.
    	IBaseModuleService  object = this.mServiceObject.get(id);
    	if(object == null) {
    		String name = ZenderenServicesManager.mServicesList.get(id);
    		LogUtil.d(TAG, "startChildService Servicename " + name);
    		// An id with no class name in the list is logged and dropped.
    		if(name == null) {
    			LogUtil.w(TAG, "startChildService get empty service name for " + id);
    			return;
    		}
    		try {
        		Class<?> classObj = Class.forName(name);
        		LogUtil.d(TAG, "startChildService classname " + classObj);
                 object = (IBaseModuleService) classObj.newInstance();
                 if(object != null) {
                	 LogUtil.d(TAG, "startChildService object " + object);
                	 // The module is stored before onCreate runs. If onCreate or onStartCommand
                	 // throws, the module stays stored, and later starts for that id skip
                	 // creation.
                	 this.mServiceObject.put(id, object);
               		 object.onCreate(this, getBinder());
               		 object.onStartCommand(intent, flags, startId);
                   
                 } 
    		} catch (Exception e) {
                // Lookup, instantiation and cast errors are logged with the id and the class name
                // and are not rethrown, as are exceptions from the module's own callbacks.
                LogUtil.e(TAG, e + " at service[" + id + " - " + name +"]", e);
            }
    		
    	} else {
    		object.onStartCommand(intent, flags, startId);
    	} 
    	
    }

    private void startTrafficCalibrator(Context context, int id, boolean ignoreSucessful) {
        try {
            // The class is looked up by name and its static startTrafficCalibration is called
            // through reflection. The int id is boxed to Integer to match the lookup signature,
            // and any failure is logged.
            Class<?> traffic = Class.forName("com.lenovo.safecenter.net.external.TrafficInterface");
            if (traffic != null) {
                Method startTrafficCalibration = traffic.getMethod("startTrafficCalibration",
                        Context.class, Integer.class, Boolean.TYPE);
                startTrafficCalibration.invoke(null, context, id, ignoreSucessful);
            }
        } catch (Exception e) {
        	LogUtil.e(TAG, e.getMessage(), e);
        }
    }

    public void stopChildService(int id) {
    	// Stopping an unknown id does nothing. Otherwise onDestroy runs and the entry is removed,
    	// so the next start builds a new instance.
    	IBaseModuleService  object = this.mServiceObject.get(id);
    	if(object != null) {
    		object.onDestroy();
    	}
    	mServiceObject.remove(id);
    }

    // 注销屏幕监听广播
    private void unregisterScreenOffReceiver() {
        if (mScreenOffReceiver == null) {
            return;
        }
        this.unregisterReceiver(mScreenOffReceiver);
    }

    private void unregisterWifiConnectedReceiver() {
        if (mWifiReceiver == null) {
            return;
        }
        this.unregisterReceiver(mWifiReceiver);
    }

    private class ScreenOnOffReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Null inputs are ignored, so the action comparisons below never see a null intent.
            if (context == null || intent == null) {
                return;
            }
            String action = intent.getAction();

            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                // 亮屏
                LogUtil.d(TAG, "Restart detecting top app.");// 扫描线程没开启，则开启
                // The HealthScanner singleton is started on screen-on and its thread is stopped on
                // screen-off.
                HealthScanner.getInstance(mContext.getApplicationContext()).start();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                // 灭屏
                NotificationBroadcaster.updateNotification(context, 0);// 刷新notification数目为0
                LogUtil.d(TAG, "Stop detecting top app.");// 暂停扫描线程
                HealthScanner.getInstance(mContext.getApplicationContext()).stopHealthScannerThread();
            } else if (intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)
                    || intent.getAction().equals("com.syteza.intent.action.THEME_CHANGED")) {
                // 清空图标与标签缓存
                LogUtil.d("ScreenOnOffReceiver", "refreshAppList action=" + intent.getAction());
                // Clearing the cache makes icons and labels load again for the new locale or
                // theme.
                IconAndLableCache.getInstance(context).flush();
            } else if (Intent.ACTION_CONFIGURATION_CHANGED.equals(action)) {
                try {
                    LogUtil.d(TAG, "refresh safecenter widget");
                    BaseWidget.refreshAllWidget(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("launcher.intent.action.ACTION_PLAY_ANIM".equals(action)) {
                // The safecentericon setting selects the icon broadcast sent to all users: 0 sends
                // normal_icon and 1 sends warnning_icon. A missing setting reads as 0, and any
                // other value sends nothing.
                int i = Settings.System.getInt(mContext.getContentResolver(),
                        "safecentericon", 0);
                if (i == 0) {
                    mContext.sendBroadcastAsUser(new Intent(
                            "com.syteza.safecenter.action.normal_icon"), UserHandle.ALL);
                } else if (i == 1) {
                    mContext.sendBroadcastAsUser(new Intent(
                            "com.syteza.safecenter.action.warnning_icon"), UserHandle.ALL);
                }
            }
        }
    }
    
    class WifiCheckServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "MainService WifiCheckServiceConnection connected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "MainService WifiCheckServiceConnection disconnected");
            try {
            	// A new bind is requested as soon as the connection is lost, and a failure is
            	// logged instead of thrown.
            	bindWifiDetectService(mContext);
            } catch (RuntimeException e) {
            	Log.e(TAG, "bindWifiDetectService RuntimeException =" + e.getMessage());
            }
        }
    };
    
    /**
     * The same instance is used for binding and unbinding, which unbindService needs in order to
     * find the connection.
     */
    WifiCheckServiceConnection mWifiSc = new WifiCheckServiceConnection();

    /**
     * Pairs a module id with a class name for initChildService to create.
     */
    private class ChildService {
        public int id;
        public String classname;
        public ChildService(int id, String classname) {
            this.id = id;
            this.classname = classname;
        }
    }

    /**
     * Pairs a module id with the module instance that initChildService created.
     */
    private class ChildServiceObject {
        public int id;
        public IBaseModuleService object;
        public ChildServiceObject(int id, IBaseModuleService object) {
            this.id = id;
            this.object = object;
        }
    }

    /**
     * The service is only put in the foreground below API level
     * <strong>18</strong>.
     * 
     * @return true if need set forground.
     */
    private boolean isSetForeground() {
        // The result controls both startForeground in onCreate and stopForeground in onDestroy, so
        // the two calls always match.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return true;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return false;
        }

        ArrayList<String> list = new ArrayList<String>();
        list.add("A588t");
        list.add("MI 3");
        return !list.contains(android.os.Build.MODEL);
    }
}
