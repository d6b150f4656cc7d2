/*
 * Sets the formula variable useGps to 1.0 when a package has recently used the high-power location
 * monitoring app op. update gets AppOpsManager and reads the op constant and getOpsForPackage by
 * name through reflection. It stores the result in the field that updateVariable reads and also on
 * the record under useGps. Any reflection failure is reported through ThrowReport and counts as
 * false.
 */
package com.lenovo.policycenter.policy.item;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.lenovo.policycenter.profile.AppRunningRecord;
import com.lenovo.policycenter.utils.ThrowReport;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;

public final class AppOpsItem extends BaseExecuteItem {
    private boolean isHighLocation = false;
    /**
     * Recency window of 15 minutes: 1000 * 60 * 15 = 900000 ms.
     */
    private long D_TIME = 1000 * 60 * 15;
    public boolean isHighLocation() {
        return isHighLocation;
    }

    public AppOpsItem(PackageManager pm, Context context) {
        super(pm, context);
    }

    public void setExpressBuilderVar(ExpressionBuilder eb) {
        eb.variables("useGps");
    }

    public void updateVariable(Expression e) {
        e.setVariable("useGps", (isHighLocation ? 1.0 : 0.0));
    }

    public void update(String packageName, AppRunningRecord record) {
        isHighLocation = false;
        AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);

        isHighLocation = reflect(ops, record.getUid(), packageName);

        record.cacheKillValue("useGps", String.valueOf(isHighLocation));
    }

    /**
     * Requests the ops of the given uid and package restricted to that one op code, then looks
     * only at the first PackageOps and its first OpEntry. It returns true when that entry is
     * running or its getTime falls within D_TIME of now; for example, an access 10 minutes ago
     * passes and one 20 minutes ago does not.
     */
    @SuppressWarnings("unchecked")
    private boolean reflect(AppOpsManager mAppOps, int uid, String packageName) {
        int highLocationFlags = 0;

        try {
            Class<?> cls = mAppOps.getClass();
            // If the field cannot be read, the error is reported and the query still runs with op
            // code 0.
            Field field = cls.getDeclaredField("OP_MONITOR_HIGH_POWER_LOCATION");
            highLocationFlags = field.getInt(mAppOps);
        } catch (Exception e1) {
            ThrowReport.report(e1);
        }

        Object[] args = new Object[] {uid, packageName, new int[]{highLocationFlags}};
        Class<?>[] argTypes = new Class<?>[] {int.class, String.class, int[].class};

        try {
            Method method = mAppOps.getClass().getMethod("getOpsForPackage", argTypes);
            if (method == null)
                return false;

            Object res = method.invoke(mAppOps, args); //List<AppOpsManager.PackageOps>
            if (res == null)
                return false;

            List<Object> ops = (List<Object>) res;
            if (ops.isEmpty())
                return false;

            // An empty op-entry list makes get(0) throw, which the catch below turns into a false
            // result.
            List<Object> mOps = (List<Object>) ops.get(0).getClass().getMethod("getOps").invoke(ops.get(0)); //List<AppOpsManager.OpEntry>
            long nowtime = ((Long) mOps.get(0).getClass().getMethod("getTime").invoke(mOps.get(0))).longValue(); //opEntry.getTime()
            long AppOpsLimit = System.currentTimeMillis() - D_TIME;

            boolean isInRunning = ((Boolean) mOps.get(0).getClass().getMethod("isRunning").invoke(mOps.get(0))).booleanValue(); //opEntry.isRunning()

            return isInRunning || nowtime >= AppOpsLimit;
        } catch (IllegalAccessException e) {
            ThrowReport.report(e);
        } catch (Exception e) {
            ThrowReport.report(e);
        }

        return false;
    }
}
