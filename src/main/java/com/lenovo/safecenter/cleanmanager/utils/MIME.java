/*
 * Builds a fixed lookup from a file extension, written lowercase with its leading dot, to the
 * string resource id of a display category: document, archive, text, image, audio, video, Windows
 * program or app. The static initializer fills the table once, when the class is first used.
 * Callers then read the public map directly.
 */
package com.lenovo.safecenter.cleanmanager.utils;

import com.lenovo.safecenter.cleanmanager.R;

import java.util.HashMap;

/**
 * Has no constructor logic or methods of its own, so all use goes through MIME_MAP.
 */
public class MIME {

                    /**
                     * Lookups are case-sensitive and need the leading dot, so callers must
                     * lowercase the extension and keep its dot: ".JPG" or "jpg" returns null.
                     * Unboxing that null into an int throws NullPointerException, so callers
                     * should check for null or fall back to a default. The map is public, mutable
                     * and unsynchronized, so any code can add or replace entries. A put with an
                     * existing key overwrites the earlier category.
                     */
                    public static HashMap<String, Integer> MIME_MAP = new HashMap();
                    static {
                        // Office, PDF, XML and some design formats share the document category;
                        // for example, get(".pdf") yields R.string.cleanmgr_fm_filetype_doc.
                        MIME_MAP.put(".ai", R.string.cleanmgr_fm_filetype_doc);
                        MIME_MAP.put(".eps", R.string.cleanmgr_fm_filetype_doc);
                        MIME_MAP.put(".doc", R.string.cleanmgr_fm_filetype_doc);
                        MIME_MAP.put(".xls", R.string.cleanmgr_fm_filetype_doc);
                        MIME_MAP.put(".ppt", R.string.cleanmgr_fm_filetype_doc);
                        MIME_MAP.put(".pps", R.string.cleanmgr_fm_filetype_doc);
                        MIME_MAP.put(".pdf", R.string.cleanmgr_fm_filetype_doc);
                        MIME_MAP.put(".xml", R.string.cleanmgr_fm_filetype_doc);
                        MIME_MAP.put(".odt", R.string.cleanmgr_fm_filetype_doc);

                        // Compressed and disc-image formats share the archive category, whose
                        // resource name says rar even for keys like .zip or .iso.
                        MIME_MAP.put(".gz", R.string.cleanmgr_fm_filetype_rar);
                        MIME_MAP.put(".tgz", R.string.cleanmgr_fm_filetype_rar);
                        MIME_MAP.put(".bz", R.string.cleanmgr_fm_filetype_rar);
                        MIME_MAP.put(".bz2", R.string.cleanmgr_fm_filetype_rar);
                        MIME_MAP.put(".tbz", R.string.cleanmgr_fm_filetype_rar);
                        MIME_MAP.put(".zip", R.string.cleanmgr_fm_filetype_rar);
                        MIME_MAP.put(".rar", R.string.cleanmgr_fm_filetype_rar);
                        MIME_MAP.put(".tar", R.string.cleanmgr_fm_filetype_rar);
                        MIME_MAP.put(".7z", R.string.cleanmgr_fm_filetype_rar);
                        MIME_MAP.put(".gho", R.string.cleanmgr_fm_filetype_rar);
                        MIME_MAP.put(".iso", R.string.cleanmgr_fm_filetype_rar);

                        // Plain text, markup and source-code extensions are grouped as text, so
                        // .java and .html get the same label.
                        MIME_MAP.put(".txt", R.string.cleanmgr_fm_filetype_txt);
                        MIME_MAP.put(".php", R.string.cleanmgr_fm_filetype_txt);
                        MIME_MAP.put(".html", R.string.cleanmgr_fm_filetype_txt);
                        MIME_MAP.put(".htm", R.string.cleanmgr_fm_filetype_txt);
                        MIME_MAP.put(".js", R.string.cleanmgr_fm_filetype_txt);
                        MIME_MAP.put(".css", R.string.cleanmgr_fm_filetype_txt);
                        MIME_MAP.put(".rtf", R.string.cleanmgr_fm_filetype_txt);
                        MIME_MAP.put(".rtfd", R.string.cleanmgr_fm_filetype_txt);
                        MIME_MAP.put(".py", R.string.cleanmgr_fm_filetype_txt);
                        MIME_MAP.put(".java", R.string.cleanmgr_fm_filetype_txt);
                        MIME_MAP.put(".rb", R.string.cleanmgr_fm_filetype_txt);
                        MIME_MAP.put(".sh", R.string.cleanmgr_fm_filetype_txt);
                        MIME_MAP.put(".pl", R.string.cleanmgr_fm_filetype_txt);
                        MIME_MAP.put(".sql", R.string.cleanmgr_fm_filetype_txt);

                        // Each spelling is a separate key, so .jpg, .jpeg and .jpe each need their
                        // own entry to be recognised as images.
                        MIME_MAP.put(".bmp", R.string.cleanmgr_fm_filetype_img);
                        MIME_MAP.put(".jpg", R.string.cleanmgr_fm_filetype_img);
                        MIME_MAP.put(".jpeg", R.string.cleanmgr_fm_filetype_img);
                        MIME_MAP.put(".gif", R.string.cleanmgr_fm_filetype_img);
                        MIME_MAP.put(".png", R.string.cleanmgr_fm_filetype_img);
                        MIME_MAP.put(".tif", R.string.cleanmgr_fm_filetype_img);
                        MIME_MAP.put(".tiff", R.string.cleanmgr_fm_filetype_img);
                        MIME_MAP.put(".tga", R.string.cleanmgr_fm_filetype_img);
                        MIME_MAP.put(".psd", R.string.cleanmgr_fm_filetype_img);
                        MIME_MAP.put(".j2k", R.string.cleanmgr_fm_filetype_img);
                        MIME_MAP.put(".jpe", R.string.cleanmgr_fm_filetype_img);
                        MIME_MAP.put(".jpz", R.string.cleanmgr_fm_filetype_img);
                        MIME_MAP.put(".pbm", R.string.cleanmgr_fm_filetype_img);
                        MIME_MAP.put(".ppm", R.string.cleanmgr_fm_filetype_img);
                        MIME_MAP.put(".xpm", R.string.cleanmgr_fm_filetype_img);
                        MIME_MAP.put(".pnm", R.string.cleanmgr_fm_filetype_img);

                        // .mp4a is audio while .mp4 in the video group is a distinct key, so the
                        // two never overwrite each other.
                        MIME_MAP.put(".mp3", R.string.cleanmgr_fm_filetype_audio);
                        MIME_MAP.put(".mid", R.string.cleanmgr_fm_filetype_audio);
                        MIME_MAP.put(".ogg", R.string.cleanmgr_fm_filetype_audio);
                        MIME_MAP.put(".mp4a", R.string.cleanmgr_fm_filetype_audio);
                        MIME_MAP.put(".wav", R.string.cleanmgr_fm_filetype_audio);
                        MIME_MAP.put(".wma", R.string.cleanmgr_fm_filetype_audio);
                        MIME_MAP.put(".aac", R.string.cleanmgr_fm_filetype_audio);

                        // Video extensions, including several spellings of one family such as .3gp
                        // and .3gpp, or .mpe, .mpeg and .mpg.
                        MIME_MAP.put(".avi", R.string.cleanmgr_fm_filetype_video);
                        MIME_MAP.put(".dv", R.string.cleanmgr_fm_filetype_video);
                        MIME_MAP.put(".mp4", R.string.cleanmgr_fm_filetype_video);
                        MIME_MAP.put(".mpe", R.string.cleanmgr_fm_filetype_video);
                        MIME_MAP.put(".mpeg", R.string.cleanmgr_fm_filetype_video);
                        MIME_MAP.put(".mpg", R.string.cleanmgr_fm_filetype_video);
                        MIME_MAP.put(".mov", R.string.cleanmgr_fm_filetype_video);
                        MIME_MAP.put(".wm", R.string.cleanmgr_fm_filetype_video);
                        MIME_MAP.put(".flv", R.string.cleanmgr_fm_filetype_video);
                        MIME_MAP.put(".m4v", R.string.cleanmgr_fm_filetype_video);
                        MIME_MAP.put(".m4u", R.string.cleanmgr_fm_filetype_video);
                        MIME_MAP.put(".3gp", R.string.cleanmgr_fm_filetype_video);
                        MIME_MAP.put(".rm", R.string.cleanmgr_fm_filetype_video);
                        MIME_MAP.put(".rmvb", R.string.cleanmgr_fm_filetype_video);
                        MIME_MAP.put(".qt", R.string.cleanmgr_fm_filetype_video);
                        MIME_MAP.put(".movie", R.string.cleanmgr_fm_filetype_video);
                        MIME_MAP.put(".wmv", R.string.cleanmgr_fm_filetype_video);
                        MIME_MAP.put(".asf", R.string.cleanmgr_fm_filetype_video);
                        MIME_MAP.put(".3gpp", R.string.cleanmgr_fm_filetype_video);
                        MIME_MAP.put(".asx", R.string.cleanmgr_fm_filetype_video);
                        MIME_MAP.put(".letv", R.string.cleanmgr_fm_filetype_video);

                        // .exe is the only key mapped to the winapp category; the four keys after
                        // it share the app category.
                        MIME_MAP.put(".exe", R.string.cleanmgr_fm_filetype_winapp);
                        MIME_MAP.put(".apk", R.string.cleanmgr_fm_filetype_app);
                        MIME_MAP.put(".ttf", R.string.cleanmgr_fm_filetype_app);
                        MIME_MAP.put(".bak", R.string.cleanmgr_fm_filetype_app);
                        MIME_MAP.put(".irf", R.string.cleanmgr_fm_filetype_app);
                    }
    }
