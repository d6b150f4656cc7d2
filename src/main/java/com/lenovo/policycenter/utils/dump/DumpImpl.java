/*
 * Runs a system service's dump into a pipe and reads it back as text. openPipeHelper creates a
 * pipe and starts a background task on the AsyncTask thread pool. That task has Debug.dumpService
 * write the named service's dump into the write end, then closes it. openPipeHelper returns the
 * read end at once, and dump reads lines from it until end of stream.
 */
package com.lenovo.policycenter.utils.dump;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Debug;
import android.os.ParcelFileDescriptor;

import com.lenovo.policycenter.utils.ThrowReport;
import com.zenderen.utils.io.IOUtils;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class DumpImpl {

    /**
     * Each line is appended with "\n", so nonempty output ends in a newline. Any exception is
     * passed to ThrowReport.report, and the method then returns "dump error!". The class-level
     * lock lets only one call run at a time.
     */
    public static synchronized String dump(Context context, final String cmds,final String... args){
        long s = System.currentTimeMillis();
        ParcelFileDescriptor fd = null;
        BufferedReader br = null;
        try{
            fd = DumpImpl.openPipeHelper(context,cmds, args);
            FileDescriptor fs = fd.getFileDescriptor();
            br = new BufferedReader(new FileReader(fs));
            StringBuffer sb = new StringBuffer();
            // readLine returns null only after the background task has closed the write end.
            while(fs.valid()) {
                String line = br.readLine();
                if (line == null) {
                    break;
                }
                sb.append(line).append("\n");
            }
            return sb.toString();
        }catch (Exception e){
            ThrowReport.report(e);
        }finally{
            IOUtils.closeQuietly(br);
            IOUtils.closeQuietly(fd);
        }
        return "dump error!";
    }

    public static <T> ParcelFileDescriptor openPipeHelper(
            Context context, final String cmds, final String... args)
        throws FileNotFoundException {
        try {
            // Index 0 is the read end handed to the caller, and index 1 is the write end given to
            // the dump.
            final ParcelFileDescriptor[] fds = ParcelFileDescriptor.createPipe();
            AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {
                @Override protected Object doInBackground(Object... params) {
                    Debug.dumpService(cmds,fds[1].getFileDescriptor(), args);
                    try {
                        // Closing the write end is what ends the reader's stream; without it,
                        // readers would block waiting for more data.
                        fds[1].close();
                    } catch (IOException e) {
                    }
                    return null;
                }
            };
            // The caller gets the read end before any output is written, so its reads block until
            // data arrives or the pipe closes.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Object[])null);
            return fds[0];
        } catch (IOException e) {
            throw new FileNotFoundException("failure making pipe");
        }
    }

}
