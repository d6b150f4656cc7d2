package com.lenovo.safecenter.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Host answer: the phone's media store. Robolectric's fake store (installed for "media") keeps every
 * file in one table; this puts a store in its place whose rows carry what a phone's do (bucket_id, the
 * hash of the lower-cased folder path; bucket_display_name, the folder's name; media_type), makes the
 * file of a row an app inserts, indexes a file the media scanner is given (see {@link HostMediaScanner}),
 * drops the row of a file that is gone, answers the audio, video and image collections with their own
 * kind of files only and the media scanner's state (idle: no volume being scanned), and leaves the rest
 * to the fake.
 */
public class HostMediaStore extends ContentProvider {
    private static final List<String> KINDS = Arrays.asList("images", "audio", "video"); // media_type 1, 2, 3
    private final ContentProvider store;

    private HostMediaStore(ContentProvider store) {
        this.store = store;
    }

    /** Puts the phone's store in place of Robolectric's, once per application. */
    public static void install() {
        ContentProvider fake = ShadowContentResolver.getProvider(MediaStore.AUTHORITY_URI);
        if (fake != null && !(fake instanceof HostMediaStore)) {
            ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new HostMediaStore(fake));
        }
    }

    /** The media scanner's work: the file's row (made or renewed), or none when the file is gone. */
    static Uri scan(String path, String mimeType) {
        HostMediaStore host = (HostMediaStore) ShadowContentResolver.getProvider(MediaStore.AUTHORITY_URI);
        SQLiteDatabase db = host.db();
        File file = new File(path);
        if (!file.isFile()) {
            db.delete("files", "_data=?", new String[] {path});
            return null;
        }
        String name = file.getName();
        if (mimeType == null) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    MimeTypeMap.getFileExtensionFromUrl(name.toLowerCase(Locale.ROOT)));
        }
        ContentValues row = describe(path, mimeType == null ? "application/octet-stream" : mimeType);
        row.put("_display_name", name);
        row.put("title", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        row.put("_size", file.length());
        row.put("date_modified", file.lastModified() / 1000);
        String root = Environment.getExternalStorageDirectory().getPath() + "/";
        if (path.startsWith(root)) {
            String folder = file.getParent() + "/";
            row.put("relative_path", folder.length() > root.length() ? folder.substring(root.length()) : "/");
            row.put("volume_name", MediaStore.VOLUME_EXTERNAL_PRIMARY);
        }
        if (db.update("files", row, "_data=?", new String[] {path}) == 0) {
            row.put("date_added", System.currentTimeMillis() / 1000);
            db.insert("files", null, row);
        }
        try (Cursor c = db.rawQuery("SELECT _id FROM files WHERE _data=?", new String[] {path})) {
            return c.moveToFirst() ? ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"),
                    c.getLong(0)) : null;
        }
    }

    /** The columns a phone's store derives from a file's path and type. */
    private static ContentValues describe(String path, String mimeType) {
        ContentValues row = new ContentValues();
        row.put("_data", path);
        row.put("mime_type", mimeType);
        String kind = mimeType.replaceFirst("/.*", "");
        row.put("media_type", KINDS.indexOf(kind.equals("image") ? "images" : kind) + 1);
        File parent = new File(path).getParentFile();
        row.put("bucket_id", parent.getPath().toLowerCase(Locale.ROOT).hashCode());
        row.put("bucket_display_name", parent.getName());
        return row;
    }

    private SQLiteDatabase db() {
        com.google.common.base.Supplier<SQLiteDatabase> db = ReflectionHelpers.getField(store, "dbSupplier");
        return db.get();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        if (uri.equals(MediaStore.getMediaScannerUri())) {
            return new MatrixCursor(new String[] {MediaStore.MEDIA_SCANNER_VOLUME});
        }
        try (Cursor c = db().rawQuery("SELECT _data FROM files", null)) {
            while (c.moveToNext()) {
                if (c.getString(0) != null && !new File(c.getString(0)).exists()) {
                    db().delete("files", "_data=?", new String[] {c.getString(0)});
                }
            }
        }
        List<String> path = uri.getPathSegments();
        if (path.size() == 3 && KINDS.contains(path.get(1)) && "media".equals(path.get(2))) {
            selection = (selection == null ? "" : "(" + selection + ") AND ") + "media_type=?";
            String[] all = args == null ? new String[1] : Arrays.copyOf(args, args.length + 1);
            all[all.length - 1] = String.valueOf(KINDS.indexOf(path.get(1)) + 1);
            args = all;
        }
        return store.query(uri, projection, selection, args, order);
    }

    @Override
    public String getType(Uri uri) {
        return store.getType(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri item = store.insert(uri, values);
        if (item == null) {
            return null;
        }
        String[] id = {String.valueOf(ContentUris.parseId(item))};
        try (Cursor c = db().rawQuery("SELECT _data, mime_type FROM files WHERE _id=?", id)) {
            c.moveToFirst();
            db().update("files", describe(c.getString(0), c.getString(1)), "_id=?", id);
            File file = new File(c.getString(0));
            file.getParentFile().mkdirs();
            file.createNewFile();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return item;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return store.delete(uri, selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return store.update(uri, values, selection, args);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return store.openFile(uri, mode);
    }
}
