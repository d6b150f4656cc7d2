/*
 * Parses the "activity -p <target> services" dump into ServiceRecords. Each line containing
 * "ServiceRecord" starts a new record. Later lines fill in createdFromFg, the service's own uid
 * text from "app=ProcessRecord", and one uid text per "AppBindRecord" line. Reading stops at
 * "Connection bindings to services:" or end of stream, and failures are reported.
 */
package com.lenovo.policycenter.utils.dump;

import android.content.Context;
import android.os.ParcelFileDescriptor;

import com.lenovo.policycenter.utils.StringUtils;
import com.lenovo.policycenter.utils.ThrowReport;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileReader;
import java.util.ArrayList;

public class DumpServices {

    public synchronized static ArrayList<ServiceRecord> dump(Context context, String target){
        long s = System.currentTimeMillis();
        ArrayList<ServiceRecord> ary = new ArrayList<>();
        // While cur is null, lines are only checked for the stop marker.
        ServiceRecord cur = null;
        try{
            ParcelFileDescriptor fd = DumpImpl.openPipeHelper(context,"activity", "-p",target,"services");
            try{
                FileDescriptor fs = fd.getFileDescriptor();
                BufferedReader br = new BufferedReader(new FileReader(fs));
                while(fs.valid()) {
                    String line = br.readLine();
                    if (line == null) {
                        break;
                    }
                    if(StringUtils.contains(line,"ServiceRecord")){
                        cur = new ServiceRecord();
                        ary.add(cur);
                        continue;
                    }else if(cur!=null) {
                        if (StringUtils.contains(line,"createdFromFg=")) {
                            // The value is the token after "createdFromFg". For example,
                            // "createdFromFg=true" gives true, and any value other than "true"
                            // (ignoring case) gives false.
                            String[] splits = StringUtils.split(line, " =");
                            for (int i = 0; splits != null && i < splits.length; i++) {
                                if (StringUtils.equals(splits[i], "createdFromFg")) {
                                    cur.createdFromFg = Boolean.parseBoolean(splits[i + 1]);
                                    break;
                                }
                            }
                            continue;
                        }
                        if(StringUtils.contains(line,"app=ProcessRecord")){
                            // This is the text between the first "/" and the next "}". For
                            // example, "app=ProcessRecord{ab 12:com.x/u0a50}" gives "u0a50".
                            cur.meUid = DumpTool.getProcessRecordUid(line);
                            continue;
                        }
                        if(StringUtils.contains(line,"AppBindRecord")){
                            cur.bindUid.add(DumpTool.getProcessRecordUid(line));
                            continue;
                        }
                    }
                    // Reached for lines before the first record and for record lines that match no
                    // field.
                    if(StringUtils.contains(line, "Connection bindings to services:")) {
                        break;
                    }
                }
                br.close();
            }finally {
                fd.close();
            }
        }catch (Exception ignored){
            ThrowReport.report(ignored);
        }
        long d = System.currentTimeMillis();
        return ary;
    }

}
