/*
 * Collects the uids that use sensors matching any entry of typEntries, from the "sensorservice"
 * dump. After the "Active sensors:" line, text between "| uid " and " | cache" sets the current
 * uid. A later line containing any entry adds that uid once, until the next uid line. Failures are
 * reported, and the list gathered so far is returned.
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

public class DumpSensorService {

    public synchronized static ArrayList<Integer> dump(Context context, ArrayList<String> typEntries){
        long s = System.currentTimeMillis();
        ArrayList<Integer> ary = new ArrayList<>();
        ParcelFileDescriptor fd = null;
        BufferedReader br = null;
        try{
            fd = DumpImpl.openPipeHelper(context,"sensorservice", "");
            FileDescriptor fs = fd.getFileDescriptor();
            br = new BufferedReader(new FileReader(fs));
            boolean findHead = false;
            int uid = -1;
            // find starts true, so matching lines before the first uid line add nothing. Each uid
            // line resets it, allowing one add per uid block.
            boolean find = true;
            while(fs.valid()) {
                String line = br.readLine();
                if (line == null) {
                    break;
                }
                if(!findHead){
                    if (StringUtils.contains(line,"Active sensors:")) {
                        findHead = true;
                    }
                }
                if(!findHead) continue;
                String token = StringUtils.substringBetween(line, "| uid ", " | cache");
                if(!StringUtils.isBlank(token)){
                    // A non-numeric token throws to the catch and ends the scan.
                    uid = Integer.valueOf(token);
                    find = false;
                    continue;
                }
                // All entries are checked, but find stops a second add for the same block. The
                // same uid can still appear again if it has several blocks.
                for(int i=0;i<typEntries.size();i++) {
                    if (StringUtils.contains(line, typEntries.get(i))) {
                        if(!find) {
                            ary.add(uid);
                            find = true;
                        }
                    }
                }
            }
        }catch (Exception ignored){
            ThrowReport.report(ignored);
        }finally {
            try {
                if (br != null) br.close();
            } catch (Exception ignored) {
            }
            try {
                if (fd != null) fd.close();
            } catch (Exception ignored) {
            }
        }
        long d = System.currentTimeMillis();
        return ary;
    }

}
