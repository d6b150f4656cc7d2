/*
 * Reads integer tuning parameters from settingitem children, keyed by their keyword attribute, and
 * passes the collected map to AccelerateInterface.initAccCleanParam through reflection. Any
 * exception inside the read loop is caught and logged, so entries gathered before the failure are
 * still delivered.
 */
package com.lenovo.policycenter.policy;

import android.content.Context;
import android.util.Log;

import com.zenderen.utils.log.LogUtil;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AccelerateCleanParamCommand extends AbstractParserCommand {

    private static final String TAG = "AccelerateCleanParamCommand";

    public AccelerateCleanParamCommand(Context context) {
        super(context);
    }

    @Override
    public void parseList(String tag, XmlPullParser parser)
            throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, tag);
        Log.e(TAG, "start parse for " + tag);
        Map<String, Integer> kvs = new HashMap<String, Integer>();
        try {
            // 取第一个二级tag
            while (parser.next() != XmlPullParser.END_TAG) {
                
                // 把它们的键值对读出来，存到map中
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                if (!parser.getName().equals("settingitem")) {
                    skipUnknownTag(parser);
                    continue;
                }
                // If the keyword attribute is missing this is null, and HashMap stores the value
                // under a null key.
                String keyWord = parser.getAttributeValue(null, "keyword");
                if (parser.next() == XmlPullParser.TEXT) {
                    // Trimmed so that a value written as " 5 " still parses as 5.
                    String text = parser.getText().trim();
                    // Advances to the item's end tag before the number is parsed, so the continue
                    // for a bad number still leaves the parser past this item.
                    parser.nextTag();
                    int value;
                    try {
                        value = Integer.parseInt(text);
                    } catch (NumberFormatException e) {
                        LogUtil.d(TAG, "keyword: " + keyWord + " invalid value: " + text);
                        continue;
                    }
                    LogUtil.d(TAG, "keyword: " + keyWord + " value: " + value);
                    // A repeated keyword overwrites the earlier value, so the last one in the
                    // block wins.
                    kvs.put(keyWord, value);
                }
            }
        } catch (Exception e) {
            // Stops reading, but whatever is already in kvs is still applied below.
            LogUtil.d(TAG, e.toString());
        }

        if (kvs.keySet().size() > 0) {
            updateAccelerateCleanParameters(kvs);
        }
    }

    /**
     * Looks up a static initAccCleanParam(Context, Map) at runtime and invokes it with a null
     * receiver; a missing class or method is only logged.
     */
    private void updateAccelerateCleanParameters(Map<String, Integer> kvs) {
        try {
            Class<?> clzz = Class
                    .forName("com.lenovo.performance.external_interface.AccelerateInterface");
            Method method = clzz.getMethod("initAccCleanParam", new Class[] {
                    Context.class, Map.class
            });
            LogUtil.d(TAG, "initAccCleanParam");
            method.invoke(null, new Object[] {
                    mContext, kvs
            });
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage(), e);
        }
    }

}
