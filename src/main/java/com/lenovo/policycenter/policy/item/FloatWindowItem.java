/*
 * Reports whether the current package holds a floating window, as the expression variable
 * floatWindow and the cached kill value fw. The expression calls dumpWindow(result, x, mode).
 * While the inherited updateOnce flag is false, a mode of 0 refreshes the window list from
 * DumpFloatWindow, and setting updateOnce keeps later calls from dumping again. delayUpdate then
 * matches pkgName against the list.
 */
package com.lenovo.policycenter.policy.item;

import android.content.Context;
import android.content.pm.PackageManager;

import com.lenovo.policycenter.utils.StringUtils;
import com.lenovo.policycenter.utils.dump.DumpFloatWindow;

import java.util.ArrayList;

import net.objecthunter.exp4j.ExpressionBuilder;
import net.objecthunter.exp4j.function.Function;

public final class FloatWindowItem extends DumpItem {

    // 是否正在占用悬浮窗
    private boolean activeFloatWindow = false;

    // 保存悬浮窗列表
    private ArrayList<String> floatWindows = null;

    /**
     * Only args[0] and args[2] are read. args[0] is returned unchanged, so the call passes its
     * first argument through and refreshes floatWindow as a side effect.
     */
    private Function dumpWindow = new Function("dumpWindow", 3) {
        @Override
        public double apply(double... args) {
            if (!updateOnce) {
                if (args[2] == 0) {
                    floatWindows = DumpFloatWindow.dump(context);
                } else if (floatWindows != null && floatWindows.isEmpty()) {
                }
                updateOnce = true;
            }
            delayUpdate();
            return args[0];
        }
    };

    public FloatWindowItem(PackageManager packageManager, Context context) {
        super(packageManager, context);
    }

    @Override
    public void prepare(boolean isUpdateImmediately) {
        super.prepare(isUpdateImmediately);
        if (!isUpdateImmediately) {
            // A full, non-immediate round drops the list, so until a dump runs, delayUpdate treats
            // the package as holding a window.
            floatWindows = null;
        }
    }

    @Override
    public void init() {

    }

    @Override
    public Function getFunction() {
        return dumpWindow;
    }

    @Override
    public void setExpressBuilderVar(ExpressionBuilder expressionBuilder) {
        expressionBuilder.variables("floatWindow");
    }

    @Override
    public void delayUpdate() {
        activeFloatWindow = false;
        // No list means the state is unknown, and that counts as active (1).
        if (floatWindows == null) {
            activeFloatWindow = true;
        }
        for (int i = 0; floatWindows != null && i < floatWindows.size(); i++) {
            if (StringUtils.equals(floatWindows.get(i), pkgName)) {
                activeFloatWindow = true;
                break;
            }
        }
        updateFloatWindow();
    }

    private void updateFloatWindow() {
        updateVariables("floatWindow", activeFloatWindow ? 1 : 0);
        record.cacheKillValue("fw", String.valueOf(activeFloatWindow));
    }

}
