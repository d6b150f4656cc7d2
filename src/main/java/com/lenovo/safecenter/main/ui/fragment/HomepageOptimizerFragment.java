/*
 * Shows the disk-clean card on the home page and, when tapped, opens the clean-space activity
 * through ReflectUtils after recording the click and its main-UI origin. The touch listener passes
 * each event to FlingUtils and sets mIsFling, so the click that ends a fling is dropped. The red
 * dot is driven by a receiver registered in onResume and unregistered in onPause. A click that
 * finds the dot visible hides it and stores a flag and a timestamp in shared preferences.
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
import com.lenovo.safecenter.utils.reaper.ZendeRenMainAnalyticsTracker;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.services.SafeCenterSharedPrefs;
import com.syteza.safecenter.R;

public class HomepageOptimizerFragment extends Fragment {
    private static final String TAG = "HomepageOptimizerFragment";
    private DiskCleanReceiver mDiskCleanReceiver;
    private ImageView mRedPot;
    private View view;
    private ImageView newIcon;
    private FlingUtils flingUtil;
    private Context mContext;
    /**
     * True once FlingUtils has reported a fling in the current gesture. It is reset on ACTION_DOWN
     * and consumed by the next click.
     */
    private boolean mIsFling = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d(TAG, "onCreate");
        // One receiver per fragment instance, reused by every onResume.
        if (mDiskCleanReceiver == null) {
            mDiskCleanReceiver = new DiskCleanReceiver();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getActivity();
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The click that ends a fling is swallowed once; clearing the flag lets the next
                // tap through.
                if(mIsFling){
                    mIsFling = false;
                    return;
                }
                ZendeRenMainAnalyticsTracker.reportEnterH2Clean();
                // The click flag and the main-UI origin are set before the activity is launched.
                ReflectUtils.ReflectSetDiskCleanClick(true);
                ReflectUtils.ReflectDiskCleanSetFromMainUI(getActivity());
                ReflectUtils.jumpActivity(getActivity(), MainConst.PACKAGE_NAME,
                        MainConst.CLEAN_SPACE_ACTIVITY);
                // Preferences are written only when the dot was visible. The redpot flag is set to
                // true and prompt_space_beyond_time is set to the current time in milliseconds.
                if(mRedPot.getVisibility() == View.VISIBLE){
                    mRedPot.setVisibility(View.GONE);
                    SafeCenterSharedPrefs.putBooleanValue(getActivity(), "isEnterStorageSpace_redpot", true);
                    SafeCenterSharedPrefs.putLongValue(getActivity(), "prompt_space_beyond_time", System.currentTimeMillis());
                }
            }
        });

        // Created only after mContext is assigned, because FlingUtils is built from that context.
        flingUtil = new FlingUtils(mContext);
        flingUtil.initData();

        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mIsFling = false;
                }
                // A down event that touches a screen edge skips fling detection. Every path
                // returns false, so the view's click handling still runs.
                if (event.getAction() == MotionEvent.ACTION_DOWN && event.getEdgeFlags() != 0) {
                    return false;
                }
                LogUtil.d(TAG, "diskclean");
                if (flingUtil.fling(event)) {
                    mIsFling = true;
                }

                return false;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // One layout with no tablet restyling. The background comes from the layout itself.
        view = inflater.inflate(R.layout.homepage_diskmgr_viewpage_item, container, false);
        newIcon = (ImageView) view.findViewById(R.id.img_new_icon);
        TextView name = (TextView) view.findViewById(R.id.tv_homepage_viewpage_item);
        name.setText(R.string.manui_spaceclean);
        mRedPot = (ImageView)view.findViewById(R.id.txt_logcount);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Unregistered here to pair with registration in onResume. While paused, the dot ignores
        // broadcasts and keeps its last state.
        if (mDiskCleanReceiver != null) {
            getActivity().unregisterReceiver(mDiskCleanReceiver);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mDiskCleanReceiver != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.lenovo.safecenter.diskclean.showRedPot");
            filter.addAction("com.lenovo.safecenter.diskclean.removeRedPot");
            // Only senders holding this permission can deliver the show and remove actions.
            getActivity().registerReceiver(mDiskCleanReceiver, filter, "com.syteza.safecenter.permission.mainui.sendbroadcast", null);
        }
    }

    /**
     * Uses else-if on the action, so at most one branch runs, and any other action leaves the dot
     * unchanged.
     */
    private class DiskCleanReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d(TAG, "[onReceive]intent==" + intent);
            if (intent.getAction().equals("com.lenovo.safecenter.diskclean.showRedPot")) {
                mRedPot.setVisibility(View.VISIBLE);
            } else if (intent.getAction().equals("com.lenovo.safecenter.diskclean.removeRedPot")) {
                mRedPot.setVisibility(View.GONE);
            }

        }

    }
}
