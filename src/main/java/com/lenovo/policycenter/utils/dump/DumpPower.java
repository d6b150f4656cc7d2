/*
 * Reads the "power" service dump and turns each wake lock line into a WakelockRecord. Parsing
 * starts at the "Wake Locks:" line and keeps only lines with text between "uid=" and ",". It stops
 * at "Suspend Blockers:" or at end of stream. Any failure is passed to ThrowReport, and the
 * records gathered so far are returned.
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

public class DumpPower {

    public synchronized static ArrayList<WakelockRecord> dump(Context context){
        long s = System.currentTimeMillis();
        ArrayList<WakelockRecord> ary = new ArrayList<>();
        String[] args = new String[]{""};
        try{
            ParcelFileDescriptor fd = DumpImpl.openPipeHelper(context,"power", args);
            try{
                FileDescriptor fs = fd.getFileDescriptor();
                BufferedReader br = new BufferedReader(new FileReader(fs));
                boolean findHead = false;
                while(fs.valid()) {
                    String line = br.readLine();
                    if (line == null) {
                        break;
                    }
                    if(!findHead){
                        // There is no continue here, so the header line itself also goes through
                        // the uid check below.
                        if(StringUtils.contains(line,"Wake Locks:")){
                            findHead = true;
                        }
                    }
                    if(!findHead) continue;
                    // Lines without a uid inside the section are skipped, except the stop marker.
                    String uid = StringUtils.substringBetween(line, "uid=", ",");
                    if(StringUtils.isBlank(uid)){
                        if(StringUtils.contains(line, "Suspend Blockers:")) {
                            break;
                        }
                        continue;
                    }
                    WakelockRecord rec = new WakelockRecord();
                    rec.parse(line);
                    // This is set after parse, so it replaces any uid that parse stored. A
                    // non-numeric uid throws to the outer catch and ends parsing.
                    rec.uid = Integer.valueOf(uid);
                    ary.add(rec);

                    String source = StringUtils.substringBetween(line, "WorkSource{", "}");
                    try{
                        if(!StringUtils.isBlank(source)) {
                            // The first token of the WorkSource text becomes source. A parse
                            // failure is only reported, and the record is kept without it.
                            rec.source = Integer.valueOf(StringUtils.split(source, " ,")[0]);
                        }
                    }catch (Exception ignored){
                        ThrowReport.report(ignored);
                    }
                }
                br.close();
            }finally{
                // The pipe is closed even when reading throws.
                fd.close();
            }
        }catch (Exception ignored){
            ThrowReport.report(ignored);
        }
        long d = System.currentTimeMillis();
        return ary;
    }

}
