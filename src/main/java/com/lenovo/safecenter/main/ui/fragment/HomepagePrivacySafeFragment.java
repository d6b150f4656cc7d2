/*
 * Shows the privacy card on the home page and opens the permission screen when the card is tapped.
 * onCreateView inflates the card and keeps its badge views, and onActivityCreated attaches click
 * and touch listeners to the root. The touch listener flags swipes so the click after a swipe is
 * ignored. A tap broadcasts a keep-process request and sets isClick, and the next onResume sends
 * the matching release broadcast once and clears the flag. Every resume also hides the count badge
 * and the new icon.
 */
package com.lenovo.safecenter.main.ui.fragment;

import android.content.Context;
import android.content.Intent;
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
import com.lenovo.safecenter.utils.reaper.ZendeRenMainAnalyticsTracker;
import com.zenderen.utils.AnalyticsTracker.ZenderenAnalyticsTracker;
import com.zenderen.utils.log.LogUtil;
import com.syteza.safecenter.R;

public class HomepagePrivacySafeFragment extends Fragment {
    private static final String TAG = "HomepagePrivacySafeFragment";
    private Context mContext;
    private FlingUtils flingUtil;
    private View view;
    private TextView text;
    ImageView logCount;
    private ImageView newIcon;
    /**
     * True from a tap that sent KEEP_PROCESS until the next onResume, which pairs it with
     * RELEASE_PROCESS.
     */
    private boolean isClick = false;
    /**
     * The touch listener sets this when flingUtil detects a swipe, and the click listener reads
     * and clears it.
     */
    private boolean mIsFling = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getActivity();
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mIsFling){
                    mIsFling = false;
                    return;
                }
                // The keep-process broadcast goes out before the jump. isClick makes sure the
                // release broadcast is sent only after such a tap.
                Intent keepProcess = new Intent("com.lenovo.safecenter.intent.action.KEEP_PROCESS");
                getActivity().sendBroadcast(keepProcess);
                isClick = true;
                ZendeRenMainAnalyticsTracker.reportEnterH2RightM();
                // The permission activity is started for a result, with "from" set to 0.
                ReflectUtils.jumpActivityForResultWithExtra(getActivity(), MainConst.PACKAGE_NAME,  MainConst.PERMISSION_MAIN_ACTIVITY, "from", 0);
            }
        });
        flingUtil = new FlingUtils(mContext);
        flingUtil.initData();
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The flag is cleared on down, edge-flagged downs are skipped, and the flag is set
                // when flingUtil reports a fling. Returning false lets the click still fire.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mIsFling = false;
                }
                if(event.getAction() == MotionEvent.ACTION_DOWN && event.getEdgeFlags() != 0) {
                    return false;
                }
                LogUtil.d(TAG, "privicy");
                if(flingUtil.fling(event)){
                    mIsFling = true;
                }
                return false;
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.homepage_privacy_viewpage_item, container, false);
        newIcon = (ImageView) view.findViewById(R.id.img_new_icon);
        text = (TextView) view.findViewById(R.id.tv_homepage_viewpage_item);
        text.setText(R.string.anti_privacy);
        logCount = (ImageView) view.findViewById(R.id.txt_logcount);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        ZenderenAnalyticsTracker.trackPagePause(this.getClass().getName(), getActivity().getClass().getName());
    }

    @Override
    public void onResume(){
        super.onResume();
        if(isClick){
            Intent releaseProcess = new Intent("com.lenovo.safecenter.intent.action.RELEASE_PROCESS");
            getActivity().sendBroadcast(releaseProcess);
            isClick = false;
        }
        // Both badges are hidden on every resume, whether or not the user opened the screen.
        logCount.setVisibility(View.GONE);
        newIcon.setVisibility(View.GONE);
    }
}
