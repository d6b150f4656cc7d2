package com.lenovo.safecenter.host;

import android.os.ParcelFileDescriptor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.UUID;

/**
 * The phone's pipes, which Robolectric makes of a plain file: ParcelFileDescriptor.createPipe()
 * answers the two ends of an OS pipe (a named one, made by mkfifo), so that a read waits for the
 * writer's bytes and ends when the write end is closed, as on a phone (the app's dumps read while
 * the service writes). Every other call answers as Robolectric's does.
 */
@Implements(ParcelFileDescriptor.class)
public class HostPipes extends ShadowParcelFileDescriptor {
    @Implementation
    protected static ParcelFileDescriptor[] createPipe() throws IOException {
        File fifo = new File(RuntimeEnvironment.getTempDirectory().createIfNotExists("pipes").toFile(),
                UUID.randomUUID().toString());
        try {
            if (new ProcessBuilder("mkfifo", fifo.getPath()).start().waitFor() != 0) {
                throw new IOException("Cannot create pipe " + fifo);
            }
        } catch (InterruptedException e) {
            throw new InterruptedIOException();
        }
        // the write end is opened read-write, so that neither open waits for the other end
        ParcelFileDescriptor write = ParcelFileDescriptor.open(fifo, ParcelFileDescriptor.MODE_READ_WRITE);
        ParcelFileDescriptor read = ParcelFileDescriptor.open(fifo, ParcelFileDescriptor.MODE_READ_ONLY);
        fifo.delete();
        return new ParcelFileDescriptor[]{read, write};
    }
}
