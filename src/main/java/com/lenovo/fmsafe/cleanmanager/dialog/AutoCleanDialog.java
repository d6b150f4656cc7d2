/*
 * A dialog that lets the user pick one of three auto-clean size thresholds with radio buttons and
 * reports the chosen button's text. The constructor reads the saved threshold from preferences and
 * maps it to an option index. onCreate checks that option, keeps the checked button's text current
 * as the selection changes, and wires both buttons to notify the optional listener and then
 * dismiss.
 */
package com.lenovo.fmsafe.cleanmanager.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lenovo.safecenter.cleanmanager.R;
import com.lenovo.safecenter.cleanmanager.utils.LenovoSharePrefsUtils;
import com.lenovo.safecenter.cleanmanager.utils.Tools;

public class AutoCleanDialog extends Dialog {
    private RadioGroup radioGroup;
    private View btnCacel, btnClean;
    private AutoCleanDialogListener mListener;
    private final Context mContext;
    /**
     * 0, 1 or 2 for the first, second or third option. It is set in the constructor and read in
     * onCreate.
     */
    private int index;
    private RadioButton checkRadioButton;
    /**
     * The label text of the checked radio button. This text, not a byte value, is what onOK
     * receives.
     */
    protected String checkSizeText;

    public interface AutoCleanDialogListener {
        public void onOK(String sizeText);

        public void onNOK();
    }

    public void setListener(AutoCleanDialogListener listener) {
        this.mListener = listener;
    }

    public AutoCleanDialog(Context context) {
        super(context, R.style.dialog);
        mContext = context;
        // When nothing is stored, the default is the second option's string converted by
        // Tools.convert2Long. Exactly 20 MB (20971520) maps to index 0 and exactly 100 MB
        // (104857600) to index 2. Any other value, the default included, maps to index 1.
        final long autoCleanSize = LenovoSharePrefsUtils.getLong(mContext,
                "clean_auto_clean_size_value",
                Tools.convert2Long(mContext, mContext.getString(R.string.cleanmgr_fm_cleansetting_autoclean_dialog_secondclass)));
        if (autoCleanSize == 20 * 1024 * 1024) {
            index = 0;
        } else if (autoCleanSize == 100 * 1024 * 1024) {
            index = 2;
        } else {
            index = 1;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cleanmgr_dialog_fmautoclean);
        radioGroup = (RadioGroup) this.findViewById(R.id.cleanmgr_dialog_radiogroup);
        // The default case cannot be reached, because the constructor only assigns 0 to 2. It
        // falls back to the second option.
        switch (index) {
        case 0:
            radioGroup.check(R.id.cleanmgr_dialog_radio_firstclass);
            break;
        case 1:
            radioGroup.check(R.id.cleanmgr_dialog_radio_secondclass);
            break;
        case 2:
            radioGroup.check(R.id.cleanmgr_dialog_radio_thirdclass);
            break;
        default:
            radioGroup.check(R.id.cleanmgr_dialog_radio_secondclass);
            break;
        }

        // Captures the initially checked text, so pressing OK without touching the radio group
        // still reports a value.
        checkRadioButton = (RadioButton) radioGroup.findViewById(radioGroup
                .getCheckedRadioButtonId());
        checkSizeText = checkRadioButton.getText().toString();

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                checkRadioButton = (RadioButton) radioGroup.findViewById(checkedId);
                checkSizeText = checkRadioButton.getText().toString();
            }
        });
        btnCacel = findViewById(R.id.cleanmgr_dialog_deepclean_cancel);
        btnClean = findViewById(R.id.cleanmgr_dialog_deepclean_check);
        btnCacel.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no listener set, the button only dismisses.
                if (mListener != null) {
                    mListener.onNOK();
                }
                dismiss();
            }
        });
        btnClean.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sends the last selected label, then dismisses whether or not a listener is set.
                if (mListener != null) {
                    mListener.onOK(checkSizeText);
                }
                dismiss();
            }
        });
    }
}
