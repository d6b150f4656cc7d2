/*
 * Restricts broadcasts sent to a user other than the app's own so they reach only receivers
 * registered for another user. registerReceiverAsUser records such receivers in a weak set before
 * passing the registration on to Robolectric. For a foreign user id, sendBroadcastAsUser trims the
 * instrumentation's shared registered-receiver list to that set, lets Robolectric deliver, then
 * restores the full list.
 */
package com.lenovo.safecenter.host;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.UserHandle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The phone's broadcasts to another user (the secure space's 999): they reach only the receivers
 * registered for all users (registerReceiverAsUser with UserHandle.ALL or that user), not the
 * manifest's receivers nor those registered for the app's own user, where Robolectric hands every
 * broadcast to every receiver whatever its user.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class HostUserBroadcasts extends ShadowContextImpl {
    /**
     * Weak keys let a receiver drop out once nothing else holds it, with no unregister step needed
     * here.
     */
    private static final Set<BroadcastReceiver> FOR_OTHER_USERS = Collections.newSetFromMap(new WeakHashMap<>());

    @Implementation
    @Override
    protected Intent registerReceiverAsUser(BroadcastReceiver receiver, UserHandle user, IntentFilter filter,
            String broadcastPermission, Handler scheduler) {
        // UserHandle.ALL (-1) and any other user such as 999 differ from myUserId, so both are
        // recorded; a registration for the app's own user is not.
        if (user.getIdentifier() != UserHandle.myUserId()) {
            FOR_OTHER_USERS.add(receiver);
        }
        return super.registerReceiverAsUser(receiver, user, filter, broadcastPermission, scheduler);
    }

    @Implementation
    @Override
    protected void sendBroadcastAsUser(Intent intent, UserHandle user) {
        int id = user.getIdentifier();
        // Broadcasts for all users, the current user or the app's own user are delivered by
        // Robolectric unchanged.
        if (id == UserHandle.USER_ALL || id == UserHandle.USER_CURRENT || id == UserHandle.myUserId()) {
            super.sendBroadcastAsUser(intent, user);
            return;
        }
        // This is the private list Robolectric delivers from; the steps below change it in place.
        List<ShadowApplication.Wrapper> receivers = ReflectionHelpers.getField(
                Shadow.extract(ShadowInstrumentation.getInstrumentation()), "registeredReceivers");
        synchronized (receivers) {
            List<ShadowApplication.Wrapper> all = new ArrayList<>(receivers);
            // A receiver registered with UserHandle.ALL stays, while one registered only for the
            // app's own user is removed for this one delivery.
            receivers.removeIf(w -> !FOR_OTHER_USERS.contains(w.broadcastReceiver));
            try {
                super.sendBroadcastAsUser(intent, user);
            } finally {
                // Runs in finally so the saved copy comes back in its original order even if
                // delivery throws.
                receivers.clear();
                receivers.addAll(all);
            }
        }
    }
}
