/*
 * Writes arbitrary Settings.System entries from a block where each child element's name becomes
 * the setting key. Its text has the form value,type, and the type code selects int, long, float or
 * string storage.
 */
package com.lenovo.policycenter.policy;

import android.content.Context;
import android.provider.Settings;

import com.zenderen.utils.log.LogUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DatausageParamParserCommand extends AbstractParserCommand {

    /**
     * The type codes are matched against the second comma-separated field of a child's text.
     */
    private static final String TYPE_INT = "0";

    private static final String TYPE_LONG = "1";

    private static final String TYPE_FLOAT = "2";

    private static final String TYPE_STRING = "3";

    public DatausageParamParserCommand(Context context) {
        super(context);
    }

    @Override
    public void parseList(String tag, XmlPullParser parser)
            throws XmlPullParserException, IOException {
        LogUtil.d("lvmingtest", "tag=" + tag);
        LogUtil.d("lvmingtest", "-------------------");
        parser.require(XmlPullParser.START_TAG, null, tag);
        while (parser.next() != XmlPullParser.END_TAG) {
            // 如果不是二级tag开始的tag跳过
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            LogUtil.d("lvmingtest", "name=" + name);
            if (parser.next() == XmlPullParser.TEXT) {
                String text = parser.getText();
                LogUtil.d("lvmingtest", "text=" + text);
                // For example, "30,0" splits to ["30","0"] and stores the int 30 under the child's
                // name, while "abc" gives one field and is skipped. Fields after the second are
                // ignored, and nothing is trimmed, so "30, 0" has the type " 0" and matches no
                // case.
                String[] exp = text.split(",");
                if (exp.length < 2) {
                    LogUtil.d("lvmingtest", "exp.length < 2");
                    // The parser must still step past the child's end tag here, otherwise the loop
                    // would take that end tag for the block's end and stop.
                    parser.nextTag();
                    continue;
                }
                switch (exp[1]) {
                case TYPE_INT:
                    // A value that doesn't parse throws NumberFormatException out of parseList,
                    // and no further children are read.
                    Settings.System.putInt(this.mContext.getContentResolver(), name,
                            Integer.parseInt(exp[0]));
                    break;
                case TYPE_LONG:
                    Settings.System.putLong(this.mContext.getContentResolver(), name,
                            Long.parseLong(exp[0]));
                    break;
                case TYPE_FLOAT:
                    Settings.System.putFloat(this.mContext.getContentResolver(), name,
                            Float.parseFloat(exp[0]));
                    break;
                case TYPE_STRING:
                    Settings.System.putString(this.mContext.getContentResolver(), name, exp[0]);
                    break;
                // An unknown type code writes nothing, but the child is still consumed by the
                // nextTag below.
                default:
                    break;
                }
                parser.nextTag();
            }
        }
    }

}
