/*
 * Builds FuncCardAdapter over two function cards and a main-looper Handler that records a copy of
 * each message, then clicks each card's button. The card made with promptopt sends message 10
 * carrying the card itself to the handler. The manualclose card sends 15 and switches safe-URL
 * mode on in the global settings.
 */
package com.lenovo.safecenter.MainTab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lenovo.safecenter.Model.FunctionCard.FunctionItem;
import com.syteza.safecenter.R;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Card views: a prompt card hands itself to the screen, other cards run their own action. */
@RunWith(RobolectricTestRunner.class)
public class FuncCardAdapterTest {

    @Test
    public void cardButtonsReachTheScreenOrRunTheirAction() {
        Application app = RuntimeEnvironment.getApplication();
        final List<Message> messages = new ArrayList<>();
        Handler screen = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // A copy is kept because the looper recycles the original once handleMessage
                // returns.
                messages.add(Message.obtain(msg));
            }
        };
        FunctionItem memory = new FunctionItem("promptopt", "memory", 1, app);
        memory.setTitleText("Only 9% memory free");
        FunctionItem safeUrl = new FunctionItem("manualclose", "safeurl", 2, app);
        FuncCardAdapter adapter = new FuncCardAdapter(app, Arrays.asList(memory, safeUrl), screen);
        FrameLayout parent = new FrameLayout(app);

        // With no convertView a new card is built, and the title set on the item shows in
        // funccard_title.
        View memoryCard = adapter.getView(0, null, parent);
        assertEquals("Only 9% memory free", ((TextView) memoryCard.findViewById(R.id.funccard_title)).getText().toString());
        memoryCard.findViewById(R.id.funccard_btn).performClick();
        adapter.getView(1, null, parent).findViewById(R.id.funccard_btn).performClick();
        // Messages reach the handler only when the looper idles, so the list is empty before this.
        shadowOf(Looper.getMainLooper()).idle();

        // Messages arrive in click order: the memory card's first, then the safe-URL card's.
        assertEquals(10, messages.get(0).what);
        assertSame(memory, messages.get(0).obj);
        assertEquals(15, messages.get(1).what);
        // Default 0, so only a written 1 passes.
        assertEquals(1, Settings.Global.getInt(app.getContentResolver(), "safeurl_mode_on", 0));
    }
}
