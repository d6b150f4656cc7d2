/*
 * Gives the UI one place to start health check scans and optimization and to read the expandable
 * result list. Every method works on static fields, one HealthForUIControler and one
 * HealthCheckupExpandableAdpter, so all instances share the same pair, and init rebuilds both. A
 * scan rebuilds them with a fixed list of eight check keys, registers the caller's Handler for
 * scan events and starts the manager. optimization reuses that controller and only rebuilds it
 * once it reports exit; it then registers a second Handler for optimization events.
 */
package com.lenovo.safecenter.healthcheck.external;

import android.content.Context;
import android.os.Handler;

import com.lenovo.safecenter.healthcheck.HealthCheckupExpandableAdpter;
import com.lenovo.safecenter.lib.HealthCheck.HealthForUIControler;
import com.lenovo.safecenter.lib.HealthCheck.model.HealthItemResult;
import com.lenovo.safecenter.lib.HealthCheck.model.HealthKey;
import com.zenderen.utils.log.LogUtil;

import java.util.ArrayList;

public class HealthCheckInterface {
    private static final String TAG = "HealthCheck-Interface";
    private static HealthForUIControler mHealthForUIControler;
    public static HealthCheckupExpandableAdpter mAdapter;
    private static Context mScanContext;
    public static Object oPtEventHandler;

    /**
     * Replaces both shared objects. The adapter is built on the new controller. initScanList has
     * to come last because it calls into the controller created just above it.
     */
    public static void init(Context context) {
        LogUtil.d(TAG,"New mHealthForUIControler...");
        mHealthForUIControler = new HealthForUIControler(context);

        LogUtil.d(TAG,"New mAdapter....");
        mAdapter = new HealthCheckupExpandableAdpter(context,mHealthForUIControler);

        initScanList(context);
    }

    public void scan(Context context, Handler optSubscriber,boolean bProcessWhiteEnable,int iBackGroudWaitUserClickAction) {
        mScanContext = context;
        // Each scan starts on a newly built controller and manager, so items added for an earlier
        // scan are not reused.
        init(mScanContext);
        // Type 0 registers optSubscriber as the scan handler, despite the parameter's name.
        mHealthForUIControler.setSubscriber(0,optSubscriber);
        // The null callback makes the controller use its default callback, which posts each update
        // as an event on the bus that the handler was just registered with.
        mHealthForUIControler.scan(null,bProcessWhiteEnable,iBackGroudWaitUserClickAction);
    }

    public void optimization(Context context, Handler subscriber) {
        //Manager 已经 exit 时重新初始化
        if(mHealthForUIControler.isExit()){
            LogUtil.d(TAG,"ForUi is exit , re init...");
            init(context);
        }
        mHealthForUIControler.setContext(context);
        // Type 1 unregisters any earlier optimization handler before registering this one.
        mHealthForUIControler.setSubscriber(1,subscriber);
        mHealthForUIControler.optimize(null);
    }
    public int getScore(){
        return mHealthForUIControler.getScore();
    }

    public int getStatus(){
        return mHealthForUIControler.getStatus();
    }
    /**
     * Because it is static, it can be called without an instance. It unregisters both handlers and
     * stops the manager, after which the default callback stops posting most events.
     */
    public static void healthCheckExit(){
        mHealthForUIControler.exit();
    }
    public void cancel(){
        mHealthForUIControler.cancel();
    }
    public void pause(){
        mHealthForUIControler.pause();
    }

    public void refresh( ){
        mAdapter.refresh();
    }
    /**
     * The context and result go to the adapter through setContent before the result is appended.
     */
    public void addData(Context _context ,HealthItemResult result){
        mAdapter.setContent(_context,result);
        mAdapter.addData(result);
    }
    public  Object getGroup(int groupPosition){
        return mAdapter.getGroup(groupPosition);
    }
    public int getGroupCount(){
        return mAdapter.getGroupCount();
    }
    public void onResumeFromManualOptimizeUI() {
        mHealthForUIControler.onResumeFromManualOptimizeUI();
    }

    /**
     * Keys reach the controller in this order. A key that matches no branch in
     * HealthForUIControler.initScanList adds no check item.
     */
    private static void initScanList(Context context){
        ArrayList<Integer> scanList = new ArrayList<Integer>();

        //选择需要检查的项目
        scanList.add(HealthKey.KEY_KILL_VIRUS); //病毒查杀
        scanList.add(HealthKey.KEY_SCAN_RUNNING_APP_PROCESS); //获取后台运行的应用处理
        scanList.add(HealthKey.KEY_MEMORY); //内存
        scanList.add(HealthKey.KEY_SPACE); //存储空间
        scanList.add(HealthKey.KEY_BOOT_SPEED_APP); //开机自启动应用
        scanList.add(HealthKey.KEY_NO_SET_TRAFFIC_LIMIT); //流量上限设置
        scanList.add(HealthKey.KEY_TRAFFIC_RT_MONITOR);//流量监测
        scanList.add(HealthKey.KEY_CALLSMSINTERCEPT);

        mHealthForUIControler.initScanList(context, scanList);
    }
}
