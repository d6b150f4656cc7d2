/*
 * Client-side singleton that binds to the remote engine service and wraps its two
 * IPolicyEngineService calls. The constructor starts binding at once, but the connection arrives
 * asynchronously. mPolicyEngineService stays null until onServiceConnected runs, and becomes null
 * again on disconnect. While it is null, and whenever a RemoteException occurs, the query methods
 * return fallback values instead of throwing.
 */
package com.lenovo.policycenter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.lenovo.policycenter.utils.PolicyLog;
import com.zenderen.utils.log.LogUtil;

import java.util.List;

public class PolicyEngineManager {
    private static final String TAG = "PolicyCenter::PolicyEngineManager";
    private static final String Service_Action = "com.lenovo.policycenter.PolicyEngineService";
    public static final int PROCESS_RESULT_KILL = 1;
    public static final int PROCESS_RESULT_KEEP = 2;
    public static final int PROCESS_RESULT_INVALID = 1; // exceptional condition, just treat it as kill;
    IPolicyEngineService mPolicyEngineService = null;
    private Context mContext;

    private static PolicyEngineManager sPolicyEngineManager;

    private PolicyEngineManager(Context context){
        mContext = context;
        initService();
    }

    private void initService(){
        Intent service = new Intent("com.lenovo.policycenter.engine.start");
        // setPackage makes the intent explicit, which bindService requires on Android 5.0 and
        // later. BIND_AUTO_CREATE starts the service if it is not running.
        service.setPackage("com.syteza.safecenter");
        mContext.bindService(service, conn, Context.BIND_AUTO_CREATE);
    }

    public static PolicyEngineManager getInstance(Context context){
        if(sPolicyEngineManager == null){
            // The first caller's application context is what the binding and every later call use.
            sPolicyEngineManager = new PolicyEngineManager(context.getApplicationContext());
        }

        return sPolicyEngineManager;
    }

    /**
     * If the service is not connected yet, or the call fails, this returns PROCESS_RESULT_INVALID.
     * That value is 1, the same as PROCESS_RESULT_KILL, so the caller reads it as a kill decision.
     */
    public int getRecommendProcessResult(int moduleIndex, int subModuleIndex, String packageName){
        if(null != mPolicyEngineService){
            try{
                return mPolicyEngineService.getRecommendProcessResult(moduleIndex, subModuleIndex, packageName);
            }catch (RemoteException e) {
                PolicyLog.e(TAG, "getRecommendProcessResult " + e);
            }
        }

        return PROCESS_RESULT_INVALID;
    }

    // used to get recommend process list for process acceleration;
    public List<AppKillItem> getRecommendProcessResultList(int moduleIndex, int subModuleIndex){
        // The result is null when the service is not connected or the call throws. For example,
        // calling this right after the first getInstance returns null, because the bind has not
        // completed. A null list sent by the service also comes back as null.
        List<AppKillItem> appKillList = null;
        if(null != mPolicyEngineService){
            try{
                return mPolicyEngineService.getRecommendProcessResultList(moduleIndex, subModuleIndex);
            }catch (RemoteException e) {
                PolicyLog.e(TAG, "getRecommendProcessResultList " + e);
            }
        }

        return appKillList;
    }

    private ServiceConnection conn = new ServiceConnection() {

        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface gives back the Stub itself when the service runs in this process, and a
            // Proxy otherwise.
            mPolicyEngineService = IPolicyEngineService.Stub.asInterface(service);
            LogUtil.e(TAG, "Service connected success!");
        }

        public void onServiceDisconnected(ComponentName name) {
            // Clearing the field sends later queries to the fallback returns until the system
            // reconnects.
            mPolicyEngineService = null;
        }
    };
 
}
