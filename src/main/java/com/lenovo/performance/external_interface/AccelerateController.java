/*
 * Acts as a facade that forwards white-list, auto-run, suggestion and memory requests to helper
 * classes, holding only the context it was built with. The two white-list helpers are created
 * lazily on first use and then reused by later calls of the same kind. Auto-run changes are
 * applied one component at a time through the static LedroidRootWrapper. Nothing here caches
 * results, so every getter returns whatever its helper builds on that call.
 */
package com.lenovo.performance.external_interface;

import android.content.ComponentName;
import android.content.Context;

import com.lenovo.performance.autorun.AutoRunItem;
import com.lenovo.performance.root.LedroidRootWrapper;
import com.lenovo.performance.util.DemandAppManager;
import com.lenovo.performance.util.SystemMemory;
import com.lenovo.performance.whitelist.WhiteListDisplayManager;
import com.lenovo.performance.whitelist.WhiteListItem;
import com.lenovo.performance.whitelist.WhiteListManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class AccelerateController {

    private final Context mContext;
    /**
     * Null until one of the display methods below first needs it; from then on all of them share
     * this instance.
     */
    private WhiteListDisplayManager mWhiteListDisplayManager;
    /**
     * Null until initWhiteListDatabase or updateWhiteListDatabase first runs; both create it if
     * missing, so they can be called in either order.
     */
    private WhiteListManager mWhiteListManager;

    public AccelerateController(Context appContext) {
        mContext = appContext;
    }

    public void initWhiteListDatabase() {
        if (mWhiteListManager == null) {
            mWhiteListManager = new WhiteListManager(mContext);
        }
        mWhiteListManager.initWhiteListDatabase();
    }

    /**
     * The choices map is passed through unchanged to the shared WhiteListManager.
     */
    public void updateWhiteListDatabase(HashMap<String, int[]> userChoices) {
        if (mWhiteListManager == null) {
            mWhiteListManager = new WhiteListManager(mContext);
        }
        mWhiteListManager.updateWhiteListDatabase(userChoices);
    }

    /**
     * The list and filter type are handed straight to the display helper, which produces the
     * result.
     */
    public ArrayList<WhiteListItem> filterWhiteListApplicationInfo(ArrayList<WhiteListItem> appList, int filterType) {
        if (mWhiteListDisplayManager == null) {
            mWhiteListDisplayManager = new WhiteListDisplayManager(mContext);
        }
        return mWhiteListDisplayManager.filterWhiteListApplicationInfo(appList, filterType);
    }

    public ArrayList<WhiteListItem> getWhiteListApplicationInfo() {
        if (mWhiteListDisplayManager == null) {
            mWhiteListDisplayManager = new WhiteListDisplayManager(mContext);
        }
        return mWhiteListDisplayManager.getWhiteListApplicationInfo();
    }

    public ArrayList<WhiteListItem> getProtectedWhiteList() {
        if (mWhiteListDisplayManager == null) {
            mWhiteListDisplayManager = new WhiteListDisplayManager(mContext);
        }
        return mWhiteListDisplayManager.getProtectedWhiteList();
    }

    public ArrayList<WhiteListItem> getNotProtectedWhiteList() {
        if (mWhiteListDisplayManager == null) {
            mWhiteListDisplayManager = new WhiteListDisplayManager(mContext);
        }
        return mWhiteListDisplayManager.getNotProtectedWhiteList();
    }

    /** set every component of the AutoRunItem enabled or disabled as the param */
    public boolean setAutoRunItemState(AutoRunItem appItem, boolean enable) {
        Collection<AutoRunItem.ComponentItem> componentList;
        componentList = appItem.getComponentItems().values();
        for (AutoRunItem.ComponentItem item : componentList) {
            setComponentEnabledSetting(item.getComponentName(), enable);
        }
        // Returns true no matter how each component change went, so callers cannot tell from the
        // result whether anything changed.
        return true;
    }

    /** set all AutoRunItem's state as the param */
    public boolean setAutoRunItemState(List<AutoRunItem> autoRunItems, boolean enable) {
        // Items are processed in list order; an empty list, or an item with no components, changes
        // nothing and still returns true.
        for (AutoRunItem appItem : autoRunItems) {
            Collection<AutoRunItem.ComponentItem> componentList;
            componentList = appItem.getComponentItems().values();
            for (AutoRunItem.ComponentItem item : componentList) {
                setComponentEnabledSetting(item.getComponentName(), enable);
            }
        }
        return true;
    }

    /**
     * Single place where a component's state is changed, so both overloads above go through the
     * same root wrapper call.
     */
    private void setComponentEnabledSetting(ComponentName actualComponentName, boolean enable) {
        LedroidRootWrapper.setComponentEnabledSetting(actualComponentName, enable);
    }

    public ArrayList<String> getDemandSuggestWhiteList() {
        // Suggestions come straight from DemandAppManager using the stored context.
        return DemandAppManager.getWhiteListSuggest(mContext);
    }

    /**
     * Reads memory through the context passed as an argument, not the one stored in the
     * controller.
     */
    public int getMemoryUsedPercentage(Context context) {
        new SystemMemory();
        return SystemMemory.getUsedPercentage(context);
    }

}
