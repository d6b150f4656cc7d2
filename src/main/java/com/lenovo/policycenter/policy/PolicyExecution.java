/*
 * Evaluates a package against policy rules written as exp4j expressions. The constructor builds a
 * fixed list of items that feed per-package values into expression variables and may each
 * contribute a custom function. setBuilderVar and getFunctions expose these for building
 * expressions, and buildAllExpression hands the cloud or local policy text to PolicyParser
 * together with this instance. Each exec call refreshes the items for one package and evaluates
 * avatar rules, then local rules. Each result is fed in as a variable named by its map key, and
 * protect rules are then checked before force-stop rules. The matching rule stays in shared fields
 * until the next call.
 */
package com.lenovo.policycenter.policy;

import android.content.Context;
import android.content.pm.PackageManager;

import com.lenovo.policycenter.policy.item.ApkItem;
import com.lenovo.policycenter.policy.item.AppOpsItem;
import com.lenovo.policycenter.policy.item.AudioItem;
import com.lenovo.policycenter.policy.item.AvatarItem;
import com.lenovo.policycenter.policy.item.BaseExecuteItem;
import com.lenovo.policycenter.policy.item.BluetoothItem;
import com.lenovo.policycenter.policy.item.CheckSystemAppItem;
import com.lenovo.policycenter.policy.item.CurrentTopAppItem;
import com.lenovo.policycenter.policy.item.FloatWindowItem;
import com.lenovo.policycenter.policy.item.NetspeedItem;
import com.lenovo.policycenter.policy.item.NotificationItem;
import com.lenovo.policycenter.policy.item.SensorItem;
import com.lenovo.policycenter.policy.item.ServiceItem;
import com.lenovo.policycenter.policy.item.SystemItem;
import com.lenovo.policycenter.policy.item.UseTimeItem;
import com.lenovo.policycenter.policy.item.UserAccountsItem;
import com.lenovo.policycenter.policy.item.UserProfileItem;
import com.lenovo.policycenter.policy.item.WakelockItem;
import com.lenovo.policycenter.policy.item.WhiteListForHidenItem;
import com.lenovo.policycenter.policy.item.WhiteListForSportsItem;
import com.lenovo.policycenter.policy.item.WhiteListForUserItem;
import com.lenovo.policycenter.policy.item.WidgetItem;
import com.lenovo.policycenter.profile.AppRunningRecord;
import com.lenovo.policycenter.service.ComponentProxy;
import com.lenovo.policycenter.service.component.PolicySyncCmp;
import com.lenovo.policycenter.utils.PolicyLog;
import com.lenovo.policycenter.utils.StringUtils;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

import net.objecthunter.exp4j.ExpressionBuilder;
import net.objecthunter.exp4j.function.Function;

public class PolicyExecution {
    /**
     * Verdicts returned by exec and execAcceleareteSmartClean; those two methods only ever return
     * PROTECT_APP, FORCESTOP_APP or NONE_APP.
     */
    public static final int    PROTECT_APP     = 0;
    public static final int    FORCESTOP_APP   = 1;
    public static final int    STANDBY_APP     = 2;
    public static final int    NONE_APP        = 3;
    public static final int    NOTIFY_APP      = 4;

    private static final String TAG = "PolicyCenter::PolicyExecution";

    private String         mVersion;
    private Context        mContext = null;
    private SystemItem     mSysItem = null;
    private UseTimeItem    mUseTimeItem = null;
    private ApkItem        mApkItem = null;
    private String         mPkgName = null;

    /**
     * Every item, in the order init adds them; this order fixes the order of variable updates,
     * builder declarations and collected functions. Set to null by clear.
     */
    private ArrayList<BaseExecuteItem> mPolicyItems = new ArrayList<BaseExecuteItem>();
    /**
     * Extra variable names declared on each builder in setBuilderVar; addVar appends without
     * checking for duplicates, and getCacheVarName returns this same list.
     */
    private ArrayList<String> mCacheVarName = new ArrayList<String>();
    /**
     * Custom functions from the items that provide one, filled once during construction.
     */
    private ArrayList<Function> mFunctions = new ArrayList<Function>();

