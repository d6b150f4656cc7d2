/*
 * Collects the package names listed under a module element and hands them over in one call. The
 * target is a static initDpmList(Context, List) method, found by reflection on a class loaded by
 * name. The list reaches that method only after the whole module has been read.
 */
package com.lenovo.policycenter.policy;

import android.content.Context;
import android.util.Log;

import com.zenderen.utils.log.LogUtil;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SafePayParserCommand extends AbstractParserCommand {
    private static final String TAG = "SafePayParserCommand";

    public SafePayParserCommand(Context context) {
        super(context);
    }

    @Override
    public void parseList(String tag, XmlPullParser parser) throws XmlPullParserException, IOException {
        String name;
        parser.require(XmlPullParser.START_TAG, null, tag);
        Log.e(TAG, "start parse for " + tag);
        List<String> packageList = new ArrayList<String>();
        // A parse error here is logged and ends collection early, but packages gathered before it
        // are still delivered below.
        try {
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                name = parser.getName();
                if (name.equals("pkg")) {

                    int eventType = parser.next();
                    if (eventType == XmlPullParser.TEXT) {
                        String pkg = parser.getText();
                        parser.nextTag();  // skip end tag

                        LogUtil.d(TAG,"parseList: "+pkg);
                        packageList.add(pkg);
                    }
                } else {
                    skipUnknownTag(parser);
                }
            }

        } catch (Exception e) {
            LogUtil.d(TAG,e.toString());
        }
        // An empty list makes no reflective call.
        if (packageList.size() > 0) {
            updateSafePayDpmList(packageList);
        }
    }

    /**
     * Class.forName and getMethod fail if the class, or a public method with exactly these
     * parameter types, is absent. invoke with a null receiver requires the method to be static.
     * Each such failure is only logged.
     */
    private void updateSafePayDpmList(List<String> packageList) {

        try {
            Class<?> safePayInterfaceClass=
                    Class.forName("com.lenovo.safepay.external.SafePayInterface");

            Method mInitDpmList = safePayInterfaceClass.getMethod("initDpmList",Context.class, List.class);
            LogUtil.d(TAG,"initDpmList");
            mInitDpmList.invoke(null,mContext, packageList);
        } catch (Exception e) {
            LogUtil.e(TAG,e.getMessage(),e);
        }
    }
}
