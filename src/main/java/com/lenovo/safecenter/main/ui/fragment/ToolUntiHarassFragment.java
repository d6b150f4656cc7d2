/*
 * A tool tile for the call-harassment interception screen. A click sends a keep-process broadcast,
 * opens the interception screen through an implicit action, and clears the red dot together with
 * the system flag behind it.
 */
package com.lenovo.safecenter.main.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenderen.utils.log.LogUtil;
import com.syteza.safecenter.R;

public class ToolUntiHarassFragment extends ToolItemBaseFragment {

    private static final String TAG = "ToolUntiHarassFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d(TAG, "onCreate");
    }

    /**
     * When mFirstEnter is true, the intent carries page=1.
     */
    private void jumpActivityForResult(boolean mFirstEnter) {
        Intent intent = new Intent("com.syteza.mms.action.xui.launchharass");
        if (mFirstEnter)
            intent.putExtra("page", 1);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Returns without doing anything when no activity handles the action.
        if (intent.resolveActivity(getActivity().getPackageManager()) == null) {
            return;
        }

        try {
            // The host activity starts the screen with request 0, so any result goes to that
            // activity and not to this fragment. An ActivityNotFoundException is ignored.
            getActivity().startActivityForResult(intent, 0);
        }
        catch(ActivityNotFoundException e) {
        }
    }

    @Override
    protected void doOnClick() {
        Intent mIntent = new Intent(
                "com.lenovo.safecenter.intent.action.KEEP_PROCESS");
        getActivity().sendBroadcast(mIntent);

        // Passing false means the page extra is never added from this tile.
        jumpActivityForResult(false);
        // A visible red dot triggers a reset of call_intercept_flag to 0 in system settings before
        // the dot is hidden.
        if (mRedPot.getVisibility() == View.VISIBLE) {
            Settings.System.putInt(getActivity().getContentResolver(),
                    "call_intercept_flag", 0);
            mRedPot.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mIcon.setImageResource(R.drawable.tool_harass);
        TextView title = (TextView) mView.findViewById(R.id.item_title);
        title.setText(R.string.tool_title_harass);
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
}
