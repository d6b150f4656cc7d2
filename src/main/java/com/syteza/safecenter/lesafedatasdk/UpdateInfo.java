/*
 * Carries the details of one file update and converts them to and from a JSON string, the form
 * they take in broadcast extras and download requests. toString writes each nullable field only
 * when it is set, and always writes the booleans and ints. fromString reads them back, treating
 * the boolean and int keys as required and the rest as optional. The keys for mType and mReceiver
 * are "type" and "receiver", not the field names.
 */
package com.syteza.safecenter.lesafedatasdk;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateInfo {
    public String mType = null;
    public boolean hasNewVersion = false;
    public String downloadUrl = null;
    public String downloadFileMD5 = null;
    public boolean dloadFileEncrypted = false;
    public boolean dloadFileZipped = false;
    public String diffLocalFile = null;
    public String diffLocalFileMD5 = null;
    public String diffFullMD5 = null;
    public String verName = null;
    public int verCode = 0;
    public int size = 0;
    public String description = null;
    /**
     * An Integer, so "not given" (null) is kept apart from 0. It is written to JSON only when
     * non-null.
     */
    public Integer downloadNetwork = null;
    public boolean forceUpdate = false;
    /**
     * startDownload sets this to the caller's package. FileUpdateReceiver uses its presence to
     * tell an explicit download from an auto-update.
     */
    public String mReceiver = null;
    public String mExtras = null;

    public UpdateInfo(String type) {
        mType = type;
    }

    @Override
    public String toString() {
        // A JSONException yields null instead of a partly built string.
        try {
            JSONObject jsonObject = new JSONObject();
            if (mType != null) {
                jsonObject.put("type", mType);
            }
            jsonObject.put("hasNewVersion", hasNewVersion);
            if (downloadUrl != null) {
                jsonObject.put("downloadUrl", downloadUrl);
            }
            if (downloadFileMD5 != null) {
                jsonObject.put("downloadFileMD5", downloadFileMD5);
            }
            jsonObject.put("dloadFileEncrypted", dloadFileEncrypted);
            jsonObject.put("dloadFileZipped", dloadFileZipped);
            if (diffLocalFile != null) {
                jsonObject.put("diffLocalFile", diffLocalFile);
            }
            if (diffLocalFileMD5 != null) {
                jsonObject.put("diffLocalFileMD5", diffLocalFileMD5);
            }
            if (diffFullMD5 != null) {
                jsonObject.put("diffFullMD5", diffFullMD5);
            }
            if (verName != null) {
                jsonObject.put("verName", verName);
            }
            jsonObject.put("verCode", verCode);
            jsonObject.put("size", size);
            if (description != null) {
                jsonObject.put("description", description);
            }
            if (downloadNetwork != null) {
                jsonObject.put("downloadNetwork", downloadNetwork);
            }
            jsonObject.put("forceUpdate", forceUpdate);
            if (mReceiver != null) {
                jsonObject.put("receiver", mReceiver);
            }
            if (mExtras != null) {
                jsonObject.put("extras", mExtras);
            }
            return jsonObject.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Fields are read in declaration order, and one catch covers them all. What comes back
     * therefore depends on how far parsing got before a failure.
     */
    public static UpdateInfo fromString(String data) {
        UpdateInfo updateInfo = null;
        try {
            // Text that is not a JSON object fails here, before any UpdateInfo exists, so the
            // method returns null.
            JSONObject jsonObject = new JSONObject(data);
            // A missing "type" still gives a non-null type. A later toString therefore writes a
            // "type" key that the input did not have.
            String type = "";
            if (jsonObject.has("type")) {
                type = jsonObject.getString("type");
            }
            updateInfo = new UpdateInfo(type);
            // getBoolean and getInt throw when their key is absent, and the object built so far is
            // then returned. For example, without "verCode", hasNewVersion and the two file flags
            // and the optional keys read before it are set. verCode, size, forceUpdate and every
            // field after them keep their defaults.
            updateInfo.hasNewVersion = jsonObject.getBoolean("hasNewVersion");
            if (jsonObject.has("downloadUrl")) {
                updateInfo.downloadUrl = jsonObject.getString("downloadUrl");
            }
            if (jsonObject.has("downloadFileMD5")) {
                updateInfo.downloadFileMD5 = jsonObject.getString("downloadFileMD5");
            }
            updateInfo.dloadFileEncrypted = jsonObject.getBoolean("dloadFileEncrypted");
            updateInfo.dloadFileZipped = jsonObject.getBoolean("dloadFileZipped");
            if (jsonObject.has("diffLocalFile")) {
                updateInfo.diffLocalFile = jsonObject.getString("diffLocalFile");
            }
            if (jsonObject.has("diffLocalFileMD5")) {
                updateInfo.diffLocalFileMD5 = jsonObject.getString("diffLocalFileMD5");
            }
            if (jsonObject.has("diffFullMD5")) {
                updateInfo.diffFullMD5 = jsonObject.getString("diffFullMD5");
            }
            if (jsonObject.has("verName")) {
                updateInfo.verName = jsonObject.getString("verName");
            }
            updateInfo.verCode = jsonObject.getInt("verCode");
            updateInfo.size = jsonObject.getInt("size");
            if (jsonObject.has("description")) {
                updateInfo.description = jsonObject.getString("description");
            }
            if (jsonObject.has("downloadNetwork")) {
                updateInfo.downloadNetwork = jsonObject.getInt("downloadNetwork");
            }
            updateInfo.forceUpdate = jsonObject.getBoolean("forceUpdate");
            if (jsonObject.has("receiver")) {
                updateInfo.mReceiver = jsonObject.getString("receiver");
            }
            if (jsonObject.has("extras")) {
                updateInfo.mExtras = jsonObject.getString("extras");
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }
        return updateInfo;
    }
}
