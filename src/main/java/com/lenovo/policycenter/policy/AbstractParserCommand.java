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
}
