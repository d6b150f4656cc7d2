/*
 * Stores whitelist packages for one module element. The text of each pkg child is added through
 * WhiteListTable under the module's tag name, and any other child element goes to skipUnknownTag.
 * The loop stops on the module's end tag, which leaves the parser where
 * PolicyParser.parseWhiteList expects it.
 */
package com.lenovo.policycenter.policy;

import android.content.Context;

import com.lenovo.policycenter.db.WhiteListTable;
import com.zenderen.utils.log.LogUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PowercenterParserCommand extends AbstractParserCommand {
    private static final String TAG = "PowercenterParserCommand";

    public PowercenterParserCommand(Context context) {
        super(context);
    }

    @Override
    public void parseList(String tag, XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, tag);
        LogUtil.e(TAG,"tag=" + tag);
        LogUtil.e(TAG,"-------------------");

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("pkg")) {

                // A pkg with no text is skipped; otherwise nextTag moves to the pkg end tag so the
                // loop resumes at the next sibling.
                int eventType=parser.next() ;
                if(eventType== XmlPullParser.TEXT) {
                    String pkg =parser.getText();
                    parser.nextTag();  // skip end tag

                    LogUtil.d(TAG,"parseList: "+pkg);

                    WhiteListTable.addWhiteList(mContext, tag, pkg);
                }
            } else {
                skipUnknownTag(parser);
            }
        }

    }
}
