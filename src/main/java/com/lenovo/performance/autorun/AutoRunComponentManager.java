/*
 * Decides which app components may start on their own and switches their enabled state through the
 * package manager service. The first getInstance call runs init, which builds the protected sets:
 * launcher activities, widget providers, receivers and services for reserved actions plus a fixed
 * list, and sync adapter services of recently used packages while the com.google account is signed
 * in. getAutoRunItems groups matching receivers and services into one AutoRunItem per manageable
 * package. Every disabling path here consults isNotDisabledComponent first. The sets are guarded
 * by this object's monitor and can be rebuilt by calling the public init and update methods again.
 */
package com.lenovo.performance.autorun;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageManager;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Process;
import android.os.RemoteException;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.ArraySet;

import com.lenovo.performance.autorun.utils.AccountStatus;
import com.lenovo.performance.autorun.utils.AutoRunLog;
import com.lenovo.performance.autorun.utils.AutoRunWhiteList;
import com.lenovo.performance.util.AppCategory;
import com.zenderen.utils.services.NetworkUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class AutoRunComponentManager {
    private static final String TAG = "AutoRunComponentManager";

    private static final String ACCOUNT_GOOGLE = "com.google";

    // Components handling these actions are reserved and not disabled.
    //  Format : {action,
    //             user id to apply ("0" for all user),
    //             checking delay
    //             specific conditions ("google": only when GMS is accessible)}
    private static final String[][] DELAYED_ACTIONS = {
            {Intent.ACTION_PACKAGE_NEEDS_VERIFICATION, "0", "0", ""},
            {Intent.ACTION_PACKAGE_VERIFIED, "0", "0", ""},
            {"android.nfc.cardemulation.action.HOST_APDU_SERVICE", "0", "0", ""},
            {"android.content.SyncAdapter", "0", "300", "google"},
            {"android.accounts.AccountAuthenticator", "1000", "16", ""},
            {"android.service.quicksettings.action.QS_TILE", "0", "30", ""}};

    /**
     * Action used both to find sync adapter services and to recognise, inside an action set, that
     * a sync adapter component is being toggled; it equals the action of the fourth
     * DELAYED_ACTIONS row.
     */
    private static final String SYNC_ADAPTER = "android.content.SyncAdapter";

    /**
     * Empty, so isAlwaysDisabledComponents always returns false and the disabling loop in
     * alwaysEnabledAndDisabledComponents does nothing; entries would need the {package, class}
     * layout read there.
     */
    private static final String[][] ALWAYS_DISABLED_COMPONENTS = {
    };
    private static  final  String []UPGRADE_ENABLED_PACKAGE ={
            "com.google.android.gms",
            "com.google.android.gsf",
    };
    /**
     * Each pair is stored as a reserved component with index -1 by initReservedComponents, enabled
     * by alwaysEnabledAndDisabledComponents outside the "row" region, and restored to default by
     * checkAndEnableComponents when its package is named.
     */
    private static final String[][] ALWAYS_ENABLED_COMPONENTS = {
            // {package, class}
            {"com.tencent.tmgp.sgame",  "com.tencent.connect.common.AssistActivity"},
            {"com.eg.android.AlipayGphone",  "com.alipay.android.app.TransProcessPayActivity"},
            {"com.eg.android.AlipayGphone",  "com.alipay.mobile.quinox.LauncherActivity.alias"},
            {"com.eg.android.AlipayGphone",  "com.alipay.mobile.quinox.SchemeLauncherActivity"},
            {"com.jingdong.app.mall",  "com.jingdong.app.mall.open.InterfaceActivity"},
            {"com.syteza.gallery", "com.syteza.gallery.database.GalleryProvider2"},
            {"com.syteza.gallery", "com.syteza.gallery.app.CameraShotNewPictureReceiver"},
    };

    private static volatile AutoRunComponentManager mInstance = null;
    /**
     * Callers of getInstance wait on this lock, so none receives the instance before init() has
     * finished on it.
     */
    private static volatile Object mInitLock = new Object();

    private Context mContext;
    /**
     * Packages with a launcher icon, loaded lazily by isManageable and reset to null at the start
     * of each analyzeIntent call so each intent scan reloads it once.
     */
    private ArrayList<String> mAppsInLauncher = null;
    private AccountStatus mAccountStatus;
    /**
     * Launcher activities of the calling user; they are protected from disabling and are restored
     * to default by alwaysEnabledAndDisabledComponents.
     */
    private HashSet<ComponentName> mLauncherAppClass = new HashSet<>();
    /**
     * Widget providers mapped to themselves; the map serves as a set tested with get() != null.
     */
    private HashMap<ComponentName,ComponentName> mWidgets = new HashMap<ComponentName,ComponentName>();
    /**
     * Maps a component to its DELAYED_ACTIONS row index, or to -1 for ALWAYS_ENABLED_COMPONENTS
     * entries; isNotDisabledAction only uses indexes inside the table.
     */
    private HashMap<ComponentName, Integer> mReservedComponents =
            new HashMap<ComponentName, Integer>();
    private HashSet<ComponentName> mSyncComponents = new HashSet<ComponentName>();
    /**
     * Epoch milliseconds of the last sync set rebuild; it also ends the usage window queried in
     * updateSyncComponents.
     */
    private long mLastUpdateTime = 0;
    /**
     * Read from a system property in init; "prc" stays when the read fails, and the value "row"
     * turns off both fixed component lists.
     */
    private String mRegion = "prc";

    private PackageManager mPackageManager = null;
    /**
     * Obtained by reflection in init; while it is null every state read returns 0 and every state
     * write is a no-op.
     */
    private IPackageManager mIPackageManager = null;
    /**
     * Set when a component carrying the sync adapter action is re-enabled; the next disable of
     * such a component clears it and rebuilds the sync set.
     */
    private boolean mSyncCompnentsEnabled = false;

    private AutoRunComponentManager(Context c) {
        mContext = c.getApplicationContext();
    }

    /**
     * Later calls ignore their Context and return the first instance.
     */
    public static AutoRunComponentManager getInstance(Context c) {
        synchronized (mInitLock) {
            if (mInstance == null) {
                mInstance = new AutoRunComponentManager(c);
                mInstance.init();
            }
        }
        return mInstance;
    }

    /**
     * Order matters: mRegion must be read before initLauncherClass because
     * isAlwaysDisabledComponents consults it, and the account status must exist before
     * updateSyncComponents checks the login.
     */
    private void init() {
        try {
            // Reaches the hidden AppGlobals.getPackageManager() through reflection; any failure is
            // logged and leaves mIPackageManager null.
            Class<?> clazz = Class.forName("android.app.AppGlobals");
            Object object = clazz.getConstructor().newInstance();
            Method getPackageManager = object.getClass().getMethod("getPackageManager");
            mIPackageManager = (IPackageManager) getPackageManager.invoke(object);
        } catch (Exception e) {
            AutoRunLog.e(TAG, "init: get IPackageManager failed.", e);
        }

        try {
            Class<?> propClass = Class.forName("android.os.SystemProperties");
            Method getName = propClass.getMethod("get", String.class);
            // SystemProperties.get is static, so the receiver passed to invoke is ignored.
            mRegion = (String) (getName.invoke(propClass, "ro.config.zuk.region"));
            AutoRunLog.d(TAG, "init: get ro.config.zuk.region OK, region = " + mRegion);
        } catch (Exception e) {
            AutoRunLog.e(TAG, "init: get ro.config.zuk.region failed.", e);
        }

        mPackageManager = mContext.getPackageManager();
        mAccountStatus = new AccountStatus();
        mAccountStatus.init(mContext);

        AutoRunWhiteList.getInstance(mContext).init();
        mLauncherAppClass = new HashSet<>();
        initLauncherClass();
        AutoRunLog.i(TAG, "Launcher class count: " + mLauncherAppClass.size());
        initWidget();
        AutoRunLog.i(TAG, "Widgets count: " + mWidgets.size());
        initReservedComponents();
        // force = true bypasses the one-day limit, so the sync set is built at start-up whenever
        // the account is signed in.
        updateSyncComponents(true);
    }

    /**
     * getAccountStatus recreates the status on demand, so later calls that need it still work
     * after close.
     */
    public void close() {
        if (mAccountStatus != null) {
            mAccountStatus.close();
            mAccountStatus = null;
        }
    }

    private synchronized AccountStatus getAccountStatus() {
        if (mAccountStatus == null) {
            mAccountStatus = new AccountStatus();
            mAccountStatus.init(mContext);
        }
        return mAccountStatus;
    }

    /**
     * init the launcher activity classes.
     */
    public  void initLauncherClass(){
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        try {
            List<ResolveInfo> list = mContext.getPackageManager().queryIntentActivitiesAsUser(intent,
                    0, UserHandle.myUserId());
            // Only the rebuild is done under the lock, so isNotDisabledComponent never sees a
            // half-filled set while the query runs.
            synchronized (this){
                mLauncherAppClass.clear();
                for (ResolveInfo info : list){
                    ComponentName componentName = new ComponentName( info.activityInfo.packageName,
                            info.activityInfo.name) ;
                    if(!isAlwaysDisabledComponents(componentName)){
                        mLauncherAppClass.add(componentName);
                        AutoRunLog.d(TAG,"initLauncherClass: launch package = "
                                + info.activityInfo.packageName + ", activity = "
                                + info.activityInfo.name);
                    }
                }
            }
        } catch (Exception e) {
            AutoRunLog.e(TAG, "initLauncherClass failed. please check.", e);
        }
    }

    // add the component to the item of its package in the map.
    private void analyzeIntentComponent(Intent intent, ApplicationInfo appInfo,
                                        String className,
                                        Map<String, AutoRunItem> map) {
        // Unmanageable packages are dropped before any item is made, so they never appear in the
        // result.
        if (!isManageable(appInfo)) {
            AutoRunLog.d(TAG, "analyzeIntentComponent: skip unmanageable package " + appInfo.packageName);
            return;
        }

        ComponentName component = new ComponentName(appInfo.packageName, className);
        if (isAlwaysDisabledComponents(component)) {
            AutoRunLog.d(TAG,
                    "analyzeIntentComponent: skip always disabled package " + appInfo.packageName);
            return;
        }

        // One item per package: the first component creates it with label and system flag, later
        // components are only added to it.
        AutoRunItem item = map.get(appInfo.packageName);
        if (item == null) {
            item = new AutoRunItem(appInfo.packageName);
            item.setAppLabel("" + appInfo.loadLabel(mPackageManager));
            item.setAttrs(item.getAttrs() | 2);
            // Passes the masked value, FLAG_SYSTEM itself or 0, rather than a boolean.
            item.setFlagSystem(appInfo.flags & ApplicationInfo.FLAG_SYSTEM);
            map.put(appInfo.packageName, item);
        }
        // Stores the triggering action with the component so callers know which intent matched it.
        item.addComponentItem(component, intent.getAction());

        // whitelisted autorun package
        if (AutoRunWhiteList.getType(appInfo.packageName) == AutoRunWhiteList.TYPE_AUTORUN_SPEC_PKG) {
            item.setAttrs(item.getAttrs() | 0x20000000);
            item.setEnabled(true);
            AutoRunLog.d(TAG, "analyzeIntentComponent: and enable autorun package " +
                    appInfo.packageName);
        }
    }

    /**
     * Resolves the intent as receivers and as services, first for the current user and then for
     * user id 999, and feeds every match into analyzeIntentComponent; disabled components are
     * included so items still list them.
     */
    private void analyzeIntent(Intent intent, Map<String, AutoRunItem> map) {
        // Drops the launcher cache so isManageable loads a fresh list once for this intent.
        mAppsInLauncher = null;
        List<ResolveInfo> list;

        try {
            list = mPackageManager.queryBroadcastReceiversAsUser(
                    intent,
                    PackageManager.GET_DISABLED_COMPONENTS,
                    UserHandle.myUserId());
            if (list != null) {
                for (ResolveInfo info : list) {
                    analyzeIntentComponent(intent,
                            info.activityInfo.applicationInfo,
                            info.activityInfo.name, map);
                }
            }

            list = mPackageManager.queryIntentServicesAsUser(
                    intent,
                    PackageManager.GET_DISABLED_COMPONENTS,
                    UserHandle.myUserId());
            if (list != null) {
                for (ResolveInfo info : list) {
                    analyzeIntentComponent(intent,
                            info.serviceInfo.applicationInfo,
                            info.serviceInfo.name, map);
                }
            }

            list = mPackageManager.queryBroadcastReceiversAsUser(
                    intent,
                    PackageManager.GET_DISABLED_COMPONENTS,
                    999);
            if (list != null) {
                for (ResolveInfo info : list) {
                    analyzeIntentComponent(intent,
                            info.activityInfo.applicationInfo,
                            info.activityInfo.name, map);
                }
            }

            list = mPackageManager.queryIntentServicesAsUser(
                    intent,
                    PackageManager.GET_DISABLED_COMPONENTS,
                    999);
            if (list != null) {
                for (ResolveInfo info : list) {
                    analyzeIntentComponent(intent,
                            info.serviceInfo.applicationInfo,
                            info.serviceInfo.name, map);
                }
            }
        }catch (Exception e){
            // A failure in any query skips the remaining queries, but items already added stay in
            // the map.
            AutoRunLog.e(TAG, "analyzeIntent failed, please check.");
        }
    }

    /**
     * disable the boot complete components of a package on a specific user.
     * @param packName package whose components are disabled
     * @param user user id
     */
    public void DisableBootCompleteCompents(String packName, int user){
        // Uses the first entry of AUTORUN_INTENTS_STRING as the action. Protected components are
        // skipped, and components that are already disabled are not rewritten. Trace ids 11 and 12
        // tell receivers from services in the log. Any exception ends the scan and is logged.
        List<ResolveInfo> list;
        try {
            list = mPackageManager.queryBroadcastReceiversAsUser(
                    getIntent(AutoRunDataLayerManager.AUTORUN_INTENTS_STRING[0]),
                    PackageManager.GET_DISABLED_COMPONENTS,
                    user);
            if (list != null) {
                for (ResolveInfo info : list) {
                    ApplicationInfo appInfo = info.activityInfo.applicationInfo;
                    // The intent carries no package, so matches for the whole user are filtered by
                    // package here.
                    if (appInfo.packageName.equals(packName)) {
                        ComponentName componentName = new ComponentName(
                                appInfo.packageName, info.activityInfo.name);
                        // Protection is looked up by component name only, whatever the user passed
                        // in.
                        if (isNotDisabledComponent(componentName)) {
                            continue;
                        }
                        if (getComponentEnabledSettingAsUser(componentName,
                                user) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                            setComponentEnabledSettingAsUser(componentName,
                                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                                    PackageManager.DONT_KILL_APP,
                                    user, 11);
                        }
                    }
                }
            }
            list = mPackageManager.queryIntentServicesAsUser(
                    new Intent(AutoRunDataLayerManager.AUTORUN_INTENTS_STRING[0]),
                    PackageManager.GET_DISABLED_COMPONENTS,
                    user);
            if (list != null) {
                for (ResolveInfo info : list) {
                    if (info.serviceInfo.packageName.equals(packName)) {
                        ComponentName componentName = new ComponentName(
                                info.serviceInfo.packageName, info.serviceInfo.name);
                        if (isNotDisabledComponent(componentName)) {
                            continue;
                        }

                        if (getComponentEnabledSettingAsUser(componentName,
                                user) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                            setComponentEnabledSettingAsUser(componentName,
                                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                                    PackageManager.DONT_KILL_APP,
                                    user, 12);
                        }
                    }
                }
            }
        }catch (Exception e){
            AutoRunLog.e(TAG, "DisableBootCompleteCompents failed.", e);
        }

    }


    /**
     * Enable (restore to default) or disable a component for a user.
     *
     * @param componentPackage package name of the component.
     * @param componentClass   class name of the component.
     */
    public void EnableAndDisableComponent(String componentPackage, String componentClass,
                                          ArraySet<String> actions, boolean enable, int user, int reason) {
        // Any exception from the service calls is logged below and the request is dropped.
        try {
            ComponentName componentName = new ComponentName(componentPackage, componentClass);
            // only change the state when it differs from the wanted one
            int state = getComponentEnabledSettingAsUser(componentName,
                    user);

            // Enabling writes DEFAULT rather than ENABLED, so the manifest's own enabled value
            // applies again; a component not in the DISABLED state is left alone.
            if(enable){
                if(state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED){
                    setComponentEnabledSettingAsUser(componentName,
                            PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                            PackageManager.DONT_KILL_APP,
                            user, reason);
                    // Marks that a sync adapter component is on, so the next disable of one
                    // refreshes the protected sync set.
                    if (!mSyncCompnentsEnabled) {
                        if ((actions != null) && actions.contains(SYNC_ADAPTER)) {
                            mSyncCompnentsEnabled = true;
                        }
                    }
                }
            }else {
                // Only a component that is not already disabled and not protected is disabled;
                // protected ones return early with a log.
                if (state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                    if(isNotDisabledComponent(componentName)){
                        AutoRunLog.i(TAG, "EnableAndDisableComponent: not disabled component: " + componentName);
                        return;
                    }
                    // The rebuild runs after the protection check above, so it changes what later
                    // calls see, not this call.
                    if(mSyncCompnentsEnabled){
                        if ((actions != null) && actions.contains(SYNC_ADAPTER)) {
                            mSyncCompnentsEnabled = false;
                            getAccountStatus().update();
                            updateSyncComponents(true);
                        }
                    }
                    setComponentEnabledSettingAsUser(componentName,
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                            PackageManager.DONT_KILL_APP,
                            user,reason);
                }
            }

        } catch (Exception e) {
            AutoRunLog.e(TAG, "EnableAndDisableComponent failed.", e);
        }
    }

    public void EnableAndDisableComponent(String componentPackage, String componentClass,
                                          String action, boolean enable, int user, int reason){
        // A null or empty action gives a null set, which the sync adapter checks treat as no
        // match; e.g. the "" passed by alwaysEnabledAndDisabledComponents never touches
        // mSyncCompnentsEnabled.
        ArraySet<String> actions = null;
        if(!TextUtils.isEmpty(action)){
            actions = new ArraySet<String>();
            actions.add(action);
        }
        EnableAndDisableComponent(componentPackage, componentClass, actions, enable, user, reason);
    }

    // get/query all auto-run items and their components.
    public List<AutoRunItem> getAutoRunItems(Intent[] inArray) {
        // One map is shared by all intents, so a package matched by several intents yields a
        // single item holding all its components.
        Map<String, AutoRunItem> map = new HashMap<String, AutoRunItem>();

        for (int i = 0; i < inArray.length; ++i) {
            analyzeIntent(inArray[i], map);
        }

        // The list follows HashMap iteration, so its order is unspecified.
        ArrayList<AutoRunItem> outList = new ArrayList<AutoRunItem>(map.values());
        map.clear();
        outList.trimToSize();
        return outList;
    }

    public Intent getIntent(String action) {
        // "xxx@scheme" -> { "xxx", "scheme" }
        String[] part = action.split("@");

        Intent intent = new Intent(part[0]);

        if (part.length > 1) {
            // A data URI carrying only the scheme lets intent filters that require that scheme
            // match.
            intent.setData(Uri.parse(part[1] + "://"));
        }
        return intent;
    }

    /**
     * Intents keep the input order; a non-null package limits resolution to that one app.
     */
    public Intent[] getIntents(String[] inArray, String appPkg) {
        Intent[] outArray = new Intent[inArray.length];
        for (int i = 0; i < inArray.length; ++i) {
            outArray[i] = getIntent(inArray[i]);
            if (appPkg != null) {
                outArray[i].setPackage(appPkg);
            }
        }
        return outArray;
    }

    /**
     * Returns false at the first exclusion that matches, in this order: system uid, this app's own
     * package, hidden white-list type, system app without launcher icon, default home app, current
     * input method, NFC preferred payment app.
     */
    public boolean isManageable(ApplicationInfo appInfo) {
        if (appInfo.uid == Process.SYSTEM_UID) {
            AutoRunLog.d(TAG, "isManageable: " + appInfo.packageName
                    + " use SYSTEM_UID, Unmanageable.");
            return false;
        }

        if (mContext.getPackageName().equals(appInfo.packageName)) {
            AutoRunLog.d(TAG, "isManageable: " + appInfo.packageName
                    + " is SafeCenter, Unmanageable.");
            return false;
        }

        int type = AutoRunWhiteList.getType(appInfo.packageName);
        if (type == AutoRunWhiteList.TYPE_AUTORUN_HIDE_PKG) {
            AutoRunLog.d(TAG, "isManageable: " + appInfo.packageName
                    + " in WHITELIST_HIDE, Unmanageable.");
            return false;
        }
        // Called outside analyzeIntent, this may reuse a list cached by an earlier scan.
        if (mAppsInLauncher == null) {
            mAppsInLauncher = AppCategory.getInstalledAppInLauncher(mContext);
        }
        // A third-party app without a launcher icon stays manageable; only system apps are
        // excluded by this test.
        if (!mAppsInLauncher.contains(appInfo.packageName)) {
            if (isSystemApp(appInfo)) {
                AutoRunLog.d(TAG, "isManageable: " + appInfo.packageName
                        + " is system app and no icon in launcher, Unmanageable.");
                return false;
            }
        }

        if (AppCategory.isDefaultLauncher(mContext, appInfo.packageName)) {
            AutoRunLog.d(TAG, "isManageable: " + appInfo.packageName
                    + " is home launcher, Unmanageable.");
            return false;
        }

        if (AppCategory.getCurrentInputMethod(mContext).contains(appInfo.packageName)) {
            AutoRunLog.d(TAG, "isManageable: " + appInfo.packageName
                    + " is InputMethod, Unmanageable.");
            return false;
        }

        if (AppCategory.isNfcPreferredPaymentApp(mContext, appInfo.packageName)) {
            AutoRunLog.d(TAG, "isManageable: " + appInfo.packageName
                    + " is Nfc Preferred Payment app, Unmanageable.");
            return false;
        }

        return true;
    }

    private void setComponentEnabledSettingAsUser(ComponentName componentName,
                                                  int newState, int flags,
                                                  int userId, int reason) {
        // Central write path: with no service it does nothing, two fixed packages are never
        // changed, and reason only serves as a trace id in the log.
        if (mIPackageManager == null) {
            AutoRunLog.e(TAG, "setComponentEnabledSettingAsUser: mIPackageManager == null");
            return;
        }

        if ("com.factory.mmigroup"
                .equals(componentName.getPackageName())) {
            AutoRunLog.d(TAG, "Ignore operation for factory mode app package = "
                    + componentName.getPackageName());
            return;
        }

        if ("com.lenovo.udcplatform"
                .equals(componentName.getPackageName())) {
            AutoRunLog.d(TAG, "Ignore operation for UDC app package = "
                    + componentName.getPackageName());
            return;
        }

        try {
            AutoRunLog.i(TAG,"setComponentEnabledSettingAsUser: pkg:"+ componentName.getPackageName()
                            + ", comp: "+  componentName.getClassName()
                            + ", userId: "  + userId + ", traceId:" + reason
                            + ", newState:"+ newState+ " (0:DEFAULT, 1:ENABLED, 2:DISABLED)"
            );
            // This app's package is passed as the calling package; an IllegalArgumentException is
            // dropped without a log, while a RemoteException is logged.
            mIPackageManager.setComponentEnabledSetting(componentName, newState,
                    flags, userId, mContext.getPackageName());
        } catch (IllegalArgumentException e) {
        } catch (RemoteException e) {
            AutoRunLog.e(TAG, "setComponentEnabledSettingAsUser: RemoteException error.", e);
        }
    }

    private int getComponentEnabledSettingAsUser(ComponentName componentName,
                                                 int userId) {
        // 0 equals COMPONENT_ENABLED_STATE_DEFAULT, so when the service is missing or the call
        // fails, callers treat the component as not disabled.
        int state = 0;
        if (mIPackageManager == null) {
            AutoRunLog.e(TAG, "getComponentEnabledSettingAsUser: mIPackageManager == null");
            return state;
        }
        try {
            state = mIPackageManager.getComponentEnabledSetting(componentName,userId);
        } catch (IllegalArgumentException e) {
        } catch (RemoteException e) {
            AutoRunLog.e(TAG, "getComponentEnabledSettingAsUser: RemoteException error. ", e);
        }
        AutoRunLog.d(TAG, "getComponentEnabledSettingAsUser for "+componentName.getClassName()+" state = "+state+" (0:DEFAULT, 1:ENABLED, 2:DISABLED)");
        return state;
    }

    /**
     * init all widget registers.
     */
    public void initWidget(){
        synchronized (this){
            AppWidgetManager awm = AppWidgetManager.getInstance( mContext );
            if ( awm != null ) {
                List<AppWidgetProviderInfo> list = null;
                // If the query throws, the list stays null and the previous widget set is kept,
                // because clear runs only for a non-null list.
                try {
                    list = awm.getInstalledProviders();
                }catch (RuntimeException e){
                    AutoRunLog.e(TAG, "initWidget: getInstalledProviders error.", e);
                }
                if ( list != null ){
                    mWidgets.clear();
                    for (AppWidgetProviderInfo m: list) {
                        ComponentName ai = m.provider;
                        if ( ai != null ) {
                            AutoRunLog.d(TAG, "initWidget: get Widget package: " + ai.getPackageName()
                                    + ", activity = " + ai.getShortClassName());
                            // Key and value are the same so isWidgetComponent can test get() !=
                            // null.
                            mWidgets.put(ai,ai);
                        }
                    }
                }
            }
        }
    }

    public void initReservedComponents() {
        synchronized (this) {
            mReservedComponents.clear();
            // receivers for reserved actions
            List<ResolveInfo> list;
            // Later rows overwrite earlier ones, so a component matching several reserved actions
            // keeps the highest row index; e.g. a service for rows 3 and 5 ends at 5.
            for (int i = 0; i < DELAYED_ACTIONS.length; ++i) {
                // These queries use the calling user rather than an explicit user id as
                // analyzeIntent does.
                list = mPackageManager.queryBroadcastReceivers(
                        getIntent(DELAYED_ACTIONS[i][0]),
                        PackageManager.GET_DISABLED_COMPONENTS);
                if (list != null) {
                    for (ResolveInfo info : list) {
                        ComponentName cn = new ComponentName(
                                info.activityInfo.applicationInfo.packageName,
                                info.activityInfo.name);
                        mReservedComponents.put(cn, Integer.valueOf(i));
                        AutoRunLog.d(TAG, "initReservedComponents: receiver: " + cn.toString());

                    }
                }

                list = mPackageManager.queryIntentServices(
                        new Intent(DELAYED_ACTIONS[i][0]),
                        PackageManager.GET_DISABLED_COMPONENTS);
                if (list != null) {
                    for (ResolveInfo info : list) {
                        ComponentName cn = new ComponentName(
                                info.serviceInfo.packageName,
                                info.serviceInfo.name);
                        mReservedComponents.put(cn, Integer.valueOf(i));

                        AutoRunLog.d(TAG, "initReservedComponents: service: " + cn.toString());

                    }
                }
            }
            AutoRunLog.i(TAG, "Reserved Components count: " + mReservedComponents.size());
            int count = 0  ;
            for (int i =0;i<ALWAYS_ENABLED_COMPONENTS.length;i++){
                ComponentName cn = new ComponentName(ALWAYS_ENABLED_COMPONENTS[i][0],
                        ALWAYS_ENABLED_COMPONENTS[i][1]);
                // A fixed entry that also answers a reserved action loses its row index here;
                // isNotDisabledComponent still protects it, but isNotDisabledAction returns -1 for
                // it.
                mReservedComponents.put(cn,-1);
                count++;
                AutoRunLog.d(TAG, "initReservedComponents: ALWAYS_ENABLED_COMPONENTS "
                        + cn.toString());
            }
            AutoRunLog.i(TAG, "ALWAYS_ENABLED_COMPONENTS count: " + count);
        }
    }

    // google sync components of packages used within the last week, if the google account is signed in.
    public void updateSyncComponents(boolean force) {
        // Without the login, the old set and timestamp are kept, even when force is true.
        if (!getAccountStatus().isAccountLogin(ACCOUNT_GOOGLE)) {
            AutoRunLog.d(TAG, "updateSyncComponents: com.google not login");
            return;
        }
        synchronized (this) {
            long now = System.currentTimeMillis();
            // one day
            if (!force && ((now - mLastUpdateTime) < 86400000L)) {
                AutoRunLog.d(TAG, "updateSyncComponents: last update less than ONE_DAY.");
                return;
            }
            // The timestamp is set before the query, so a failing or empty query still counts as
            // an update for the one-day limit.
            mLastUpdateTime = now;
            mSyncComponents.clear();

            List<ResolveInfo> list = mPackageManager.queryIntentServices(
                    new Intent(SYNC_ADAPTER),
                    PackageManager.GET_DISABLED_COMPONENTS);
            if (list != null) {
                UsageStatsManager usm = (UsageStatsManager) mContext
                        .getSystemService(Context.USAGE_STATS_SERVICE);
                // usage within the last week
                List<UsageStats> stats = usm.queryUsageStats(
                        UsageStatsManager.INTERVAL_DAILY,
                        mLastUpdateTime - 604800000L,
                        mLastUpdateTime);
                for (ResolveInfo info : list) {
                    // Only services whose package is a sync adapter for the com.google account
                    // type are considered.
                    if (getAccountStatus().isSyncAdapterPackage(info.serviceInfo.packageName,
                            ACCOUNT_GOOGLE)) {
                        String pkg = info.serviceInfo.packageName;
                        boolean used = false;
                        // A package counts as used when any stats entry from the window names it.
                        for (UsageStats s : stats) {
                            if (pkg.equals(s.getPackageName())) {
                                used = true;
                                break;
                            }
                        }
                        if (used) {
                            ComponentName cn = new ComponentName(info.serviceInfo.packageName,
                                    info.serviceInfo.name);
                            AutoRunLog.d(TAG, "add google SyncComp: " + cn.toString());
                            mSyncComponents.add(cn);
                        }
                    }
                }
            }
        }
    }

    public boolean isWidgetComponent(ComponentName componentName){
        synchronized (this) {
            return (mWidgets.get(componentName) != null);
        }
    }

    /**
     * Protected when found in any of the four sets; reserved components count whatever their row's
     * user, delay or condition, and -1 entries count too.
     */
    public boolean isNotDisabledComponent(ComponentName componentName) {
        synchronized (this) {
            return (mWidgets.get(componentName) != null)
                    || mReservedComponents.containsKey(componentName)
                    || mSyncComponents.contains(componentName)
                    || mLauncherAppClass.contains(componentName);
        }

    }

    /**
     * Returns the row's delay as an int, or -1 when nothing applies. With an action, packageName
     * and className are ignored and the row with that action decides; without one, the component's
     * stored row index is used. A row applies to all users when its user field is "0", else only
     * to that exact id, and a "google" row also needs NetworkUtils.getGmsAccessState(). E.g.
     * AccountAuthenticator gives 16 for user 1000 but -1 for user 10; SyncAdapter gives 300 only
     * when that state is true.
     */
    public int isNotDisabledAction(int userId, String action, String packageName, String className) {
        if (action != null) {
            for (int i = 0; i < DELAYED_ACTIONS.length; ++i) {
                if (DELAYED_ACTIONS[i][0].equals(action)) {
                    if (DELAYED_ACTIONS[i][1].equals("0")
                            || DELAYED_ACTIONS[i][1].equals(Integer.toString(userId))) {
                        if (!DELAYED_ACTIONS[i][3].equals("google")) {
                            return Integer.valueOf(DELAYED_ACTIONS[i][2]);
                        }
                        if (NetworkUtils.getGmsAccessState()) {
                            return Integer.valueOf(DELAYED_ACTIONS[i][2]);
                        }
                        return -1;
                    }
                }
            }
            return -1;
        }
        ComponentName cn = new ComponentName(packageName, className);
        Integer actionIndex;
        synchronized (this) {
            actionIndex = mReservedComponents.get(cn);
        }
        if ((actionIndex != null) && (actionIndex >= 0)
                && (actionIndex < DELAYED_ACTIONS.length)) {
            if (DELAYED_ACTIONS[actionIndex][1].equals("0")
                    || DELAYED_ACTIONS[actionIndex][1].equals(Integer.toString(userId))) {
                if (!DELAYED_ACTIONS[actionIndex][3].equals("google")) {
                    return Integer.valueOf(DELAYED_ACTIONS[actionIndex][2]);
                }
                if (!NetworkUtils.getGmsAccessState()) {
                    return -1;
                }
                return Integer.valueOf(DELAYED_ACTIONS[actionIndex][2]);
            }
        }
        return -1;
    }


    public void alwaysEnabledAndDisabledComponents(){
        // Outside "row", the fixed lists are applied with trace ids 32 and 34; in every region
        // each launcher activity is then restored from DISABLED with trace id 33.
        if(!("row".equals(mRegion))){
            for(int i = 0; i<ALWAYS_DISABLED_COMPONENTS.length;i++){
                EnableAndDisableComponent(ALWAYS_DISABLED_COMPONENTS[i][0],
                        ALWAYS_DISABLED_COMPONENTS[i][1],
                        "", false,UserHandle.myUserId(),32);
            }
            for(int i = 0; i<ALWAYS_ENABLED_COMPONENTS.length;i++){
                EnableAndDisableComponent(ALWAYS_ENABLED_COMPONENTS[i][0],
                        ALWAYS_ENABLED_COMPONENTS[i][1],
                        "", true,UserHandle.myUserId(),34);

            }
        }
        // The set is copied under the lock so the loop, which calls the package manager service,
        // runs without holding it.
        if(mLauncherAppClass.size() !=0){
            ArrayList<ComponentName> launcherClasses;
            synchronized (this) {
                launcherClasses = new ArrayList<>(mLauncherAppClass);
            }
            try {
                for (ComponentName c :launcherClasses){
                    EnableAndDisableComponent(c.getPackageName(),c.getClassName(),
                            "", true,UserHandle.myUserId(),33);
                }
            }catch (Exception e){

            }
        }

    }

    private boolean isAlwaysDisabledComponents(ComponentName componentName){
        // Needs an exact package and class match; in the "row" region nothing counts as always
        // disabled.
        if(!("row".equals(mRegion))){
            for (int i = 0;i<ALWAYS_DISABLED_COMPONENTS.length;i++){
                if((ALWAYS_DISABLED_COMPONENTS[i][0].equals(componentName.getPackageName()))){
                    if(ALWAYS_DISABLED_COMPONENTS[i][1].equals(componentName.getClassName())){
                        return true;
                    }
                }
            }

        }
        return false;
    }

    /**
     * to detect whether the app is system app.
     * @param appInfo application to check, may be null
     * @return true if it is a system app or an updated system app
     */

    public boolean isSystemApp(ApplicationInfo appInfo) {
        if (appInfo == null) {
            return false;
        }
        // ORing the two masked values is nonzero when either flag is set.
        return ((appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)
                | (appInfo.flags & ApplicationInfo.FLAG_SYSTEM)) != 0;
    }

    /**
     * Only the fixed entries of the named package are checked: disabled ones go back to DEFAULT
     * with trace id 7, others are left alone. Unlike alwaysEnabledAndDisabledComponents, this runs
     * in every region and for the given user.
     */
    public void checkAndEnableComponents(String packageName, int  user){
        try {
            for (int i = 0;i<ALWAYS_ENABLED_COMPONENTS.length;i++) {
                if (ALWAYS_ENABLED_COMPONENTS[i][0].equals(packageName)) {
                    ComponentName componentName = new ComponentName(ALWAYS_ENABLED_COMPONENTS[i][0],
                            ALWAYS_ENABLED_COMPONENTS[i][1]);
                    if (getComponentEnabledSettingAsUser(componentName,
                            user) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                        setComponentEnabledSettingAsUser(componentName,
                                PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                                PackageManager.DONT_KILL_APP, user, 7);

                    }
                }
            }

        }catch (Exception e){

        }
    }

}
