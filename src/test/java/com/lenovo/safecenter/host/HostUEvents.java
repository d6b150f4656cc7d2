package com.lenovo.safecenter.host;

import android.os.UEventObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The kernel's uevents, for which Robolectric has no native side: UEventObserver registrations are
 * kept here, with no listening thread, and send(message), standing in for the kernel, delivers a
 * uevent (KEY=VALUE fields separated by NUL, as the kernel sends them) to each observer whose match
 * string the message contains, as the phone's uevent thread does.
 */
@Implements(UEventObserver.class)
public class HostUEvents {
    private static final List<Map.Entry<String, UEventObserver>> OBSERVERS = new ArrayList<>();

    @RealObject
    private UEventObserver real;

    @Implementation
    protected void startObserving(String match) {
        if (match == null || match.isEmpty()) {
            throw new IllegalArgumentException("match substring must be non-empty");
        }
        synchronized (OBSERVERS) {
            OBSERVERS.add(new AbstractMap.SimpleEntry<>(match, real));
        }
    }

    @Implementation
    protected void stopObserving() {
        synchronized (OBSERVERS) {
            OBSERVERS.removeIf(entry -> entry.getValue() == real);
        }
    }

    public static void send(String message) {
        List<UEventObserver> matched = new ArrayList<>();
        synchronized (OBSERVERS) {
            for (Map.Entry<String, UEventObserver> entry : OBSERVERS) {
                if (message.contains(entry.getKey())) {
                    matched.add(entry.getValue());
                }
            }
        }
        UEventObserver.UEvent event = new UEventObserver.UEvent(message);
        for (UEventObserver observer : matched) {
            observer.onUEvent(event);
        }
    }

    /** Forgets every registration, as at boot (HostedSafeCenterApplication calls it at each app start). */
    public static void reset() {
        synchronized (OBSERVERS) {
            OBSERVERS.clear();
        }
    }
}
