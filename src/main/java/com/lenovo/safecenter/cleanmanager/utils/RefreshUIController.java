/*
 * Keeps one throttle per UI-update message code, each remembering when it last allowed a refresh;
 * callers ask canRefresh before redrawing.
 */
package com.lenovo.safecenter.cleanmanager.utils;

public class RefreshUIController {

    public static final int DEEPCLEAN_MSG_UPDATE_UI = 0;
    public static final int UPDATE_BACKGROUND = 1;
    public static final int UPDATE_DEEPCLEAN_BACKGROUND = 2;
    public static final int ALLSIZES = 3;
    public static final int DEEPCLEAN_ALLSIZES = 4;
    public static final int UPDATE_CLEAN_BACKGROUND = 5;
    public static final int UPDATE_CLEAN_DEEPCLEAN_BACKGROUND = 6;

    private static RefreshUIController[] mInstanceList = new RefreshUIController[7];
    private long lastTime = 0;

    private RefreshUIController() {
        lastTime = 0;
    }

    /**
     * message must be 0 to 6, matching the constants above, or the array index throws;
     * synchronized so concurrent callers never create two instances for one slot.
     */
    public synchronized static RefreshUIController getInstance(int message) {
        if (mInstanceList[message] == null) {
            mInstanceList[message] = new RefreshUIController();
        }
        return mInstanceList[message];
    }

    // Throttles refreshes to at most one per 30 ms
    public boolean canRefresh() {
        long mTime = System.currentTimeMillis();
        // lastTime moves only when a refresh is allowed: after 1000, a call at 1020 fails and one
        // at 1031 passes.
        if ((mTime - lastTime) < 30L) {
            return false;
        } else {
            lastTime = mTime;
        }
        return true;
    }
}
