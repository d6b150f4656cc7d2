/*
 * Maps well-known storage folder names to localized display labels taken from string resources;
 * some keys are relative paths such as DCIM/100MEDIA. The map is static and filled on the first
 * call only, and later calls return the same instance. Labels therefore stay in the language of
 * the context used first. Any change a caller makes to the returned map is seen by all other
 * callers.
 */
package com.lenovo.safecenter.cleanmanager.utils;

import android.content.Context;

import com.lenovo.safecenter.cleanmanager.R;

import java.util.HashMap;

public class DFFolder {

    /**
     * Several keys (Camera, DCIM, DCIM/image, DCIM/100MEDIA) share one camera label, so the map
     * cannot be inverted to recover a single folder from a label.
     */
    private static HashMap<String, String> sMap = new HashMap<String, String>();
    /**
     * Overwritten on every call, but read only while the map is being filled.
     */
    private static Context mContext;

    public static HashMap<String, String> getsMap(Context context) {
        mContext = context;
        if (null != sMap && sMap.size() == 0) {
            sMap.put("Alarms", mContext.getString(R.string.cleanmgr_fm_dffolder_category_alarms));
            sMap.put("Android", mContext.getString(R.string.cleanmgr_fm_dffolder_category_android));
            sMap.put("Audio", mContext.getString(R.string.cleanmgr_fm_dffolder_category_audio));
            sMap.put("Bluetooth", mContext.getString(R.string.cleanmgr_fm_dffolder_category_bluetooth));
            sMap.put("Contact", mContext.getString(R.string.cleanmgr_fm_dffolder_category_contact));
            sMap.put("Document", mContext.getString(R.string.cleanmgr_fm_dffolder_category_document));
            sMap.put("Download", mContext.getString(R.string.cleanmgr_fm_dffolder_category_download));
            sMap.put("Movies", mContext.getString(R.string.cleanmgr_fm_dffolder_category_movies));
            sMap.put("Music", mContext.getString(R.string.cleanmgr_fm_dffolder_category_music));
            sMap.put("Others", mContext.getString(R.string.cleanmgr_fm_dffolder_category_others));
            sMap.put("Pictures", mContext.getString(R.string.cleanmgr_fm_dffolder_category_pictures));
            sMap.put("Podcasts", mContext.getString(R.string.cleanmgr_fm_dffolder_category_podcasts));
            sMap.put("Ringtones", mContext.getString(R.string.cleanmgr_fm_dffolder_category_ringtones));
            sMap.put("Camera", mContext.getString(R.string.cleanmgr_fm_dffolder_category_camera));
            sMap.put("DCIM", mContext.getString(R.string.cleanmgr_fm_dffolder_category_camera));
            sMap.put("DCIM/image", mContext.getString(R.string.cleanmgr_fm_dffolder_category_camera));
            sMap.put("DCIM/100MEDIA", mContext.getString(R.string.cleanmgr_fm_dffolder_category_camera));

            sMap.put("wallpaper", mContext.getString(R.string.cleanmgr_fm_dffolder_category_wallpaper));
            sMap.put("Pictures/Screenshots", mContext.getString(R.string.cleanmgr_fm_dffolder_category_screenshots));
        }
        return sMap;
    }
}
