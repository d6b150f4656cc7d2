package com.lenovo.safecenter.cleanmanager.imagebrowser.util;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

/**
 * Album art of a song from the media store, for the audio rows of the browsers.
 */
public class ArtworkUtils {
    private static final Uri ALBUM_ART = Uri.parse("content://media/external/audio/albumart");

    /** The album's cover, or null when it has none (allowDefault is kept for the callers' form; no default art is drawn). */
    public static Bitmap getArtwork(Context context, long songId, long albumId, boolean allowDefault) {
        if (albumId < 0) {
            return null;
        }
        Uri uri = ContentUris.withAppendedId(ALBUM_ART, albumId);
        try (ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r")) {
            return pfd == null ? null : BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor());
        } catch (Exception e) {
            return null;
        }
    }
}
