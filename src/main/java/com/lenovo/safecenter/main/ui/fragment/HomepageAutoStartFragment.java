/*
 * Shows a homepage card for the auto-start feature, with an icon, a label and a red-dot badge; a
 * tap opens the boot-speed screen unless the touch was a fling. The touch listener passes events
 * to FlingUtils and sets mIsFling, and the click listener that runs afterwards checks that flag
 * and clears it. A broadcast receiver made in onCreate is registered in onResume and unregistered
 * in onPause, and it shows or hides the badge. On pad devices, sizes are shrunk in runnables
 * posted after inflation.
 */
package com.lenovo.safecenter.main.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lenovo.safecenter.utils.FlingUtils;
import com.lenovo.safecenter.utils.MainConst;
import com.lenovo.safecenter.utils.ReflectUtils;
import com.lenovo.safecenter.utils.reaper.ZendeRenMainAnalyticsTracker;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.services.SafeCenterSharedPrefs;
import com.zenderen.utils.ui.ActivityUtil;
import com.syteza.safecenter.R;

public class HomepageAutoStartFragment extends Fragment implements
		Animation.AnimationListener, View.OnClickListener {

	private static final String TAG = "HomepageAutoStartFragment";

	/**
	 * The same key string that isFirst reads.
	 */
	public static final String PREFS_AD_FIRST_INIT = "ad_first_scan";
	private Context mContext;
	private TextView splitLayoutTop, splitLayoutBottom;
	private LinearLayout normalLayout;
	private int count;
	private ImageView iv, mRedPot;
	private FlingUtils flingUtil ;
	private TextView recordNew ;
    /**
     * Set when FlingUtils reports a fling, then cleared by the next click so that a swipe across
     * the card does not open it.
     */
    private boolean mIsFling = false ;
    private View view;
    /**
     * Switches the badge on action name and ignores other actions. It is registered only between
     * onResume and onPause, after onCreateView has set mRedPot.
     */
    private class AutoRunReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d(TAG, "[onReceive]intent==" + intent);
            if (intent.getAction().equals("com.lenovo.safecenter.autorun.showRedPot")) {
                mRedPot.setVisibility(View.VISIBLE) ;
            }else if (intent.getAction().equals("com.lenovo.safecenter.autorun.removeRedPot")) {
                mRedPot.setVisibility(View.GONE) ;
            }
        }
    };
    private AutoRunReceiver mAutoRunReceiver;	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	private void setScan(int count) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		view = inflater.inflate(R.layout.homepage_autostart_viewpage_item,
				container, false);

		LinearLayout autoRunLayout = (LinearLayout) view
				.findViewById(R.id.autorun_model);
		iv = (ImageView) view.findViewById(R.id.img_homepage_viewpage_item);
		mRedPot = (ImageView) view.findViewById(R.id.txt_logcount);
		TextView name = (TextView) view.findViewById(R.id.tv_homepage_viewpage_item);
		// On pads the card background and the autorun_model layout are removed. The size changes
		// run in posted runnables, which execute once the views are attached and their parent
		// layout params exist.
		if (ActivityUtil.isPadDevice()) {
		    view.setBackground(null);
		    autoRunLayout.setVisibility(View.GONE);
		    iv.post(new Runnable() {
                
                @Override
                public void run() {
                    // isAdded guards getResources, which needs the fragment to be attached when
                    // the posted runnable finally runs.
                    if (isAdded()) {
                        ViewGroup.LayoutParams layoutParams =  iv.getLayoutParams();
                        layoutParams.width = (int)getResources().getDimension(com.zenderen.utils.R.dimen.dp_18);
                        layoutParams.height = (int)getResources().getDimension(com.zenderen.utils.R.dimen.dp_18);
                        iv.setLayoutParams(layoutParams);
                    }
                }
            });
		    mRedPot.post(new Runnable() {
                
                @Override
                public void run() {
                    if (isAdded()) {
                        // This cast holds only while mRedPot's parent in the layout is a
                        // LinearLayout, and the name cast below likewise needs a RelativeLayout
                        // parent.
                        LinearLayout.LayoutParams layoutParams =  (LinearLayout.LayoutParams)mRedPot.getLayoutParams();
                        layoutParams.leftMargin = (int)getResources().getDimension(com.zenderen.utils.R.dimen.dp_m_2);
                        mRedPot.setLayoutParams(layoutParams);
                    }
                }
            });
		    name.post(new Runnable() {
                
                @Override
                public void run() {
                    if (isAdded()) {
                        RelativeLayout.LayoutParams layoutParams =  (RelativeLayout.LayoutParams)name.getLayoutParams();
                        layoutParams.topMargin = (int)getResources().getDimension(com.zenderen.utils.R.dimen.dp_11);
                        name.setLayoutParams(layoutParams);
                        // COMPLEX_UNIT_PX is used because getDimensionPixelSize has already turned
                        // the sp value into pixels; passing it as sp would scale it twice.
                        name.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(com.zenderen.utils.R.dimen.sp_8));
                    }
                }
            });
        } else {
            view.setBackgroundResource(R.drawable.homepage_fragment_card_selector);
        }
		view.setOnClickListener(this);
		flingUtil = new FlingUtils(mContext);
	       flingUtil.initData();
		ImageView imageView = (ImageView)view.findViewById(R.id.img_homepage_viewpage_item);
		// A view holds one click listener, so this one replaces the fragment set as listener above
		// and does the navigation.
		view.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                default:
                    LogUtil.d(TAG, "onClick");
                    // Swallows the click that ends a fling and resets the flag for the next
                    // gesture.
                    if(mIsFling ){
                        mIsFling = false;
                        return ;
                    }
                    // Hiding the badge writes two boolean flags and stamps two time keys with the
                    // current time in SafeCenterSharedPrefs.
                    if (mRedPot.getVisibility() == View.VISIBLE) {
                        mRedPot.setVisibility(View.GONE) ;
                        SafeCenterSharedPrefs.putBooleanValue(mContext, "isEnterAutoRun_redpot", true);
                        SafeCenterSharedPrefs.putBooleanValue(mContext, "isEnterAutoRunSlient_redpot", true);
                        SafeCenterSharedPrefs.putLongValue(mContext, "prompt_autorunslientstartapp_count_beyond10_time", System.currentTimeMillis());
                        SafeCenterSharedPrefs.putLongValue(mContext, "prompt_autorunapp_count_beyond_time", System.currentTimeMillis());
                    }
                    ZendeRenMainAnalyticsTracker.reportEnterH2SSUMan();
                    ReflectUtils.jumpActivity(getActivity(), MainConst.PACKAGE_NAME, MainConst.PHONE_BOOTSPEED_ACTION);
                    break;
                }
            }
        });
		
		view.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each new gesture starts with the flag cleared.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mIsFling = false;
                }
                // A down event touching a screen edge never reaches FlingUtils, but later events
                // of that gesture still do.
                if(event.getAction() == MotionEvent.ACTION_DOWN && event.getEdgeFlags() != 0){
                    return false ;
                }
                LogUtil.d(TAG, "autostart");
                if (flingUtil.fling(event)) {
                    mIsFling = true ;
                    LogUtil.d(TAG, "fling");
                }
                // Returning false leaves the event unconsumed, so the view's own click handling
                // still runs and the click listener can read mIsFling.
                return false;
            }
        });
		
		mRedPot = (ImageView) view.findViewById(R.id.txt_logcount) ;
		return view;
	}
	 @Override
	 public void onResume() {
	        super.onResume();
	        if(mAutoRunReceiver != null){
	            IntentFilter intentFilter = new IntentFilter() ;
	            intentFilter.addAction("com.lenovo.safecenter.autorun.showRedPot") ;
	            intentFilter.addAction("com.lenovo.safecenter.autorun.removeRedPot") ;

	            // Only senders holding this permission can deliver these actions. The null handler
	            // runs onReceive on the main thread, which the badge's visibility change needs.
	            getActivity().registerReceiver(mAutoRunReceiver, intentFilter, "com.syteza.safecenter.permission.mainui.sendbroadcast", null);
	        }
	    }

    @Override
    public void onPause() {
        if(mAutoRunReceiver != null){
            // Uses the same null check as onResume, so unregistering only follows a registration.
            getActivity().unregisterReceiver(mAutoRunReceiver);
        }
        super.onPause();
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// One receiver per fragment instance, reused across each resume and pause.
		if(mAutoRunReceiver == null){
		    mAutoRunReceiver = new AutoRunReceiver() ;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private boolean isFirst() {
		// Returns true when the key has never been written.
		return PreferenceManager.getDefaultSharedPreferences(mContext)
				.getBoolean("ad_first_scan", true);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

}
