package com.lenovo.safecenter.host;

import android.content.IntentSender;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The activity manager's record of who made an IntentSender: the app, which makes every pending
 * intent here (as Robolectric's PendingIntent answers for itself).
 */
@Implements(IntentSender.class)
public class HostIntentSender {
    @Implementation
    protected String getCreatorPackage() {
        return RuntimeEnvironment.getApplication().getPackageName();
    }
}
