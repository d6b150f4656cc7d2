/*
 * Supplies service facts for the current package: serviceActiveTime in minutes, plus isForeground
 * and haveServices, all taken from the AppRunningRecord in update. It also provides an
 * isBindOtherUid(flag, x) expression function. Only when flag is 1 does that function dump the
 * package's services, returning 1 if any of them binds another uid. The service uptime is also
 * cached as the kill value active.
 */
package com.lenovo.policycenter.policy.item;

import android.content.Context;
import android.content.pm.PackageManager;

import com.lenovo.policycenter.profile.AppRunningRecord;
import com.lenovo.policycenter.utils.dump.DumpServices;
import com.lenovo.policycenter.utils.dump.ServiceRecord;

import java.util.ArrayList;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;
import net.objecthunter.exp4j.function.Function;

public final class ServiceItem extends DumpItem {

    private long activeTime = 0;
    private boolean isForeground = false;
    private boolean haveServices = false;

    private Function isBindOtherUid = new Function("isBindOtherUid", 2) {
        @Override
        public double apply(double... args) {
            // Any flag other than 1 returns 0 without dumping, and the second argument is never
            // read.
            if (args[0] == 1) {
                ArrayList<ServiceRecord> records = DumpServices.dump(context, pkgName);
                for (int i = 0; i < records.size(); i++) {
                    if (records.get(i).isBindOtherUid()) {
                        return 1;
                    }
                }
            }

            return 0;
        }
    };

    public ServiceItem(PackageManager packageManager, Context context) {
        super(packageManager, context);
    }

    @Override
    public Function getFunction() {
        return isBindOtherUid;
    }

    @Override
    public void setExpressBuilderVar(ExpressionBuilder expressionBuilder) {
        expressionBuilder.variables("serviceActiveTime");
        expressionBuilder.variables("isForeground");
        expressionBuilder.variable("haveServices");
    }

    @Override
    public void update(String pkgName, AppRunningRecord record) {
        super.update(pkgName, record);
        // Milliseconds are converted to whole minutes, truncated. For example, 179999 ms gives 179
        // s, then 2 minutes.
        activeTime = record.getServiceUptime() / 1000 / 60;
        isForeground = record.isForeground();
        haveServices = record.haveServices();
        record.cacheKillValue("active", String.valueOf(activeTime));
    }

    @Override
    public void updateVariable(Expression expression) {
        expression.setVariable("serviceActiveTime", activeTime);
        expression.setVariable("isForeground", (isForeground ? 1.0 : 0.0));
        expression.setVariable("haveServices", (haveServices ? 1.0 : 0.0));
    }

    @Override
    public void delayUpdate() {

    }
}
