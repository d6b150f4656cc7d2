/*
 * Sets the 0/1 variable haveWidget from whether the current package appears in a widget package
 * list. The exp4j function dumpWidget drives it: on its first call in a cycle it may load the list
 * through DumpWidget.dump, and each call then recomputes the flag and appends it to the record's
 * kill log. prepare(false) drops the list, so a later cycle starts without one.
 */
package com.lenovo.policycenter.policy.item;

import android.content.Context;
import android.content.pm.PackageManager;

import com.lenovo.policycenter.utils.dump.DumpWidget;

import java.util.ArrayList;

import net.objecthunter.exp4j.ExpressionBuilder;
import net.objecthunter.exp4j.function.Function;

/**
 * 插件项目
 *
 */
public final class WidgetItem extends DumpItem {
    private ArrayList<String> pkgList = null;
    private boolean haveWidget = false;

    public WidgetItem(PackageManager packageManager, Context context) {
        super(packageManager, context);
    }

    @Override
    public void prepare(boolean state) {
        super.prepare(state);
        if (false == state) {
            pkgList = null;
        }
    }

    public Function getFunction() {
        return dumpWidget;
    }

    public void setExpressBuilderVar(ExpressionBuilder builder) {
        builder.variables("haveWidget");
    }

    public void delayUpdate() {
        if (!updateOnce) {
            return;
        }
        haveWidget = false;
        // With no list loaded, the flag is set true rather than false.
        if (pkgList == null) {
            haveWidget = true;
        }
        if (pkgList != null) {
            haveWidget = pkgList.contains(pkgName);
        }
        updateVariables("haveWidget", haveWidget == true ? 1 : 0);
        record.cacheKillValue("widget", String.valueOf(haveWidget));
    }

    private Function dumpWidget = new Function("dumpWidget", 2) {

        @Override
        public double apply(double... args) {
            if (!updateOnce) {
                // Only a second argument of 0 loads a fresh list; any other value keeps the list
                // already held. For example, dumpWidget(5, 1) with no list returns 5 and sets
                // haveWidget to 1.
                if (args[1] == 0) {
                    pkgList = DumpWidget.dump(context);
                } else if (pkgList != null) {
                    pkgList.isEmpty();
                }
                updateOnce = true;
            }

            delayUpdate();
            return args[0];
        }
    };
}
