// Stand-in for the vendor UI SDK's zui.app.FloatDialog (not served by any registry): a small menu
// of items shown floating at a given place on the screen.
package zui.app;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.WindowManager;

public class FloatDialog extends ZuiDialog {

    public FloatDialog(Context context) {
        super(context);
    }

    /** Shows the dialog with its top-left corner at the rectangle's top-left corner. */
    public void showAtLocation(Rect rect) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.TOP | Gravity.START;
        lp.x = rect.left;
        lp.y = rect.top;
        getWindow().setAttributes(lp);
        show();
    }

    public static class Builder extends ZuiDialogBuilder<Builder, FloatDialog> {
        private Drawable mMask;
        private boolean mMenuPopup;
        private int mBlurRadius;

        public Builder(Context context) {
            super(context);
        }

        @Override
        FloatDialog newDialog() {
            FloatDialog dialog = new FloatDialog(mContext);
            if (mMask != null) dialog.getWindow().setBackgroundDrawable(mMask);
            if (mBlurRadius > 0) dialog.getWindow().setBackgroundBlurRadius(mBlurRadius);
            return dialog;
        }

        /** Blurs what lies behind the menu by the given radius. */
        public Builder setGaussBlurParams(int radius) {
            mBlurRadius = radius;
            return this;
        }

        /** The background behind the menu. */
        public Builder setMaskWindowBackground(Drawable mask) {
            mMask = mask;
            return this;
        }

        /** Whether the dialog is shown as a popup menu beside its anchor. */
        public Builder setShowAsMenuPopup(boolean menuPopup) {
            mMenuPopup = menuPopup;
            return this;
        }
    }
}
