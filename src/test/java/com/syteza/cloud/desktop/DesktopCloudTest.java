/*
 * Sends DesktopCloud requests to a local HTTP server that serves files from a temporary folder;
 * the server's base URL is put into the app's xui_server_domain meta-data. The listener stores the
 * JSON answer in result[0] and the error code in result[1], and awaitAnswer keeps idling the main
 * looper until one of them is set. The tests cover an answer the server has a file for, a missing
 * file that gives 404, and an empty domain that gives 6004 at once.
 */
package com.syteza.cloud.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.syteza.cloud.server.XuiCloudServerStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DesktopCloudTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private XuiCloudServerStandIn server;
    private Application app;
    /**
     * Index 0 holds the last answer and index 1 the last error code as text; both start as null,
     * which awaitAnswer tests for.
     */
    private final String[] result = new String[2];

    private final DesktopCloudListener listener = new DesktopCloudListener() {
        @Override
        public void onResponse(String json) {
            result[0] = json;
        }

        @Override
        public void onError(int code, String msg) {
            result[1] = String.valueOf(code);
        }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = XuiCloudServerStandIn.start(folder.getRoot());
        setDomain(server.getBaseUrl());
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    /**
     * Writes the domain into the installed package's meta-data, where DesktopCloud reads it when a
     * request is made.
     */
    private void setDomain(String domain) {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("xui_server_domain", domain);
    }

    private void awaitAnswer() throws InterruptedException {
        // Up to 200 rounds of 25 ms, about 5 s; each round idles the main looper so callbacks
        // posted there can run.
        for (int i = 0; i < 200 && result[0] == null && result[1] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    @Test
    public void historyNumComesFromTheCloudServer() throws Exception {
        // The request's path under the server root leads to this file, which holds the JSON the
        // server returns.
        File answer = new File(folder.getRoot(), "api/v7/wallpaper/phone-history-num");
        answer.getParentFile().mkdirs();
        Files.write(answer.toPath(), "{\"status\":0,\"data\":{\"num\":3}}".getBytes(StandardCharsets.UTF_8));

        DesktopCloud.getInstance(app).requestHistoryNum(listener);
        awaitAnswer();

        assertEquals(3, new JSONObject(result[0]).getJSONObject("data").getInt("num"));
    }

    @Test
    public void missingAnswerAndMissingDomainAreErrors() throws Exception {
        // No file exists for the history path, so the server answers 404.
        DesktopCloud.getInstance(app).requestHistory("0", 10, listener);
        awaitAnswer();
        assertEquals("404", result[1]);

        // An empty domain fails before any request is sent, and the error arrives during the call
        // itself, which is why no awaitAnswer follows.
        setDomain("");
        // Clears the earlier 404, so the next assertion sees only this call's error.
        result[1] = null;
        DesktopCloud.getInstance(app).requestHistoryNum(listener);
        assertEquals("6004", result[1]);
        assertTrue(result[0] == null);
    }
}
