/*
 * Consumes the children of a policy tag that has no dedicated handler, only logging each child's
 * name and text and applying nothing.
 */
package com.lenovo.policycenter.policy;

import android.content.Context;

import com.zenderen.utils.log.LogUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class NoMoudleParserCommand extends AbstractParserCommand {
	public NoMoudleParserCommand(Context context) {
        super(context);
    }

	public void parseList(String tag, XmlPullParser parser) throws XmlPullParserException, IOException {
    	LogUtil.d("lvmingtest","tag=" + tag);
    	LogUtil.d("lvmingtest","-------------------");
    	parser.require(XmlPullParser.START_TAG, null, tag);
        while (true) {
            // The values 3 and 2 are XmlPullParser.END_TAG and START_TAG. The first end tag
            // reached ends the method, so only children that hold just text are consumed cleanly.
            if (parser.next() != 3) {
                if (parser.getEventType() == 2) {
                    String name = parser.getName();
                    LogUtil.d("lvmingtest","name=" + name);
                    if (parser.next() == XmlPullParser.TEXT){
                    	String value = parser.getText();
                    	LogUtil.d("lvmingtest","text=" + value);
                    	parser.nextTag();
                    }
                }
            } else {
                return;
            }
        }		
	}
}
