/*
 * Drives and queries the device-idle (doze) state by sending "deviceidle" commands through
 * DumpImpl.dump and matching text in the returned output. Every method is synchronized on the
 * class, so the two-command sequences of the force and step methods never interleave with one
 * another. The user whitelist reader instead runs dumpsys as a shell process and parses the lines
 * it prints.
 */
package com.lenovo.policycenter.utils.dump;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

import com.lenovo.policycenter.utils.StringUtils;
import com.lenovo.policycenter.utils.SystemTool;
import com.lenovo.policycenter.utils.ThrowReport;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class DumpDozeMode {

    // 强制进入doze模式
    public synchronized static boolean forceEnterDoze(Context context){
        // Returns true regardless of what either command outputs.
        DumpImpl.dump(context, "deviceidle", "enable");
        DumpImpl.dump(context, "deviceidle", "force-idle");
        Log.d("DozeController", "force device enter doze mode");
        return true;
    }

    // 强制结束doze模式
    public synchronized static boolean forceQuitDoze(Context context){
        // Below API 23 it returns false without sending anything, since
        // PowerManager.isDeviceIdleMode first exists at that level. When the device is not idle it
        // returns true, again without sending anything.
        if(SystemTool.getAndroidVersion() < 23){
            return false;
        }
        PowerManager powerMgr = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        if(!powerMgr.isDeviceIdleMode()){
            return true ;
        }else{
            DumpImpl.dump(context, "deviceidle", "disable");
            DumpImpl.dump(context, "deviceidle", "enable");
            Log.d("DozeController", "force device quit doze mode");
            return true;
        }
    }
    
    // doze模式下的下一步状态.
    public synchronized static boolean stepToNextDozeStatus(Context context){
        DumpImpl.dump(context, "deviceidle", "enable");
        DumpImpl.dump(context, "deviceidle", "step");
        Log.d("DozeController", "force device to the next doze status");
        return true;
    }

    // 判断doze是否开启
    public synchronized static boolean isDozeEnabled(Context context) {
        String dump = DumpImpl.dump(context, "deviceidle", "enabled");
        // Any "1" anywhere in the output counts as enabled.
        boolean contains = StringUtils.contains(dump, "1");
        Log.d("DozeController", "doze mode enabled ?" + contains);
        return contains;
    }
    
    // 判断doze是否进入深度休眠
    public synchronized static boolean isEnteredDeepIdle(Context context) {
        String dump = DumpImpl.dump(context, "deviceidle", "get","deep");
        // The output must contain "IDLE" but not "IDLE_", so "IDLE" gives true while
        // "IDLE_PENDING" gives false.
        boolean contains = StringUtils.contains(dump, "IDLE")
                && !StringUtils.contains(dump, "IDLE_");
        Log.d("DozeController", "entered deep idle : " + contains);
        return contains;
    }

    // 获取doze模式的用户白名单
    private synchronized static ArrayList<String> getDozeUserWhitelist(Context context) {
        long start = System.currentTimeMillis();
        Process p;
        ArrayList<String> list = new ArrayList<>();
        try {
            // Collection starts at the first line containing "user", and that line is parsed too.
            // Each line yields the text between "user," and the next ",", so
            // "user,com.example.app,10123" gives "com.example.app"; blank results are skipped.
            p = Runtime.getRuntime().exec("dumpsys deviceidle whitelist");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
                    p.getInputStream()));
            String readLine;
            String appName;
            boolean beginTag = false;
            while ((readLine = bufferedReader.readLine()) != null) {

                if (!beginTag && StringUtils.contains(readLine, "user"))
                    beginTag = true;

                if (!beginTag)
                    continue;
                appName = StringUtils.substringBetween(readLine, "user,", ",");
                if (!StringUtils.isBlank(appName)) {
                    list.add(appName);
                }
            }
            bufferedReader.close();
        } catch (Exception e) {
            // On failure the exception is reported and the names read so far are returned.
            ThrowReport.report(e);
        }
        long end = System.currentTimeMillis();
        Log.d("DozeController", "getDozeUserWhitelist time=" + (end - start));
        return list;
    }
}
