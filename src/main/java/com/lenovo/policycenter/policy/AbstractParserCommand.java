package com.lenovo.policycenter.policy;

import android.content.Context;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class AbstractParserCommand {
	protected Context mContext;
	public AbstractParserCommand(Context context) {
		mContext = context;
	}
	
	public abstract void parseList(String name, XmlPullParser parser) throws XmlPullParserException, IOException;

	/** Skips the element whose start tag was just read, so its end tag does not end the caller's list. */
	protected static void skipUnknownTag(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		int depth = 1;
		while (depth != 0) {
			int event = parser.next();
			if (event == XmlPullParser.END_TAG) {
				depth--;
			} else if (event == XmlPullParser.START_TAG) {
				depth++;
			}
		}
	}
}
