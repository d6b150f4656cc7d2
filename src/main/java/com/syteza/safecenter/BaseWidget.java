/*
 * Drives the app's home-screen widgets. It wires buttons to broadcasts, opens screens on tap, runs
 * a one-tap memory clean and pushes new RemoteViews. Memory, storage and autorun figures come from
 * blocking CardviewProvider calls made off the main thread. They are saved in the
 * "safecenter_widget" preferences through setValue, and then refreshAllWidget rebuilds every
 * widget of this package. The clean flags and the last-clean time are kept in preferences because
 * onReceive reloads them into fields for each broadcast, and onUpdate resets them. UI changes made
 * during a clean reach the main thread as messages to UIHandler.
 */
package com.syteza.safecenter;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.lenovo.performance.util.SystemMemory;
import com.lenovo.safecenter.providers.CardviewProvider;
import com.lenovo.safecenter.utils.MainConst;
import com.zenderen.utils.AnalyticsTracker.EventTrackerUtils;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.ui.ActivityUtil;

import java.util.List;

/**
 * Subclasses are told apart by class name: the names SafecenterWidget and AccelerateWidget pick
 * separate branches in startMemoryClean, UIHandler and refreshAllWidget.
 */
public class BaseWidget extends AppWidgetProvider {

    /**
     * For this action onReceive only loads the saved clean state into fields; startMemoryClean
     * reads those fields afterwards.
     */
    public static final String ACTION_CLICK_ONE_KEY_ACCELERATE =
            "com.syteza.safecenter_widget_accelerate_click";

    /**
     * The class name of the screen to open travels in the customInfo extra, which the six-argument
     * sendBorad sets.
     */
    public static final String ACTION_CLICK_START_ACTIVITY =
            "com.syteza.safecenter_widget_start_activity";

    private static final String TAG = "BaseWidget";

    /**
     * Message codes for UIHandler; both carry the widget's RemoteViews in msg.obj.
     */
    public static final int MESSAGE_MEMORY_START = 10;
    public static final int MESSAGE_MEMORY_CLEAN_FINISHED = 11;

    /**
     * Preference keys written by the load tasks after each refresh and read back through getValue.
     */
    public static final String SP_MEMORY_USAGE = "sp_memory_usage";
    public static final String SP_MEMORY_CLEAN_PERCENT = "sp_memory_clean_percent";
    public static final String SP_IS_TOO_LAGER = "sp_is_too_lager";
    public static final String SP_FREE_STORAGE_SPACE = "sp_free_storage_space";

    public static final String SP_AUTO_APPS = "sp_auto_apps";

    /**
     * Raw storage text from the provider; spaceCleanInfo holds its space-separated pieces, or null
     * when no text came back.
     */
    public String mSpacecleanInfo;
    public String[] spaceCleanInfo;
    /**
     * Cleanable amount last reported by the provider; the finished screen shows it as the released
     * amount.
     */
    public int mMemoryCleanPercent = 0;
    public int mMemoryUsedPercent;
    public int mAutorunNumberInfo = 0;

    /**
     * Created lazily on the clean's worker thread, but bound to the main looper so its work runs
     * on the main thread.
     */
    public UIHandler uiHandler;
    /**
     * True when the used-memory percentage is 80 or more; it is saved under SP_IS_TOO_LAGER.
     */
    private boolean isTooLager;

