/*
 * Sends a "virus found" analytics event with a fixed category and event name, passing the caller's
 * map as extra data.
 */
package com.lenovo.safe.antivirusengine.reaper;

import com.zenderen.utils.AnalyticsTracker.ZenderenAnalyticsTracker;

import java.util.Map;

public class AntiVirusTracker {

	public static final String EVENT_HVIRUS = "Hvirus";
	private static final String CATEGORY = "SQ_Virus";

	/**
	 * The map must hold a numeric "location" entry, because a missing or non-numeric value makes
	 * Integer.valueOf throw NumberFormatException.
	 */
	public static void reportHasVirus(Map<String, String> value) {
		ZenderenAnalyticsTracker.trackEvent(CATEGORY, EVENT_HVIRUS, "Hvirus",
				Integer.valueOf(value.get("location")), value);
	}
}
