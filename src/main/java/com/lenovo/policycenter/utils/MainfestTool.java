/*
 * Reads the binary AndroidManifest.xml of an installed package through its Resources and collects
 * components or intent-filter actions from it. Each public entry point opens the manifest, skips
 * the outer elements, then walks every remaining pull event and hands each matching start tag to a
 * private parse helper. The helpers read the element's attributes at the start tag and may advance
 * the same shared parser through the element's children, so the outer loop resumes after wherever
 * the helper stopped. Results are appended to caller-supplied lists, and failures are printed and
 * swallowed, leaving whatever was collected so far.
 */
package com.lenovo.policycenter.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MainfestTool {

    /**
     * Appends, as short flattened component names, each enabled, named, not explicitly unexported
     * receiver of packageName that has an intent-filter action equal to action. Being synchronized
     * static, calls to any of the three entry points run one at a time on the class lock.
     */
    public synchronized static void getIntentFilterReceiver(Context context, String packageName, String action, ArrayList<String> cns) {
        XmlResourceParser parser = null;
        try {
            // Throws PackageManager.NameNotFoundException for a package that is not installed; the
            // catch below then returns with cns unchanged.
            Resources pres = context.getPackageManager().getResourcesForApplication(packageName);
            AssetManager assetMag = pres.getAssets();
            // openXmlResourceParser gives the compiled binary manifest as an XmlPullParser, with
            // android: attributes addressed by the namespace URI used in the helpers.
            parser = assetMag.openXmlResourceParser("AndroidManifest.xml");
            // The first next() may report START_DOCUMENT; one more call moves to the first real
            // event.
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_DOCUMENT) {
                eventType = parser.next();
            }
            // Skips events until depth reaches 3, the first child of a second-level element such
            // as <application>, so the <manifest> and <application> start tags are never matched.
            // The event reached here is tested by the loop below before next() is called, so a
            // component at that position is not lost.
            while (parser.getDepth() < 3
                    && eventType != XmlPullParser.END_DOCUMENT) {
                eventType = parser.next();
            }

            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tagName = parser.getName();
                if (eventType == XmlPullParser.START_TAG && StringUtils.equals(tagName, "receiver")) {
                    parseReceiver2(parser, packageName, action, cns);
                }
                // Runs after the helper returns, so it continues from whatever event the helper
                // last consumed, such as the </receiver> end tag or the matching <action>.
                eventType = parser.next();
            }

        } catch (Exception e) {
            // Any failure, including a missing package or malformed XML, is only printed; cns
            // keeps the entries already added.
            e.printStackTrace();

        } finally {
            // parser stays null when the failure happens before the manifest is opened.
            if (parser != null) {
                parser.close();
            }
        }
    }

    /**
     * Same walk as getIntentFilterReceiver, but for <service> elements, handled by parseService2
     * with the same action match.
     */
    public synchronized static void getServiceFilterReceiver(Context context, String packageName, String action, ArrayList<String> cns) {
        XmlResourceParser parser = null;
        try {
            Resources pres = context.getPackageManager().getResourcesForApplication(packageName);
            AssetManager assetMag = pres.getAssets();
            parser = assetMag.openXmlResourceParser("AndroidManifest.xml");
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_DOCUMENT) {
                eventType = parser.next();
            }
            while (parser.getDepth() < 3
                    && eventType != XmlPullParser.END_DOCUMENT) {
                eventType = parser.next();
            }

            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tagName = parser.getName();
                if (eventType == XmlPullParser.START_TAG && StringUtils.equals(tagName, "service")) {
                    parseService2(parser, packageName, action, cns);
                }
                eventType = parser.next();
            }


        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (parser != null) {
                parser.close();
            }
        }
    }

    /**
     * One pass that fills four lists: cns1 gets receiver actions, services gets service component
     * names, cns2 gets service actions (see parseService for when), and cns3 gets activity
     * component names that pass parseActivity's filter.
     */
    public synchronized static void getIntentFilter(Context context, String packageName, ArrayList<String> services, ArrayList<String> cns1, ArrayList<String> cns2, ArrayList<String> cns3) {

        XmlResourceParser parser = null;
        try {
            Resources pres = context.getPackageManager().getResourcesForApplication(packageName);
            AssetManager assetMag = pres.getAssets();
            parser = assetMag.openXmlResourceParser("AndroidManifest.xml");
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_DOCUMENT) {
                eventType = parser.next();
            }
            while (parser.getDepth() < 3
                    && eventType != XmlPullParser.END_DOCUMENT) {
                eventType = parser.next();
            }

            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tagName = parser.getName();
                if (eventType == XmlPullParser.START_TAG && StringUtils.equals(tagName, "receiver")) {
                    parseReceiver(parser, cns1);
                } else if (eventType == XmlPullParser.START_TAG && StringUtils.equals(tagName, "service")) {
                    parseService(parser, services, cns2, packageName);
                } else if (eventType == XmlPullParser.START_TAG && StringUtils.equals(tagName, "activity")) {
                    parseActivity(parser, cns3, packageName);
                }
                eventType = parser.next();
            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (parser != null) {
                parser.close();
            }
        }

    }

    /**
     * Collects the android:name of each <action> inside this receiver into cns1 without
     * duplicates; the receiver's own name is not recorded.
     */
    private static void parseReceiver(XmlResourceParser parser, ArrayList<String> cns1) throws XmlPullParserException, IOException {

        // enabled defaults to true, so only an explicit enabled=false skips the element.
        if (!parser.getAttributeBooleanValue("http://schemas.android.com/apk/res/android", "enabled", true)) {
            return;
        }

        // Reading exported with both defaults tells an absent attribute from an explicit one:
        // absent gives false/true, explicit true gives true/true, explicit false gives
        // false/false. Only the last case returns at the check below.
        boolean exported = parser.getAttributeBooleanValue("http://schemas.android.com/apk/res/android", "exported", false);
        boolean exported_default = parser.getAttributeBooleanValue("http://schemas.android.com/apk/res/android", "exported", true);
        if (!exported && !exported_default) {
            return;
        }

        int eventType = XmlPullParser.START_TAG;
        // Advances the shared parser through the receiver's children until its end tag or the end
        // of the document.
        while (eventType != XmlPullParser.END_DOCUMENT) {
            eventType = parser.next();
            String tagName = parser.getName();
            if (eventType == XmlPullParser.START_TAG && StringUtils.equals(tagName, "action")) {
                String action = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "name");
                if (!cns1.contains(action)) {
                    cns1.add(action);
                }
            }
            // Stops at </receiver>; the caller's next() then moves past it.
            if (eventType == XmlPullParser.END_TAG && "receiver".equals(tagName)) {
                break;
            }
        }
    }

    /**
     * Adds the receiver as a package/class short string once, at the first <action> whose name
     * equals targetAction, then returns at once and leaves the parser inside the receiver for the
     * caller to keep walking.
     */
    private static void parseReceiver2(XmlResourceParser parser, String packagename, String targetAction, ArrayList<String> cns1) throws XmlPullParserException, IOException {

        if (!parser.getAttributeBooleanValue("http://schemas.android.com/apk/res/android", "enabled", true)) {
            return;
        }

        boolean exported = parser.getAttributeBooleanValue("http://schemas.android.com/apk/res/android", "exported", false);
        boolean exported_default = parser.getAttributeBooleanValue("http://schemas.android.com/apk/res/android", "exported", true);
        if (!exported && !exported_default) {
            return;
        }

        // A receiver without a name cannot form a ComponentName, so it is skipped before its
        // children are read; the outer loop then walks those children as plain events.
        String receiver_name = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "name");

        if (StringUtils.isBlank(receiver_name)) {
            return;
        }

        int eventType = XmlPullParser.START_TAG;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            eventType = parser.next();
            String tagName = parser.getName();
            if (eventType == XmlPullParser.START_TAG && StringUtils.equals(tagName, "action")) {
                String action = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "name");
                if (StringUtils.equals(action, targetAction)) {
                    ComponentName cn = new ComponentName(packagename, receiver_name);
                    // For package com.example.app and name com.example.app.Boot this adds
                    // com.example.app/.Boot.
                    cns1.add(cn.flattenToShortString());
                    // Returning here keeps one entry per receiver even when another of its filters
                    // lists targetAction again.
                    return;
                }
            }
            if (eventType == XmlPullParser.END_TAG && "receiver".equals(tagName)) {
                break;
            }
        }
    }

    /**
     * Adds the service's short component name to services when exported is explicitly true, or
     * when exported is absent and the service declares at least one <action>; in the second case
     * those action names are also appended to actions without duplicates.
     */
    private static void parseService(XmlResourceParser parser, ArrayList<String> services, ArrayList<String> actions, String packageName) throws XmlPullParserException, IOException {

        if (!parser.getAttributeBooleanValue("http://schemas.android.com/apk/res/android", "enabled", true)) {
            return;
        }
        boolean exported = parser.getAttributeBooleanValue("http://schemas.android.com/apk/res/android", "exported", false);
        boolean exported_default = parser.getAttributeBooleanValue("http://schemas.android.com/apk/res/android", "exported", true);
        if (!exported && !exported_default) {
            return;
        }

        String serviceName = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "name");

        if (StringUtils.isBlank(serviceName)) {
            return;
        }

        ComponentName cn = new ComponentName(packageName, serviceName);

        // Only an absent attribute reaches this scan; with exported explicitly true the children
        // are left for the caller's loop to pass over.
        if (!exported) {
            int eventType = XmlPullParser.START_TAG;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                eventType = parser.next();
                String tagName = parser.getName();
                if (eventType == XmlPullParser.END_TAG && "service".equals(tagName)) {
                    break;
                } else {
                    if (eventType == XmlPullParser.START_TAG && StringUtils.equals(tagName, "action")) {
                        String action = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "name");
                        if (!actions.contains(action)) {
                            actions.add(action);
                        }
                        // Declaring any intent-filter action makes the service count as exported.
                        exported = true;
                    }

                }
            }
        }

        String cnString = cn.flattenToShortString();
        // An absent exported with no actions leaves exported false, so the service is not listed.
        if (exported && !services.contains(cnString)) {
            services.add(cnString);
        }
    }


    /**
     * Lists an activity in cns3 only when exported is explicitly true, excludeFromRecents is true
     * and taskAffinity is non-blank. Its children are not read here; the caller's loop walks them.
     */
    private static void parseActivity(XmlResourceParser parser, ArrayList<String> cns3, String packageName) throws XmlPullParserException, IOException {
        if (!parser.getAttributeBooleanValue("http://schemas.android.com/apk/res/android", "enabled", true)) {
            return;
        }

        boolean exported = parser.getAttributeBooleanValue("http://schemas.android.com/apk/res/android", "exported", false);
        boolean exported_default = parser.getAttributeBooleanValue("http://schemas.android.com/apk/res/android", "exported", true);
        if (!exported && !exported_default) {
            return;
        }

        String activityName = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "name");

        if (StringUtils.isBlank(activityName)) {
            return;
        }

        boolean isExcludeFromRecent = parser.getAttributeBooleanValue("http://schemas.android.com/apk/res/android", "excludeFromRecents", false);

        String taskAffniaty = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "taskAffinity");

        if (isExcludeFromRecent && !StringUtils.isBlank(taskAffniaty)) {
            ComponentName cn = new ComponentName(packageName, activityName);
            String cnString = cn.flattenToShortString();
            // exported is the explicit value read with default false, so an activity without the
            // attribute is never added, even if it has intent filters.
            if (exported && !cns3.contains(cnString)) {
                cns3.add(cnString);
            }
        }

    }

    /**
     * Like parseReceiver2 for a <service>: adds packageName/serviceName once at the first <action>
     * equal to targetAction, or returns at </service> with nothing added.
     */
    private static void parseService2(XmlResourceParser parser, String packageName, String targetAction, ArrayList<String> cns) throws XmlPullParserException, IOException {
        if (!parser.getAttributeBooleanValue("http://schemas.android.com/apk/res/android", "enabled", true)) {
            return;
        }
        boolean exported = parser.getAttributeBooleanValue("http://schemas.android.com/apk/res/android", "exported", false);
        boolean exported_default = parser.getAttributeBooleanValue("http://schemas.android.com/apk/res/android", "exported", true);
        if (!exported && !exported_default) {
            return;
        }

        String serviceName = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "name");

        if (StringUtils.isBlank(serviceName)) {
            return;
        }

        int eventType = XmlPullParser.START_TAG;

        while (eventType != XmlPullParser.END_DOCUMENT) {
            eventType = parser.next();
            String tagName = parser.getName();
            if (eventType == XmlPullParser.END_TAG && "service".equals(tagName)) {
                return;
            } else {
                if (eventType == XmlPullParser.START_TAG && StringUtils.equals(tagName, "action")) {
                    String action = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "name");
                    if (StringUtils.equals(action, targetAction)) {
                        ComponentName cn = new ComponentName(packageName, serviceName);
                        cns.add(cn.flattenToShortString());
                        return;
                    }
                }
            }

        }
    }
}
