/*
 * Serializes, parses and merges a generated GraphicsProfiles message that holds a list of
 * GraphicsProfile entries, each tagged with an ApiType. The Context-based writeProfile and
 * readProfile open a stream through ProfileIOUtils, hand it to their stream overloads and close it
 * afterwards. getEntries flattens each profile into a string map holding the API name under "api"
 * plus one entry per public setting. merge goes the other way, rebuilding public settings from
 * such maps while keeping each matched profile's private data. Profiles travel as Object in the
 * public signatures and are cast back to GraphicsProfiles inside.
 */
package com.lenovo.powercenter.gpuprofile;

import android.content.Context;

import com.lenovo.powercenter.gpuprofile.GraphicsProfilePublic.ApiType;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ProfileUtils {

    /**
     * A write failure propagates as IOException to the caller, while a failure when closing the
     * stream is only printed, so it cannot mask the write result.
     */
    public static void writeProfile(Context context, String profileFileName, Object profileObject)
            throws IOException {
        OutputStream os = null;
        try {
            os = ProfileIOUtils.getOutputStream(context, profileFileName);
            writeProfile(os, profileObject);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * profileObj must be a GraphicsProfiles or null; any other type throws ClassCastException, and
     * null writes nothing, leaving the stream untouched.
     */
    public static void writeProfile(OutputStream os, Object profileObj) throws IOException {
        GraphicsProfilePublic.GraphicsProfiles profiles = (GraphicsProfilePublic.GraphicsProfiles) profileObj;
        if (profiles != null)
            profiles.writeTo(os);
    }

    /**
     * A null stream and a parse that throws IOException both yield null, so callers see the same
     * result for a missing and an unreadable profile.
     */
    static GraphicsProfilePublic.GraphicsProfiles readProfile(InputStream inputStream) {
        GraphicsProfilePublic.GraphicsProfiles result = null;
        try {
            if (inputStream != null)
                result = GraphicsProfilePublic.GraphicsProfiles.parseFrom(inputStream);
            return result;
        } catch (IOException e) {
            e.printStackTrace();

        }
        return null;
    }

    /**
     * The stream is closed in finally whether parsing succeeds or not; the returned Object is a
     * GraphicsProfiles or null.
     */
    public static Object readProfile(Context context, String profileFileName) {
        InputStream inputStream = ProfileIOUtils.getInputStream(context, profileFileName);
        try {
            return readProfile(inputStream);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds one map per profile, in list order, and returns null rather than an empty list when
     * the stream cannot be parsed. Example: a profile whose public settings are A=1 and B=2 yields
     * {api=<ApiType name>, A=1, B=2}; two settings with the same internal name leave only the
     * later value.
     */
    public static List<HashMap<String, String>> getEntries(InputStream inputStream) {
        List<HashMap<String, String>> result = null;

        GraphicsProfilePublic.GraphicsProfiles profiles = readProfile(inputStream);
        if (profiles != null) {
            result = new ArrayList<HashMap<String, String>>();
            for (GraphicsProfilePublic.GraphicsProfile profile : profiles.getProfilesList()) {
                HashMap<String, String> entries = new HashMap<String, String>();

                // Put before the settings, so a setting whose internal name is exactly "api" would
                // overwrite this entry.
                entries.put("api", profile.getApi().name());
                for (GraphicsProfilePublic.GraphicsProfileBaseMessage setting : profile.getPublicSettingsList()) {
                    entries.put(setting.getInternalSsettingName(), setting.getValue());
                }
                result.add(entries);
            }
        }
        return result;
    }

    /**
     * @return Object, return the merged Object
     */
    public static Object merge(Object profileObj, List<HashMap<String, String>> source) {
        // Null is returned only when both inputs are null; a null profileObj gives just the
        // profiles built from source, and a null source gives the old profiles stripped of their
        // public settings.
        if (profileObj == null && source == null)
            return null;

        GraphicsProfilePublic.GraphicsProfiles profiles = (GraphicsProfilePublic.GraphicsProfiles) profileObj;
        GraphicsProfilePublic.GraphicsProfiles.Builder builder;
        if (profiles == null) {
            //no exist profiles, just build the raw data.
            builder = GraphicsProfilePublic.GraphicsProfiles.newBuilder();
        } else {
            //remove all the public settings for each profile, futher action.
            builder = _clearPublicSettings(profiles);
        }

        //mearge the new data source.
        if (source != null) {
            for (HashMap<String, String> entries : source) {
                // Each map must carry an "api" value naming an ApiType; ApiType.valueOf throws
                // IllegalArgumentException for an unknown name and NullPointerException when the
                // key is absent, and neither is caught here.
                ApiType api = ApiType.valueOf(entries.get("api"));

                //build the new profile, with new public data.
                GraphicsProfilePublic.GraphicsProfile.Builder rawProfileMessageBuilder = _createGraphicsProfileMessage(api, entries);
                if (rawProfileMessageBuilder != null) {
                    //check old record, remove and just add the new one.
                    int index = _getApiProfileIndex(builder, api);
                    if (index >= 0) {
                        GraphicsProfilePublic.GraphicsProfile profile = builder.getProfiles(index);
                        builder.removeProfiles(index);
                        //mearge the "Private data" field.
                        rawProfileMessageBuilder.setPrivateData(profile.getPrivateData());
                    }
                    builder.addProfiles(rawProfileMessageBuilder);
                }
            }
        }

        GraphicsProfilePublic.GraphicsProfiles newProfiles = builder.build();
        return newProfiles;
    }

    /**
     * Copies every map entry except the "api" key into a public setting, so {api=..., A=1} gives
     * one setting A=1. An IllegalArgumentException raised while filling is printed, and the partly
     * filled builder is still returned.
     */
    private static GraphicsProfilePublic.GraphicsProfile.Builder _createGraphicsProfileMessage(ApiType api, HashMap<String, String> entries) {
        GraphicsProfilePublic.GraphicsProfile.Builder profileBuilder = null;
        try {
            profileBuilder = GraphicsProfilePublic.GraphicsProfile.newBuilder();
            profileBuilder.setApi(api);
            if (entries != null) {
                for (Iterator<Map.Entry<String, String>> iterator = entries.entrySet().iterator();
                     iterator.hasNext(); ) {
                    Map.Entry<String, String> item = iterator.next();
                    GraphicsProfilePublic.GraphicsProfileBaseMessage.Builder setting =
                            GraphicsProfilePublic.GraphicsProfileBaseMessage.newBuilder();
                    // The match ignores case, so a key such as "API" is skipped here too, although
                    // merge reads the API name only under the exact key "api".
                    if (!item.getKey().equalsIgnoreCase("api")) {
                        setting.setInternalSsettingName(item.getKey());
                        setting.setValue(item.getValue());
                        profileBuilder.addPublicSettings(setting);
                    }
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return profileBuilder;
    }

    /**
     * Keeps each profile's api and private data and drops only its public settings, so merge can
     * rebuild those settings from its maps.
     */
    private static GraphicsProfilePublic.GraphicsProfiles.Builder _clearPublicSettings(GraphicsProfilePublic.GraphicsProfiles aProfiles) {
        GraphicsProfilePublic.GraphicsProfiles.Builder newBuilder
                = GraphicsProfilePublic.GraphicsProfiles.newBuilder();
        if (aProfiles != null) {
            for (GraphicsProfilePublic.GraphicsProfile profile : aProfiles.getProfilesList()) {
                GraphicsProfilePublic.GraphicsProfile.Builder newProfileBuilder
                        = profile.toBuilder().clearPublicSettings();
                newBuilder.addProfiles(newProfileBuilder);
            }
        }

        return newBuilder;
    }

    /**
     * Linear scan of the builder's current list; returns the index of the first profile with this
     * ApiType, or -1 when none matches.
     */
    private static int _getApiProfileIndex(GraphicsProfilePublic.GraphicsProfiles.Builder profiles,
                                          ApiType api) {
        for (int index = 0; index < profiles.getProfilesCount(); index++) {
            if (api == profiles.getProfiles(index).getApi())
                return index;
        }
        return -1;
    }
}
