package com.lenovo.safecenter.host;

import android.os.FileObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowFileObserver;

import java.io.IOException;
import java.nio.file.NoSuchFileException;

/** The phone's file observer: watching a directory that does not exist watches nothing and throws nothing. */
@Implements(FileObserver.class)
public class HostFileObserver extends ShadowFileObserver {
    @Implementation
    @Override
    protected synchronized void startWatching() throws IOException {
        try {
            super.startWatching();
        } catch (NoSuchFileException e) {
            // nothing to watch
        }
    }
}
