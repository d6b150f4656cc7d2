/*
 * Maps file extensions to MIME types through one static map, filled once when the class loads from
 * a flat array of alternating extension and type strings. Keys are lower case with their leading
 * dot, so a caller must pass ".jpg". "JPG" or "jpg" finds nothing.
 */
package com.lenovo.safecenter.cleanmanager.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * File extension (lower case, with its leading dot) to MIME type, for the file browser's
 * thumbnails and the file watcher's media tables.
 */
public class MIME_FULL {
    /**
     * A plain HashMap, so iteration order carries no meaning.
     */
    public static final Map<String, String> MIME_MAP = new HashMap<String, String>();

    static {
        // The array must keep an even length, with each extension directly followed by its type.
        // An odd length throws when the loop reads past the last element, and a repeated extension
        // keeps the type of its later entry.
        String[] pairs = {
                ".jpg", "image/jpeg", ".jpeg", "image/jpeg", ".png", "image/png", ".gif", "image/gif",
                ".bmp", "image/bmp", ".webp", "image/webp", ".heic", "image/heic", ".wbmp", "image/vnd.wap.wbmp",
                ".mp3", "audio/mpeg", ".m4a", "audio/mp4", ".wav", "audio/x-wav", ".amr", "audio/amr",
                ".ogg", "audio/ogg", ".aac", "audio/aac", ".flac", "audio/flac", ".wma", "audio/x-ms-wma",
                ".mid", "audio/midi", ".midi", "audio/midi",
                ".mp4", "video/mp4", ".m4v", "video/mp4", ".3gp", "video/3gpp", ".3gpp", "video/3gpp",
                ".avi", "video/x-msvideo", ".mkv", "video/x-matroska", ".webm", "video/webm",
                ".mov", "video/quicktime", ".wmv", "video/x-ms-wmv", ".flv", "video/x-flv", ".ts", "video/mp2ts",
                ".rmvb", "video/vnd.rn-realvideo",
                ".txt", "text/plain", ".log", "text/plain", ".xml", "text/xml", ".htm", "text/html",
                ".html", "text/html", ".pdf", "application/pdf", ".doc", "application/msword",
                ".docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                ".xls", "application/vnd.ms-excel",
                ".xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                ".ppt", "application/vnd.ms-powerpoint",
                ".pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation",
                ".zip", "application/zip", ".rar", "application/x-rar-compressed", ".7z", "application/x-7z-compressed",
                ".gz", "application/gzip", ".tar", "application/x-tar",
                ".apk", "application/vnd.android.package-archive"};
        // Steps two at a time, so i=0 stores ".jpg" to "image/jpeg" and i=2 stores ".jpeg" to
        // "image/jpeg".
        for (int i = 0; i < pairs.length; i += 2) {
            MIME_MAP.put(pairs[i], pairs[i + 1]);
        }
    }
}