    /**
     * Set on every onReceive; UIHandler reads it through its widget reference.
     */
    public Context context;
    public static final String SP_MEMORY_CLEAN_LAST_TIME_FLAG = "sp_memory_clean_last_time_flag";
    /**
     * Wall-clock millis at which the last clean started; checkMemoryCleanNotvailable compares
     * against it.
     */
    public long mMemoryCleanLastTimeFlag = 0;
    public static final String SP_MAIN_CLEAN_HAS_FINISHED = "sp_main_clean_has_finished";
    public boolean mMainCleanHasFinished = false;
    public static final String SP_ACCELERATE_CLEAN_HAS_FINISHED = "sp_accelerate_clean_has_finished";
    public boolean mAccelerateCleanHasFinished = false;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Clearing these means the next accelerate tap starts a fresh clean instead of showing an
        // old finished state, and the 5-second guard no longer applies.
        setValue(context,SP_MEMORY_CLEAN_PERCENT,0);
        setValue(context,SP_MEMORY_CLEAN_LAST_TIME_FLAG,0l);
        setValue(context,SP_MAIN_CLEAN_HAS_FINISHED,false);
        setValue(context,SP_ACCELERATE_CLEAN_HAS_FINISHED,false);

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Sets a click PendingIntent on view id that broadcasts action to the named receiver class in
     * this app. The view id doubles as the request code, so each button has its own PendingIntent.
     */
    public static void sendBorad(Context context, String action, int id, RemoteViews widgetViews, String packageName) {
        Intent intent = new Intent(action);
        ComponentName componentName =
                new ComponentName(context.getPackageName(), packageName);
        intent.setComponent(componentName);
        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_IMMUTABLE);
        widgetViews.setOnClickPendingIntent(id, pendingIntent);
    }

    /**
     * Extras do not take part in PendingIntent matching. Two buttons with the same action but
     * different customInfo therefore stay apart only through their different view ids. With no
     * update flag, an existing match keeps its old extras.
     */
    public static void sendBorad(Context context, String action, int id, RemoteViews widgetViews, String packageName, String customInfo) {
        Intent intent = new Intent(action);
        intent.putExtra("customInfo", customInfo);
        ComponentName componentName =
                new ComponentName(context.getPackageName(), packageName);
        intent.setComponent(componentName);
        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_IMMUTABLE);
        widgetViews.setOnClickPendingIntent(id, pendingIntent);
    }

    /**
     * On phones the named activity is opened directly in a new task. On pads only three names are
     * handled, each routed through the deep-link activity with the target in the target_activity
     * extra. Any other name opens nothing there.
     */
    public void startActivity(Context context, String activity){
        Intent intent;
        if (!ActivityUtil.isPadDevice()) {
            intent = new Intent();
            intent.setComponent(new ComponentName(MainConst.PACKAGE_NAME, activity));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            if(TextUtils.equals(activity, MainConst.PHONE_ACCELERATE_ACTIVITY)){
                intent = new Intent();
                intent.setComponent(new ComponentName(MainConst.PACKAGE_NAME,
                        "com.syteza.safecenter.ui.MainNavigationActivityDeepLink"));
                // CLEAR_TASK together with NEW_TASK makes the deep link start from an empty task.
                // TASK_ON_HOME sends Back to the home screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                // The extra is a different constant from the one matched above.
                intent.putExtra("target_activity", MainConst.PHONE_ACCELERATE_ACTIVITY_ZUI15);
                context.startActivity(intent);
                EventTrackerUtils.trackZSC105Event(context,4,"security_widget");
            } else if (TextUtils.equals(activity, MainConst.CLEAN_SPACE_ACTIVITY_ZUI15)){
                    intent = new Intent();
                    intent.setComponent(new ComponentName(MainConst.PACKAGE_NAME,
                            "com.syteza.safecenter.ui.MainNavigationActivityDeepLink"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK
                            | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                    intent.putExtra("target_activity", MainConst.CLEAN_SPACE_ACTIVITY_ZUI15);
                    context.startActivity(intent);
                    EventTrackerUtils.trackZSC106Event(context,4,"security_widget");
            } else if (TextUtils.equals(activity, MainConst.PHONE_BOOTSPEED_ACTION)) {
                    intent = new Intent();
                    intent.setComponent(new ComponentName(MainConst.PACKAGE_NAME,
                            "com.syteza.safecenter.ui.MainNavigationActivityDeepLink"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK
                            | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                    intent.putExtra("target_activity", MainConst.PHONE_BOOTSPEED_ACTION);
                    context.startActivity(intent);
                EventTrackerUtils.trackZSC108Event(context,3,"security_widget");
            }

        }

    }
    @Override
    public void onReceive(Context context, Intent intent) {
        // Calling super first lets AppWidgetProvider dispatch the update, delete and enable
        // callbacks. The receiver instance is then stored for the helpers below.
        super.onReceive(context, intent);
        this.context = context;
        LogUtil.v(TAG, intent.getAction());
        switch (intent.getAction()){
            case ACTION_CLICK_START_ACTIVITY:
                String activity = intent.getStringExtra("customInfo");
                // A missing or empty name opens nothing.
                if(!TextUtils.isEmpty(activity)){
                    startActivity(context, activity);
                }
                break;
            case ACTION_CLICK_ONE_KEY_ACCELERATE:
                // Each broadcast may reach a new instance, so state from earlier taps is reloaded
                // here. The casts match the boxed type of each default.
                mMemoryCleanPercent = (int)getValue(this.context, SP_MEMORY_CLEAN_PERCENT, 0);
                mMemoryCleanLastTimeFlag = (long) getValue(this.context, SP_MEMORY_CLEAN_LAST_TIME_FLAG,0l);
                mMainCleanHasFinished = (boolean)getValue(this.context,SP_MAIN_CLEAN_HAS_FINISHED,false);
                mAccelerateCleanHasFinished = (boolean)getValue(this.context,SP_ACCELERATE_CLEAN_HAS_FINISHED,false);
                break;
        }

    }

    /**
     * AsyncTask.execute must run on the main thread. For that reason the no-clean branch in
     * startMemoryClean posts this call through uiHandler.
     */
    public void startLoadWidgetInfoTask(Context context){
        GetWidgetInfoTask getWidgetInfoTask = new GetWidgetInfoTask(context);
        getWidgetInfoTask.execute();
    }

    /**
     * A tap that follows a finished clean for this widget type only resets the button, clears the
     * flag and reloads the figures. Otherwise a worker thread queries the provider and either
     * cleans or shows a toast. Null context is ignored.
     */
    public void startMemoryClean(final Context context, final RemoteViews widgetViews, final Class clazz){
        if (context == null) {
            LogUtil.d(TAG, "startMenoryClean context is null");
            return;

        }
        if(TextUtils.equals(clazz.getName(), "com.syteza.safecenter.SafecenterWidget")){
           if (mMainCleanHasFinished){
               widgetViews.setTextViewText(R.id.btn_accelerate,
                       context.getString(R.string.fm_clean_clean_button_still_text));
               widgetViews.setTextViewText(R.id.tv_memory_des,context.getString(R.string.manui_memory_usage));
               widgetViews.setTextViewText(R.id.tv_memory, mMemoryUsedPercent + "");
               updateViews(context, widgetViews, clazz);
               // Clearing the flag lets the tap after this one run a real clean.
               setValue(context,SP_MAIN_CLEAN_HAS_FINISHED,false);
               startLoadWidgetInfoTask(context);
               return;
           }
        }else{
           if (mAccelerateCleanHasFinished){
           widgetViews
                   .setTextViewText(R.id.btn_accelerate,
                           context.getString(R.string.fm_clean_clean_button_still_text));
               updateViews(context, widgetViews, clazz);
               setValue(context,SP_ACCELERATE_CLEAN_HAS_FINISHED,false);
               startLoadWidgetInfoTask(context);
               return;
           }
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                int memoryCleanPercent = 0;
                int appCount = 0;
                // This is a blocking cross-process call, which is why it runs on the worker
                // thread. A null bundle leaves appCount at 0, which leads to the no-clean branch.
                Bundle bundle = context.getContentResolver().call(CardviewProvider.CONTENT_URI,
                        "getMemoryInfo", null, null);
                if (bundle != null) {
                    memoryCleanPercent = bundle.getInt("memorycleanable", 0);
                    appCount = bundle.getInt("running_app_count", 0);
                    // Stored so that MESSAGE_MEMORY_CLEAN_FINISHED can show it as the released
                    // amount.
                    mMemoryCleanPercent = memoryCleanPercent;
                    LogUtil.d(TAG, "startMemoryClean MemoryCleanable = " + mMemoryCleanPercent +
                            " appCount "+ appCount);

                }
                // A fresh receiver instance starts with no handler, so one is created here for
                // this provider class.
                if (uiHandler == null || uiHandler.getLooper() == null){
                    uiHandler = new UIHandler(BaseWidget.this, clazz);
                }
                // A clean runs only when apps are running and no clean started in the last 5
                // seconds. For example, a clean started at 10000 ms and a tap at 13000 ms differ
                // by 3000 ms, under the 5000 ms limit, so the toast is shown instead.
                if (appCount > 0 && !checkMemoryCleanNotvailable()) {
                    // 刷新状态
                    uiHandler.post(()->{
                        widgetViews
                                .setTextViewText(R.id.btn_accelerate,
                                        context.getString(R.string.fm_clean_start_clean_status_text));
                        BaseWidget.this.updateViews(context, widgetViews, clazz);
                        });

                    // The time is recorded before cleaning, so a quick second tap is refused. It
                    // is also persisted so that the next onReceive loads it.
                    mMemoryCleanLastTimeFlag = System.currentTimeMillis();
                    setValue(context,SP_MEMORY_CLEAN_LAST_TIME_FLAG,mMemoryCleanLastTimeFlag);
                    // 启动加速动画
                    Message mkCleanMsg = uiHandler.obtainMessage(MESSAGE_MEMORY_START);
                    mkCleanMsg.obj = widgetViews;
                    uiHandler.sendMessage(mkCleanMsg);

                    // 开始加速
                    sendMemoryCleanCommand(context);

                    uiHandler.sendMessage(uiHandler.obtainMessage(MESSAGE_MEMORY_CLEAN_FINISHED,
                            widgetViews));

                } else {
                    // 提示无需清理并重新加载信息
                    uiHandler.post(()->{
                        Toast.makeText(context,context.getResources()
                                .getString(R.string.toast_memory_status_clean_text), Toast.LENGTH_SHORT).show();
                        startLoadWidgetInfoTask(context);
                        });

                }
            }
        },"Kill Apps from Accelerate From Widget").start();
    }

    /**
     * 开始清理
     */
    private void sendMemoryCleanCommand(Context context){
        if (context == null) {
            LogUtil.d(TAG, "sendMemoryCleanCommand context is null");
            return;
        }
        // The call is synchronous. The result string is only logged, with "fail" when the key is
        // absent, and a null bundle is ignored.
        Bundle result = context.getContentResolver().call(CardviewProvider.CONTENT_URI,
                "startMemoryClean", null, null);
        if (result != null) {
            LogUtil.d(TAG, "Result from remote call for sendMemoryCleanCommand: "
                    + result.getString("result", "fail"));
        }
    }
    /**
     * Returns true only when the last clean started less than 5 seconds ago. A negative gap, such
     * as a clock set back, returns false. A flag of 0 after onUpdate gives a huge gap, which also
     * returns false.
     */
    private boolean checkMemoryCleanNotvailable() {
        if (System.currentTimeMillis() - mMemoryCleanLastTimeFlag < 0) {
            return false;
        }
        if (System.currentTimeMillis() - mMemoryCleanLastTimeFlag < 5 * 1000) {
            return true;
        }
        return false;
    }


    /**
     * Static so that it holds only the explicit widget reference. clazz picks the widget type,
     * both for the finished flag and for updateViews.
     */
    private static class UIHandler extends Handler {
        private BaseWidget widget;
        private Class clazz;
        public UIHandler(BaseWidget widget, Class clazz){
            super(Looper.getMainLooper());
            this.widget = widget;
            this.clazz = clazz;
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message code, including unknown ones, ends by pushing this object through
            // updateViews.
            RemoteViews widgetViews = (RemoteViews) msg.obj;
            switch (msg.what) {
                case MESSAGE_MEMORY_START:
                    // 内存清理进入后，当前内存使用率还是显示原来的使用率
                    // 将内存图标设置为 无内存状态的图标
                    Boolean isTooLager = (Boolean) getValue(widget.context, SP_IS_TOO_LAGER, false);
                    if (isTooLager) {
                        widgetViews.setInt(R.id.img_memory_status, "setBackgroundResource", R.drawable.widget_main_icon_warn);
                    } else {
                        widgetViews.setInt(R.id.img_memory_status, "setBackgroundResource", R.drawable.widget_main_icon_normal);
                    }
                    widgetViews.setImageViewResource(R.id.img_memory_status,R.drawable.ic_vector_memory_accelerate);

                    // 将図标显示，数字显示隐藏
                    widgetViews.setViewVisibility(R.id.memory_layout, View.GONE);
                    widgetViews.setViewVisibility(R.id.img_memory_status, View.VISIBLE);
                    break;
                case MESSAGE_MEMORY_CLEAN_FINISHED:

                    // 恢复 内存释放的界面
                    // 显示已释放的内存，至少为 1
                    int memoryUsagepercent = 1;
                    if (widget.mMemoryCleanPercent > 0) {
                        memoryUsagepercent = widget.mMemoryCleanPercent;
                    }
                    widgetViews.setTextViewText(R.id.tv_memory,  memoryUsagepercent +"");
                    widgetViews.setTextViewText(R.id.tv_memory_des,widget.context.getString(R.string.widget_memory_released_text));
                    widgetViews.setTextViewText(R.id.btn_accelerate,widget.context.getResources().getString(R.string.accelerate_finished));
                    widgetViews.setViewVisibility(R.id.memory_layout, View.VISIBLE);
                    widgetViews.setViewVisibility(R.id.img_memory_status, View.GONE);
                    // The finished flag makes the next tap on this widget type reset the display
                    // instead of cleaning (see startMemoryClean).
                    if(TextUtils.equals(clazz.getName(), "com.syteza.safecenter.SafecenterWidget")){
                        setValue(widget.context,SP_MAIN_CLEAN_HAS_FINISHED,true);

                    }else {
                        setValue(widget.context,SP_ACCELERATE_CLEAN_HAS_FINISHED,true);
                    }
                    EventTrackerUtils.trackZSC110Event(widget.context,3,0,0,0,"security_widget");
                    break;
                default:
                    break;
            }

            widget.updateViews(widget.context, widgetViews, clazz);
        }
    }
    /**
     * Pushes the same views to every instance of the provider class through its ComponentName;
     * null context is ignored.
     */
    public void updateViews(Context context, final RemoteViews widgetViews, final Class clazz){
        if (context == null) {
            LogUtil.d(TAG, "updateViews context is null");
            return;
        }
        ComponentName provider = new ComponentName(context, clazz);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.updateAppWidget(provider, widgetViews);
    }

    /**
     * Inner class that writes BaseWidget fields from the background thread. onPostExecute then
     * saves them and refreshes the widgets on the main thread.
     */
    private class GetWidgetInfoTask extends AsyncTask<Void, Void, Void>{

        private Context context;
        public GetWidgetInfoTask(Context context){
            this.context = context;
        }
        @Override
        protected Void doInBackground(Void... params) {
            ContentResolver contentResolver = this.context.getContentResolver();
            Bundle bundle = contentResolver.call(CardviewProvider.CONTENT_URI,
                    "getMemoryInfo", null,
                    null);
            // Missing keys read as 0. A null bundle leaves the fields at their previous values.
            if (bundle != null) {
                mMemoryUsedPercent = bundle.getInt("memoryused", 0);
                mMemoryCleanPercent = bundle.getInt("memorycleanable", 0);

                LogUtil.d(TAG, "Result from remote call for getMemoryInfo MemoryUsed = " + mMemoryUsedPercent
                        + " MemoryCleanable = " + mMemoryCleanPercent);
            }

            Bundle bundle2 = contentResolver.call(CardviewProvider.CONTENT_URI,
                    "getSpaceAutorunInfo", null, null);
            if (bundle2 != null) {
                mAutorunNumberInfo = bundle2.getInt("autorun", 0);
                mSpacecleanInfo = bundle2.getString("spaceclean", null);
            }

            int usedPercentage = SystemMemory.getUsedPercentage(this.context);
            // For example, 79 gives false and 80 gives true.
            if (usedPercentage >= 80) {
                isTooLager = true;
            } else {
                isTooLager = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            spaceCleanInfo = mSpacecleanInfo == null ? null : mSpacecleanInfo.split(" ");

            // Subclass hook that runs before anything is saved or refreshed.
            loadInfoFinished(this.context);
            setValue(this.context,SP_MEMORY_CLEAN_PERCENT, mMemoryCleanPercent);
            // A null text is not a String to setValue, so nothing is written and the previously
            // stored text remains.
            setValue(this.context,SP_FREE_STORAGE_SPACE, mSpacecleanInfo);
            setValue(this.context,SP_MEMORY_USAGE, mMemoryUsedPercent);
            setValue(this.context,SP_AUTO_APPS, mAutorunNumberInfo);
            setValue(this.context,SP_IS_TOO_LAGER, isTooLager);
            // Runs after every apply(). apply updates the in-memory preferences at once, so reads
            // made later in this process see the new values.
            refreshAllWidget(this.context);
        }
    }

    /**
     * Empty here; called from GetWidgetInfoTask.onPostExecute once the figures are loaded.
     */
    public void loadInfoFinished(Context context){

    }

    /**
     * True only on a pad held in portrait.
     */
    public static boolean isWithUnit(Context context){
        return ActivityUtil.isPadDevice()
                && !ActivityUtil.isCurrentLandscape(context);
    }

    /**
     * Rebuilds every widget instance of this package. Only SafecenterWidget and AccelerateWidget
     * instances get content filled in; other providers receive their bare layout.
     */
    public static void refreshAllWidget(Context context){
        int remoteViewResourceId;
        try {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            List<AppWidgetProviderInfo> providerInfos = appWidgetManager.getInstalledProviders();
            ComponentName componentName;
            for (int i = 0; i < providerInfos.size(); i++) {
                if (!TextUtils.equals(
                        context.getPackageName(),
                        providerInfos.get(i).provider.getPackageName())) {
                    continue;
                }
                componentName = providerInfos.get(i).provider;
                // The count is read once here, while the id array is read again on each pass.
                int len = appWidgetManager.getAppWidgetIds(componentName).length;
                Class widgetClass = Class.forName(componentName.getClassName());
                LogUtil.d(TAG, "safecenter widget, " + componentName.getClassName());

                for (int j = 0; j < len; j++) {
                    int[] ints = appWidgetManager.getAppWidgetIds(componentName);
                    if (providerInfos.get(i).initialLayout != 0) {
                        // The layout is resolved by entry name inside this app's own resources.
                        String resourceEntryName = context.getResources().getResourceEntryName(
                                providerInfos.get(i).initialLayout);
                        remoteViewResourceId = context.getResources().getIdentifier(
                                resourceEntryName,
                                "layout",
                                context.getPackageName());
                    } else {
                        // getLayout is used when the provider declares no initial layout.
                        remoteViewResourceId = getLayout(context);
                    }
                    RemoteViews remoteViews = new RemoteViews(
                            context.getPackageName(), remoteViewResourceId);
                    if (TextUtils.equals(widgetClass.getName(), "com.syteza.safecenter.SafecenterWidget")) {
                        SafecenterWidget.refreshWidget(context, remoteViews);
                    }
                    if (TextUtils.equals(widgetClass.getName(), "com.syteza.safecenter.AccelerateWidget")) {
                        AccelerateWidget.refreshWidget(context, remoteViews);
                    }
                    appWidgetManager.updateAppWidget(ints[j], remoteViews);
                }
            }

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Static counterpart of GetWidgetInfoTask. It keeps its figures in the task's own fields, so
     * no widget instance is touched, and it does not call loadInfoFinished.
     */
    public static void refreshData(final Context context){
        AsyncTask<Void, Void, Void> getSafeInfo = new AsyncTask<Void, Void, Void>() {
            // Unlike the instance field, this starts non-null, so a null provider bundle still
            // writes a String to preferences.
            String mSpacecleanInfo = "";
            int mAutorunNumberInfo = 0;
            int mMemoryCleanPercent = 0;
            int mMemoryUsedPercent = 0;

            boolean isTooLager;
            @Override
            protected Void doInBackground(Void... params) {
                ContentResolver contentResolver = context.getContentResolver();
                Bundle bundle = contentResolver.call(CardviewProvider.CONTENT_URI,
                        "getMemoryInfo", null, null);
                if (bundle != null) {
                    mMemoryUsedPercent = bundle.getInt("memoryused", 0);
                    mMemoryCleanPercent = bundle.getInt("memorycleanable", 0);
                    LogUtil.d(TAG, "Result from remote call for getMemoryInfo MemoryUsed = " + mMemoryUsedPercent
                            + " MemoryCleanable = " + mMemoryCleanPercent);
                }

                Bundle bundle2 = contentResolver.call(CardviewProvider.CONTENT_URI,
                        "getSpaceAutorunInfo", null, null);
                if (bundle2 != null) {
                    mAutorunNumberInfo = bundle2.getInt("autorun", 0);
                    mSpacecleanInfo = bundle2.getString("spaceclean", null);
                }

                int usedPercentage = SystemMemory.getUsedPercentage(context);
                if (usedPercentage >= 80) {
                    isTooLager = true;
                } else {
                    isTooLager = false;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                setValue(context,SP_IS_TOO_LAGER, isTooLager);
                setValue(context,SP_MEMORY_CLEAN_PERCENT, mMemoryCleanPercent);
                setValue(context,SP_FREE_STORAGE_SPACE, mSpacecleanInfo);
                setValue(context,SP_MEMORY_USAGE, mMemoryUsedPercent);
                setValue(context,SP_AUTO_APPS, mAutorunNumberInfo);
                refreshAllWidget(context);
            }
        };
        getSafeInfo.execute();
    }

    /**
     * The store is chosen by the runtime type of value. Null and any other type are skipped
     * without a write. All widget state shares the "safecenter_widget" file.
     */
    public synchronized static void setValue(Context context, String key, Object value) {
        SharedPreferences sharedPreferences = context.getApplicationContext()
                .getSharedPreferences("safecenter_widget", Context.MODE_MULTI_PROCESS);
        if (value instanceof Integer){
            sharedPreferences.edit().putInt(key, (Integer) value).apply();
        }else if (value instanceof Long){
            sharedPreferences.edit().putLong(key, (Long) value).apply();
        }else if (value instanceof Boolean){
            sharedPreferences.edit().putBoolean(key, (Boolean) value).apply();
        }else if (value instanceof String) {
            sharedPreferences.edit().putString(key, (String) value).apply();
        }

    }
    /**
     * The default's type selects the getter, and a default of another type returns null. A key
     * stored with a different type makes the SharedPreferences getter throw ClassCastException.
     */
    public synchronized static Object getValue(Context context, String key, Object value) {
        SharedPreferences sharedPreferences = context.getApplicationContext()
                .getSharedPreferences("safecenter_widget", Context.MODE_MULTI_PROCESS);
        if (value instanceof Integer){
            return sharedPreferences.getInt(key, (Integer) value);
        }else if (value instanceof Long){
            return sharedPreferences.getLong(key, (Long) value);
        }else if (value instanceof Boolean){
            return sharedPreferences.getBoolean(key, (Boolean) value);
        }else if (value instanceof String){
            return sharedPreferences.getString(key, (String) value);
        }else {
            return null;
        }

    }


    /**
     * Pads pick a layout by the launcher grid string, falling back to the plain pad layout; every
     * other device gets the phone layout.
     */
    public static int getLayout(Context context){
        if (ActivityUtil.isPadDevice()){
            switch (ActivityUtil.getLauncherLayoutConfig(context)) {
                case "6x5":
                    return R.layout.safecenter_widget_pad_6x5;
                case "8x6":
                    return R.layout.safecenter_widget_pad_8x6;
                default:
                    return R.layout.safecenter_widget_pad;
            }
        }else return R.layout.safecenter_widget_phone;

    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // this.getClass() records the concrete subclass rather than BaseWidget.
        EventTrackerUtils.trackZSC101Event(context,"2", this.getClass().getName());
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        EventTrackerUtils.trackZSC101Event(context,"1", this.getClass().getName());
    }
}
