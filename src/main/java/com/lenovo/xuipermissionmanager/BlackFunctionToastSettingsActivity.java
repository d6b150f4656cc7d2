/*
 * Shows the block-status layout as a short-lived screen that closes itself. Each time it resumes,
 * it looks up its views, then colors three labels and sets three icons from the camera, audio and
 * GPS statuses read from BlackFunctionController. It closes after three seconds or when the empty
 * area is tapped.
 */
package com.lenovo.xuipermissionmanager;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class BlackFunctionToastSettingsActivity extends Activity {
    private TextView mCameraText;
    private TextView mMacroText;
    private TextView mLocationText;
    private ImageView mCameraImage;
    private ImageView mMacroImage;
    private ImageView mLocationImage;
    /**
     * Created when the activity is constructed, so the delayed finish runs on that thread's
     * looper, normally the main thread.
     */
    private Handler mHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blackblock_toast_settings_layout);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This delayed finish is posted on every resume, after any one left pending from an
        // earlier resume has been removed.
        mHandler.removeCallbacksAndMessages(null);
        // 3000 ms, so the screen stays up for three seconds after the latest resume unless it is
        // closed earlier.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 3000);
        // This must run before updateViewStatus, which uses the view fields set here. It repeats
        // on every resume, so the views are looked up again and the click listener is set again
        // each time.
        initView();
        updateViewStatus();
    }

    private void initView() {
        mCameraText = (TextView) findViewById(R.id.black_block_toast_window_camera_text);
        mMacroText = (TextView) findViewById(R.id.black_block_toast_window_macro_text);
        mLocationText = (TextView) findViewById(R.id.black_block_toast_window_location_text);

        mCameraImage = (ImageView) findViewById(R.id.black_block_toast_window_camera_image);
        mMacroImage = (ImageView) findViewById(R.id.black_block_toast_window_macro_image);
        mLocationImage = (ImageView) findViewById(R.id.black_block_toast_window_location_image);

        // Tapping the empty view closes the screen at once, without waiting for the delayed
        // finish.
        findViewById(R.id.black_block_toast_empty_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Each status is read twice, once for the label color and once for the icon. A true status
     * picks the on color and the normal icon; a false status picks the off color and the off icon.
     */
    private void updateViewStatus() {
        mCameraText.setTextColor(getResources().getColor(BlackFunctionController.getInstance(this).getCameraBlackblockStatus() ?
                R.color.pm_ops_settings_toast_window_switch_on_text_color : R.color.pm_ops_settings_toast_window_switch_off_text_color));
        mMacroText.setTextColor(getResources().getColor(BlackFunctionController.getInstance(this).getAudioBlackblockStatus() ?
                R.color.pm_ops_settings_toast_window_switch_on_text_color : R.color.pm_ops_settings_toast_window_switch_off_text_color));
        mLocationText.setTextColor(getResources().getColor(BlackFunctionController.getInstance(this).getGpsBlackblockStatus() ?
                R.color.pm_ops_settings_toast_window_switch_on_text_color : R.color.pm_ops_settings_toast_window_switch_off_text_color));

        //switch image status
        mCameraImage.setBackgroundResource(BlackFunctionController.getInstance(this).getCameraBlackblockStatus() ?
                R.drawable.black_camera_icon : R.drawable.black_camera_off_icon);
        mMacroImage.setBackgroundResource(BlackFunctionController.getInstance(this).getAudioBlackblockStatus() ?
                R.drawable.black_macro_icon : R.drawable.black_macro_off_icon);
        mLocationImage.setBackgroundResource(BlackFunctionController.getInstance(this).getGpsBlackblockStatus() ?
                R.drawable.black_location_icon : R.drawable.black_location_off_icon);
    }
}
