/*
 * Holds a process-wide static table from a key class to a ComponentEngine. Code that has no engine
 * reference uses it to look up an engine and send messages to that engine's components. Every
 * method except sendWakeupMsg locks on the class, and sendWakeupMsg takes the same lock through
 * sendMessage.
 */
package com.lenovo.policycenter.service;

import android.os.Message;
import android.util.ArrayMap;

import com.lenovo.policycenter.service.component.MsgComponent;
import com.lenovo.policycenter.service.component.PgComponent;

public class ComponentProxy {

    /**
     * One engine may sit under several keys; registering the same key again replaces the earlier
     * engine.
     */
    private static ArrayMap<Class<?>, ComponentEngine> engines = new ArrayMap<Class<?>, ComponentEngine>();

    public synchronized static void registerEngine(Class<?> clazz, ComponentEngine engine) {
        engines.put(clazz, engine);
    }

    public synchronized static void unregisterEngine(Class<?> clazz) {
        engines.remove(clazz);
    }

    /**
     * Does nothing when no engine is registered under pClazz.
     */
    public synchronized static void sendMessage(Class<?> pClazz, Class<? extends MsgComponent> cClazz, Message msg) {
        ComponentEngine engine = engines.get(pClazz);
        if (engine != null) {
            engine.sendMessage(cClazz, msg);
        }
    }

    public synchronized static boolean existEngine(Class<?> clazz) {
        return engines.containsKey(clazz);
    }

    public synchronized static ComponentEngine getEngine(Class<?> clazz) {
        return engines.get(clazz);
    }

    /**
     * Uses the component class itself as the engine key, so a component is found only if its class
     * was also registered as a key. Any exception is swallowed and yields null.
     */
    public synchronized static <T extends PgComponent> T getComponent(Class<T> clazz) {
        try {
            ComponentEngine engine = engines.get(clazz);
            if (engine != null) {
                return engine.getComponent(clazz);
            }
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Sends the same Message object to each target in turn; with no targets nothing is sent.
     */
    public static void sendWakeupMsg(Class<?> from, Class<? extends MsgComponent>... to) {
        Message msg = Message.obtain();
        // wake-up message
        msg.what = 7;
        for (Class<? extends MsgComponent> aClass : to) {
            ComponentProxy.sendMessage(from, aClass, msg);
        }
    }
}
