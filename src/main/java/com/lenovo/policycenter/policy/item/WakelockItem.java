/*
 * Works out whether the app behind the current record holds a wakelock and feeds the answer to an
 * exp4j expression as the 0/1 variable useWakelock. The dumpWakelock function drives it: on its
 * first call in a cycle it loads wakelock records with DumpPower.dump, and on every call it
 * rechecks the record's uid and logs the result into the record's kill log.
 */
package com.lenovo.policycenter.policy.item;

import android.content.Context;
import android.content.pm.PackageManager;

import com.lenovo.policycenter.utils.dump.DumpPower;
import com.lenovo.policycenter.utils.dump.WakelockRecord;

import java.util.ArrayList;

import net.objecthunter.exp4j.ExpressionBuilder;
import net.objecthunter.exp4j.function.Function;

/**
 * 唤醒项目
 */
public final class WakelockItem extends DumpItem {
    private boolean activeWakelock = false;
    private ArrayList<WakelockRecord> useWakelockUid = null;

    public WakelockItem(PackageManager packageManager, Context context) {
        super(packageManager, context);
    }

    public Function getFunction() {
        return dumpWakelock;
    }

    public void setExpressBuilderVar(ExpressionBuilder builder) {
        builder.variables("useWakelock");
    }

    public void delayUpdate() {
        activeWakelock = false;
        // A null list, as before the first dump, leaves activeWakelock false.
        for (int i = 0; useWakelockUid != null && (i < useWakelockUid.size()); i++) {
            if (useWakelockUid.get(i).isProtect(record.getUid())) {//该uid的app申请了wakelock
                activeWakelock = true;
                break;
            }
        }
        updateWakelock();
    }

    private void updateWakelock() {
        updateVariables("useWakelock", activeWakelock == true ? 1 : 0);
        record.cacheKillValue("wakelock", String.valueOf(activeWakelock));
    }

    private Function dumpWakelock = new Function("dumpWakelock", 2) {

        @Override
        public double apply(double... args) {
            if (!updateOnce) {
                useWakelockUid = DumpPower.dump(context);
                updateOnce = true;
            }

            delayUpdate();
            // The first argument comes back unchanged, so wrapping a value in dumpWakelock only
            // adds the side effects.
            return args[0];
        }
    };
}
