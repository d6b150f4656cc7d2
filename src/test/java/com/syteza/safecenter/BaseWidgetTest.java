/*
 * Tests the home-screen widgets by placing them through Robolectric's shadow widget manager and
 * driving them in three ways: stored values, a content-provider call, or a click broadcast. Each
 * test then reads the rendered TextViews or the activity that was started. JUnit builds a new
 * instance for every test, so each test gets its own application and widget-manager fields.
 */
package com.syteza.safecenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lenovo.safecenter.providers.CardviewProvider;
import com.lenovo.safecenter.utils.MainConst;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

/** Home-screen widgets: update from the stored values, refreshAllWidget, the click broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class BaseWidgetTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow manager creates widgets for a provider class and layout, then returns the view
     * each widget last received, so tests can read it.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    /**
     * The cast throws if the id names no TextView in the widget's view, and that fails the test.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The manifest's widget providers are installed: refreshAllWidget finds both placed widgets. */
    @Test
    public void refreshAllWidgetShowsStoredMemorySpaceAndAutorun() {
        // createWidget returns the new widget id that getViewFor looks up later; one widget is
        // placed for each provider class, so the refresh must reach both.
        int id = widgets.createWidget(SafecenterWidget.class, R.layout.safecenter_widget_phone);
        int accelerate = widgets.createWidget(AccelerateWidget.class, R.layout.accelerate_widget_phone);

        BaseWidget.setValue(app, BaseWidget.SP_MEMORY_USAGE, 63);
        BaseWidget.setValue(app, BaseWidget.SP_FREE_STORAGE_SPACE, "12.5 GB");
        BaseWidget.setValue(app, BaseWidget.SP_AUTO_APPS, 4);
        // Refreshing applies all three stored values to every placed widget; the int 63 is shown
        // as the text "63".
        BaseWidget.refreshAllWidget(app);

        View view = widgets.getViewFor(id);
        assertEquals("63", text(view, R.id.tv_memory));
        assertEquals("12.5 GB", text(view, R.id.tv_space));
        assertEquals("4", text(view, R.id.tv_autorun));
        // The accelerate layout reuses the tv_memory id, so the same stored figure must appear in
        // it too.
        assertEquals("63", text(widgets.getViewFor(accelerate), R.id.tv_memory));
    }

    @Test
    public void placedAccelerateWidgetShowsTheMemoryFigure() throws Exception {
        int id = widgets.createWidget(AccelerateWidget.class, R.layout.accelerate_widget_phone);
        // Reads the figure through the same provider call under the key memoryused, so the test
        // compares against the source the widget uses.
        int figure = app.getContentResolver()
                .call(CardviewProvider.CONTENT_URI, "getMemoryInfo", null, null).getInt("memoryused");
        // Other processes on this machine move /proc/meminfo between the two reads by a point at most.
        for (int i = 0; i < 500 && Math.abs(figure - Integer.parseInt(text(widgets.getViewFor(id), R.id.tv_memory))) > 1; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // The delta of 1 lets 63 against 64 pass, while 63 against 65 fails.
        assertEquals(figure, Integer.parseInt(text(widgets.getViewFor(id), R.id.tv_memory)), 1);
    }

    @Test
    public void startActivityClickOpensTheNamedScreen() {
        // The explicit class name delivers the broadcast only to AccelerateWidget's receiver; the
        // customInfo extra carries the activity class it must start.
        Intent click = new Intent(BaseWidget.ACTION_CLICK_START_ACTIVITY)
                .setClassName(app, AccelerateWidget.class.getName())
                .putExtra("customInfo", MainConst.CLEAN_SPACE_ACTIVITY_ZUI15);
        app.sendBroadcast(click);
        // Broadcasts are delivered on the main looper, so it is idled before the started
        // activities are read.
        ShadowLooper.idleMainLooper();
        // The result is null when nothing was started, and the next line then fails with a
        // NullPointerException.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainConst.CLEAN_SPACE_ACTIVITY_ZUI15, started.getComponent().getClassName());
    }
}
