/*
 * Shows an image view whose picture switches between a normal and a warning logo. The constructor
 * reads the last chosen state from the system setting "safecentericon" and shows the matching
 * bitmap. While the view is attached to a window, a receiver listens for two broadcast actions,
 * swaps the bitmap, and writes the new state back to the same setting so that the next view built
 * starts with it. The receiver is registered on attach and unregistered on detach, so those two
 * callbacks must stay paired.
 */
package com.lenovo.safecenter.MainTab;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.res.ResourcesCompat;

import com.syteza.safecenter.R;

@SuppressLint("AppCompatCustomView")
public class ActiveView extends AppCompatImageView {
    private static final String TAG = "SafecenterActive";

    public static final String ACTION_LAUNCHER_PLAY = "launcher.intent.action.ACTION_PLAY_ANIM";

    public static final String ACTION_NORMAL_ICON = "com.syteza.safecenter.action.normal_icon";
    public static final String ACTION_WARNNING_ICON = "com.syteza.safecenter.action.warnning_icon";

    /**
     * These values are kept in mAction and in the "safecentericon" setting: 0 selects the normal
     * logo and 1 the warning logo.
     */
    public static final int ACTION_NORMAL = 0;
    public static final int ACTION_WARNNING = 1;

    private final Context mContext;

    private final BroadcastReceiver mReceiver = new ChangeIconReceiver();
    /**
     * The field is static, so one value is shared by every instance of the view; the constructor
     * and the receiver both overwrite it.
     */
    private static int mAction = ACTION_NORMAL;

    public ActiveView(Context context) {
        this(context, null);
    }

    public ActiveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActiveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mContext = context;

        // A missing setting yields the default 0, so the view starts with the normal logo.
        mAction = Settings.System.getInt(mContext.getContentResolver(), "safecentericon", 0);
        BitmapDrawable bitmapDrawable=getBitmapDrawable(context,mAction);
        this.setImageBitmap(bitmapDrawable.getBitmap());
        Log.w(TAG, "ActiveView mAction = " + mAction);

    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_NORMAL_ICON);
        filter.addAction(ACTION_WARNNING_ICON);
        // Passing the permission name limits delivery to senders that hold that permission. The
        // null handler makes onReceive run on the main thread, where changing the view is allowed.
        mContext.registerReceiver(mReceiver, filter, "com.syteza.safecenter.permission.mainui.sendbroadcast", null);
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private BitmapDrawable getBitmapDrawable(Context context, int action) {
        // Only action 1 picks the warning logo; 0 and any other value pick the normal one. The
        // cast holds only while both resources are plain bitmap images.
        return action == ACTION_WARNNING
                ? (BitmapDrawable) ResourcesCompat.getDrawable(
                        context.getResources(),
                        R.drawable.logo_lime_warnning,
                        null
                )
                : (BitmapDrawable) ResourcesCompat.getDrawable(
                        context.getResources(),
                        R.drawable.logo_lime_normal,
                        null
                );
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.w(TAG, "onAttachedToWindow");
        registerReceiver();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.w(TAG, "onDetachedFromWindow");
        // Removes the registration made in onAttachedToWindow, so the receiver does not outlive
        // the view's time in a window.
        mContext.unregisterReceiver(mReceiver);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.d(TAG, "onDraw");
    }

    /**
     * 接收图标切换广播
     */
    public class ChangeIconReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) {
                return;
            }
            String action = intent.getAction();
            Log.d(TAG, "action = " + action);
            // Each action matches at most one of the two branches. Within a branch the bitmap is
            // swapped and redrawn before the state is stored, so an exception while loading the
            // drawable leaves the setting unchanged.
            if (action.equals(ACTION_NORMAL_ICON)) {
                try {
                    BitmapDrawable drawable = getBitmapDrawable(context, ACTION_NORMAL);
                    setImageBitmap(drawable.getBitmap());
                    Log.d(TAG, "invalidate action = " + ACTION_NORMAL_ICON);
                    invalidate();
                    postInvalidate();
                    mAction = 0;
                    Settings.System.putInt(mContext.getContentResolver(), "safecentericon",
                            ACTION_NORMAL);
                } catch (Exception e) {
                    Log.d(TAG, e.getMessage(), e);
                }
            }
            if (action.equals(ACTION_WARNNING_ICON)) {
                try {
                    BitmapDrawable drawable = getBitmapDrawable(context, ACTION_WARNNING);
                    setImageBitmap(drawable.getBitmap());
                    Log.d(TAG, "invalidate action = " + ACTION_WARNNING_ICON);
                    invalidate();
                    postInvalidate();
                    mAction = 1;
                    Settings.System.putInt(mContext.getContentResolver(), "safecentericon",
                            ACTION_WARNNING);
                } catch (Exception e) {
                    Log.d(TAG, e.getMessage(), e);
                }
            }
        }
    }
}
