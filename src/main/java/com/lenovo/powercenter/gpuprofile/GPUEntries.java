package com.lenovo.powercenter.gpuprofile;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Each map holds one API's settings and is tagged under the "api" key with GLES or Vulkan.
 */
public class GPUEntries extends ArrayList<HashMap<String, String>> {

    static String API_GLES = "GLES";
    static String API_Vulkan = "Vulkan";

    static String API_KEY = "api";

    /**
     * Each setting has a different key per API, and a map holds only the keys of its own API.
     */
    static String GLES_KEY_FPSCap = "FPSCap";
    static String Vulkan_KEY_FPSCap = "ro.vendor.qcom.adreno.qgl.FPSCap";

    static String GLES_KEY_MaxSamples = "MaxSamples";
    static String Vulkan_KEY_MaxSamples = "ro.vendor.qcom.adreno.qgl.MaxSamples";

    static String GLES_KEY_TextureMaxAniso = "TextureMaxAniso";
    static String Vulkan_KEY_TextureMaxAniso = "ro.vendor.qcom.adreno.qgl.MaxTextureAnisotropy";

    static String GLES_KEY_TextureFilteringQuality = "TextureFilteringQuality";
    static String Vulkan_KEY_TextureFilteringQuality = "ro.vendor.qcom.adreno.qgl.TextureFilteringQuality";

    static String GLES_KEY_DisablePrivateProfileData = "DisablePrivateProfileData";
    static String Vulkan_KEY_DisablePrivateProfileData = "ro.vendor.qcom.adreno.qgl.DisablePrivateProfileData";

    /**
     * Expects the list layout toBundle writes. Index 0 holds the api name and is not read here.
     * Indices 1 to 4 hold the four settings, and index 5 holds DisablePrivateProfileData. The GLES
     * list is read before the Vulkan one, so the result always has GLES first when both exist.
     */
    public static List<HashMap<String, String>> parseBundle(Bundle bundle) {
        List<HashMap<String, String>> entries = new ArrayList<>();
        ArrayList<String> sub;
        sub = bundle.getStringArrayList(API_GLES);
        if (sub != null && sub.size() > 0) {
            HashMap<String, String> openglEntries = new HashMap<>();
            openglEntries.put(API_KEY, API_GLES);
            openglEntries.put(GLES_KEY_FPSCap, sub.get(1));
            openglEntries.put(GLES_KEY_MaxSamples, sub.get(2));
            openglEntries.put(GLES_KEY_TextureMaxAniso, sub.get(3));
            openglEntries.put(GLES_KEY_TextureFilteringQuality, sub.get(4));
            // A null at index 5 leaves the key out instead of mapping it to null.
            if (sub.get(5) != null) {
                openglEntries.put(GLES_KEY_DisablePrivateProfileData, sub.get(5));
            }
            entries.add(openglEntries);

        }

        sub = bundle.getStringArrayList(API_Vulkan);
        if (sub != null && sub.size() > 0) {
            HashMap<String, String> vulkanEntries = new HashMap<>();
            vulkanEntries.put(API_KEY, API_Vulkan);
            vulkanEntries.put(Vulkan_KEY_FPSCap, sub.get(1));
            vulkanEntries.put(Vulkan_KEY_MaxSamples, sub.get(2));
            vulkanEntries.put(Vulkan_KEY_TextureMaxAniso, sub.get(3));
            vulkanEntries.put(Vulkan_KEY_TextureFilteringQuality, sub.get(4));
            if (sub.get(5) != null) {
                vulkanEntries.put(Vulkan_KEY_DisablePrivateProfileData, sub.get(5));
            }
            entries.add(vulkanEntries);
        }
        return entries;
    }

    /**
     * Returns null for a null list. Maps whose api is neither GLES nor Vulkan are skipped. A later
     * map with the same api replaces the earlier one, since the bundle key is the api name.
     */
    public static Bundle toBundle(List<HashMap<String, String>> entries) {
        Bundle bundle = new Bundle();
        if (entries == null) {
            return null;
        }
        for (HashMap<String, String> entry : entries) {
            ArrayList<String> sub = new ArrayList<>();
            if (TextUtils.equals(entry.get(API_KEY), API_GLES)) {
                sub.add(entry.get(API_KEY));
                sub.add(entry.get(GLES_KEY_FPSCap));
                sub.add(entry.get(GLES_KEY_MaxSamples));
                sub.add(entry.get(GLES_KEY_TextureMaxAniso));
                sub.add(entry.get(GLES_KEY_TextureFilteringQuality));
                // Missing keys go in as null elements, so every list keeps six entries and fixed
                // indices.
                sub.add(entry.get(GLES_KEY_DisablePrivateProfileData));
                bundle.putStringArrayList(API_GLES,sub);
            }
            if (TextUtils.equals(entry.get(API_KEY), API_Vulkan)) {
                sub.add(entry.get(API_KEY));
                sub.add(entry.get(Vulkan_KEY_FPSCap));
                sub.add(entry.get(Vulkan_KEY_MaxSamples));
                sub.add(entry.get(Vulkan_KEY_TextureMaxAniso));
                sub.add(entry.get(Vulkan_KEY_TextureFilteringQuality));
                sub.add(entry.get(Vulkan_KEY_DisablePrivateProfileData));
                bundle.putStringArrayList(API_Vulkan,sub);
            }
        }
        return bundle;
    }
}
