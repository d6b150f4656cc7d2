package com.syteza.safecenter.start;

import android.app.Activity;
import android.app.Dialog;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/**
 * The start: runs the app in its host. Robolectric creates the Application from the manifest; the stand-in system
 * services are registered; the launcher activity (or the intent named by the arguments: an action or a
 * "package/class" component, then key=value string extras) is started, and what the screen shows is printed.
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
    public static class Screen {
        @Test
        public void show() throws Exception {
            String joined = System.getProperty("start.args", "");
            String[] sArgs = joined.isEmpty() ? new String[0] : joined.split("\n");
            android.content.Context context = RuntimeEnvironment.getApplication();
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
            ShadowLooper.idleMainLooper();
            System.out.println("== " + cls.getName() + (activity.isFinishing() ? " (finished)" : ""));
            System.out.println("title: " + activity.getTitle());
            print(activity.getWindow().getDecorView(), "  ");
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("dialog:");
                print(dialog.getWindow().getDecorView(), "  ");
            }
        }

        private static void print(View view, String indent) {
            if (view.getVisibility() != View.VISIBLE) return;
            if (view instanceof TextView) {
                CharSequence text = ((TextView) view).getText();
                if (text != null && text.length() > 0) {
                    String kind = view instanceof CompoundButton ? "[" + (((CompoundButton) view).isChecked() ? "x" : " ") + "] "
                            : view instanceof Button ? "button: " : "";
                    System.out.println(indent + kind + text);
                }
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent);
            }
        }
    }
}
