/*
 * Applies a policy block by writing two recognised children into Settings.System under their own
 * names: system_show as an int and lock_time as a long. Any other child is skipped whole with
 * skipUnknownTag, and the method returns at the END_TAG that closes the block.
 */
package com.lenovo.policycenter.policy;

import android.content.Context;
import android.provider.Settings;

import com.zenderen.utils.log.LogUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DatausageParserCommand extends AbstractParserCommand {
    public DatausageParserCommand(Context context) {
        super(context);
    }

    public void parseList(String tag, XmlPullParser parser) throws XmlPullParserException, IOException {
    	LogUtil.d("lvmingtest","tag=" + tag);
    	LogUtil.d("lvmingtest","-------------------");
    	parser.require(XmlPullParser.START_TAG, null, tag);
        while (true) {
            // The values 3 and 2 are XmlPullParser.END_TAG and START_TAG, so the first unmatched
            // end tag ends the method.
            if (parser.next() != 3) {
                if (parser.getEventType() == 2) {
                    String name = parser.getName();
                    LogUtil.d("lvmingtest","name=" + name);
                    if (name.equals("system_show")) {
                    	if(parser.next() == XmlPullParser.TEXT){
                    		String value = parser.getText();
                    		parser.nextTag();
                    		LogUtil.d("lvmingtest","system_show= " + value);
                    		// The value is not trimmed, so text with surrounding whitespace makes
                    		// parseInt throw NumberFormatException out of this method.
                    		Settings.System.putInt(mContext.getContentResolver(), "system_show", Integer.parseInt(value));
                    	}
                    } else if (name.equals("lock_time")){
                    	if(parser.next() == XmlPullParser.TEXT){
                    		String value = parser.getText();
                    		parser.nextTag();
                    		LogUtil.d("lvmingtest","lock_time\uff1d" + value);
                    		// A value that isn't a valid long throws NumberFormatException here,
                    		// and the remaining children are not read.
                    		Settings.System.putLong(mContext.getContentResolver(), "lock_time", Long.parseLong(value));
                    	}
                    } else {
                    	skipUnknownTag(parser);
                    }
                }
            } else {
                return;
            }
        }
    }
}
