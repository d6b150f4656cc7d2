/*
 * Minimal broadcast bus: Handlers register on the shared instance, and post wraps any object in a
 * Message with what 0 and sends it to every registered Handler, which receives it on its own
 * looper thread.
 */
package com.zenderen.utils.services;

import android.os.Handler;

import java.util.ArrayList;

public class EventBus {

    private final ArrayList<Handler> mHandlerList = new ArrayList<Handler>();

    private static EventBus mInstance = null;

    public static EventBus getDefault() {
        if (mInstance == null) {
            mInstance = new EventBus();
        }
        return mInstance;
    }

    public void register(Handler handler) {
        mHandlerList.add(handler);
    }

    public void unregister(Handler handler) {
        mHandlerList.remove(handler);
    }

    public void post(Object message) {
        for (Handler handler : mHandlerList) {
            handler.sendMessage(handler.obtainMessage(0, message));
        }
    }
}
