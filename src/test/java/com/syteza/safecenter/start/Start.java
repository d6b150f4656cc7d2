package com.syteza.safecenter.start;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app in its host. Robolectric creates the Application from the manifest; the stand-in system
 * services are registered; the launcher activity (or the intent named by the arguments: an action or a
 * "package/class" component, then key=value string extras) is started. The start then does the activity manager's
 * part for the app's own services until the screen settles (a few seconds at most), and prints what it shows.
 */
public class Start {

    public static void main(String[] args) {
        // the screen runs in Robolectric's own class loader: the arguments go over as a system property
        System.setProperty("start.args", String.join("\n", args));
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = new JUnitCore().run(Screen.class);
        result.getFailures().forEach(f -> System.out.println("FAILED: " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The screen in the manifest's Application, hosted as robolectric.properties says (vendor services up first). */
    @RunWith(RobolectricTestRunner.class)
    @LazyApplication(LazyApplication.LazyLoad.ON) // the service host is up before the Application starts any
    public static class Screen {
        @Test
        public void show() throws Exception {
            Services services = new Services();
            String joined = System.getProperty("start.args", "");
            String[] sArgs = joined.isEmpty() ? new String[0] : joined.split("\n");
            Application context = RuntimeEnvironment.getApplication();
            Intent intent = new Intent(Intent.ACTION_MAIN);
            if (sArgs.length == 0) {
                intent.addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
                List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
                if (list.isEmpty()) throw new IllegalStateException("no launcher activity in the manifest");
                intent.setClassName(context, list.get(0).activityInfo.name);
            } else if (sArgs[0].contains("/")) {
                String[] c = sArgs[0].split("/", 2);
                intent.setClassName(c[0], c[1].startsWith(".") ? c[0] + c[1] : c[1]);
            } else {
                intent = new Intent(sArgs[0]).setPackage(context.getPackageName());
                ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
                if (info == null) throw new IllegalStateException("no activity for " + sArgs[0]);
                intent.setClassName(context, info.activityInfo.name);
            }
            for (int i = 1; i < sArgs.length; i++) {
                String[] kv = sArgs[i].split("=", 2);
                intent.putExtra(kv[0], kv.length > 1 ? kv[1] : "");
            }
            Class<? extends Activity> cls =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            // the main looper runs on the clock while the app's threads post back; it stops once nothing more is
            // started and the screen has stayed the same for four seconds (longer than the app's own 3 s polls, such as
            // the deep-clean scan's wait for the engine's results), or after twelve seconds
            String screen = "";
            for (long now = System.currentTimeMillis(), end = now + 12000, same = now; now < end && now - same < 4000; ) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper(System.currentTimeMillis() - now, TimeUnit.MILLISECONDS);
                now = System.currentTimeMillis();
                String shown = screen(activity);
                if (services.deliverStarts(context) || !shown.equals(screen)) {
                    screen = shown;
                    same = now;
                }
            }
            System.out.print(screen);
        }

        private static String screen(Activity activity) {
            StringBuilder out = new StringBuilder("== " + activity.getClass().getName()
                    + (activity.isFinishing() ? " (finished)" : "") + "\ntitle: " + activity.getTitle() + "\n");
            print(activity.getWindow().getDecorView(), "  ", out);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                out.append("dialog:\n");
                print(dialog.getWindow().getDecorView(), "  ", out);
            }
            return out.toString();
        }

        private static void print(View view, String indent, StringBuilder out) {
            if (view.getVisibility() != View.VISIBLE) return;
            if (view instanceof TextView) {
                CharSequence text = ((TextView) view).getText();
                if (text != null && text.length() > 0) {
                    String kind = view instanceof CompoundButton ? "[" + (((CompoundButton) view).isChecked() ? "x" : " ") + "] "
                            : view instanceof Button ? "button: " : "";
                    out.append(indent).append(kind).append(text).append('\n');
                }
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent, out);
            }
        }
    }

    /**
     * The activity manager's part for the services the manifest declares: a started service is created once and
     * gets each start command, on the main thread. Binds go to Robolectric's bind host, which holds one record per
     * service; a started service is put in those records, so that a bind reaches the same instance.
     */
    static final class Services {
        /** The intents that bindService was called with: Robolectric records them with the started ones. */
        private final Set<Intent> binds = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<>()));
        private final Object host;
        private final Map<ComponentName, Object> records;
        private final Constructor<?> newRecord;
        private int startId;

        @SuppressWarnings("unchecked")
        Services() throws ReflectiveOperationException {
            Object instrumentation = Shadow.extract(ShadowInstrumentation.getInstrumentation());
            Field data = field(ShadowInstrumentation.class, "serviceConnectionDataForIntent");
            data.set(instrumentation, new HashMap<Object, Object>((Map<Object, Object>) data.get(instrumentation)) {
                @Override // bindService asks for the data of its intent first
                public Object getOrDefault(Object key, Object none) {
                    binds.add(((Intent.FilterComparison) key).getIntent());
                    return super.getOrDefault(key, none);
                }
            });
            host = field(ShadowInstrumentation.class, "realBoundServices").get(instrumentation);
            records = (Map<ComponentName, Object>) field(host.getClass(), "records").get(host);
            newRecord = Class.forName(host.getClass().getName() + "$ServiceRecord", true, host.getClass().getClassLoader())
                    .getDeclaredConstructor(ComponentName.class);
            newRecord.setAccessible(true);
        }

        /** Creates and starts the app's services that were started since the last call; true if there were any. */
        boolean deliverStarts(Application app) throws Exception {
            boolean any = false;
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
                ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
                if (binds.remove(intent) || info == null || !app.getPackageName().equals(info.serviceInfo.packageName)) {
                    continue;
                }
                ComponentName name = new ComponentName(app, info.serviceInfo.name);
                Object record;
                boolean created;
                synchronized (host) {
                    record = records.get(name);
                    created = record == null;
                    if (created) {
                        records.put(name, record = newRecord.newInstance(name));
                    }
                }
                Field service = field(record.getClass(), "service");
                if (created) {
                    service.set(record, Robolectric.buildService(
                            Class.forName(name.getClassName()).asSubclass(Service.class), intent).create().get());
                }
                while (service.get(record) == null) {
                    ShadowLooper.idleMainLooper(); // a bind's creation of it is posted
                }
                ((Service) service.get(record)).onStartCommand(intent, 0, ++startId);
                any = true;
            }
            return any;
        }

        private static Field field(Class<?> type, String name) throws NoSuchFieldException {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        }
    }
}
