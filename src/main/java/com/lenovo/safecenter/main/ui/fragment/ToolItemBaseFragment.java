/*
 * A base fragment for one home-screen tool tile. It inflates the shared tile layout and hands its
 * view, icon, red-dot image and context to subclasses through protected fields. Taps on the tile
 * go to doOnClick unless the same gesture was detected as a fling. onCreateView must run before
 * onActivityCreated, because onActivityCreated attaches listeners to mView. Subclasses call
 * super.onCreateView first and then fill in mIcon and the title.
 */
package com.lenovo.safecenter.main.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lenovo.safecenter.utils.FlingUtils;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.ui.ActivityUtil;
import com.syteza.safecenter.R;

public class ToolItemBaseFragment extends Fragment {

    private static final String TAG = "ToolItemBaseFragment";
    protected View mView;
    protected ImageView mIcon;
    protected Context mContext;
    /**
     * Set by the touch listener when FlingUtils reports a fling. The next click clears it and is
     * swallowed.
     */
    protected boolean mIsFling = false;
    protected FlingUtils flingUtil;
    protected ImageView mRedPot;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d(TAG, "onCreate");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mContext stays null until this point, so subclasses use it only from clicks and results.
        mContext = getActivity();

        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsFling) {
                    mIsFling = false;
                    return;
                }
                doOnClick();
            }
        });

        flingUtil = new FlingUtils(mContext);
        flingUtil.initData();
        mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each new gesture starts with the flag cleared, so an old fling cannot block a
                // later tap.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mIsFling = false;
                }
                // A down event that touches a screen edge is passed on without fling detection.
                if(event.getAction() == MotionEvent.ACTION_DOWN
                        && event.getEdgeFlags() != 0) {
                    return false;
                }
                if(flingUtil.fling(event)) {
                    mIsFling = true;
                }
                // Returning false leaves the event unconsumed, so the click listener still gets
                // the tap and checks mIsFling.
                return false;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.homepage_tools_item, container, false);
        mIcon = (ImageView) mView.findViewById(R.id.item_icon);
        mRedPot = (ImageView) mView.findViewById(R.id.txt_logcount);
        TextView title = (TextView) mView.findViewById(R.id.item_title);

        if (ActivityUtil.isPadDevice()) {
            // Posted so the change runs later on the UI thread. isAdded guards against the
            // fragment being detached before the runnable runs.
            mIcon.post(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        ViewGroup.LayoutParams layoutParams = mIcon.getLayoutParams();
                        layoutParams.width = (int) getResources().getDimension(com.zenderen.utils.R.dimen.dp_33);
                        layoutParams.height = (int) getResources().getDimension(com.zenderen.utils.R.dimen.dp_33);
                        mIcon.setLayoutParams(layoutParams);
                    }
                }
            });

            mRedPot.post(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        // The cast assumes the red dot's parent is a LinearLayout.
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mRedPot.getLayoutParams();
                        layoutParams.leftMargin = (int) getResources().getDimension(com.zenderen.utils.R.dimen.dp_m_5);
                        layoutParams.topMargin = (int) getResources().getDimension(com.zenderen.utils.R.dimen.dp_1_5);
                        mRedPot.setLayoutParams(layoutParams);
                    }
                }
            });
            // The size is already in pixels, so the px unit stops a second scaling.
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(com.zenderen.utils.R.dimen.sp_8));
        }
        return mView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Does nothing by default; subclasses override it with the tile's action.
     */
    protected void doOnClick() {

    }
}
