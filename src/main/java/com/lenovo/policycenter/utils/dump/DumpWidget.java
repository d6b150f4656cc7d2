/*
 * Lists widget package names from the "appwidget" dump. After a line exactly equal to "Widgets:",
 * each line's text between "ComponentInfo{" and the first "/" is added. For example,
 * "ComponentInfo{com.x/com.x.W}" gives "com.x". Reading continues to end of stream, and duplicates
 * are kept.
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

public class DumpWidget {

    public synchronized static ArrayList<String> dump(Context context){
        long s = System.currentTimeMillis();
        ArrayList<String> ary = new ArrayList<>();
        ParcelFileDescriptor fd = null;
        BufferedReader br = null;
        try{
            fd = DumpImpl.openPipeHelper(context,"appwidget", "");
            FileDescriptor fs = fd.getFileDescriptor();
            br = new BufferedReader(new FileReader(fs));
            boolean findWidget = false;
            while(fs.valid()) {
                String line = br.readLine();
                if (line == null) {
                    break;
                }
                if(!findWidget){
                    // The match is exact, so a header with leading spaces is not recognised and
                    // the list stays empty.
                    if (StringUtils.equals(line, "Widgets:")) {
                        findWidget = true;
                        continue;
                    }
                }
                if(!findWidget) continue;
                String token = StringUtils.substringBetween(line, "ComponentInfo{", "/");
                if(!StringUtils.isBlank(token)){
                    ary.add(token);
                }
            }
        }catch (Exception ignored){
            ThrowReport.report(ignored);
        }finally{
            // Each close has its own try, so a failure closing the reader still lets the pipe
            // close.
            try{
                if(br != null) br.close();
            }catch (Exception ignored){
                ThrowReport.report(ignored);
            }
            try{
                if(fd != null) fd.close();
            }catch (Exception ignored){
                ThrowReport.report(ignored);
            }
        }
        long d = System.currentTimeMillis();
        return ary;
    }

}
