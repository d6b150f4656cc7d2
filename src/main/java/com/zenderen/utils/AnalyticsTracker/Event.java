package com.zenderen.utils.AnalyticsTracker;

/**
 * One key/value pair of a usage event; EventTrackerManager puts each pair into the ContentValues
 * row it inserts into the usage-event provider.
 */
public class Event {
    public final String key;
    public final String value;

    public Event(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
