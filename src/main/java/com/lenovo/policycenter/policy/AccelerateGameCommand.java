/*
 * Collects package names from the pkg children of a game-list tag and hands them to a reflectively
 * loaded AccelerateInterface, together with a list type derived from the tag name. Any other child
 * element is skipped whole with skipUnknownTag, so its end tag cannot end the loop early.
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

public class AccelerateGameCommand extends AbstractParserCommand {

    private static final String TAG = "AccelerateGameCommand";

    public AccelerateGameCommand(Context context) {
        super(context);
    }

    @Override
    public void parseList(String tag, XmlPullParser parser)
            throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, tag);
        Log.e(TAG, "start parse for " + tag);
        List<String> pkgs = new ArrayList<String>();
        // 取第一个二级tag
        while (parser.next() != XmlPullParser.END_TAG) {
            // 如果不是二级tag开始的tag跳过
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if (!parser.getName().equals("pkg")) {
                skipUnknownTag(parser);
                continue;
            }
            if (parser.next() == XmlPullParser.TEXT) {
                // The text is not trimmed, so any whitespace inside the pkg element stays part of
                // the stored name.
                String pkg = parser.getText();
                // Moves to the pkg end tag, so the loop's next() reaches the following sibling
                // instead of treating that end tag as the end of the block.
                parser.nextTag();
                LogUtil.d(TAG, "parseList: " + pkg);
                pkgs.add(pkg);
            }
        }
        // A block with no pkg entries makes no reflective call at all.
        if (pkgs.size() > 0) {
            updateAccGameList(pkgs, this.getGameListType(tag));
        }
    }

    /**
     * Calls a static initAccGameList(Context, List, int) found at runtime; any failure, including
     * an absent class, is only logged.
     */
    private void updateAccGameList(List<String> gameList, int type) {
        try {
            Class<?> clzz = Class
                    .forName("com.lenovo.performance.external_interface.AccelerateInterface");
            Method method = clzz.getMethod("initAccGameList", new Class[] {
                    Context.class, List.class, int.class
            });
            LogUtil.d(TAG, "initAccGameList");
            method.invoke(null, new Object[] {
                    mContext, gameList, type
            });
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * For example, accelerate_headpart_games maps to 1 and accelerate_background_protect_games to
     * 2. The factory routes only these two tags here, so -1 is returned only for a caller passing
     * some other tag.
     */
    private int getGameListType(String tag) {
        if (tag.equals("accelerate_headpart_games")) {
            return 1;
        } else if (tag.equals("accelerate_background_protect_games")) {
            return 2;
        } else {
            return -1;
        }
    }

}
