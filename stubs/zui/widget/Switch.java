// Stand-in for the vendor UI SDK's zui.widget.Switch (not served by any registry): the platform
// Switch, so the code's CompoundButton casts and listeners hold.
package zui.widget;

import android.content.Context;
import android.util.AttributeSet;

public class Switch extends android.widget.Switch {

    public Switch(Context context) {
        super(context);
    }

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Switch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
