package com.lenovo.safecenter.lib.HealthCheck.model;

/**
 * Event carrying a feedback text, posted by FeedBackController on the default EventBus.
 */
public class FeedBackEvent {
	private final String mText;

	public FeedBackEvent(String text) {
		mText = text;
	}

	public String getText() {
		return mText;
	}
}
