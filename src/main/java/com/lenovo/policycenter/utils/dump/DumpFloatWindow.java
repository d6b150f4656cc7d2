/*
 * Collects package names of windows whose entry does not report isOnScreen=false, by reading the
 * window service's "windows" dump through DumpImpl.openPipeHelper. Calls are serialized by the
 * class lock. Failures go to ThrowReport, and whatever was collected is returned. The pipe is
 * closed quietly in the finally block if the normal close did not run.
 */
package com.lenovo.policycenter.utils.dump;

import android.content.Context;
import android.os.ParcelFileDescriptor;

import com.lenovo.policycenter.utils.PolicyLog;
import com.lenovo.policycenter.utils.StringUtils;
import com.lenovo.policycenter.utils.ThrowReport;
import com.zenderen.utils.io.IOUtils;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileReader;
import java.util.ArrayList;

public class DumpFloatWindow {
	
	private static final String TAG = "DumpFloatWindow";

	public synchronized static ArrayList<String> dump(Context context) {

		PolicyLog.d(TAG, "dump");
        long start = System.currentTimeMillis();

        ArrayList<String> packageNameList = new ArrayList<String>();

        ParcelFileDescriptor pfd  = null;
        try {
            String params[] = new String[1];
            params[0] = "windows";
            String service = "window";
            PolicyLog.d(TAG, "dump " + service);
            pfd = DumpImpl.openPipeHelper(context, service, params);
            FileDescriptor fd = pfd.getFileDescriptor();
            BufferedReader input = new BufferedReader(new FileReader(fd));
            String line;
            while (true) {
                if (!fd.valid())
                    break;
                
                line = input.readLine();
                if (line == null) {
                    break;
                }
                if (StringUtils.contains(line, "package=")) {
                	String s = line.trim();
                	PolicyLog.d(TAG, "dump find " + s);
                	// The trimmed line is split on single spaces. When the third token is longer
                	// than 8 characters, its first 8 characters (the length of "package=") are
                	// dropped, so tokens "a b package=com.x d" give "com.x". Lines with fewer than
                	// 4 tokens are ignored.
                	String []infos = s.split(" ");
                	if (infos.length >= 4) {
                		String name = null;
                		if (infos[2].length() > 8) {
                			name = infos[2].substring(8);
                		}
                		// Reads ahead to the next line containing "isOnScreen=". Lines consumed
                		// here, including any other "package=" line, are never seen by the outer
                		// loop.
                		while (true) {
                            line = input.readLine();
                            if (line == null) {
                                break;
                            }
                            if (line.contains("isOnScreen=")) {
                            	if (!(line.contains("isOnScreen=false"))) {
                            		if (name != null) {
                            			// There is no duplicate check, so a package with several
                            			// visible windows appears once per window.
                            			packageNameList.add(name);
                            		}
                            	}
                            	break;
                            }
                		}
                	}
                }
            }
            input.close();
            pfd.close();
            pfd = null;
        } catch (Exception df) {
            ThrowReport.report(df);
        }finally {
            IOUtils.closeQuietly(pfd);
        	pfd = null;
        }
        long end = System.currentTimeMillis();
		return packageNameList;
	}
}
