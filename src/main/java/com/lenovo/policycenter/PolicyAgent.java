/*
 * Process-wide entry point that keeps the policy daemon service running and forwards app-list
 * settings into PolicyDb. getInstance creates the singleton from the application context and calls
 * startService on every call, not just the first. The whitelist, system-list and smart-list writes
 * all run on AsyncTask.SERIAL_EXECUTOR. Those writes therefore happen off the caller's thread, one
 * at a time, in the order they were submitted. The two proxy fields are only stored and handed
 * back here.
 */
package com.lenovo.policycenter;

import android.content.Context;
import android.os.AsyncTask;

import com.lenovo.policycenter.db.PolicyDb;
import com.lenovo.policycenter.externel.AbstractEngineExecStatsProxy;
import com.lenovo.policycenter.externel.AbstractProcessPackagesProxy;
import com.lenovo.policycenter.externel.PolicyInterface;
import com.lenovo.policycenter.profile.Constant;
import com.lenovo.policycenter.service.ComponentProxy;
import com.lenovo.policycenter.service.PolicyDaemonService;
import com.lenovo.policycenter.service.component.AvatarManagerCmp;
import com.lenovo.policycenter.utils.PolicyLog;
import com.lenovo.policycenter.utils.StringUtils;

public final class PolicyAgent {
   public static final int PG_GUARD_MODE = 1;
    public static final int PG_API_MODE = 2;
    private static final String TAG = "PolicyAgent";
    public static final String WORKING_MODE = "sdkmode";
    public static final String MODE_KEY = "pg_mode";
    /**
     * PolicyEngineService compares this with the current expression's op to decide whether to
     * restrict a protected app's background data.
     */
    public static final String OP_RESTRICT_NET = "restrictNet";
    
    public static final String AVATAR_ACTION_FORCESTOP = "forceStop";
    public static final String AVATAR_ACTION_PROTECT = "protect";
    public static final String AVATAR_CATEGORY_ENGINE = "engine";
    /**
     * PolicyEngineService uses AVATAR_PACKAGE_NAME and AVATAR_POLICY_NAME as keys in
     * AvatarParameters for each package it marks for force-stop.
     */
    public static final String AVATAR_PACKAGE_NAME = "pkg";
    public static final String AVATAR_POLICY_NAME = "policyName";
    public static final String AVATAR_IS_KILLED_FINALLY = "isKilled";
    
    /**
     * These are the op codes for setSmartList. ALLOW writes "1" to the whitelist, while AUTO and
     * DENY both write "0".
     */
    public static final int SMARTLIST_ALLOW = -1;
    public static final int SMARTLIST_AUTO = 0;
    public static final int SMARTLIST_DENY = 1;
    public static final int EXEC_KILL = 10001;
   
    private static PolicyAgent instance;
    private Context mContext;
    private AbstractProcessPackagesProxy mProcessPackagesProxy;
    private AbstractEngineExecStatsProxy mEngineExecStatsProxy;

    /**
     * The method is synchronized, so concurrent first calls build only one instance. Any later
     * context argument is used only to reach this method; the stored context stays the first
     * caller's application context.
     */
    public static synchronized PolicyAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PolicyAgent(context);
        }
        instance.startService();
        return instance;
    }

    private PolicyAgent(Context context) {
        // Storing the application context keeps the singleton from holding whichever Activity or
        // Service first called getInstance.
        mContext = context.getApplicationContext();
    }

    public void setProcessPackagesProxy(AbstractProcessPackagesProxy proxy) {
        mProcessPackagesProxy = proxy;
    }

    public AbstractProcessPackagesProxy getProcessPackagesProxy(){
        return mProcessPackagesProxy;
    }

    public void setEngineExecStatsProxy(AbstractEngineExecStatsProxy proxy) {
        mEngineExecStatsProxy = proxy;
    }

    public AbstractEngineExecStatsProxy getEngineExecStatsProxy() {
        return mEngineExecStatsProxy;
    }

    public void startService(){
        // The daemon is started only when ComponentProxy does not already report it; the log line
        // runs either way.
        if(!ComponentProxy.existEngine(PolicyDaemonService.class)) {
            PolicyInterface.startPolicyDaemonService(mContext);
        }
        PolicyLog.d(TAG, "startService");
    }

    public void initAppWhitelist(final String[] whitelist){
        // A null array is ignored. An empty array is still submitted, and the whole array goes to
        // PolicyDb.fullReplaceKey under the "uiWhiteList" key.
        if(whitelist == null) return;
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                PolicyDb.getInstance(mContext).fullReplaceKey("uiWhiteList","1",whitelist);
            }
        });
    }

    public void initSystemPackageslist(final String[] blacklist){
        // Like the whitelist method, this ignores null and hands the whole array to PolicyDb under
        // the "uiSystemAppList" key.
        if(blacklist == null) return;
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                PolicyDb.getInstance(mContext).fullReplaceKey("uiSystemAppList","1",blacklist);
            }
        });
    }

    public void setSmartList(final String pkgName, final int op, final boolean isUpload){
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // An empty package name skips both the database write and the upload. An op
                // outside the three cases changes nothing in the database but is still reported
                // when isUpload is true. Example: ("x", SMARTLIST_DENY, true) writes "0" and
                // reports op 1.
                if(!StringUtils.isEmpty(pkgName)){
                    switch (op){
                        case SMARTLIST_AUTO: {
                            PolicyDb.getInstance(mContext).changeWhiteList(pkgName, "0");
                            break;
                        }
                        case SMARTLIST_DENY: {
                            PolicyDb.getInstance(mContext).changeWhiteList(pkgName, "0");
                            break;
                        }
                        case SMARTLIST_ALLOW: {
                            PolicyDb.getInstance(mContext).changeWhiteList(pkgName, "1");
                            break;
                        }
                    }

                    if(isUpload){
                        AvatarManagerCmp.reportSmartlist(mContext,pkgName,op);
                    }
                }
            }
        });
    }

    public void setDebug(boolean isDebug){
        // Constant.DEBUG is a static field, so this setting applies to the whole process.
        Constant.DEBUG = isDebug;
    }
}