    /**
     * Checked in list order before mForceStopExp; the first rule that evaluates to exactly 1.0
     * wins.
     */
    public ArrayList<PolicyExpression> mProtectExp = new ArrayList<PolicyExpression>();
    public ArrayList<PolicyExpression> mPowerBaseExp = new ArrayList<PolicyExpression>();
    public ArrayList<PolicyExpression> mForceStopExp = new ArrayList<PolicyExpression>();
    /**
     * Evaluated at the end of exec only when no protect or force-stop rule matched; their results
     * are not kept.
     */
    public ArrayList<PolicyExpression> mSystemExp = new ArrayList<PolicyExpression>();

    /**
     * Keyed by variable name: each avatar rule's result is assigned to that name in the local,
     * protect and force-stop expressions.
     */
    public HashMap<String, PolicyExpression> mAvatarExp = new HashMap<String, PolicyExpression>();
    /**
     * Keyed by variable name: each local rule's result is assigned to that name in the protect and
     * force-stop expressions, never in other local rules.
     */
    public HashMap<String, PolicyExpression> mLocalExp = new HashMap<String, PolicyExpression>();

    /**
     * Rule that decided the last exec call, or null with the name "none" when no protect or
     * force-stop rule matched.
     */
    private PolicyExpression mCurrentExpression = null;
    private String mCurrentExpName = null;

    public PolicyExecution(Context context) {
        mContext = context;
        init();
    }

    public String getPackageName() {
        return mPkgName;
    }

    public void setVersion(String version) {
        mVersion = version;
    }

    public String getVersion() {
        return mVersion;
    }

    public void addVar(String var) {
        mCacheVarName.add(var);
    }

    /**
     * Stores the package and lets every item load that package's state; r may be null, as exec
     * passes it.
     */
    public void update(String pkgName, AppRunningRecord r) {
        mPkgName = pkgName;
        updateAppInfo(pkgName, r);
    }

    public ArrayList<String> getCacheVarName() {
        return mCacheVarName;
    }

    public ArrayList<Function> getFunctions() {
        return mFunctions;
    }

    /**
     * Every item is constructed before any init call, and every init runs before functions are
     * collected, so getFunction is asked of an initialised item. An item whose getFunction returns
     * null adds nothing to mFunctions.
     */
    private void init() {
        mPolicyItems.clear();
        PackageManager pm = mContext.getPackageManager();

        mSysItem = new SystemItem(pm, mContext);
        mPolicyItems.add(mSysItem);

        // App use time.
        mUseTimeItem = new UseTimeItem(pm, mContext);
        mPolicyItems.add(mUseTimeItem);

        // Apk info, including gcm.
        mApkItem =  new ApkItem(pm, mContext);
        mPolicyItems.add(mApkItem);

        NotificationItem ni = new NotificationItem(pm, mContext);
        mPolicyItems.add(ni);

        UserAccountsItem uai = new UserAccountsItem(pm, mContext);
        mPolicyItems.add(uai);

        AppOpsItem aoi = new AppOpsItem(pm, mContext);
        mPolicyItems.add(aoi);

        SensorItem snsi = new SensorItem(pm, mContext);
        mPolicyItems.add(snsi);

        AvatarItem avi = new AvatarItem(pm, mContext);
        mPolicyItems.add(avi);

        mPolicyItems.add(new UserProfileItem(pm, mContext));

        mPolicyItems.add(new WidgetItem(pm, mContext));

        mPolicyItems.add(new WakelockItem(pm, mContext));

        mPolicyItems.add(new FloatWindowItem(pm, mContext));

        mPolicyItems.add(new ServiceItem(pm, mContext));

        mPolicyItems.add(new BluetoothItem(pm, mContext));

        mPolicyItems.add(new NetspeedItem(pm, mContext));

        mPolicyItems.add(new AudioItem(pm, mContext));

        mPolicyItems.add(new CurrentTopAppItem(pm, mContext));
        mPolicyItems.add(new WhiteListForSportsItem(pm,mContext));
        mPolicyItems.add(new CheckSystemAppItem(pm,mContext));
        mPolicyItems.add(new WhiteListForHidenItem(pm,mContext));
        mPolicyItems.add(new WhiteListForUserItem(pm,mContext));
        for(int i = 0; i < mPolicyItems.size(); i++) {
            mPolicyItems.get(i).init();
        }

        for(int i = 0; i < mPolicyItems.size(); i++) {
            Function f = mPolicyItems.get(i).getFunction();
            if(f != null) {
                mFunctions.add(f);
            }
        }
    }

