/*
 * Reads the "activity r" dump into TaskRecords for stack 1. Each "TaskRecord" line with StackId 1
 * and a size above zero becomes a record. Records are numbered by pos in the order found, from 1.
 * The next "affinity=" line sets that record's pkg and closes it.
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

public class DumpTask {

    public synchronized static ArrayList<TaskRecord> dump(Context context){
        long s = System.currentTimeMillis();
        ArrayList<TaskRecord> ary = new ArrayList<>();
        try{
            ParcelFileDescriptor fd = DumpImpl.openPipeHelper(context,"activity", "r");
            try{
                FileDescriptor fs = fd.getFileDescriptor();
                BufferedReader br = new BufferedReader(new FileReader(fs));
                TaskRecord cur = null;
                int pos = 1;
                while(fs.valid()) {
                    String line = br.readLine();
                    if (line == null) {
                        break;
                    }
                    if(StringUtils.contains(line,"TaskRecord")){
                        // For example, "TaskRecord{... A=com.x U=0 StackId=1 sz=2}" gives A
                        // "com.x", StackId "1" and sz "2".
                        String A = StringUtils.substringBetween(line, "A=", " ");
                        String StackId = StringUtils.substringBetween(line, "StackId=", " ");
                        String sz = StringUtils.substringBetween(line, "sz=", "}");
                        // A missing or non-numeric StackId or sz throws to the outer catch, which
                        // ends parsing with the records so far.
                        int stackId = Integer.parseInt(StackId);
                        int stackSz = Integer.parseInt(sz);
                        if(stackId != 1 || stackSz <= 0) {
                            // Skipped tasks do not use up a pos number and do not reset cur. A
                            // record still waiting for its affinity stays current.
                            continue;
                        }
                        cur = new TaskRecord();
                        cur.stackId = stackId;
                        cur.pkgA = A;
                        cur.pos = pos;

                        ary.add(cur);
                        ++pos;
                        continue;
                    }
                    if(cur!=null) {
                        if (StringUtils.contains(line,"affinity=")) {
                            // For "affinity=com.x" the second piece, "com.x", becomes pkg.
                            // Clearing cur means only the first affinity line after a task is
                            // used.
                            String[] splits = StringUtils.split(line, "=");
                            if(splits!=null && splits.length >= 2){
                                cur.pkg = splits[1];
                            }
                            cur = null;
                            continue;
                        }
                    }
                }
                br.close();
            }finally{
                fd.close();
            }
        }catch (Exception ignored){
            ThrowReport.report(ignored);
        }
        long d = System.currentTimeMillis();
        return ary;
    }

}
