/*
 * Reads the alarm service dump through a pipe from DumpImpl.openPipeHelper and returns a map from
 * package name to wakeup count. Parsing starts at the first line containing "Alarm Stats:". It
 * stops at end of stream, at an invalid descriptor, or 10 seconds after the call began. Any
 * exception goes to ThrowReport, and whatever was parsed so far is returned.
 */
package com.lenovo.policycenter.utils.dump;

import android.content.Context;
import android.os.ParcelFileDescriptor;

import com.lenovo.policycenter.utils.PolicyLog;
import com.lenovo.policycenter.utils.StringUtils;
import com.lenovo.policycenter.utils.ThrowReport;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;

public class DumpAlarm {
	
    public static class AlarmRecord{
    	public int uid = -1;
	    public String pkg = null;
	    public int wakeTimes = 0;
	}

    public static synchronized HashMap<String,Integer> dump(Context context) {
        long start = System.currentTimeMillis();

        ArrayList<AlarmRecord> records = new ArrayList<AlarmRecord>();
    	HashMap<String,Integer> waketime = new HashMap<String,Integer>();

        ParcelFileDescriptor pfd  = null;
        try {
            pfd = DumpImpl.openPipeHelper(context, "alarm", "");
            
            FileDescriptor fd = pfd.getFileDescriptor();
            BufferedReader input = new BufferedReader(new FileReader(fd));
            String line;
            boolean beginTag = false;
            while (fd.valid()) {
                if (System.currentTimeMillis() - start > 10000) {
                    PolicyLog.w("DumpImpl", "dump timeout " + "alarm");
                    break;
                }
                
                line = input.readLine();
                if (line == null) {
                    break;
                }
                if (!beginTag && StringUtils.contains(line, "Alarm Stats:"))
                    beginTag = true;
                
                // After the start marker, a line is used only when the text between "u0a" and ":"
                // is not blank. The package sits between ":" and " +", and the wake count sits
                // between "running, " and " wakeups:".
                if (!beginTag || 
                        StringUtils.isBlank(StringUtils.substringBetween(line, "u0a", ":")))
                    continue;
                
                AlarmRecord alarm = new AlarmRecord();
            	// Each field is parsed in its own try, so a failure leaves that field at its
            	// default (uid -1, pkg null, wakeTimes 0) without skipping the others.
            	try {
            		alarm.uid = Integer.valueOf(StringUtils.substringBetween(line, "u0a", ":"));
            	} catch(Exception e) {
            	}
            	try {
            		alarm.pkg = StringUtils.substringBetween(line, ":", " +");
            	} catch(Exception e) {
            	}
            	try {
            		alarm.wakeTimes = Integer.valueOf(StringUtils.substringBetween(line, "running, ", " wakeups:"));
            		// An entry is stored only when the wake count parses, and a later line for the
            		// same package overwrites the earlier count.
            		waketime.put(alarm.pkg,alarm.wakeTimes);
            	} catch(Exception e) {
            	}

                records.add(alarm);
            }

            input.close();
            pfd.close();
            // Nulling pfd after the normal close keeps the finally block from closing it a second
            // time.
            pfd = null;
        } catch (Exception df) {
            ThrowReport.report(df);
        }finally {
            try {
            	if (pfd != null) {
            		pfd.close();
            		pfd = null;
            	}
            } catch (Exception e) {
            }
            pfd = null;
        }
        
        long end = System.currentTimeMillis();
        return waketime;
    }
}
