/*
 * Base activity that fixes the start-up order: it sets the layout from inflateLayout, then calls
 * initView, then initData. It also offers a weakly held handler that forwards messages to
 * mainHandleMessage until the activity is finishing. onDestroy clears that handler's pending work.
 */
package com.zenderen.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public abstract class BaseActivity extends Activity {

    public Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view is set before initView, so lookups by id inside initView can find their
        // views.
        setContentView(inflateLayout());
        mContext = this;
        initView();
        initData();
    }

    /**
     * 子类加载资源布局文件
     */
    protected abstract int inflateLayout();

    /**
     * 子类查找控件
     */
    protected abstract void initView();

    /**
     * 子类加载数据
     */
    protected abstract void initData();


    /**
     * A message is dropped if the activity has been collected or is already finishing.
     */
    public static class MainHandler extends Handler {

        private final WeakReference<BaseActivity> weakReference;

        public MainHandler(BaseActivity activity) {
            this.weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BaseActivity activity = weakReference.get();
            if (null != activity) {
                if (activity.isFinishing()) {
                    return;
                }
                activity.mainHandleMessage(msg);
            }
        }
    }

    private MainHandler mainHandler;

    /**
     * The handler is kept in a field so that unRegisterMainHandler can later clear its queue.
     */
    public Handler createMainHandler(BaseActivity activity) {
        mainHandler = new MainHandler(activity);
        return mainHandler;
    }

    protected void mainHandleMessage(Message message) {
    }

    public void unRegisterMainHandler() {
        if (mainHandler != null) {
            // Passing null removes every pending callback and message for this handler.
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterMainHandler();
    }
}
