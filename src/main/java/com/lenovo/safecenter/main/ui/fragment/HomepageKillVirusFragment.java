/*
 * Shows the antivirus card on the home page and opens the antivirus activity when tapped. The
 * launch passes an operate extra of 1 when ReflectUtils reports a count above zero. On tablets
 * with Wi-Fi or a SIM, the card is restyled after layout; other devices get the card selector
 * background. A receiver registered in onResume and unregistered in onPause shows or hides the red
 * dot from two broadcasts.
 */
package com.lenovo.safecenter.main.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lenovo.safecenter.utils.MainConst;
import com.lenovo.safecenter.utils.ReflectUtils;
import com.lenovo.safecenter.utils.reaper.ZendeRenMainAnalyticsTracker;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.ui.ActivityUtil;
import com.syteza.safecenter.R;

public class HomepageKillVirusFragment extends Fragment {

    private static final String TAG = "HomepageKillVirusFragment";
    /**
     * Created once in onCreate. onResume and onPause check it for null before registering or
     * unregistering.
     */
    private KillVirusReceiver mKillVirusReceiver;
    private View view;
    private ImageView mRedPot;
    /**
     * Kept as a field because onResume sets its text on every resume, and the tablet runnable
     * adjusts its layout.
     */
    private TextView tv_homepage_viewpage_item;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set here rather than in onCreateView, since the listener needs the host activity from
        // getActivity for the jump.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ZendeRenMainAnalyticsTracker.reportEnterH2Virus();
                // Example: a count of 2 launches with operate set to 1, while a count of 0
                // launches without the extra.
                if (ReflectUtils.ReflectAntiVirusCnt(getActivity()) > 0) {
                    ReflectUtils
                            .jumpActivityWithExtra(getActivity(), MainConst.PACKAGE_NAME, MainConst.ANTIVIRUS_ACTIVITY,
                                    "operate", 1);
                } else {
                    ReflectUtils.jumpActivity(getActivity(), MainConst.PACKAGE_NAME, MainConst.ANTIVIRUS_ACTIVITY);
                }
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.homepage_virus_viewpage_item, container, false);
        final ImageView icon = ((ImageView)view.findViewById(R.id.img_homepage_viewpage_item));
        tv_homepage_viewpage_item = ((TextView)view.findViewById(R.id.tv_homepage_viewpage_item));
        mRedPot = (ImageView) view.findViewById(R.id.txt_logcount);
        // Both tablet variants get the same restyling. Each tweak is posted and guarded by
        // isAdded, so resources are read only while the fragment is attached.
        if (ActivityUtil.isPadWithWifi() || ActivityUtil.isPadWithSim()) {
            view.setBackground(null);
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
            tv_homepage_viewpage_item.post(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tv_homepage_viewpage_item.getLayoutParams();
                        lp.topMargin = (int) getResources().getDimension(com.zenderen.utils.R.dimen.dp_11);
                        tv_homepage_viewpage_item.setLayoutParams(lp);
                        tv_homepage_viewpage_item.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(com.zenderen.utils.R.dimen.sp_8));
                    }
                }
            });
        } else {
            view.setBackgroundResource(R.drawable.homepage_fragment_card_selector);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The label text is set on every resume, not once at inflation.
        tv_homepage_viewpage_item.setText(R.string.antivirusapp_name);
        if (mKillVirusReceiver != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.lenovo.safecenter.killvirus.showRedPot");
            filter.addAction("com.lenovo.safecenter.killvirus.removeRedPot");
            LogUtil.d(TAG, "[onReceive]registerReceiver");
            // Only senders holding this permission can deliver the show and remove actions.
            getActivity().registerReceiver(mKillVirusReceiver, filter, "com.syteza.safecenter.permission.mainui.sendbroadcast", null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One receiver per fragment instance, reused by every onResume.
        if (mKillVirusReceiver == null) {
            mKillVirusReceiver = new KillVirusReceiver();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (mKillVirusReceiver != null) {
            // Unregistered here to pair with registration in onResume. Broadcasts sent while
            // paused are missed, and the dot keeps its last state.
            getActivity().unregisterReceiver(mKillVirusReceiver);
        }
        super.onPause();
    }

    /**
     * Uses else-if on the action, so at most one branch runs, and any other action leaves the dot
     * as it is.
     */
    private class KillVirusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d(TAG, "[onReceive]intent==" + intent);
            if (intent.getAction().equals("com.lenovo.safecenter.killvirus.showRedPot")) {
                mRedPot.setVisibility(View.VISIBLE);

            } else if (intent.getAction().equals("com.lenovo.safecenter.killvirus.removeRedPot")) {
                mRedPot.setVisibility(View.GONE);
            }

        }

    }

}
