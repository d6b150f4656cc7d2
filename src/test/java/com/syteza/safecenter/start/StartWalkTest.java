/*
 * Walks the app from its launcher on a 360 x 740 dp screen with native graphics, driving it by
 * synthetic touches instead of performClick. The first start's agreement dialog is accepted, then
 * each tab in TABS is touched on the hub. When a tab starts one of the app's own activities, the
 * test builds it and checks every visible, enabled, clickable view: it must have a non-zero size,
 * lie on the screen unless a scrolling ancestor can bring it in, and be the view, or kin of the
 * view, that a touch at its centre reaches. settle runs after each launch and touch so that work
 * posted by the app's threads lands first.
 */
package com.syteza.safecenter.start;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ScrollView;

import com.syteza.safecenter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The walk from the start on a phone of 360 x 740 dp, by touch: the first start's agreement, then each tab of the
 * hub; each screen of the app that a tab opens shows its controls with a size, on the screen or in a scroller,
 * where a touch at their centre reaches them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class StartWalkTest {

    /**
     * Touched in this order on the same hub; a screen a tab opens is checked and then left behind
     * while the hub stays in place.
     */
    private static final int[] TABS = {
            R.id.layout_smart, R.id.layout_memory, R.id.layout_clean, R.id.layout_privacy_shield,
            R.id.layout_privacy_board, R.id.layout_privacy_space, R.id.layout_permission, R.id.layout_virus,
            R.id.layout_auto, R.id.layout_net, R.id.layout_applock, R.id.layout_find_phone, R.id.layout_battery,
            R.id.layout_intercept, R.id.layout_app_clone,
    };

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void eachTabIsTouchedAndTheScreenItOpensIsUsable() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // Expects the manifest to declare a launcher; a null info fails with a
        // NullPointerException on the next line.
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        launcher.setClassName(app, info.activityInfo.name);
        Activity hub = Robolectric.buildActivity(activityClass(launcher), launcher).setup().get();
        // Settling first lets anything the hub posts on start, such as the dialog, appear before
        // it is read.
        settle();

        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());
        View dialog = agreement.getWindow().getDecorView();
        // The agree button is found by its text, compared ignoring case, in the dialog's own view
        // tree, and is touched as a finger would.
        touch(dialog, text(dialog, app.getString(R.string.manui_permission_window_agree)));
        assertFalse(agreement.isShowing());

        for (int tab : TABS) {
            View decor = hub.getWindow().getDecorView();
            touch(decor, decor.findViewById(tab));
            // Each tab must become selected after its touch, whether or not a screen follows.
            assertTrue(decor.findViewById(tab).isSelected());
            Intent next = shadowOf(hub).getNextStartedActivity();
            // Another package's screen cannot be built from this app's classes, and a tab may
            // start nothing, so both cases are skipped.
            if (next == null || !app.getPackageName().equals(next.getComponent().getPackageName())) {
                continue; // another app's screen, or none on this phone
            }
            Activity screen = Robolectric.buildActivity(activityClass(next), next).setup().get();
            settle();
            // Checks from the decor view down, using it as the root both for screen bounds and for
            // hit testing.
            usable(screen.getWindow().getDecorView(), screen.getWindow().getDecorView());
        }
    }

    /**
     * A failed class lookup becomes an AssertionError so it is reported as a test failure.
     */
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the app's threads post back, as the screen stays up a moment. */
    private static void settle() {
        // Ten rounds of 20 ms real sleep and 100 ms of looper time, so background threads get real
        // time to post while the main looper clock moves about one second.
        for (int i = 0; i < 10; i++) {
            SystemClock.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /** Scrolls the control into view as a finger would, checks it can be touched and taps its centre. */
    private static void touch(View root, View control) {
        assertNotNull(control);
        // Asks the scrolling ancestors to bring the whole control on screen at once (the true
        // argument), then idles so the scroll is applied before positions are read.
        control.requestRectangleOnScreen(new Rect(0, 0, control.getWidth(), control.getHeight()), true);
        ShadowLooper.idleMainLooper();
        // Here the control must be on the screen, since the touch has to land inside the root.
        reachable(root, control, true);
        int[] at = centre(control);
        long now = SystemClock.uptimeMillis();
        // A down and then an up at the same point, both stamped with the same time and meta state
        // 0, make a tap; both go to the root as a real touch would.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, at[0], at[1], 0);
            root.dispatchTouchEvent(event);
            event.recycle();
        }
        settle();
    }

    /** Every shown control of the screen: a size, on the screen unless a scroller holds it, reached by a touch. */
    private static void usable(View root, View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only clickable, enabled views are checked; one inside a scroller only has to be
        // reachable when its centre is already on the screen.
        if (view.isClickable() && view.isEnabled()) {
            reachable(root, view, !scrolled(view));
        }
        // Rows of list views are not walked; the list view itself is still checked.
        if (view instanceof ViewGroup && !(view instanceof AbsListView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                usable(root, ((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void reachable(View root, View control, boolean onScreen) {
        String name = describe(control);
        // The failure message names the owning context, view class and id.
        assertTrue(name + " is 0 px", control.getWidth() > 0 && control.getHeight() > 0);
        int[] at = centre(control);
        if (onScreen) {
            Rect screen = new Rect(0, 0, root.getWidth(), root.getHeight());
            assertTrue(name + " is off the screen", screen.contains(at[0], at[1]));
        } else if (!new Rect(0, 0, root.getWidth(), root.getHeight()).contains(at[0], at[1])) {
            return; // a scroller brings it in
        }
        // For example, a button whose centre lies under a sibling drawn after it hits that
        // sibling, and the check fails unless one of the two contains the other.
        View hit = hit(root, at[0], at[1]);
        assertTrue(name + " is under " + describe(hit), related(hit, control));
    }

    private static int[] centre(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Window coordinates, as used by the touch events sent to the root; a view at (10, 20)
        // sized 100 x 40 has its centre at (60, 40).
        return new int[] {at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2};
    }

    private static boolean scrolled(View view) {
        // Walks ancestors up to the first parent that is not a View; any ScrollView, list view, or
        // ancestor that can currently scroll either way on either axis counts.
        for (Object p = view.getParent(); p instanceof View; p = ((View) p).getParent()) {
            if (p instanceof ScrollView || p instanceof AbsListView || ((View) p).canScrollVertically(1)
                    || ((View) p).canScrollVertically(-1) || ((View) p).canScrollHorizontally(1)
                    || ((View) p).canScrollHorizontally(-1)) {
                return true;
            }
        }
        return false;
    }

    /** The view a touch at (x, y) goes to: the topmost shown child holding the point, as the framework dispatches. */
    private static View hit(View view, int x, int y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Right and bottom edges are exclusive, so a view at x 0 with width 100 holds x 0 to 99.
        if (view.getVisibility() != View.VISIBLE || x < at[0] || y < at[1]
                || x >= at[0] + view.getWidth() || y >= at[1] + view.getHeight()) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are tried from last to first, since later children are drawn on top, and
            // the first hit wins; clickability is not considered, so the deepest visible view
            // holding the point is returned, or the group itself when no child holds it.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View hit = hit(group.getChildAt(i), x, y);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return view;
    }

    private static boolean related(View a, View b) {
        // True when the two are the same view or one is an ancestor of the other, so a hit on a
        // control's child label, or on a container holding it, still counts.
        for (Object p = a; p instanceof View; p = ((View) p).getParent()) {
            if (p == b) {
                return true;
            }
        }
        for (Object p = b; p instanceof View; p = ((View) p).getParent()) {
            if (p == a) {
                return true;
            }
        }
        return false;
    }

    private static View text(View view, String word) {
        // Matches only a Button whose whole text equals the word ignoring case; the search is
        // depth first and returns the first match, or null, which touch rejects through
        // assertNotNull.
        if (view instanceof Button && word.equalsIgnoreCase(((Button) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = text(((ViewGroup) view).getChildAt(i), word);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String describe(View view) {
        if (view == null) {
            return "nothing";
        }
        // An id of zero or below prints as empty; the context class shows which activity or dialog
        // owns the view.
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        return view.getContext().getClass().getSimpleName() + " " + view.getClass().getSimpleName() + "#" + id;
    }
}
