package com.lenovo.safecenter.cleanmanager.filebrowser.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lenovo.safecenter.cleanmanager.utils.MIME_FULL;

import java.io.File;
import java.util.Locale;

/**
 * View intents for a file of the file browser: by its extension, or as text, audio, video or
 * image when the user picks how to open a file of unknown type.
 */
public class AndroidFileUtil {

    private static Intent viewIntent(Uri uri, String type) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri, type);
        return intent;
    }

    /** The view intent for the file's type, or null when the extension is unknown (the caller then asks). */
    public static Intent openFile(Context context, File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return null;
        }
        String type = MIME_FULL.MIME_MAP.get(name.substring(dot).toLowerCase(Locale.ROOT));
        return type == null ? null : viewIntent(Uri.fromFile(file), type);
    }

    /** Text view intent; fromUrl takes the file's path as a URL instead of a local file. */
    public static Intent getTextFileIntent(Context context, File file, boolean fromUrl) {
        Uri uri = fromUrl
                ? Uri.parse(file.getPath().replaceFirst("^(?i)(https?):/(?!/)", "$1://"))
                : Uri.fromFile(file);
        return viewIntent(uri, "text/plain");
    }

    public static Intent getAudioFileIntent(Context context, File file) {
        return viewIntent(Uri.fromFile(file), "audio/*");
    }

    public static Intent getVideoFileIntent(Context context, File file) {
        return viewIntent(Uri.fromFile(file), "video/*");
    }

    public static Intent getImageFileIntent(Context context, File file) {
        return viewIntent(Uri.fromFile(file), "image/*");
    }
}
