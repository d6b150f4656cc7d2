/*
 * Bound service that exposes the policy engine through IPolicyEngineService; onBind hands every
 * client the same Stub. The single-package call only logs and returns 0. The list call, for module
 * 1, runs the smart-clean policies over every running app and returns an AppKillItem for each app
 * judged force-stop. To build that list, it snapshots running apps, samples network speed across a
 * 10-second sleep, and evaluates each package with PolicyExecution. It then stores kill and
 * protect records in PolicyDb and logs the outcome. Because the Proxy's transact is synchronous, a
 * client waits through that whole computation.
 */
package com.lenovo.policycenter;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.ArrayMap;

import com.lenovo.policycenter.db.PgEngineRecordEntity;
import com.lenovo.policycenter.db.PolicyDb;
import com.lenovo.policycenter.externel.EngineKillItem;
import com.lenovo.policycenter.policy.PolicyExecution;
import com.lenovo.policycenter.profile.AppRunningRecord;
import com.lenovo.policycenter.profile.Constant;
import com.lenovo.policycenter.profile.RunningManager;
import com.lenovo.policycenter.utils.AvatarParameters;
import com.lenovo.policycenter.utils.NetworkPolicyManager;
import com.lenovo.policycenter.utils.NetworkSpeedCollect;
import com.lenovo.policycenter.utils.StringUtils;
import com.lenovo.policycenter.utils.SystemTool;
import com.lenovo.policycenter.utils.UserWhiteListManager;
import com.zenderen.utils.log.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class PolicyEngineService extends Service {
    private static final String TAG = "PolicyCenter::PolicyEngineService";
    public static final int MODULE_INDEX_ACCELERATE = 1;
    private static Context mContext;
    IPolicyEngineService.Stub mStub = new IPolicyEngineService.Stub(){
        @Override
        public int getRecommendProcessResult(int moduleIndex, int subModuleIndex, String packageName) throws RemoteException {
            LogUtil.e(TAG, "Log for param: " + "module = " + moduleIndex + " subModule = " + subModuleIndex + " packageName = " + packageName);
            // Returns 0 for every input, which matches neither PROCESS_RESULT_KILL (1) nor
            // PROCESS_RESULT_KEEP (2).
            return 0;
        }

        @Override
        public List<AppKillItem> getRecommendProcessResultList(int moduleIndex, int subModuleIndex) throws RemoteException {
            LogUtil.e(TAG, "enter getRecommendProcessResultList");
            List<AppKillItem> appKillItems = null;
            // Any module other than MODULE_INDEX_ACCELERATE (1) yields a null list. onTransact
            // writes that null, and the client receives null.
            if(moduleIndex == MODULE_INDEX_ACCELERATE){
                appKillItems = getAcceleareteSmartCleanResultList(subModuleIndex);
            }else{
                LogUtil.e(TAG, " module not found!");
            }

            LogUtil.e(TAG, "leave getRecommendProcessResultList");
            return appKillItems;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mStub;
    }

    // Runs the smart-clean policies over the running apps and returns the ones to kill.
    private List<AppKillItem> getAcceleareteSmartCleanResultList(int smartCleanMode){
        List<AppKillItem> smartRuleAppList = new ArrayList<AppKillItem>();

        Context context = getApplicationContext();
        PolicyExecution execEntity = new PolicyExecution(context);
        // The policy expressions are built before prepare and before the per-package evaluation
        // that depends on them.
        execEntity.buildAllExpression(context);

        long start = System.currentTimeMillis();
        boolean isProcLog = false, isAct = false;
        StringBuffer sb = new StringBuffer();
        StringBuffer mTemp = new StringBuffer();
        StringBuffer brief = new StringBuffer();
        StringBuffer logBrief = new StringBuffer();
        ArrayList<EngineKillItem> kills = new ArrayList<EngineKillItem>();
        ArrayList<PgEngineRecordEntity> engine_records = new ArrayList<PgEngineRecordEntity>();
        // The user protect list is refreshed before the running apps are parsed, so the evaluation
        // sees current protections.
        UserWhiteListManager.getInstance().refreshUserProtectList(getApplicationContext());
        // parseRunningInfo fills logBrief. brief appends logBrief once per package inside the
        // loop, so its text repeats for every running app.
        ArrayMap<String, AppRunningRecord> profileMap = RunningManager.parseRunningInfo(getApplicationContext(), logBrief);
        NetworkSpeedCollect.getInstance().init(profileMap.values());
        // Two speed snapshots are taken about 10 seconds apart, and the bit rate is computed after
        // the second. If the sleep is interrupted, the interval is shorter and the method carries
        // on.
        NetworkSpeedCollect.getInstance().makeNetspeedSnapshotForApps();
        try {
            Thread.sleep(10000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        NetworkSpeedCollect.getInstance().makeNetspeedSnapshotForApps();
        NetworkSpeedCollect.getInstance().caculateNetBitRate();
        NetworkSpeedCollect.getInstance().logNetSpeedForApps();
        start = System.currentTimeMillis();
        // Both flags passed here are false.
        execEntity.prepare(isAct, isProcLog);

        // The client's subModuleIndex arrives here as the memory-clean mode.
        execEntity.setMemoryCleanMode(smartCleanMode);
        for (String pkg : profileMap.keySet()) {
            LogUtil.e(TAG, "in getAcceleareteSmartCleanResultList pkgName : " + pkg);
            start = System.currentTimeMillis();
            AppRunningRecord value = profileMap.get(pkg);
            // mTemp is reset for each package, so sb receives each package's block exactly once.
            mTemp.setLength(0);
            // The kill log is cached before evaluation, and the wakeup and policy values are added
            // after it, so they reflect the expression that just ran.
            value.cacheKillLog();
            // Only states 1, 0 and 3 produce a record. Any other state still adds the package's
            // marker line to the detail log but stores nothing.
            int protectState = execEntity.execAcceleareteSmartClean(pkg, value);
            value.cacheKillValue("wakeup", String.valueOf(0));
            value.cacheKillValue("policy", execEntity.getCurrentExpName());
            brief.append(logBrief);

            if (Constant.DEBUG_LF_DETAIL) {
                mTemp.append(value.getProcessLog(context, pkg));
            }
            mTemp.append(value.getKillLog());
            mTemp.append("\n");

            mTemp.append(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
            mTemp.append("  " + pkg);

            // 1: force stop
            if (protectState == 1) {
                mTemp.append("  <<<<<<<<<<<<<<<<<<<<<<<<<<<<");
                mTemp.append(" kill");
                brief.append(pkg + "-----------------killed  policy=" + execEntity.getCurrentExpName());
                brief.append("\n");

                AvatarParameters params = new AvatarParameters();
                params.put(PolicyAgent.AVATAR_PACKAGE_NAME, pkg);
                params.put(PolicyAgent.AVATAR_POLICY_NAME, execEntity.getCurrentExpName());
                EngineKillItem kItem = new EngineKillItem();
                kItem.pkg = pkg;
                kItem.policy = execEntity.getCurrentExpName();
                // kills is what later becomes the returned list.
                kills.add(kItem);

                PgEngineRecordEntity rd = new PgEngineRecordEntity();
                rd.setPkg(pkg);
                rd.setPolicy(execEntity.getCurrentExpName());
                rd.setType("kill");
                engine_records.add(rd);
                LogUtil.e(TAG, "in getAcceleareteSmartCleanResultList PolicyExecution.FORCESTOP_APP");
            }
            // 0: protect
            if (protectState == 0) {
                boolean bbs = false;
                int sdkVersion = SystemTool.getAndroidVersion();
                // Background data is restricted only when the app has no tasks and getLastTime
                // exceeds 120. Beyond that, either the SDK must be 23 or higher, or the current op
                // must be restrictNet. Example: on SDK 22 with op restrictNet, 0 tasks and
                // lastTime 121, the app is restricted. On SDK 23 with 1 task, neither branch
                // restricts.
                if (sdkVersion >= 23 && value.getTaskNum() == 0
                        && execEntity.getLastTime() > 120L) {
                    NetworkPolicyManager pm = NetworkPolicyManager.getInstance(getApplicationContext());
                    pm.uidBackgroundBatterySave(getApplicationContext(), value.getUid());
                    bbs = true;
                }
                else if(execEntity.getCurrentExp() != null && StringUtils.equals(execEntity.getCurrentExp().mOp, PolicyAgent.OP_RESTRICT_NET)) {
                    if (value.getTaskNum() == 0 && execEntity.getLastTime() > 120L) {
                        NetworkPolicyManager pm = NetworkPolicyManager.getInstance(getApplicationContext());
                        pm.uidBackgroundBatterySave(getApplicationContext(), value.getUid());
                        bbs = true;
                    }
                }

                mTemp.append("  <<<<<<<<<<<<<<<<<<<<<<<<<<<<");
                mTemp.append(" protect");
                if (bbs) {
                    brief.append(pkg + ">>>protect  policy=" + execEntity.getCurrentExpName() + " restrict background data");
                } else {
                    brief.append(pkg + ">>>protect  policy=" + execEntity.getCurrentExpName());
                }
                brief.append("\n");

                PgEngineRecordEntity rd = new PgEngineRecordEntity();
                rd.setPkg(pkg);
                rd.setPolicy(execEntity.getCurrentExpName());
                rd.setType("protect");
                engine_records.add(rd);
                LogUtil.e(TAG, "in getAcceleareteSmartCleanResultList PolicyExecution.PROTECT_APP");
            }

            // 3: no policy matched
            if (protectState == 3) {
                mTemp.append("  <<<<<<<<<<<<<<<<<<<<<<<<<<<<");
                mTemp.append(" none");
                brief.append(pkg + ">>>none  policy=" + execEntity.getCurrentExpName());

                brief.append("\n");

                PgEngineRecordEntity rd = new PgEngineRecordEntity();
                rd.setPkg(pkg);
                // A package that matched no policy is stored with policy "none" but type
                // "protect".
                rd.setPolicy("none");
                rd.setType("protect");
                engine_records.add(rd);
                LogUtil.e(TAG, "in getAcceleareteSmartCleanResultList PolicyExecution.PROTECT_APP");
            }
            sb.append(mTemp);
        }
        
        LogUtil.e(TAG,"Detail LOG: " + "\n" + sb);
        LogUtil.e(TAG,"Detail LOG: " + "\n" + brief);
        if (!engine_records.isEmpty()) {
            // All records go to addProtected, including those typed "kill". Nothing is written
            // when no package reached state 0, 1 or 3.
            PolicyDb.getInstance(context).addProtected(engine_records);
        }

        StringBuffer killAppLogStringBuffer = new StringBuffer();
        for (EngineKillItem pkgs : kills) {
            // Every returned item carries PROCESS_RESULT_KILL (1) and the constructor's empty
            // strDefault.
            AppKillItem appItem = new AppKillItem(pkgs.pkg, PolicyEngineManager.PROCESS_RESULT_KILL);
            smartRuleAppList.add(appItem);
            killAppLogStringBuffer.append(pkgs.pkg);
            killAppLogStringBuffer.append("-");
            killAppLogStringBuffer.append(pkgs.policy);
            killAppLogStringBuffer.append(">");
        }
        LogUtil.e(TAG, "RecommendForceStopResult:" + "\n" + killAppLogStringBuffer.toString());

        StringBuffer protectLogStringBuffer = new StringBuffer();
        // This log covers every stored record, so killed packages appear here as well as in the
        // force-stop log.
        for (PgEngineRecordEntity rd : engine_records) {
            protectLogStringBuffer.append(rd.getPkg());
            protectLogStringBuffer.append("-");
            protectLogStringBuffer.append(rd.getPolicy());
            protectLogStringBuffer.append(">");
        }
        LogUtil.e(TAG, "RecommendProtectResult:" + "\n" + protectLogStringBuffer.toString());

        return smartRuleAppList;
    }
}
