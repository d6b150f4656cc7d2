/*
 * Loads a per-package table of app-op modes from appops.xml in the policy directory and answers
 * lookups against it. A single lazily created instance parses the file once when built, and
 * startLoadConfig can be called again to clear the table and re-read it. Parsing walks one shared
 * pull parser: startParseFile drives the event loop and hands each app-ops, uid or pkg start tag
 * to a sub-parser, which advances the same parser, so the outer loop resumes wherever that
 * sub-parser stopped. Only pkg elements fill the table, mapping package name to op code to mode;
 * getOTAMode reads it and returns -1 for anything absent.
 */
package com.lenovo.xuipermissionmanager;

import android.app.AppOpsManager;
import android.text.TextUtils;
import com.android.modules.utils.TypedXmlPullParser;
import android.util.Xml;

import com.android.modules.utils.BinaryXmlSerializer;
import com.zenderen.utils.log.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class OTAAppopsConfigReader {
    private static final String TAG = "ZuiOps::OTAAppopsConfigReader";
    /**
     * Built on the first getInstance call; the synchronized accessor keeps concurrent first calls
     * from parsing the file twice.
     */
    private static OTAAppopsConfigReader sOTAAppopsConfigReader = null;

    private static final char[] HEX_DIGITS = {
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };

    private String mAppopsConfigFile = ZuiOpsWrapper.getPolicyDir() + "appops.xml";
    // app , <opcode, opmode>
    private Map<String, HashMap<Integer, Integer>> mAppOpsInfo;

    public static synchronized OTAAppopsConfigReader getInstance() {
        if (sOTAAppopsConfigReader == null) {
            sOTAAppopsConfigReader = new OTAAppopsConfigReader();
        }
        return sOTAAppopsConfigReader;
    }

    private OTAAppopsConfigReader() {
        mAppOpsInfo = new HashMap<String, HashMap<Integer, Integer>>();
        boolean loadAppopsConfigSucceed = startLoadConfig();
        LogUtil.w(TAG, "Load appops config file succeed : " + loadAppopsConfigSucceed);
    }

    /**
     * Clears the table first, so a reload never keeps packages from an earlier read. Returns false
     * only when the file cannot be opened; an IOException such as one on close still returns true,
     * and parse errors are logged inside startParseFile, so true does not mean every entry was
     * read.
     */
    public boolean startLoadConfig() {
        mAppOpsInfo.clear();
        File ota_appops_config = new File(mAppopsConfigFile);
        try (FileInputStream configStream = new FileInputStream(ota_appops_config)) {
            startParseFile(configStream);
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Two lowercase hex characters per byte, high nibble first. The byte is sign-extended into v,
     * but masking with 0x0F keeps only the nibble: -1 gives 15 twice, so "ff", and 0x1A gives
     * "1a".
     */
    static String bytesToHexString(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        int v;
        for ( int j = 0, i = 0; j < bytes.length; j++ ) {
            v = bytes[j];
            hexChars[i++] = HEX_DIGITS[(v >>> 4) & 0x0F];
            hexChars[i++] = HEX_DIGITS[v & 0x0F];
        }
        return new String(hexChars);
    }

    private void startParseFile(InputStream inputStream) {
        if (inputStream == null) return;
        LogUtil.d(TAG, "BinaryXmlPullParser PROTOCOL_MAGIC_VERSION_0 = " +
                bytesToHexString(BinaryXmlSerializer.PROTOCOL_MAGIC_VERSION_0));

        // the config file may be binary or text xml, the resolved parser handles both
        TypedXmlPullParser parser = null;
        try {
            parser = Xml.resolvePullParser(inputStream);
            // Starts at the current event, START_DOCUMENT; after a sub-parser has advanced the
            // parser, next() continues from where it stopped, so tags it consumed are not seen
            // here.
            for (int eventType = parser.getEventType();
                    eventType != XmlPullParser.END_DOCUMENT;
                    eventType = parser.next()) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT: {
                        LogUtil.d(TAG, "Start Document");
                    }
                    break;
                    case XmlPullParser.START_TAG: {
                        String tagName = parser.getName();
                        if (tagName.equals("app-ops")) {
                            parseSubtagAppops(parser);
                        } else if (tagName.equals("uid")) {
                            parseSubtagUid(parser);
                        } else if (tagName.equals("pkg")) {
                            parseSubtagPkg(parser);
                        }
                    }
                    break;
                    case XmlPullParser.END_TAG: {
                        LogUtil.d(TAG, "END_TAG: " + parser.getName());
                    }
                    break;
                    case XmlPullParser.TEXT: {
                        LogUtil.d(TAG, "END_TAG: " + parser.getText());
                    }
                    break;
                }
            }
        } catch (XmlPullParserException e) {
            // A parse error reaching here ends the read, but packages already stored stay in the
            // table.
            LogUtil.w(TAG, "error in parser op config file");
            e.printStackTrace();
        } catch (IOException e) {
            LogUtil.w(TAG, "error in parser op config file");
            e.printStackTrace();
        }
    }

    /**
     * Logs the "v" attribute and steps one event; a child start tag reached that way is handed to
     * its sub-parser here, other child tags are still seen by the outer loop.
     */
    private void parseSubtagAppops(XmlPullParser parser) {
        LogUtil.d(TAG, "parseSubtagAppops version = " + parser.getAttributeValue(null, "v"));
        try {
            // The outer loop's following next() steps past this event, which is why it is
            // dispatched here.
            if (parser.next() == XmlPullParser.START_TAG) {
                if ("uid".equals(parser.getName())) {
                    parseSubtagUid(parser);
                } else if ("pkg".equals(parser.getName())) {
                    parseSubtagPkg(parser);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
    }

    private void parseSubtagUid(XmlPullParser parser) {
        LogUtil.d(TAG, "parseSubtagUid uid = " + parser.getAttributeValue(null, "n"));
        try {
            int eventType = 0;
            // Moves off the uid start tag; that event is discarded unchecked, and the loop reads
            // from the one after it.
            parser.next();
            do {
                eventType = parser.next();
                // Stops at the first end tag, whichever element it closes, and leaves the parser
                // there for the outer loop.
                if (eventType == XmlPullParser.END_TAG || eventType == XmlPullParser.END_DOCUMENT) {
                    return;
                }
                if (parser.getName().equals("op")) {
                    // Ops under uid are only logged, never stored in the table.
                    String opCode = parser.getAttributeValue(null, "n");
                    String opMode = parser.getAttributeValue(null, "m");
                    LogUtil.d(TAG, "parseSubtagUid opCode = " + opCode + " opMode = " + opMode);
                }
            } while (true);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
    }
    /**
     * Starts from the current event, the pkg start tag, so the package name can be read from it,
     * and collects op children until the matching pkg end tag or the end of the document.
     */
    private void parseSubtagPkg(XmlPullParser parser) {
        String package_name = "";
        HashMap<Integer, Integer> opToModeMap = new HashMap<Integer, Integer>();
        try {
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.END_TAG && "pkg".equals(parser.getName())) {
                    LogUtil.d(TAG, "parseSubtagPkg Finished for pkg END_TAG");
                    break;
                }
                if (eventType == XmlPullParser.START_TAG) {
                    String tagName = parser.getName();
                    LogUtil.d(TAG, "parseSubtagPkg " + "START_TAG tagName = " + tagName);
                    if (tagName.equals("op")) {
                        // key: "n" -> value : opCode
                        String opCode = parser.getAttributeValue(null, "n");
                        // key: "m" -> value : opMode
                        String opMode = parser.getAttributeValue(null, "m");
                        LogUtil.w(TAG, "parseSubtagPkg opCode = " + opCode + " opMode = " + opMode);
                        // With both set the given mode is stored; with a code only, MODE_DEFAULT;
                        // with no code the op is skipped. A repeated code keeps its last mode: op
                        // n="24" m="1" then op n="26" gives {24=1, 26=MODE_DEFAULT}.
                        if (!TextUtils.isEmpty(opCode) && !TextUtils.isEmpty(opMode)) {
                            opToModeMap.put(
                                    Integer.valueOf(opCode),
                                    Integer.valueOf(opMode));
                        } else if (!TextUtils.isEmpty(opCode)) {
                            opToModeMap.put(Integer.valueOf(opCode), AppOpsManager.MODE_DEFAULT);
                        }
                    }
                    if (tagName.equals("st")) {
                        LogUtil.d(TAG, "parseSubtagPkg st_n = " + parser.getAttributeValue(null, "n")
                                + " st_r = " + parser.getAttributeValue(null, "t"));
                    }
                    if (tagName.equals("pkg")) {
                        package_name = parser.getAttributeValue(null, "n");
                        LogUtil.w(TAG, "parseSubtagPkg package = " + package_name);
                    }
                    if (tagName.equals("uid")) {
                        LogUtil.d(TAG, "parseSubtagPkg uid = " + parser.getAttributeValue(null, "n"));
                    }
                }
                eventType = parser.next();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // Nothing is stored without a package name or at least one op; a package seen twice has
        // its earlier map replaced.
        if (!TextUtils.isEmpty(package_name) && opToModeMap.keySet().size() > 0) {
            LogUtil.d(TAG, "parseSubtagPkg add parse result package = " + package_name
                    + " opToModeMap keysize = " + opToModeMap.keySet().size());
            mAppOpsInfo.put(package_name, opToModeMap);
        } else {
            LogUtil.d(TAG, "parseSubtagPkg invalid parse result package = " + package_name
                    + " opToModeMap keysize = " + opToModeMap.keySet().size());
        }
    }

    public void logForContent() {
        LogUtil.d(TAG, "appops xml content start: ");
        for (String pkgName : mAppOpsInfo.keySet()) {
            LogUtil.d(TAG, "OpCode and OpMode for Package: " +  pkgName);
            HashMap<Integer, Integer> innerOpMapper = mAppOpsInfo.get(pkgName);
            // Logs every op code and mode per package; iteration order follows the HashMap, not
            // the file.
            for (Integer value : innerOpMapper.keySet()) {
                LogUtil.d(TAG,"AppOps settings code =  " + value + " mode = " + innerOpMapper.get(value));
            }
        }
        LogUtil.d(TAG, "appops xml content end. ");
    }

    /**
     * Returns the stored mode, or -1 when the package or op code has no entry.
     */
    public int getOTAMode(String pkgName, int opCode) {
        if (mAppOpsInfo.get(pkgName) != null
                && mAppOpsInfo.get(pkgName).get(opCode) != null) {
            return mAppOpsInfo.get(pkgName).get(opCode);
        } else {
            return -1;
        }
    }
}
