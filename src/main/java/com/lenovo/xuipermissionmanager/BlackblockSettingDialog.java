/*
 * Shows the block-status layout as a fixed-size dialog. The constructor sets the window position,
 * margins and animation from the device type and orientation, and hides the camera row when
 * Utils.isDisableCameraBlackFunction is true. Every call to show first recolors the three labels
 * and swaps the three icons from the camera, audio and GPS statuses in BlackFunctionController, so
 * the dialog reflects current state rather than the state at construction.
 */
package com.lenovo.xuipermissionmanager;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenderen.utils.ui.ActivityUtil;

public class BlackblockSettingDialog extends Dialog {
    private TextView mCameraText;
    private TextView mMacroText;
    private TextView mLocationText;
    private ImageView mCameraImage;
    private ImageView mMacroImage;
    private ImageView mLocationImage;
    /**
     * Kept so that updateViewStatus can reach resources and the controller each time show is
     * called.
     */
    private Context context;

    public BlackblockSettingDialog(Context context) {
        super(context, R.style.Ledroid_Dialog);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // A touch outside the window does not close it; the button set below calls dismiss.
        setCanceledOnTouchOutside(false);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.blackblock_toast_settings_layout,
                null);
        setContentView(view);
        Window window = getWindow();
        LayoutParams lp = window.getAttributes();
        // This is the default, and the pad branch sets the same style again. The phone branches
        // replace it with a style chosen by orientation.
        int animationStyle = R.style.Animation_Zui_Dialog;
        // On a pad the window is centered and no margins are set on the inner layout.
        if (ActivityUtil.isPadDevice()) {
            animationStyle = R.style.Animation_Zui_Dialog;
            window.setGravity(Gravity.CENTER);
        } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            animationStyle = R.style.ActionBarMediumMenu;
            RelativeLayout mRelativeLayout = (RelativeLayout) view
                    .findViewById(R.id.black_block_toast_window);
            RelativeLayout.LayoutParams mRelativeLayoutLp = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            mRelativeLayoutLp.bottomMargin = context.getResources()
                    .getDimensionPixelSize(
                            R.dimen.bottom_dialog_offset_zui);
            mRelativeLayout.setLayoutParams(mRelativeLayoutLp);
            window.setGravity(Gravity.BOTTOM);
        } else {
            animationStyle = R.style.ActionBarMediumMenuForLandscape;
            RelativeLayout mRelativeLayout = (RelativeLayout) view
                    .findViewById(R.id.black_block_toast_window);
            RelativeLayout.LayoutParams mRelativeLayoutLp = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            mRelativeLayoutLp.rightMargin = context.getResources()
                    .getDimensionPixelSize(
                            R.dimen.bottom_dialog_offset_zui);
            mRelativeLayoutLp.bottomMargin = context.getResources()
                    .getDimensionPixelSize(
                            R.dimen.bottom_dialog_offset_zui);
            mRelativeLayout.setLayoutParams(mRelativeLayoutLp);
            window.setGravity(Gravity.BOTTOM | Gravity.END);
        }

        // The width and height come from fixed dimensions in every branch, so only gravity,
        // margins and animation depend on device type and orientation.
        lp.width = context.getResources().getDimensionPixelSize(
                R.dimen.black_block_toast_window_width);
        lp.height = context.getResources().getDimensionPixelSize(
                R.dimen.black_block_toast_window_height);
        window.setAttributes(lp);
        window.setWindowAnimations(animationStyle);
        mCameraText = (TextView) view.findViewById(R.id.black_block_toast_window_camera_text);
        mMacroText = (TextView) view.findViewById(R.id.black_block_toast_window_macro_text);
        mLocationText = (TextView) view.findViewById(R.id.black_block_toast_window_location_text);

        mCameraImage = (ImageView) view.findViewById(R.id.black_block_toast_window_camera_image);
        mMacroImage = (ImageView) view.findViewById(R.id.black_block_toast_window_macro_image);
        mLocationImage = (ImageView) view.findViewById(R.id.black_block_toast_window_location_image);
        // Only the camera row's visibility changes here. The camera text and image are still
        // looked up, so updateViewStatus keeps updating them while they are hidden.
        if(Utils.isDisableCameraBlackFunction()){
            LinearLayout mLin_Camera = (LinearLayout) view.findViewById(R.id.lin_camera);
            mLin_Camera.setVisibility(View.GONE);
        }
        view.findViewById(R.id.black_block_toast_window_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        // Runs before super.show, so the colors and icons are set before the window appears.
        updateViewStatus();
        super.show();
    }

    private void updateViewStatus() {
        mCameraText.setTextColor(context.getResources().getColor(BlackFunctionController.getInstance(context).getCameraBlackblockStatus() ?
                R.color.pm_ops_settings_toast_window_switch_on_text_color : R.color.pm_ops_settings_toast_window_switch_off_text_color));
        mMacroText.setTextColor(context.getResources().getColor(BlackFunctionController.getInstance(context).getAudioBlackblockStatus() ?
                R.color.pm_ops_settings_toast_window_switch_on_text_color : R.color.pm_ops_settings_toast_window_switch_off_text_color));
        mLocationText.setTextColor(context.getResources().getColor(BlackFunctionController.getInstance(context).getGpsBlackblockStatus() ?
                R.color.pm_ops_settings_toast_window_switch_on_text_color : R.color.pm_ops_settings_toast_window_switch_off_text_color));

        //switch image status
        mCameraImage.setBackgroundResource(BlackFunctionController.getInstance(context).getCameraBlackblockStatus() ?
                R.drawable.black_camera_icon : R.drawable.black_camera_off_icon);
        mMacroImage.setBackgroundResource(BlackFunctionController.getInstance(context).getAudioBlackblockStatus() ?
                R.drawable.black_macro_icon : R.drawable.black_macro_off_icon);
        mLocationImage.setBackgroundResource(BlackFunctionController.getInstance(context).getGpsBlackblockStatus() ?
                R.drawable.black_location_icon : R.drawable.black_location_off_icon);
    }
}
