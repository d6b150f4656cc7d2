/*
 * Wraps feedback text in FeedBackEvent objects and posts them on the default event bus, where
 * registered Handlers receive them.
 */
package com.lenovo.safecenter.lib.HealthCheck;

import android.content.Context;
import android.os.Handler;

import com.lenovo.safecenter.lib.HealthCheck.model.FeedBackEvent;
import com.zenderen.utils.services.EventBus;

/**
 * Class description: FeedBack的控制类<br>
 */
public class FeedBackController {
	private final EventBus mEventBus = EventBus.getDefault();
	private static FeedBackController mController;
	
	/**
	 * The instance is created on the first call only. Later calls return it and ignore their
	 * context argument.
	 */
	public static FeedBackController getInstance(Context context){
		if(mController == null){
			mController = new FeedBackController(context);
		}
		return mController;
	}
	
	public FeedBackController(Context context){
		
	}

	/**
	 * 发送数据给页面显示，处理与页面之间的数据交互
	 */
	public void postFeedBackReceiver(String text){
		mEventBus.post(new FeedBackEvent(text));
	}
	
	/**注册和解除注册，以便接收到 FeedBackEvent 的事件*/
	public void register(Handler subscriber) {
		if (mEventBus != null) {
			mEventBus.register(subscriber);
		}
	}
	public void unregister(Handler subscriber) {
		if (mEventBus != null) {
			mEventBus.unregister(subscriber);
		}
	}
}
