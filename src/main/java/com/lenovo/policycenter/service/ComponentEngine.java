/*
 * Keeps a registry of components keyed by class and runs their setup and message handling on one
 * background looper thread. The constructor starts that thread, and every add method only posts
 * work to it. A component therefore becomes visible to getComponent when its posted task runs, not
 * when the add call returns. sendMessage looks up the target at call time and queues its
 * handleMessage on the same thread, so registrations and messages run in posting order.
 * safeDestroy ends the thread, disposes components that implement Disposable and drops the map;
 * after that, lookups return null and add calls do nothing.
 */
package com.lenovo.policycenter.service;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.ArrayMap;

import com.lenovo.policycenter.service.component.Disposable;
import com.lenovo.policycenter.service.component.EntityComponent;
import com.lenovo.policycenter.service.component.MsgComponent;
import com.lenovo.policycenter.service.component.PgComponent;
import com.lenovo.policycenter.utils.PolicyLog;
import com.lenovo.policycenter.utils.StringUtils;
import com.lenovo.policycenter.utils.ThrowReport;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

public final class ComponentEngine {
    protected static final String TAG = "ComponentEngine";
    /**
     * Maps each key class to one instance; a later put under the same class replaces the earlier
     * one. Guarded by this engine's monitor, and set to null by safeDestroy.
     */
    private ArrayMap<Class<? extends PgComponent>, PgComponent> components = new ArrayMap<Class<? extends PgComponent>, PgComponent>();
    private Handler mHandler = null;
    private HandlerThread mHandlerThread = null;

    public ComponentEngine() {
        // The thread is started before the Handler is built because the Handler needs its looper;
        // getLooper waits until the looper exists.
        mHandlerThread = new HandlerThread("policycenter.thread");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
    }

    /**
     * Returns the instance stored under exactly clazz. Returns null if nothing is stored, if its
     * registration task has not run yet, or after safeDestroy. The unchecked cast holds because
     * each entry is stored under the class it was built from or under its own runtime class.
     */
    public synchronized <T extends PgComponent> T getComponent(Class<T> clazz) {
        if (components == null) {
            return null;
        }
        final PgComponent component = components.get(clazz);
        if (component == null) {
            return null;
        }
        return (T) component;
    }

    /**
     * Lets callers post their own work onto the engine thread; null after safeDestroy.
     */
    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Builds the component on the engine thread through its public (Context, ComponentEngine)
     * constructor and stores it under clazz. A missing or throwing constructor is only logged, and
     * no entry is added.
     */
    public synchronized void addContextEntity(final Class<? extends EntityComponent> clazz, final Context context) {
        if (mHandler != null) {
            mHandler.post(new TimeRunnable(clazz.getName() + " init time") {
                @Override
                public void worker() {
                    try {
                        Constructor cstor = clazz.getConstructor(new Class[]{Context.class, ComponentEngine.class});
                        EntityComponent cmp = (EntityComponent) cstor.newInstance(context, ComponentEngine.this);
                        // This put runs on the engine thread, so it takes the monitor again to
                        // exclude getComponent and safeDestroy callers on other threads. The null
                        // check covers a destroy that ran before this task.
                        synchronized (ComponentEngine.this) {
                            if (components != null) {
                                components.put(clazz, cmp);
                            }
                        }
                        PolicyLog.d(TAG, "addContextEntity " + clazz.getName());
                    } catch (Exception e) {
                        PolicyLog.e(TAG, "addContextEntity Exception " + e);
                    }
                }
            });
        }
    }

    /**
     * Stores an already built instance under its runtime class, so a lookup by a superclass or
     * interface does not find it.
     */
    public synchronized void addComponent(final PgComponent component) {
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (ComponentEngine.this) {
                        if (components != null) {
                            components.put(component.getClass(), component);
                        }
                    }
                    PolicyLog.d(TAG, "addComponent " + component.getClass().getName());
                }
            });
        }

    }

    /**
     * Instantiates cls through its no-argument constructor on the engine thread; any failure is
     * logged and nothing is stored.
     */
    public synchronized void addComponent(final Class<? extends PgComponent> cls) {
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        PgComponent cmp = cls.newInstance();
                        synchronized (ComponentEngine.this) {
                            if (components != null) {
                                components.put(cls, cmp);
                            }
                        }
                        PolicyLog.d(TAG, "addComponent class " + cls.getName());
                    } catch (Exception e) {
                        PolicyLog.e(TAG, "addComponent class Exception " + e);
                    }
                }
            });
        }

    }

    /**
     * Collects each component whose own class directly declares an interface with the same name as
     * inter. getInterfaces lists only directly declared interfaces, so ones inherited from a
     * superclass are not matched.
     */
    public <T> ArrayList<T> getForInterface(Class<?> inter) {
        ArrayList<T> array = new ArrayList<T>();
        for (int i = 0; i < components.size(); i++) {
            PgComponent cmp = components.valueAt(i);
            Class<?>[] interfaces = cmp.getClass().getInterfaces();
            for (int k = 0; k < interfaces.length; k++) {
                if (StringUtils.equals(interfaces[k].getName(), inter.getName())) {
                    array.add((T) cmp);
                }
            }

        }
        return array;
    }

    /**
     * Removes the entry for clazz if present; an absent key is ignored.
     */
    private void removeComponent(Class<? extends PgComponent> clazz) {
        PgComponent component = components.get(clazz);
        if (component == null) {
            return;
        }

        components.remove(clazz);
    }

    /**
     * Resolves the component now, under the monitor, and queues its handleMessage on the engine
     * thread. If the component is not registered yet, the message is dropped silently. Exceptions
     * thrown by the handler go to ThrowReport rather than to the looper.
     */
    public synchronized void sendMessage(Class<? extends MsgComponent> clazz, final Message msg) {
        if (mHandler == null) {
            return;
        }
        final MsgComponent component = getComponent(clazz);
        if (component == null) {
            return;
        }

        // The label combines the simple class name and the code, for example "BTCmp what=8".
        mHandler.post(new TimeRunnable(clazz.getSimpleName() + " what=" + msg.what) {
            @Override
            public void worker() {
                try {
                    component.handleMessage(msg);
                } catch (Exception e) {
                    ThrowReport.report(e);
                }
            }
        });
    }

    public synchronized void safeDestroy() {
        // quitSafely lets tasks that are already due finish but makes later posts fail. Disposal
        // then runs on the calling thread, and the map is cleared only after every Disposable
        // component has been disposed.
        mHandlerThread.quitSafely();
        for (int i = 0; i < components.size(); i++) {
            Class<Disposable> iclass = Disposable.class;
            PgComponent component = components.valueAt(i);
            if (iclass.isInstance(component)) {
                Disposable disposable = (Disposable) component;
                disposable.dispose();
            }
        }

        components.clear();
        mHandler = null;
        mHandlerThread = null;
        // With components null, getComponent returns null and registration tasks still queued skip
        // their put.
        components = null;
    }

}
