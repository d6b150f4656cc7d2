/*
 * Shows the phone-acceleration card on the home page and opens the acceleration screen when the
 * card is tapped. onCreate builds one receiver, onCreateView inflates the card and keeps its
 * red-dot view, and onActivityCreated attaches click and touch listeners to the inflated root. The
 * touch listener sets mIsFling when it sees a swipe, so the click that follows a swipe is
 * swallowed instead of navigating. While the fragment is resumed, the receiver listens for
 * broadcasts that show or hide the red dot. Tapping the card while the dot is visible hides it and
 * records the visit in shared preferences.
 */
package com.lenovo.safecenter.main.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lenovo.safecenter.services.HealthScanner;
import com.lenovo.safecenter.utils.FlingUtils;
import com.lenovo.safecenter.utils.MainConst;
import com.lenovo.safecenter.utils.ReflectUtils;
import com.lenovo.safecenter.utils.reaper.ZendeRenMainAnalyticsTracker;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.services.SafeCenterSharedPrefs;
import com.syteza.safecenter.R;

public class HomepagePhoneAccelerateFragment extends Fragment {
    private static final String TAG = "HomepageAccelerateFragment";
    /**
     * Root of the inflated card. It is set in onCreateView and read in onActivityCreated, which
     * runs later, to attach the listeners.
     */
    private View view;
    private TextView txtRAM;
    private Context mContext;
    private ImageView mRedPot;
    private AccelerateReceiver mAccelerateReceiver;
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        LogUtil.d(TAG, "onCreate");
        // The null check keeps a single receiver instance, so the object registered in onResume is
        // the same one unregistered in onPause.
        if (mAccelerateReceiver == null) {
            mAccelerateReceiver = new AccelerateReceiver();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.homepage_accelerate_viewpage_item, container, false);
        ImageView mIcon = (ImageView)view.findViewById(R.id.img_homepage_viewpage_item);
        txtRAM = (TextView)view.findViewById(R.id.txt_ram);
        TextView name = (TextView)view.findViewById(R.id.tv_homepage_viewpage_item);
        name.setText(R.string.opti_name);
        mRedPot = (ImageView)view.findViewById(R.id.txt_logcount);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getActivity();
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A swipe that ends on the card still produces a click. The flag set by the touch
                // listener consumes that one click and resets, so the next real tap navigates.
                if(mIsFling){
                    mIsFling = false;
                    return;
                }
                // Dismissing the dot is persisted before the jump: the boolean marks that the user
                // entered the memory screen, and the timestamp records when.
                if (mRedPot.getVisibility() == View.VISIBLE) {
                    mRedPot.setVisibility(View.GONE);
                    SafeCenterSharedPrefs.putBooleanValue(getActivity(), "isEnterMemory_redpot",
                            true);
                    SafeCenterSharedPrefs.putLongValue(getActivity(),
                            "prompt_memory_beyond_time",
                            System.currentTimeMillis());
                }
                ZendeRenMainAnalyticsTracker.reportEnterH2SpeedUp();
                // The current used-memory percentage from HealthScanner is passed to the
                // acceleration activity as the "memory" extra.
                ReflectUtils.jumpActivityWithExtra(getActivity(), MainConst.PACKAGE_NAME, MainConst.PHONE_ACCELERATE_ACTIVITY, "memory", HealthScanner.getInstance(getActivity()).getUsedPercentage());
            }
        });
        flingUtil = new FlingUtils(mContext);
        flingUtil.initData();
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each new gesture starts with ACTION_DOWN, so the flag is cleared here before the
                // gesture can be judged a fling.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mIsFling = false;
                }
                // A down event with edge flags set is not passed to flingUtil. Returning false
                // lets the view handle it normally.
                if(event.getAction() == MotionEvent.ACTION_DOWN  && event.getEdgeFlags() != 0) {
                    return false;
                }
                LogUtil.d(TAG, "accelerte");
                // Every other event goes to flingUtil. Once it reports a fling, the flag stays
                // true until the next down event or until the next click consumes it. Returning
                // false leaves the event to the view, so clicks still fire.
                if(flingUtil.fling(event)){
                    mIsFling = true;
                }
                return false;
            }
        });


    }
    private boolean mIsFling = false;
    private FlingUtils flingUtil;

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered with a broadcast permission, so only senders holding that
        // permission can reach it. The null handler makes onReceive run on the main thread, where
        // it can change the dot's visibility.
        if (mAccelerateReceiver != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.lenovo.safecenter.accelerate.showRedPot");
            filter.addAction("com.lenovo.safecenter.accelerate.removeRedPot");
            getActivity().registerReceiver(mAccelerateReceiver, filter,
                    "com.syteza.safecenter.permission.mainui.sendbroadcast", null);
        }
    }

    @Override
    public void onPause() {
        // This mirrors the registration in onResume. Unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        if (mAccelerateReceiver != null) {
            getActivity().unregisterReceiver(mAccelerateReceiver);
        }
        super.onPause();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    private class AccelerateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d(TAG, "[onReceive]intent==" + intent);
            // Only the two actions added in onResume arrive here. Show makes the dot visible and
            // remove hides it, and neither touches the stored preferences.
            if (intent.getAction().equals("com.lenovo.safecenter.accelerate.showRedPot")) {
                mRedPot.setVisibility(View.VISIBLE);
            } else if (intent.getAction().equals("com.lenovo.safecenter.accelerate.removeRedPot")) {
                mRedPot.setVisibility(View.GONE);
            }
        }
    }
}
