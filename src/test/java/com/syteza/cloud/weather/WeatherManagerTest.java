/*
 * Checks that one weather-description request delivers exactly one callback and that this callback
 * is a successful answer.
 */
package com.syteza.cloud.weather;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WeatherManagerTest {
    @Test
    public void weatherDescriptionIsDeliveredOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<String> answers = new ArrayList<>();
        // Success and error callbacks both add to the same list, so a second delivery or an extra
        // error makes the size larger than 1.
        WeatherManager.getInstance(app).getWeatherDescription("0", "EN", new WeatherCloudListener() {
            @Override
            public void onResponse(String json) {
                answers.add(json);
            }

            @Override
            public void onError(int code, String msg) {
                answers.add("error " + code);
            }
        });
        // A single idle of the main looper must be enough for the answer to arrive, since there is
        // no polling.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, answers.size());
        // A status of 0 marks the answer as successful.
        assertEquals(0, new JSONObject(answers.get(0)).getInt("status"));
    }
}
