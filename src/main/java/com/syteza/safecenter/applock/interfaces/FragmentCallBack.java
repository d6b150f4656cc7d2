/*
 * Declares what a host supplies to its fragments: the two load stages, whether data changed or a
 * stage finished, adding and removing locked apps, and each stage's list.
 */
package com.syteza.safecenter.applock.interfaces;

import com.syteza.safecenter.applock.beans.AppInfo;

import java.util.List;

public interface FragmentCallBack {
    /**
     * These codes also select the query in AppInfoLoader: stage 1 loads the locked apps, and stage
     * 2 loads installed apps not already locked.
     */
    public static int INIT_FIRST_STAGE = 0x1;
    public static int INIT_SEC_STAGE = 0x2;
    
    public boolean isDataChange();
    
    public boolean isInitComplete(int Stage);
    
    public void removeLockApp(AppInfo app);
    
    public void addLockApp(List<AppInfo> list);
    
    public List<AppInfo> getData(int Stage);
}