    /**
     * Declares each item's variables first, then the cached names. exp4j's build fails on an
     * expression naming an undeclared variable or function, so this and the functions from
     * getFunctions must reach the builder before build.
     */
    public void setBuilderVar(ExpressionBuilder builder) {
        for(int i = 0; i < mPolicyItems.size(); i++) {
            mPolicyItems.get(i).setExpressBuilderVar(builder);
        }

        for(int i = 0; i < mCacheVarName.size(); i++) {
            builder.variable(mCacheVarName.get(i));
        }
    }

    /**
     * The system item's alarm and charging flags are set before the loop, so they are in place
     * when every item's prepare runs.
     */
    public void prepare(boolean awake, boolean isCharge) {
        mSysItem.setAlarmAwake(awake);
        mSysItem.setCharged(isCharge);
        for (int i = 0; i < mPolicyItems.size(); i++) {
            mPolicyItems.get(i).prepare(awake);
        }
    }

    public void setMemoryCleanMode(double mode){
        mSysItem.setMemoryCleanMode(mode);
    }

    private void updateAppInfo(String pkgName, AppRunningRecord r) {
        for (int i = 0; i < mPolicyItems.size(); i++) {
            mPolicyItems.get(i).update(pkgName, r);
        }
    }

    /**
     * Lets each item write its current values into the compiled expression of exp; the items must
     * already hold the target package's state through update.
     */
    public void updateExpress(PolicyExpression exp) {
        for (int i = 0; i < mPolicyItems.size(); i++) {
            mPolicyItems.get(i).updateVariable(exp.mExpression);
        }
    }

    /**
     * After this, mPolicyItems is null, so prepare, update, updateExpress, setBuilderVar and both
     * exec methods throw NullPointerException; a second call does nothing.
     */
    public void clear() {
        if(mPolicyItems != null) {
            mPolicyItems.clear();
            mPolicyItems = null;
        }
    }

    /**
     * Uses the cloud policy unless it is blank or the literal "false", in which case it falls back
     * to the local policy. If the sync component is absent, nothing is parsed. Any exception,
     * including one from a null local policy, is logged and swallowed, so callers get no signal of
     * failure. getBytes uses the platform default charset.
     */
    public void buildAllExpression(Context context) {
        try {
            PolicyParser pp = new PolicyParser(context);
            PolicySyncCmp syncCmp = ComponentProxy.getComponent(PolicySyncCmp.class);
            if (syncCmp == null) {
                return;
            }
            String policy = syncCmp.getCloudPolicy();
            if (StringUtils.isBlank(policy) || StringUtils.equals(policy, "false")) {
                policy = syncCmp.getLocalPolicy();
                pp.startParse(new ByteArrayInputStream(policy.getBytes()), this);
            } else {
                pp.startParse(new ByteArrayInputStream(policy.getBytes()), this);
            }
        } catch (Exception e) {
            PolicyLog.e(e);
        }

    }

    public PolicyExpression getCurrentExp() {
        return mCurrentExpression;
    }

    public String getCurrentExpName() {
        return mCurrentExpName;
    }

