package com.lenovo.safecenter.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowContentResolver;

import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.List;

/**
 * Host answer: the phone's media store, whose audio, video and image collections list only files of
 * their own kind. Robolectric's fake store (installed for "media") keeps every file in one table and
 * answers each collection with all of it; this puts a store in its place that narrows those three
 * collections by MIME type, answers the media scanner's state (idle: no volume being scanned), which the fake
 * lacks, and leaves the rest to the fake.
 */
public class HostMediaStore extends ContentProvider {
    private static final List<String> KINDS = Arrays.asList("audio", "video", "images");
    private final ContentProvider store;

    private HostMediaStore(ContentProvider store) {
        this.store = store;
    }

    /** Puts the narrowed store in place of Robolectric's, once per application. */
    public static void install() {
        ContentProvider fake = ShadowContentResolver.getProvider(MediaStore.AUTHORITY_URI);
        if (fake != null && !(fake instanceof HostMediaStore)) {
            ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new HostMediaStore(fake));
        }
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
        List<String> path = uri.getPathSegments();
        if (path.size() == 3 && KINDS.contains(path.get(1)) && "media".equals(path.get(2))) {
            String kind = path.get(1).equals("images") ? "image" : path.get(1);
            selection = (selection == null ? "" : "(" + selection + ") AND ") + "mime_type LIKE ?";
            String[] all = args == null ? new String[1] : Arrays.copyOf(args, args.length + 1);
            all[all.length - 1] = kind + "/%";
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
        return store.insert(uri, values);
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
