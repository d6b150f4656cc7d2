/*
 * Shows the data-traffic card on the home page and opens traffic monitoring when the card is
 * tapped. Here onCreateView does all the wiring. It inflates the card and, on pad devices, shrinks
 * the icon, red dot and label by posting layout changes. It also installs the fragment itself as
 * click listener and adds a touch listener that flags swipes. While resumed, a receiver listens
 * for traffic and SIM broadcasts plus two actions that show or hide the red dot. A tap sends a
 * keep-process broadcast, clears a visible red dot in preferences and starts the traffic screen
 * for a result, and the next onResume sends the matching release broadcast.
 */
package com.lenovo.safecenter.main.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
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

import com.lenovo.safecenter.utils.DefaultPreferenceUtils;
import com.lenovo.safecenter.utils.FlingUtils;
import com.lenovo.safecenter.utils.MainConst;
import com.lenovo.safecenter.utils.ReflectUtils;
import com.lenovo.safecenter.utils.SimCardUtils;
import com.lenovo.safecenter.utils.reaper.ZendeRenMainAnalyticsTracker;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.ui.ActivityUtil;
import com.syteza.safecenter.R;

import java.util.List;

public class HomepageTrafficMonitorFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "HomepageTrafficMonitorFragment";
    private Context mContext;
    private ImageView mRedPot;
    private TextView mNoticeTextView;
    private TextView mDisplayMonthFree;
    private ImageView mIcon;
    private FlingUtils flingUtil;

    /**
     * Created once in onCreate and reused for every onResume and onPause registration pair.
     */
    private TrafficMonthInfoChanged mTrafficMonthInfoChangedReceiver;

    /**
     * The month-info and SIM-card actions are added to the receiver's filter in onResume.
     */
    public final static String ACTION_TRAFFIC_MONTH_INFO_CHANGED = "com.lenovo.safecenter.net.traffic.monthinfochanged";
    public final static String ACTION_TRAFFIC_SIMCARD_CHANGED = "com.lenovo.safecenter.net.traffic.SIMCARDCHANGED";
    public static final String ACTION_TRAFFIC_EVENT = "com.lenovo.safecenter.net.traffic.ACTION_TRAFFIC_EVENT";

    public static final String ACTION_TRAFFIC_LIMIT_CHANGED = "com.lenovo.safecenter.intent.action.TRAFFIC_LIMIT_STATE_CHANGED";
    public static final String SIM_SLOT = "sim_slot";

    /**
     * True from a tap that sent KEEP_PROCESS until the next onResume sends RELEASE_PROCESS.
     */
    private boolean isClick = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.homepage_traffic_viewpage_item, container, false);
        mIcon = (ImageView)view.findViewById(R.id.img_homepage_viewpage_item);
        mRedPot = (ImageView)view.findViewById(R.id.txt_logcount);
        TextView name = (TextView)view.findViewById(R.id.tv_homepage_viewpage_item);
        // On pad devices the card drops its background and its child views are resized after
        // layout.
        if (ActivityUtil.isPadDevice()) {
            view.setBackground(null);
            // post runs each change after the view is attached, so getLayoutParams returns the
            // params set by the layout. The isAdded check keeps getResources from throwing if the
            // fragment was detached before the runnable ran.
            mIcon.post(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) return;
                    ViewGroup.LayoutParams layoutParams = mIcon.getLayoutParams();
                    layoutParams.width = (int)getResources().getDimension(com.zenderen.utils.R.dimen.dp_18);
                    layoutParams.height = (int)getResources().getDimension(com.zenderen.utils.R.dimen.dp_18);
                    mIcon.setLayoutParams(layoutParams);
                }
            });
            mRedPot.post(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) return;
                    // This cast requires the dot's parent in the layout to be a LinearLayout, and
                    // the label's cast below requires a RelativeLayout. Any other parent type
                    // throws ClassCastException.
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)mRedPot.getLayoutParams();
                    layoutParams.leftMargin = (int)getResources().getDimension(com.zenderen.utils.R.dimen.dp_m_2);
                    mRedPot.setLayoutParams(layoutParams);
                }
            });
            name.post(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) return;
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)name.getLayoutParams();
                    layoutParams.topMargin = (int)getResources().getDimension(com.zenderen.utils.R.dimen.dp_11);
                    name.setLayoutParams(layoutParams);
                    // getDimensionPixelSize already returns pixels, so the size is given in
                    // COMPLEX_UNIT_PX to avoid scaling it a second time.
                    name.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(com.zenderen.utils.R.dimen.sp_8));
                }
            });
        } else {
            // On phones the card keeps the selector background, which gives pressed-state
            // feedback.
            view.setBackgroundResource(R.drawable.homepage_fragment_card_selector);
        }
        name.setText(getString(R.string.traffic_monitor));
        // The fragment itself handles clicks in onClick below.
        view.setOnClickListener(this);
        mRedPot = (ImageView) view.findViewById(R.id.txt_logcount);
        // The activity is available here because onCreateView runs after the fragment is attached.
        mContext = getActivity();
        flingUtil = new FlingUtils(mContext);
        flingUtil.initData();
        // Touch events are only observed. The flag is reset on each down, edge-flagged downs are
        // skipped, and a fling reported by flingUtil sets mIsFling. Returning false keeps the
        // click listener working.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mIsFling = false;
                }
                if(event.getAction() == MotionEvent.ACTION_DOWN && event.getEdgeFlags() != 0) {
                    return false;
                }
                LogUtil.d(TAG, "traffic");
                if(flingUtil.fling(event)){
                    mIsFling = true;
                }
                return false;
            }
        });
        return view;
    }
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        LogUtil.d(TAG, "onCreate");
        // The null check keeps one receiver instance, so onPause unregisters the same object
        // onResume registered.
        if (mTrafficMonthInfoChangedReceiver == null) {
            mTrafficMonthInfoChangedReceiver = new TrafficMonthInfoChanged();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d(TAG, "onResume");
        // Pairs the KEEP_PROCESS sent on the tap with one RELEASE_PROCESS once the user is back.
        // Clearing the flag means later resumes send nothing.
        if(isClick){
            Intent releaseProcess = new Intent("com.lenovo.safecenter.intent.action.RELEASE_PROCESS");
            getActivity().sendBroadcast(releaseProcess);
            isClick = false;
        }
        if (mTrafficMonthInfoChangedReceiver != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_TRAFFIC_MONTH_INFO_CHANGED);
            filter.addAction(ACTION_TRAFFIC_SIMCARD_CHANGED);
            filter.addAction("com.lenovo.safecenter.traffic.showRedPot");
            filter.addAction("com.lenovo.safecenter.traffic.removeRedPot");
            // Only senders holding this permission can reach the receiver. With a null handler,
            // onReceive runs on the main thread and can change the red dot.
            getActivity().registerReceiver(mTrafficMonthInfoChangedReceiver, filter,
                    "com.syteza.safecenter.permission.mainui.sendbroadcast", null);
        }
    }

    @Override
    public void onPause() {
        // This balances the registration in onResume. Unregistering a receiver that was not
        // registered throws IllegalArgumentException.
        if (mTrafficMonthInfoChangedReceiver != null) {
            getActivity().unregisterReceiver(mTrafficMonthInfoChangedReceiver);
        }
        super.onPause();
    }

    @Override
    public void onDestroy(){
        LogUtil.d(TAG, "onDestroy");
        super.onDestroy();
    }

    private boolean checkisContainCharge(){
        final List<ResolveInfo> list = getActivity().getPackageManager()
                .queryIntentActivities(new Intent("com.syteza.flowrecharge.action.RECHARGE_MAINUI"),
                        32);

        return list.size() != 0;
    }
    private boolean mIsFling = false;

    @Override
    public void onClick(View v) {
        // A swipe that ends on the card still yields a click. This consumes that click and clears
        // the flag, so the next tap opens the screen.
        if(mIsFling) {
            mIsFling = false;
            return;
        }
        ZendeRenMainAnalyticsTracker.reportEnterH2Traffic();
        int slot;
        // Whether or not SimCardUtils finds a SIM card, slot is set to -1, so the traffic screen
        // receives subid = -1. The default slot is only written to the log.
        if(SimCardUtils.checkSimcardExist(getActivity())){
            slot = -1;
            LogUtil.d(TAG, "slot = " + SimCardUtils.getDefaultSlot(getActivity()));
            Intent keepProcess = new Intent("com.lenovo.safecenter.intent.action.KEEP_PROCESS");
            getActivity().sendBroadcast(keepProcess);
            isClick = true;
            // A visible red dot is dismissed and "is_enter_traffic_redpot" is stored as true
            // before the screen is started.
            if(mRedPot.getVisibility() == View.VISIBLE){
                DefaultPreferenceUtils.get(getActivity()).putBooleanValue("is_enter_traffic_redpot", true);
                mRedPot.setVisibility(View.GONE);
            }
            // The screen is started through MainConst.TRAFFIC_MONITOR_ACTION for a result, with
            // the slot as the "subid" extra.
            ReflectUtils.jumpActivityWithActionForResultWithExtra(getActivity(),
                    MainConst.TRAFFIC_MONITOR_ACTION, "subid", slot);
        } else {
            slot = -1;
            LogUtil.d(TAG, "slot = " + SimCardUtils.getDefaultSlot(getActivity()));
            Intent keepProcess = new Intent("com.lenovo.safecenter.intent.action.KEEP_PROCESS");
            getActivity().sendBroadcast(keepProcess);
            isClick = true;
            if(mRedPot.getVisibility() == View.VISIBLE){
                DefaultPreferenceUtils.get(getActivity()).putBooleanValue("is_enter_traffic_redpot", true);
                mRedPot.setVisibility(View.GONE);
            }
            ReflectUtils.jumpActivityWithActionForResultWithExtra(getActivity(),
                    MainConst.TRAFFIC_MONITOR_ACTION, "subid", slot);
        }
    }

    /**
     * Receives the actions registered in onResume. Only the two red-dot actions change the view:
     * show makes the dot visible and remove hides it.
     */
    private class TrafficMonthInfoChanged extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d(TAG, "[onReceive]intent==" + intent);
            if (intent.getAction().equals(ACTION_TRAFFIC_MONTH_INFO_CHANGED)) {
            } else if (intent.getAction().equals(ACTION_TRAFFIC_SIMCARD_CHANGED)) {
                int slot = intent.getIntExtra("simcard_state", -1);
                String imsi = intent.getStringExtra("simcard_imsi");
            } else if (intent.getAction().equals(ACTION_TRAFFIC_LIMIT_CHANGED)) {
            } else if (intent.getAction().equals("com.lenovo.safecenter.traffic.showRedPot")) {
                mRedPot.setVisibility(View.VISIBLE);
            } else if (intent.getAction().equals("com.lenovo.safecenter.traffic.removeRedPot")){
                mRedPot.setVisibility(View.GONE);
            }
        }
    };
}