    /**
     * Order matters. Avatar results become variables of the local, protect and force-stop rules.
     * Items are refreshed for pkgName first, local results feed protect and force-stop, and protect
     * is always checked before force-stop.
     */
    public int exec(String pkgName) {
        // No running record is available here, so every item gets null for r.
        update(pkgName, null);

        Iterator<Entry<String, PolicyExpression>> iter = mAvatarExp.entrySet().iterator();
        while (iter.hasNext()) {
            Entry<String, PolicyExpression> entry = iter.next();
            String key = entry.getKey();
            PolicyExpression pe = entry.getValue();
            // Items already hold pkgName's state, so avatar rules see its current values.
            updateExpress(pe);
            // Example: an avatar rule keyed "a" that evaluates to 1.0 sets variable a to 1.0 in
            // every local, protect and force-stop expression before those are evaluated.
            double tmp_result = pe.mExpression.evaluate();
            logExpression("mAvatarExp", pe.mExpText, tmp_result);

            updateExpression(key, tmp_result, mLocalExp);
            updateExpression(key, tmp_result, mProtectExp);
            updateExpression(key, tmp_result, mForceStopExp);

        }

        // Protect and force-stop expressions get item values only here, after all avatar results
        // are assigned; local ones get them just before each is evaluated.
        updateExpression(mProtectExp);
        updateExpression(mForceStopExp);

        // HashMap iteration order is unspecified, and local results go only to protect and
        // force-stop, so one local rule cannot use another's result.
        Iterator<Entry<String, PolicyExpression>> iter2 = mLocalExp.entrySet().iterator();
        while (iter2.hasNext()) {
            Entry<String, PolicyExpression> entry = iter2.next();
            String key = entry.getKey();
            PolicyExpression pe = entry.getValue();
            updateExpress(pe);
            double tmp_result = pe.mExpression.evaluate();
            logExpression("vars", pe.mExpText, tmp_result);
            updateExpression(key, tmp_result, mProtectExp);
            updateExpression(key, tmp_result, mForceStopExp);
        }
        // Reset before matching, so a call that matches nothing leaves no stale rule from the
        // previous call.
        mCurrentExpName = "none";
        mCurrentExpression = null;

        for (int i = 0; i < mProtectExp.size(); i++) {
            double result = mProtectExp.get(i).mExpression.evaluate();
            logExpression("mProtectExp", mProtectExp.get(i).mExpText, result);
            // Only exactly 1.0 matches: a rule yielding 2.0 or 0.999 does not. The first match
            // stops the scan, so list order is priority.
            if(result == 1.0) {
                mCurrentExpName = mProtectExp.get(i).mName;
                mCurrentExpression = mProtectExp.get(i);
                return PROTECT_APP;
            }
        }

        for (int i = 0; i < mForceStopExp.size(); i++) {
            double result = mForceStopExp.get(i).mExpression.evaluate();
            logExpression("mForceStopExp",mForceStopExp.get(i).mExpText, result);
            if(result == 1.0) {
                mCurrentExpName = mForceStopExp.get(i).mName;
                mCurrentExpression = mForceStopExp.get(i);
                return FORCESTOP_APP;
            }
        }

        // Reached only when nothing matched; every system rule is evaluated and each result is
        // dropped.
        for (int i = 0; i < mSystemExp.size(); i++) {
            mSystemExp.get(i).mExpression.evaluate();
        }
        return NONE_APP;
    }

