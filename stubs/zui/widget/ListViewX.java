// Stand-in for the vendor UI SDK's zui.widget.ListViewX (not served by any registry): a ListView
// with the vendor's item-mode switch.
package zui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ListViewX extends ListView {
    private int mListItemMode;

    public ListViewX(Context context) {
        super(context);
    }

    public ListViewX(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewX(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The vendor's item style; the plain list draws every mode alike. */
    public void setListItemMode(int mode) {
        mListItemMode = mode;
    }
}
