/*
 * Shows the home-page harassment-intercept card, with a red dot for new intercepts, and opens the
 * intercept screen when the card is tapped. The touch listener passes each event to FlingUtils and
 * sets mIsFling when a fling is reported, so the click that ends that gesture is dropped instead
 * of launching. On a real click, the card counts unread intercepted messages and reads a call flag
 * from system settings to decide whether the screen opens on page 1. It then clears that flag and
 * the dot. A receiver registered in onResume and unregistered in onPause shows or hides the dot as
 * broadcasts arrive.
 */
package com.lenovo.safecenter.main.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lenovo.safecenter.utils.FlingUtils;
import com.lenovo.safecenter.utils.ReflectUtils;
import com.lenovo.safecenter.utils.reaper.ZendeRenMainAnalyticsTracker;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.ui.ActivityUtil;
import com.syteza.safecenter.R;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class HomepageHarassInterceptFragment extends Fragment implements Observer{

    private static final String TAG = "HomepageHarassInterceptFragment";
    /**
     * Red dot on the card. The intercept broadcast shows it; the remove broadcast hides it, and so
     * does a click while it is visible.
     */
    private ImageView mRedPot;
    private View view;
    private FlingUtils flingUtil;
    private Context mContext;
    private InterceptReceiver mInterceptReceiver;
    private static final int REFRESH_SMS_CALL = 1;
    /**
     * Set when a click launches the intercept screen, so that the next onResume sends the release
     * broadcast once and then clears this flag.
     */
    private boolean isClick = false;
    /**
     * True once FlingUtils has reported a fling in the current gesture. It is reset on ACTION_DOWN
     * and consumed by the next click.
     */
    private boolean mIsFling = false;

    /**
     * Opens the intercept screen with the extra "page" set to 1; this is used when there are
     * unread intercepted messages and the call flag is 0. If no activity resolves the action, the
     * method returns without launching, and ActivityNotFoundException is also caught and ignored.
     */
    private void jumpActivityForResultWithExtra() {
        Intent intent = new Intent("com.syteza.mms.action.xui.launchharass");
        intent.putExtra("page", 1);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ComponentName cn = intent.resolveActivity(getActivity().getPackageManager());
        if (cn == null) {
            return;
        }
        try {
            // Started from the host activity with request code 0, so any result goes to the
            // activity's onActivityResult.
            getActivity().startActivityForResult(intent, 0);
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * Same launch as jumpActivityForResultWithExtra but without the page extra.
     */
    private void jumpActivityForResult() {
        Intent intent = new Intent("com.syteza.mms.action.xui.launchharass");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ComponentName cn = intent.resolveActivity(getActivity().getPackageManager());
        if (cn == null) {
            return;
        }
        try {
            getActivity().startActivityForResult(intent, 0);
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * The listeners are wired here because they need both the view inflated in onCreateView and
     * the host activity.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getActivity();
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A click that ends a fling gesture is dropped once. Clearing the flag lets the
                // next real tap through.
                if(mIsFling){
                    mIsFling = false;
                    return;
                }
                // Sent before leaving for the intercept screen. It pairs with the release
                // broadcast that onResume sends while isClick is set.
                Intent intent = new Intent("com.lenovo.safecenter.intent.action.KEEP_PROCESS");
                getActivity().sendBroadcast(intent);
                isClick = true;
                ZendeRenMainAnalyticsTracker.reportEnterH2Intercept();
                // Example: 3 unread messages and a call flag of 0 open page 1. A nonzero call
                // flag, or 0 unread messages, opens the default page.
                if (findInterceptSmsCount(getActivity()) > 0&&findInterceptCallCount(getActivity()) == 0) {
                    jumpActivityForResultWithExtra();
                } else {
                    jumpActivityForResult();
                }
                // The settings flag is reset to 0 together with hiding the dot, so the next
                // click's check reads a call flag of 0.
                if (mRedPot.getVisibility() == View.VISIBLE) {
                    Settings.System.putInt(getActivity().getContentResolver(), "call_intercept_flag", 0);
                    mRedPot.setVisibility(View.GONE);
                }
            }
        });
        // Created only after mContext is assigned, because FlingUtils is built from that context.
        flingUtil=new FlingUtils(mContext);
        flingUtil.initData();
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each new gesture starts with no fling recorded.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mIsFling = false;
                }
                // A down event that touches a screen edge skips fling detection. Every path
                // returns false, so the view's own click handling still runs.
                if (event.getAction() == MotionEvent.ACTION_DOWN && event.getEdgeFlags() != 0) {
                    return false;
                }
                LogUtil.d(TAG, "harassintercept");
                 if (flingUtil.fling(event)) {
                     mIsFling = true;
                 }

                return false;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On tablets, the background is removed, the icon is fixed to 18dp square, the dot is
        // pulled left by a negative margin, and the label is moved down with a smaller text size.
        // These changes are posted to run later, and each checks isAdded because getResources
        // fails once the fragment is detached.
        view = inflater.inflate(R.layout.homepage_antispam_viewpage_item, container, false);
        final ImageView icon = (ImageView) view.findViewById(R.id.img_homepage_viewpage_item);
        final TextView name = (TextView) view.findViewById(R.id.tv_homepage_viewpage_item);
        mRedPot = (ImageView) view.findViewById(R.id.txt_logcount);
        if (ActivityUtil.isPadDevice()) {
            view.setBackground(null);
            icon.setImageResource(R.drawable.ic_harass_normal);
            icon.post(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        android.view.ViewGroup.LayoutParams lp = icon.getLayoutParams();
                        // 小图标区域固定住
                        lp.width = (int) getResources().getDimension(com.zenderen.utils.R.dimen.dp_18);
                        lp.height = (int) getResources().getDimension(com.zenderen.utils.R.dimen.dp_18);
                        icon.setLayoutParams(lp);
                    }
                }
            });
            mRedPot.post(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        // This cast, and the RelativeLayout cast for the label below, depend on
                        // the parent types in this layout; any other parent would throw
                        // ClassCastException.
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mRedPot.getLayoutParams();
                        lp.leftMargin = (int) getResources().getDimension(com.zenderen.utils.R.dimen.dp_m_2);
                        mRedPot.setLayoutParams(lp);
                    }
                }
            });
            name.post(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) name.getLayoutParams();
                        lp.topMargin = (int) getResources().getDimension(com.zenderen.utils.R.dimen.dp_11);
                        name.setLayoutParams(lp);
                        name.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(com.zenderen.utils.R.dimen.sp_8));
                    }
                }
            });
        } else {
            // Non-tablet devices keep the card selector background.
            view.setBackgroundResource(R.drawable.homepage_fragment_card_selector);
        }
        mRedPot = (ImageView) view.findViewById(R.id.txt_logcount);
        name.setText(R.string.antispamapp_name);
        return view;
    }

    /**
     * Counts rows with read = 0 returned by the garbagesms provider. A null cursor or any
     * exception yields 0, and the cursor is closed in finally in either case.
     */
    private int findInterceptSmsCount(Context context) {
        Cursor cursor = null;
        int smsCount = 0;
        try {
            ContentResolver cr = context.getContentResolver();
            cursor = cr.query(Uri.parse("content://garbagesms"), null, "read = 0",
                    null, null);
            if (cursor != null) {
                LogUtil.v(TAG, "InterceptSmsCount = " + cursor.getCount());
                smsCount = cursor.getCount();
            } else {
                LogUtil.v(TAG, "InterceptSmsCount = 0");
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return smsCount;
    }

    /**
     * Returns the int stored under call_intercept_flag in system settings, or 0 if it is unset.
     * The click handler only compares it with 0 and writes 0 back.
     */
    private int findInterceptCallCount(Context context) {
        int callCount = 0;
        callCount = Settings.System.getInt(context.getContentResolver(), "call_intercept_flag", 0);
        return callCount;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d(TAG, "onCreate");
        // One receiver per fragment instance, reused by every registration in onResume.
        if (mInterceptReceiver == null) {
            mInterceptReceiver = new InterceptReceiver();
        }
    }

    @Override
    public void onPause() {
        // Unregistered here and registered again in onResume, so the dot reacts only while the
        // card is resumed. Broadcasts sent in between are missed, and the dot keeps its last
        // state.
        if (mInterceptReceiver != null) {
            getActivity().unregisterReceiver(mInterceptReceiver);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from the screen opened by a click: sends the release broadcast that pairs with the
        // keep-process broadcast, once per click.
        if (isClick) {
            Intent intent = new Intent("com.lenovo.safecenter.intent.action.RELEASE_PROCESS");
            getActivity().sendBroadcast(intent);
            isClick = false;
        }
        if (mInterceptReceiver != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.lenovo.safecenter.harassIntercept");
            filter.addAction("com.lenovo.safecenter.removeHarassIntercept");
            // Only senders holding this permission can deliver the two actions to the receiver.
            getActivity().registerReceiver(mInterceptReceiver, filter, "com.syteza.safecenter.permission.mainui.sendbroadcast", null);
        }
    }

    private final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
        }
    };

    @Override
    public void update(final Observable observable, final Object arg) {
        Thread thread = new Thread("Main_HarassIntercept") {

            @Override
            public void run() {
                List<String> infoList = ReflectUtils.ReflectGetHarassInfo(getActivity());
                if (arg instanceof Integer) {
                    Message msg = new Message();
                    msg.what = (Integer) arg;
                    msg.obj = infoList;
                    mHandler.sendMessage(msg);
                }
            }
        };
        thread.start();

    }

    /**
     * Toggles the red dot from the two registered actions. Both checks run, and any other action
     * leaves the dot unchanged.
     */
    private class InterceptReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d(TAG, "[onReceive]intent==" + intent);
            if (intent.getAction().equals("com.lenovo.safecenter.harassIntercept")) { // 增加拦截次数
                mRedPot.setVisibility(View.VISIBLE);
            }
            if (intent.getAction().equals("com.lenovo.safecenter.removeHarassIntercept")) { // 清空拦截次数（例如点击DM消除红点）
                mRedPot.setVisibility(View.GONE);
            }

        }

    }

}
