/*
 * An action dialog anchored to the bottom of the screen that offers either two or three radio
 * choices. setParameters sets the window to the full display width, loads the layout, and shows or
 * hides the "ask" option. Dismissal can be put off through a handler, and every dismissal, delayed
 * or direct, then calls checkIfNeedAllowed on the entry given to the constructor.
 */
package com.lenovo.xuipermissionmanager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;

import zui.app.ActionDialog;

public class ControlDialog extends ActionDialog {

    /**
     * The flag values that setParameters checks. Three states keeps the "ask" radio button, and
     * two states hides it.
     */
    public static final int FLAG_THREE_STATE = 3;
    public static final int FLAG_TWO_STATE = 2;

    protected static final String TAG = "PermissionManager-ControlDialog";
    Context mContext;

    DialogHandler mHandler;
    Activity mActivity;
    BaseStateEntry mEntry;

    private final int DIALOG_DISMISS_DELAY_TIME =100;

    /**
     * Dismisses its dialog on any message, whatever its what value.
     */
    static class DialogHandler extends Handler {
        ControlDialog mControlDialog;

        public DialogHandler(ControlDialog dialog) {
            this.mControlDialog = dialog;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mControlDialog.dismiss();
        }
    }

    /**
     * This constructor leaves mContext, mActivity, mHandler and mEntry unset, while setParameters,
     * delayDismiss and dismiss all use them.
     */
    protected ControlDialog(Context context) {
        super(context);
    }


    public ControlDialog(Context context, int themeId, Activity activity, BaseStateEntry entry) {
        super(context, themeId);
        this.mContext = context;
        this.mActivity = activity;
        mHandler = new DialogHandler(this);
        mEntry = entry;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Calls setContentView, so the "ask" button can only be found after this call. A flag other
     * than 2 or 3 leaves that button as the layout declares it.
     */
    public void setParameters(int flag) {
        Window window = getWindow();
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams parames = window.getAttributes();
        Rect rect = new Rect();
        display.getRectSize(rect);
        parames.width = rect.width();
        window.setAttributes(parames);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.DialogShow);
        setContentView(R.layout.pm_dailog_layout);
        RadioButton askRadioButton = (RadioButton) findViewById(R.id.ask);
        if (flag == FLAG_TWO_STATE) {
            askRadioButton.setVisibility(View.GONE);
        } else if (flag == FLAG_THREE_STATE) {
            if (askRadioButton.getVisibility() == View.VISIBLE) {
                return;
            }
            askRadioButton.setVisibility(View.VISIBLE);
        }
    }

    public void delayDismiss(){
        // The dialog is dismissed about 100 ms later, on the handler's thread.
        mHandler.sendEmptyMessageDelayed(0,DIALOG_DISMISS_DELAY_TIME);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs after the window is dismissed, on every dismissal path, including the delayed one.
        mEntry.checkIfNeedAllowed(mContext);
    }

}
