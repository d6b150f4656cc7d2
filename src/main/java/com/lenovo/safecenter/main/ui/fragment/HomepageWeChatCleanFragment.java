/*
 * Shows the WeChat-cleaning card on the home page and opens the cleaning screen by intent action
 * when the card is tapped. onCreateView inflates the card and keeps its red dot, and
 * onActivityCreated attaches click and touch listeners to the root. The touch listener flags
 * swipes so the click that follows a swipe is ignored. A tap hides a visible red dot without
 * storing anything and then starts the screen. While resumed, a receiver is registered for the
 * acceleration red-dot actions, and its onReceive only logs each intent.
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

import com.lenovo.safecenter.utils.FlingUtils;
import com.lenovo.safecenter.utils.MainConst;
import com.lenovo.safecenter.utils.ReflectUtils;
import com.zenderen.utils.log.LogUtil;
import com.syteza.safecenter.R;

public class HomepageWeChatCleanFragment extends Fragment {
    private static final String TAG = "HomepageWeChatCleanFragment";
    /**
     * Root of the inflated card. It is set in onCreateView and read in onActivityCreated to attach
     * the listeners.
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
        // One receiver instance is kept, so the object unregistered in onPause is the one
        // registered in onResume.
        if (mAccelerateReceiver == null) {
            mAccelerateReceiver = new AccelerateReceiver();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.homepage_wechat_viewpage_item, container, false);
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
                // Consumes the single click produced by a swipe that ended on the card, then
                // resets so the next tap navigates.
                if(mIsFling){
                    mIsFling = false;
                    return;
                }
                // Hiding the dot only changes the view; no preference is written, unlike the
                // acceleration card.
                if (mRedPot.getVisibility() == View.VISIBLE) {
                    mRedPot.setVisibility(View.GONE);
                }
                // Launched by the MainConst.PHONE_WECHAT_ACTION action, with no extras and no
                // result expected.
                ReflectUtils.jumpActivityWithAction(getActivity(),MainConst.PHONE_WECHAT_ACTION );
            }
        });
        flingUtil = new FlingUtils(mContext);
        flingUtil.initData();
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The flag is cleared at each down, edge-flagged downs are skipped, and flingUtil
                // judges the remaining events. Returning false keeps the click listener firing.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mIsFling = false;
                }
                if(event.getAction() == MotionEvent.ACTION_DOWN  && event.getEdgeFlags() != 0) {
                    return false;
                }
                LogUtil.d(TAG, "accelerte");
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
        // These are the same action strings the acceleration card listens for. Registration
        // requires the broadcast permission, and the null handler delivers onReceive on the main
        // thread.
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
        // This balances the registration in onResume. Unregistering a receiver that was never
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

        }
    }
}
