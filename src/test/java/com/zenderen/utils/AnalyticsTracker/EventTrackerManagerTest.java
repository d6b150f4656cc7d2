/*
 * Registers a recording provider at the authority the tracker writes to. It then sends one app
 * event with background data off, one with it on, and a platform event through sendFwData, and
 * compares the rows received in order. The event sent while the property is false must leave no
 * row. The callback latch makes the test wait until the queued sends have reached the provider
 * before the list is read.
 */
package com.zenderen.utils.AnalyticsTracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

/** Usage events go to the user-experience app's provider, only while the user allows background data. */
@RunWith(RobolectricTestRunner.class)
public class EventTrackerManagerTest {

    /** The receiving side: the user-experience app's provider, recording what it is given. */
    public static class UeProvider extends ContentProvider {
        /**
         * A copy-on-write list, so inserts made on the tracker's thread are visible when the test
         * thread reads the rows.
         */
        final List<String> rows = new CopyOnWriteArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // One line per insert: URI path, event name, type and widget_name values, and whether
            // the timestamp is positive, so the expected text does not depend on the clock. A
            // missing timestamp would throw on unboxing.
            rows.add(uri.getPath() + " " + values.getAsString("Event") + " type=" + values.getAsString("type")
                    + " widget_name=" + values.getAsString("widget_name") + " t=" + (values.getAsLong("timestamp") > 0));
            return uri;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @Test
    public void eventsReachTheProviderOnlyWhenTheSwitchIsOn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        UeProvider provider = Robolectric.setupContentProvider(UeProvider.class, "com.lenovo.ue.device.provider");
        // Taken before the sends so sendFwData below goes through the same instance that queued
        // the app events.
        EventTrackerManager tracker = EventTrackerManager.getInstance(context);

        ShadowSystemProperties.override("persist.sys.backgrounddata", "false");
        EventTrackerUtils.trackZSC101Event(context, "1", "5");

        ShadowSystemProperties.override("persist.sys.backgrounddata", "true");
        EventTrackerUtils.trackZSC101Event(context, "2", "1");
        // the platform send reports its result once the queue has reached it
        CountDownLatch done = new CountDownLatch(1);
        boolean[] result = new boolean[1];
        // The callback gets the send's result; storing it before countDown makes it visible once
        // await returns.
        tracker.sendFwData(ok -> {
            result[0] = ok;
            done.countDown();
        }, "FW1", new Event("type", "3"));
        assertTrue(done.await(5, TimeUnit.SECONDS));

        assertTrue(result[0]);
        // Exactly two rows, in send order: ZSC101 with type 2 and widget 1 under /app, and FW1
        // with type 3 and no widget_name under /platform. The event sent while the property was
        // false is absent.
        assertEquals(List.of("/app " + "ZSC101 type=2 widget_name=1 t=true", "/platform FW1 type=3 widget_name=null t=true"),
                provider.rows);
    }
}
