/*
 * A home-screen card view that shows memory usage, cleanable space and the autorun app count, read
 * from CardviewProvider through ContentResolver.call, and passes taps to the same provider to open
 * screens or start a memory clean. After inflation it finds its child views, reads memory info on
 * the calling thread, then starts an AsyncTask that fetches memory and space/autorun info in the
 * background and writes it into the text views. While attached to a window it listens for a
 * left-screen broadcast that runs that task again. A tap on the accelerate button starts a worker
 * thread that decides whether a clean may begin, plays a clock-hand animation and sends the clean
 * command; the end of the animation puts the card into a finished state that the next tap undoes.
 * The count and percent fields are written by the AsyncTask and the worker thread and read on the
 * UI thread.
 */
package com.lenovo.safecenter.main.ui.launchercard;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.safecenter.providers.CardviewProvider;
import com.zenderen.utils.AnalyticsTracker.EventTrackerUtils;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.view.ClockSliceImageView;
import com.syteza.safecenter.R;

/**
 * Built by layout inflation: all child lookups happen in onFinishInflate, so the three
 * constructors only pass their arguments to FrameLayout.
 */
public class SafecenterLauncherCard extends FrameLayout implements View.OnClickListener {
    private static final String TAG = "SafeCenterLauncherCard";
    private ImageView mCleanImageView;
    private TextView mMemoryUsedText;
    private TextView mMemoryCleanUnitText;
    private TextView mAutorunNumber;
    private TextView mCleanSpaceLeft;
    private TextView mCleanUnit;
    private TextView mCleanTextView;
    /**
     * True only between the end of a clean animation and the next accelerate tap; while true, that
     * tap resets the card instead of cleaning again.
     */
    private boolean mCleanHasFinished = false;
    private FrameLayout mAnimationLayout;

    private TextView mMemoryTitleText;

    private ImageView mClockPointerLeft;
    private ImageView mClockPointerRight;
    private ClockSliceImageView mClockSliceImageView;
    private ImageView mRedImageView;
    private ImageView mGreenImageView;
    /**
     * Filled from the provider's Bundle, with 0 when a key is absent or the call returns null, so
     * the card shows "0" until the first successful fetch.
     */
    private int mMemoryUsedPercent = 0;
    private int mMemoryCleanPercent = 0;
    private int mAutorunNumberInfo = 0;
    private RelativeLayout mMemoryTextArea;
    private static final String ACTION_SHOW_LEFTSCREEN = "zui.intent.action.LEFTSCREEN_SHOW";
    private static final String ACTION_HIDE_LEFTSCREEN = "zui.intent.action.LEFTSCREEN_HIDE";
    /**
     * Expected as a value and a unit separated by one space; onPostExecute splits it on that
     * space.
     */
    private String mSpaceCleanInfo;
    /**
     * Wall-clock time in milliseconds when the last clean was allowed to start; 0 means none yet,
     * so the first check always passes.
     */
    private long mMemoryCleanLastTimeFlag = 0;

    /**
     * Keeps registration and unregistration paired across repeated attach and detach calls, since
     * Context.unregisterReceiver throws for a receiver that is not registered.
     */
    private boolean mRegister = false;


    public SafecenterLauncherCard(Context context) {
        super(context);
    }

    public SafecenterLauncherCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SafecenterLauncherCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LogUtil.d(TAG, "call onFinishInflate");
        // The slice view is given its size from dimension resources rather than from layout, so it
        // is known before the first measure pass.
        mClockSliceImageView = (ClockSliceImageView) findViewById(R.id.clock_slice_animation);
        mClockSliceImageView.setViewSize(getContext().getResources().getDimensionPixelSize(R.dimen.card_view_clock_view_width)
                , getContext().getResources().getDimensionPixelSize(R.dimen.card_view_clock_view_height));
        mRedImageView = (ImageView) findViewById(R.id.cardview_memory_redstatus);
        mGreenImageView = (ImageView) findViewById(R.id.cardview_memory_greenstatus);
        mCleanImageView = (ImageView) findViewById(R.id.cardview_memory_greenstatus_nojunk);
        mClockPointerLeft = (ImageView) findViewById(R.id.clock_pointer_animationLeft);
        mClockPointerRight = (ImageView) findViewById(R.id.clock_pointer_animationRight);
        mMemoryTitleText = (TextView) findViewById(R.id.memory_use_title);
        mMemoryCleanUnitText = (TextView) findViewById(R.id.memory_use_unit);
        mMemoryUsedText = (TextView) findViewById(R.id.memory_use_space);
        // The two content rows, the accelerate button and the memory text area all share this
        // view's onClick, which dispatches on view id.
        RelativeLayout cleancontentlayout = (RelativeLayout) findViewById(R.id.cleancontentlayout);
        cleancontentlayout.setOnClickListener(this);
        mCleanSpaceLeft = (TextView) findViewById(R.id.clean_left_space);
        mCleanUnit = (TextView) findViewById(R.id.clean_unit);
        RelativeLayout autoruncontentlayout = (RelativeLayout) findViewById(R.id.autoruncontentlayout);
        autoruncontentlayout.setOnClickListener(this);
        mAutorunNumber = (TextView) findViewById(R.id.auto_run_apps_num);
        mCleanTextView = (TextView) findViewById(R.id.accelerate_button);
        mCleanTextView.setOnClickListener(this);
        mMemoryTextArea = (RelativeLayout) findViewById(R.id.cardview_memory_text_area);
        mMemoryTextArea.setOnClickListener(this);
        mAnimationLayout = (FrameLayout) findViewById(R.id.clock_animation_layout);
        // This provider call runs on the thread doing the inflation; refreshUIInfo then fetches
        // again in the background and is the step that puts the values on screen.
        updateAndRefreshMemoryInfo();
        refreshUIInfo();
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerReceiver();

