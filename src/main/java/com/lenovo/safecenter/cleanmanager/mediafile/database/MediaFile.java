/*
 * Maps a file extension to a media type code and a MIME type, using one table filled in the static
 * block. It sorts codes by range: audio from 1, video from 100, image from 200. Within each range,
 * codes follow list order. getFileTypeByHeader works apart from the table and guesses an extension
 * from the file's first bytes.
 */
package com.lenovo.safecenter.cleanmanager.mediafile.database;

import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

/**
 * Media type of a file from its extension (or, without one, from its first bytes): the file
 * classes the junk and file-track scans count (audio, video, image).
 */
public class MediaFile {
    /**
     * Each kind owns a block of 100 codes, and the is...FileType checks test a code against its
     * block's bounds.
     */
    public static final int FIRST_AUDIO_FILE_TYPE = 1;
    public static final int LAST_AUDIO_FILE_TYPE = 99;
    public static final int FIRST_VIDEO_FILE_TYPE = 100;
    public static final int LAST_VIDEO_FILE_TYPE = 199;
    public static final int FIRST_IMAGE_FILE_TYPE = 200;
    public static final int LAST_IMAGE_FILE_TYPE = 299;

    public static class MediaFileType {
        public final int fileType;
        public final String mimeType;

        MediaFileType(int fileType, String mimeType) {
            this.fileType = fileType;
            this.mimeType = mimeType;
        }
    }

    private static final HashMap<String, MediaFileType> sFileTypeMap = new HashMap<String, MediaFileType>();

    /**
     * Keys are stored upper case, and a repeated extension would replace the earlier entry.
     */
    private static void add(String extension, int fileType, String mimeType) {
        sFileTypeMap.put(extension, new MediaFileType(fileType, mimeType));
    }

    static {
        String[][] audio = {{"MP3", "audio/mpeg"}, {"M4A", "audio/mp4"}, {"WAV", "audio/x-wav"},
                {"AMR", "audio/amr"}, {"AWB", "audio/amr-wb"}, {"WMA", "audio/x-ms-wma"},
                {"OGG", "audio/ogg"}, {"OGA", "audio/ogg"}, {"AAC", "audio/aac"}, {"FLAC", "audio/flac"},
                {"MID", "audio/midi"}, {"MIDI", "audio/midi"}, {"IMY", "audio/imelody"}, {"SILK", "audio/silk"}};
        String[][] video = {{"MP4", "video/mp4"}, {"M4V", "video/mp4"}, {"3GP", "video/3gpp"},
                {"3GPP", "video/3gpp"}, {"3G2", "video/3gpp2"}, {"WMV", "video/x-ms-wmv"},
                {"ASF", "video/x-ms-asf"}, {"AVI", "video/avi"}, {"MKV", "video/x-matroska"},
                {"WEBM", "video/webm"}, {"TS", "video/mp2ts"}, {"MOV", "video/quicktime"},
                {"FLV", "video/x-flv"}, {"RMVB", "video/vnd.rn-realvideo"}};
        String[][] image = {{"JPG", "image/jpeg"}, {"JPEG", "image/jpeg"}, {"GIF", "image/gif"},
                {"PNG", "image/png"}, {"BMP", "image/x-ms-bmp"}, {"WBMP", "image/vnd.wap.wbmp"},
                {"WEBP", "image/webp"}, {"HEIC", "image/heic"}, {"HEIF", "image/heif"}};
        // Codes follow list position, so MP3 gets 1, MP4 gets 100 and JPG gets 200. A list longer
        // than 100 entries would produce codes in the next kind's range.
        for (int i = 0; i < audio.length; i++) {
            add(audio[i][0], FIRST_AUDIO_FILE_TYPE + i, audio[i][1]);
        }
        for (int i = 0; i < video.length; i++) {
            add(video[i][0], FIRST_VIDEO_FILE_TYPE + i, video[i][1]);
        }
        for (int i = 0; i < image.length; i++) {
            add(image[i][0], FIRST_IMAGE_FILE_TYPE + i, image[i][1]);
        }
    }

    /** The type of the path's extension, or null when it has none or an unknown one. */
    public static MediaFileType getFileType(String path) {
        // Uses the last dot of the whole path, so "/sdcard/a.b/song" gives "B/SONG"; that is not
        // in the table, and the result is null. path must not be null.
        int lastDot = path.lastIndexOf('.');
        if (lastDot < 0) {
            return null;
        }
        // Upper-casing with the root locale lets "photo.Jpg" and "photo.JPG" find the same entry
        // whatever the device language.
        return sFileTypeMap.get(path.substring(lastDot + 1).toUpperCase(Locale.ROOT));
    }

    public static boolean isAudioFileType(int fileType) {
        return fileType >= FIRST_AUDIO_FILE_TYPE && fileType <= LAST_AUDIO_FILE_TYPE;
    }

    public static boolean isVideoFileType(int fileType) {
        return fileType >= FIRST_VIDEO_FILE_TYPE && fileType <= LAST_VIDEO_FILE_TYPE;
    }

    public static boolean isImageFileType(int fileType) {
        return fileType >= FIRST_IMAGE_FILE_TYPE && fileType <= LAST_IMAGE_FILE_TYPE;
    }

    public static boolean isAudioMimeType(String mimeType) {
        return mimeType != null && mimeType.startsWith("audio/");
    }

    public static boolean isVideoMimeType(String mimeType) {
        return mimeType != null && mimeType.startsWith("video/");
    }

    public static boolean isImageMimeType(String mimeType) {
        return mimeType != null && mimeType.startsWith("image/");
    }

    /** An APK by its name. */
    public static boolean isApkFile(Context context, String path) {
        // Matches by name only, in any letter case; the file's contents are not read.
        return path != null && path.toLowerCase(Locale.ROOT).endsWith(".apk");
    }

    /** The extension matching the file's first bytes (JPEG, PNG, GIF, WebP, MP4, AMR), or null. */
    public static String getFileTypeByHeader(String path) {
        byte[] h = new byte[12];
        int n;
        try (FileInputStream in = new FileInputStream(path)) {
            // One read may return fewer than 12 bytes, or -1 for an empty file; in that case the
            // text is empty and every check fails.
            n = in.read(h);
        } catch (IOException e) {
            return null;
        }
        // ISO-8859-1 turns each byte into the char of the same value, so signatures can be
        // compared as strings, also at offsets 4 and 8.
        String ascii = n > 0 ? new String(h, 0, n, java.nio.charset.StandardCharsets.ISO_8859_1) : "";
        // Checks run in order and the first match wins; this one tests bytes directly and needs at
        // least three.
        if (n >= 3 && (h[0] & 0xff) == 0xFF && (h[1] & 0xff) == 0xD8 && (h[2] & 0xff) == 0xFF) {
            return "jpg";
        } else if (ascii.startsWith("\u0089PNG")) {
            return "png";
        } else if (ascii.startsWith("GIF8")) {
            return "gif";
        } else if (ascii.startsWith("RIFF") && ascii.startsWith("WEBP", 8)) {
            return "webp";
        } else if (n >= 8 && ascii.startsWith("ftyp", 4)) {
            return "mp4";
        } else if (ascii.startsWith("#!AMR")) {
            return "amr";
        }
        return null;
    }
}