    /**
     * Same steps as exec, except that items receive the given record r and the log prefixes
     * differ. The two bodies are separate copies, so an edit to the ordering in one does not reach
     * the other.
     */
    public int execAcceleareteSmartClean(String pkgName,AppRunningRecord r) {
        update(pkgName,r);

        Iterator<Entry<String, PolicyExpression>> iter = mAvatarExp.entrySet().iterator();
        while (iter.hasNext()) {
            Entry<String, PolicyExpression> entry = iter.next();
            String key = entry.getKey();
            PolicyExpression pe = entry.getValue();
            updateExpress(pe);
            double tmp_result = pe.mExpression.evaluate();
            logExpression("avatar", pe.mExpText, tmp_result);

            updateExpression(key, tmp_result, mLocalExp);
            updateExpression(key, tmp_result, mProtectExp);
            updateExpression(key, tmp_result, mForceStopExp);

        }

        updateExpression(mProtectExp);
        updateExpression(mForceStopExp);

        Iterator<Entry<String, PolicyExpression>> iter2 = mLocalExp.entrySet().iterator();
        while (iter2.hasNext()) {
            Entry<String, PolicyExpression> entry = iter2.next();
            String key = entry.getKey();
            PolicyExpression pe = entry.getValue();
            updateExpress(pe);
            double tmp_result = pe.mExpression.evaluate();
            logExpression("vars", pe.mExpText, tmp_result);
            updateExpression(key, tmp_result, mProtectExp);
            updateExpression(key, tmp_result, mForceStopExp);
        }
        mCurrentExpName = "none";
        mCurrentExpression = null;

        for (int i = 0; i < mProtectExp.size(); i++) {
            double result = mProtectExp.get(i).mExpression.evaluate();
            logExpression("protect", mProtectExp.get(i).mExpText, result);
            if(result == 1.0) {
                mCurrentExpName = mProtectExp.get(i).mName;
                mCurrentExpression = mProtectExp.get(i);
                return PROTECT_APP;
            }
        }

        for (int i = 0; i < mForceStopExp.size(); i++) {
            double result = mForceStopExp.get(i).mExpression.evaluate();
            logExpression("forceStop",mForceStopExp.get(i).mExpText, result);
            if(result == 1.0) {
                mCurrentExpName = mForceStopExp.get(i).mName;
                mCurrentExpression = mForceStopExp.get(i);
                return FORCESTOP_APP;
            }
        }

        for (int i = 0; i < mSystemExp.size(); i++) {
            mSystemExp.get(i).mExpression.evaluate();
        }
        return NONE_APP;
    }

    private void updateExpression(List<PolicyExpression> exps) {
        for (int i = 0; i < exps.size(); i++) {
            updateExpress(exps.get(i));
        }
    }

    private void updateExpression(HashMap<String, PolicyExpression> exps) {
        Iterator<Entry<String, PolicyExpression>> iter = exps.entrySet().iterator();
        while (iter.hasNext()) {
            Entry<String, PolicyExpression> entry = iter.next();
            PolicyExpression pe = entry.getValue();
            updateExpress(pe);
        }
    }

    /**
     * Assigns val to varName in every expression of exps; a later assignment to the same name
     * overwrites the earlier value.
     */
    private void updateExpression(String varName, double val, List<PolicyExpression> exps) {
        for (int i = 0; i < exps.size(); i++) {
            exps.get(i).mExpression.setVariable(varName, val);
        }
    }

    /**
     * Assigns val to varName in each expression of mLocalExp; every call site passes mLocalExp as
     * exps.
     */
    private void updateExpression(String varName, double val, HashMap<String, PolicyExpression> exps) {
        Iterator<Entry<String, PolicyExpression>> iter = mLocalExp.entrySet().iterator();
        while (iter.hasNext()) {
            Entry<String, PolicyExpression> entry = iter.next();
            PolicyExpression pe = entry.getValue();
            pe.mExpression.setVariable(varName, val);
        }
    }

    /**
     * Produces a debug line such as ">>vars a+b || = 1.0", giving the prefix, the rule text and
     * the result.
     */
    private void logExpression(String pre, String expression, double result) {
        PolicyLog.d(TAG,">>"+pre + " " + expression + " || = " + result);
    }

    /**
     * Reads the use-time item kept from init; clear does not drop this reference or the apk item
     * used by isGcm.
     */
    public long getLastTime() {
        return mUseTimeItem.getLastUsageTime();
    }

    public boolean isGcm() {
        return mApkItem.isGcm();
    }
}