        // The card is made visible and laid out again each time it is attached.
        setVisibility(View.VISIBLE);
        requestLayout();
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterReceiver();
    }

    /**
     * A new AsyncTask is created on each call because an AsyncTask instance can be executed only
     * once.
     */
    private void refreshUIInfo() {
        new GetCardViewInfoTask().execute();
    }

    /**
     * Listens for the left screen being shown so the card info can be refreshed.
     */
    private void registerReceiver() {
        // Registers for both show and hide actions, though only the show action leads to a
        // refresh.
        if (!mRegister) {
            IntentFilter filter = new IntentFilter(ACTION_SHOW_LEFTSCREEN);
            filter.addAction(ACTION_HIDE_LEFTSCREEN);
            getContext().registerReceiver(mReceiver, filter);
            mRegister = true;
            LogUtil.d(TAG, "call registerReceiver");
        }
    }

    private void unregisterReceiver() {
        if (mRegister) {
            getContext().unregisterReceiver(mReceiver);
            mRegister = false;
            LogUtil.d(TAG, "call unregisterReceiver");
        }
    }

    /**
     * Runs on the main thread; a hide broadcast is logged and then ignored.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.d(TAG, "received LeftScreen broadcast: " + action);
            if (ACTION_SHOW_LEFTSCREEN.equals(action)) {
                LogUtil.d(TAG, "in ACTION_SHOW_LEFTSCREEN");
                refreshUIInfo();
            }
        }
    };

    /**
     * Inner class, so it reads and writes the card's fields directly; doInBackground fills them
     * and onPostExecute copies them to the views on the UI thread.
     */
    class GetCardViewInfoTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {
            ContentResolver resolver = getContext().getContentResolver();
            // Two separate provider calls; if either returns null, the fields it would set keep
            // their previous values.
            Bundle result = resolver.call(CardviewProvider.CONTENT_URI,
                    "getMemoryInfo", null, null);

            if (null != result) {
                mMemoryUsedPercent = result.getInt(
                        "memoryused", 0);
                mMemoryCleanPercent = result.getInt("memorycleanable", 0);

                LogUtil.d(TAG, "Result from remote call for getMemoryInfo "
                        + "MemoryUsed = " + mMemoryUsedPercent + " MemoryCleanable = "+mMemoryCleanPercent);
            }

            Bundle asresult = resolver.call(CardviewProvider.CONTENT_URI, "getSpaceAutorunInfo", null, null);
            if (null != asresult) {
                mAutorunNumberInfo = asresult.getInt(
                        "autorun", 0);
                // A missing "spaceclean" entry leaves null, which makes onPostExecute skip the
                // space text.
                mSpaceCleanInfo = asresult.getString("spaceclean", null);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The memory title is reset here, which also replaces the "released" title set after a
            // clean.
            mMemoryUsedText.setText(String
                    .valueOf(mMemoryUsedPercent));
            mMemoryCleanUnitText.setVisibility(View.VISIBLE);
            mAutorunNumber.setText(String
                    .valueOf(mAutorunNumberInfo));

            mMemoryTitleText.setText(R.string.manui_memory_usage);
            if (!TextUtils.isEmpty(mSpaceCleanInfo)) {
                // For example "1.5 GB" puts "1.5" in the space field and passes "GB" to the
                // manui_space_format string for the unit field.
                String[] split = mSpaceCleanInfo.split(" ");
                mCleanSpaceLeft.setText(split[0]);
                mCleanUnit.setText(getContext().getResources().getString(
                        R.string.manui_space_format, split[1]));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Ids not listed here are ignored.
        switch (v.getId()) {
            case R.id.cleancontentlayout:
                startSpaceCleanActivity();
                break;
            case R.id.autoruncontentlayout:
                startAutorunActivity();
                break;
            case R.id.accelerate_button:
                startMemoryClean();
                break;
            case R.id.cardview_memory_text_area:
                startMemoryCleanActivity();
                break;
        }
    }

    /**
     * Each of the three start methods asks the provider, by method name, to open a screen, logs
     * the returned "result" string (defaulting to "fail"), then records a tracking event with
     * fixed arguments.
     */
    private void startSpaceCleanActivity() {
        ContentResolver resolver = getContext().getContentResolver();
        Bundle result = resolver.call(CardviewProvider.CONTENT_URI,
                "startSpacecleanActivity", null, null);
        if (null != result) {
            String resultString = result.getString("result", "fail");
            LogUtil.d(TAG, "Result from remote call for startSpaceCleanActivity: "
                    + resultString);
        }
        Log.d("SafeCenterLauncherCard","Start to Track ZSC106");
        EventTrackerUtils.trackZSC106Event(getContext(),3,null);
    }

    private void startAutorunActivity() {
        ContentResolver resolver = getContext().getContentResolver();
        Bundle result = resolver.call(CardviewProvider.CONTENT_URI,
                "startAutorunActivity", null, null);
        if (null != result) {
            String resultString = result.getString("result", "fail");
            LogUtil.d(TAG, "Result from remote call for startAutorunActivity: "
                    + resultString);
        }
        Log.d("SafeCenterLauncherCard","Start to Track ZSC108");
        EventTrackerUtils.trackZSC108Event(getContext(),2, null);
    }

    /**
     * Opened by a tap on the memory text area, not by the accelerate button.
     */
    private void startMemoryCleanActivity() {
        ContentResolver resolver = getContext().getContentResolver();
        Bundle result = resolver.call(CardviewProvider.CONTENT_URI,
                "startMemoryCleanActivity", null, null);
        if (null != result) {
            String resultString = result.getString("result", "fail");
            LogUtil.d(TAG, "Result from remote call for startAutorunActivity: "
                    + resultString);
        }
        EventTrackerUtils.trackZSC105Event(getContext(), 3, null);
    }

    private void startMemoryClean() {
        // Second tap after a finished clean: restore the button text, refetch the card data and
        // leave the finished state without cleaning.
        if (mCleanHasFinished) {
            mCleanTextView.setText(com.zenderen.utils.R.string.fm_clean_clean_button_still_text);
            refreshUIInfo();
            mCleanHasFinished = false;
            return;
        }

        // The provider calls run on this worker thread; view changes are handed back to the UI
        // thread through post.
        new Thread(() -> {
            int memoryCleanable = 0;
            int runningAppCount = 0;
            ContentResolver resolver = getContext().getContentResolver();
            Bundle result = resolver.call(CardviewProvider.CONTENT_URI, "getMemoryInfo", null, null);
            if (null != result) {
                memoryCleanable = result.getInt("memorycleanable", 0);
                // Stored so the animation end can show how much was released.
                mMemoryCleanPercent = memoryCleanable;
                runningAppCount = result.getInt("running_app_count", 0);
                LogUtil.d(TAG, "startMemoryClean MemoryCleanable = " + memoryCleanable + " appCount "+runningAppCount);
            }

            boolean startClean;
            // Checking the five-second window and setting the timestamp in one synchronized block
            // means that of two quick taps only one thread can start a clean; for example a start
            // at t=1000 makes a check at t=3000 see 2000 ms and refuse.
            synchronized (SafecenterLauncherCard.this) {
                // With no running apps reported (including a null Bundle, which leaves the count
                // at 0), no clean starts.
                startClean = runningAppCount > 0 && !checkMemoryCleanNotAvailable();
                if (startClean) {
                    mMemoryCleanLastTimeFlag = System.currentTimeMillis();
                }
            }
            if (startClean) {
                // Hides the status images and text so the animation layer shows alone, then starts
                // the animation.
                post(() -> {
                    mRedImageView.setVisibility(INVISIBLE);
                    mGreenImageView.setVisibility(INVISIBLE);
                    mCleanImageView.setVisibility(INVISIBLE);
                    mMemoryTextArea.setVisibility(View.INVISIBLE);
                    mCleanTextView.setText(com.zenderen.utils.R.string.fm_clean_start_clean_status_text);

                    startMemoryCleanAnimation();
                });
                // Runs on the worker thread right after queuing the UI work, so the clean command
                // and the animation can overlap.
                sendMemoryCleanCommand();
            } else {
                // Refused case: a toast is shown and the card data is fetched again.
                post(() -> {
                    Toast.makeText(getContext(),
                            getContext().getResources().getString(com.zenderen.utils.R.string.toast_memory_status_clean_text),
                            Toast.LENGTH_SHORT).show();
                    refreshUIInfo();
                });
            }
        }, "Kill Apps from Accelerate From CardView").start();
    }

    /**
     * The left pointer turns while the slice view plays; when the turn ends, the right pointer
     * replaces it and the card switches to its finished state.
     */
    private void startMemoryCleanAnimation() {
        mAnimationLayout.setVisibility(VISIBLE);
        mClockSliceImageView.setVisibility(VISIBLE);
        mClockPointerLeft.setVisibility(VISIBLE);
        mClockPointerRight.setVisibility(INVISIBLE);

        // The pivot is half the pointer's current width and height in pixels; if the pointer has
        // not been laid out yet both are 0 and the pivot is its top-left corner.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 270, mClockPointerLeft.getWidth() / 2,
                mClockPointerLeft.getHeight() / 2);
        // A single 270-degree turn at constant speed over 1990 ms, with no repeat.
        rotateAnimation.setDuration(1990);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(0);
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The listener runs on the UI thread, so views can be updated here directly.
                mClockPointerRight.setVisibility(VISIBLE);
                mClockPointerLeft.setVisibility(View.INVISIBLE);
                mGreenImageView.setVisibility(View.VISIBLE);
                mMemoryTextArea.setVisibility(View.VISIBLE);
                mAnimationLayout.setVisibility(INVISIBLE);
                // Setting this flag is what makes the next accelerate tap take the reset path in
                // startMemoryClean.
                mCleanHasFinished = true;
                mMemoryTitleText.setText(getContext().getResources().getString(com.zenderen.utils.R.string.widget_memory_released_text));
                // A cleanable value of 0 or less is shown as "1", so for example 0 shows "1" and
                // 12 shows "12".
                mMemoryUsedText.setText((mMemoryCleanPercent > 0) ? String.valueOf(mMemoryCleanPercent): "1");
                mCleanTextView.setText(getContext().getResources().getString(com.zenderen.utils.R.string.accelerate_finished));
                // The slice view's own animation is stopped through release once the pointer turn
                // is over.
                mClockSliceImageView.release();
                Log.d("SafeCenterLauncherCard","Start to Track ZSC110");
                if(getContext() != null) {
                    Log.d("SafeCenterLauncherCard", "Track ZSC110");
                    EventTrackerUtils.trackZSC110Event(getContext(), 2, mMemoryCleanPercent, 0, 0,null);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The rotation runs on the left pointer; the slice view starts its own animation at the
        // same time.
        mClockPointerLeft.startAnimation(rotateAnimation);
        mClockSliceImageView.setVisibility(VISIBLE);
        mClockSliceImageView.startPlayAnimation();
    }

    // A new clean is refused within five seconds of the previous one.
    private boolean checkMemoryCleanNotAvailable(){
        // A negative difference, as when the system clock is set back before the stored time,
        // counts as available.
        if((System.currentTimeMillis() - mMemoryCleanLastTimeFlag) < 0){
            return false;
        }else if((System.currentTimeMillis() - mMemoryCleanLastTimeFlag) < 5000){
            return true;
        }else {
            return false;
        }
    }

    /**
     * Only fills the two memory fields; the views are not updated here.
     */
    private void updateAndRefreshMemoryInfo() {
        ContentResolver resolver = getContext().getContentResolver();
        Bundle result = resolver.call(CardviewProvider.CONTENT_URI,
                "getMemoryInfo", null, null);
        if (null != result) {
            mMemoryUsedPercent = result.getInt(
                    "memoryused", 0);
            mMemoryCleanPercent = result.getInt(
                    "memorycleanable", 0);
            LogUtil.d(TAG, "Result from remote call for getMemoryInfo "
                    + "MemoryUsed = " + mMemoryUsedPercent
                    +" MemoryCleanable = " + mMemoryCleanPercent);
        }
    }

    /**
     * A blocking provider call made from the worker thread in startMemoryClean; its result is only
     * logged.
     */
    private void sendMemoryCleanCommand() {
        ContentResolver resolver = getContext().getContentResolver();
        Bundle result = resolver.call(CardviewProvider.CONTENT_URI, "startMemoryClean",
                null, null);
        if (null != result) {
            String resultString = result.getString("result", "fail");
            LogUtil.d(TAG, "Result from remote call for sendMemoryCleanCommand: "
                    + resultString);
        }
    }
}
