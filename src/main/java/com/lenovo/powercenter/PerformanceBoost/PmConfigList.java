/*
 * Parses a fixed XML file of CPU frequency limits into two lists of configs, each mapping a cpuid
 * to a min/max pair. The PowersaveCPUFrequenceConfig section gives level-indexed entries and the
 * PowersaveCPUFrequenceAppConfig section gives per-package entries. getInstance creates the single
 * instance and loads the default path once, and load can be called again to reparse, clearing both
 * lists first. Parsing is one pull-parser pass that tracks the current section and the open Item,
 * attaches FreqCPU values to that Item, and appends it to the section's list when the Item closes.
 */
package com.lenovo.powercenter.PerformanceBoost;

import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Xml;

import com.zenderen.utils.log.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PmConfigList {

    private static final String TAG = "PERFBOOST_LIST";

    private static final String configFileName = "system/etc/pmconfig.xml";
    private static PmConfigList mInstance;

    private String mModel;
    private long mVersion;
    private List<PowersaveCPUConfig> mPowersaveCPUConfigList;
    private List<PowersaveCPUConfig> mPowersaveCPUConfigAppList;
    private final String PROPERTY_MAX_ALLOWED_FRAME_DROP_CNT = "sys.max_allowed_frame_drop_cnt";

    private PmConfigList() {
        mPowersaveCPUConfigList = new ArrayList<>();
        mPowersaveCPUConfigAppList = new ArrayList<>();
    }

    public static PmConfigList getInstance() {
        if (mInstance == null) {
            mInstance = new PmConfigList();
            // The result of this first load is discarded, so a missing or unreadable file yields
            // an instance with empty lists and a zero version.
            mInstance.load(configFileName);
        }
        return mInstance;
    }

    public synchronized boolean load(String xmlPath) {
        File file = new File(xmlPath);
        // A missing file returns false before anything is cleared, so the previously loaded lists,
        // model and version stay as they were.
        if (!file.exists()) return false;

        mPowersaveCPUConfigList.clear();
        mPowersaveCPUConfigAppList.clear();

        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, "UTF-8");

            int type = parser.getEventType();
            PowersaveCPUConfig config = null;
            // 6: PowersaveCPUFrequenceConfig section, 7: PowersaveCPUFrequenceAppConfig section
            int pmConfigList = 0;
            // Section tags only count when nested inside PMConfig. Outside it pmConfigList stays
            // 0, and Items there are ignored.
            boolean inPmConfig = false;

            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_TAG:
                        if ("PMConfig".equals(parser.getName())) {
                            mModel = parser.getAttributeValue(null, "model");
                            // The version attribute must be present and numeric. Otherwise
                            // Long.valueOf throws NumberFormatException, which is not caught here
                            // and propagates out of load.
                            mVersion = Long.valueOf(parser.getAttributeValue(null, "version"));
                            inPmConfig = true;
                        } else if ("PowersaveCPUFrequenceConfig".equals(parser.getName())) {
                            if (inPmConfig) {
                                pmConfigList = 6;
                            }
                        } else if ("PowersaveCPUFrequenceAppConfig".equals(parser.getName())) {
                            if (inPmConfig) {
                                pmConfigList = 7;
                            }
                        } else if ("Item".equals(parser.getName())) {
                            // A plain-section (6) Item takes its position in that list as its
                            // level, the index the power-save controller selects it by. An
                            // app-section (7) Item is keyed by packagename; a missing one leaves
                            // mPkgName null.
                            if (pmConfigList == 6) {
                                config = new PowersaveCPUConfig(mPowersaveCPUConfigList.size());
                            } else if (pmConfigList == 7) {
                                config = new PowersaveCPUConfig(parser.getAttributeValue(null, "packagename"));
                            }
                        } else if ("FreqCPU".equals(parser.getName())) {
                            // A FreqCPU outside an Item of a recognised section has no config and
                            // is skipped.
                            if (config != null) {
                                Integer cpuId = Integer.parseInt(parser.getAttributeValue(null, "cpuid"));
                                // nextText consumes the element's text and its end tag, so the
                                // END_TAG case never sees FreqCPU. The text 300000,1800000 gives
                                // min 300000 and max 1800000 for that cpuid, and a later FreqCPU
                                // with the same cpuid replaces the earlier pair.
                                String str = parser.nextText();
                                String[] freqs = str.split(",");
                                config.put(cpuId, Integer.parseInt(freqs[0]), Integer.parseInt(freqs[1]));
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("PMConfig".equals(parser.getName())) {
                            inPmConfig = false;
                        } else if ("Item".equals(parser.getName())) {
                            // Appending at the end tag keeps the level index consistent: the list
                            // size read when the next Item opens already counts this one, so Items
                            // get levels 0, 1, 2 in file order.
                            if (config != null) {
                                if (pmConfigList == 6) {
                                    mPowersaveCPUConfigList.add(config);
                                } else if (pmConfigList == 7) {
                                    mPowersaveCPUConfigAppList.add(config);
                                }
                                LogUtil.d(TAG, "Parse complete PowersaveCPUConfig : " + config.toString());
                                config = null;
                            }
                        } else if ("PowersaveCPUFrequenceConfig".equals(parser.getName())
                                || "PowersaveCPUFrequenceAppConfig".equals(parser.getName())) {
                            // Leaving a section resets the selector, so Items that follow it are
                            // dropped.
                            pmConfigList = 0;
                        }
                        break;
                }
                type = parser.next();
            }
            // A parse error returns false but leaves in the lists every Item appended before the
            // error.
            return true;
        } catch (XmlPullParserException e) {
            LogUtil.e(TAG, e.getMessage());
            return false;
        } catch (IOException e) {
            LogUtil.e(TAG, e.getMessage());
            return false;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public long getVersion() {
        return mVersion;
    }
    public String getModel() { return mModel; }
    /**
     * Returns the live list, which a later load clears and refills.
     */
    public List<PowersaveCPUConfig> getPowersaveCPUConfigList() {
        return mPowersaveCPUConfigList;
    }
    public List<PowersaveCPUConfig> getPowersaveCPUConfigAppList() {
        return mPowersaveCPUConfigAppList;
    }

    public static class PowersaveCPUConfig {
        public String mPkgName;
        public int mTargetLevel;
        public ArrayMap<Integer, CpuFreq> mCpuFreqList;

        public PowersaveCPUConfig(int level) {
            mTargetLevel = level;
            mCpuFreqList = new ArrayMap<>();
        }

        public PowersaveCPUConfig(String pkgname) {
            mPkgName = pkgname;
            // A level of -1 marks app entries. toString prints the package form whenever the name
            // is non-empty.
            mTargetLevel = -1;
            mCpuFreqList = new ArrayMap<>();
        }

        public CpuFreq get(int cpuid) {
            // The bound is the number of entries rather than the largest cpuid, so lookups expect
            // cpuids to run contiguously from 0.
            if (mCpuFreqList.size() <= 0 || cpuid < 0 || cpuid >= mCpuFreqList.size()) return null;
            return mCpuFreqList.get(cpuid);
        }

        public void put(int cpuid, int min, int max) {
            mCpuFreqList.put(cpuid, new CpuFreq(min, max));
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            if (TextUtils.isEmpty(mPkgName)) {
                sb.append("TargetLevel: " + mTargetLevel);
            } else {
                sb.append("TargetApp: " + mPkgName);
            }
            sb.append("\n");
            if (mCpuFreqList.size() <= 0) {
                sb.append("Empty CPU frequence list!\n");
            }
            for (Integer cpuid : mCpuFreqList.keySet()) {
                CpuFreq freq = mCpuFreqList.get(cpuid);
                if (freq != null) {
                    sb.append(" CPU" + cpuid + " Freq: " + freq.mFreqMin + "~" + freq.mFreqMax);
                }
            }
            return sb.toString();
        }
    }

    public static class CpuFreq {
        public int mFreqMin;
        public int mFreqMax;

        public CpuFreq(int min, int max) {
            mFreqMin = min;
            mFreqMax = max;
        }
    }
}
