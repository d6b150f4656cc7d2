/*
 * Gathers what is known about one running app: its processes, services, tasks and recent-task
 * position, which callers fill through the public lists. The methods derive the uid, package name,
 * service ages, memory, oom adj and importance from those lists, and build a kill log in a
 * StringBuffer the caller passes in. The log needs a fixed order: cacheKillLog clears it and
 * writes the header, cacheKillValue calls append fields, and getKillLog reads the text, e.g.
 * "pro-2>serv-1>task-0>recent-3>impt-100>wakelock-true".
 */
package com.lenovo.policycenter.profile;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.SystemClock;
import android.text.TextUtils;

import com.lenovo.policycenter.utils.PkgTool;
import com.lenovo.policycenter.utils.StringUtils;
import com.lenovo.policycenter.utils.dump.TaskRecord;

import java.util.ArrayList;

public class AppRunningRecord {
  public ArrayList<ActivityManager.RunningAppProcessInfo> processInfo = new ArrayList<ActivityManager.RunningAppProcessInfo>(2);
  public ArrayList<ActivityManager.RunningServiceInfo> serviceInfo = new ArrayList<ActivityManager.RunningServiceInfo>(4);
  public ArrayList<ActivityManager.RunningTaskInfo> taskinfo = new ArrayList<ActivityManager.RunningTaskInfo>(1);
  public ArrayList<ActivityManager.RecentTaskInfo> recent = new ArrayList<ActivityManager.RecentTaskInfo>(1);
  /**
   * Shared with the caller. Every log method does nothing while this is null, and getKillLog then
   * returns "".
   */
  private StringBuffer logBuffer = null;
  public int recentPosition = 0;

  public AppRunningRecord(StringBuffer buffer) {
    logBuffer = buffer;
  }

  public boolean isExistProc(int pid) {
    for (int i = 0; i < processInfo.size(); i++) {
      if (processInfo.get(i).pid == pid) {
        return true;
      }
    }
    return false;
  }

  public int getUid() {
    // Processes take precedence over services; with neither, the result is -1.
    if(!processInfo.isEmpty()) {
      return processInfo.get(0).uid;
    } else if(!serviceInfo.isEmpty()) {
      return serviceInfo.get(0).uid;
    } else {
      return -1;
    }
  }

  public String getPackageName() {
    if(!processInfo.isEmpty()) {
      ActivityManager.RunningAppProcessInfo processInfo = this.processInfo.get(0);
      String pkgName = processInfo.processName;
      // When pkgList is present, its first entry replaces the process name. If the result is
      // empty, the lookup falls through to the first service's package, or null when there are no
      // services.
      if(processInfo.pkgList != null && processInfo.pkgList.length > 0) {
          pkgName = processInfo.pkgList[0];
      }
      if(!TextUtils.isEmpty(pkgName)) {
        return pkgName;
      }
    }

    if(!serviceInfo.isEmpty()) {
      return serviceInfo.get(0).service.getPackageName();
    } else {
      return null;
    }
  }

  public long getServiceUptime() {
    long maxTime = 0;
    long now = SystemClock.elapsedRealtime();
    long tmp;
    // Example: with now at 10000 and services active since 4000 and 7000, the result is 6000, the
    // age of the longest-running service.
    for(int i = 0; i < serviceInfo.size(); i++) {
      tmp = now - serviceInfo.get(i).activeSince;
      if(tmp > maxTime){
        maxTime = tmp;
      }
    }
    // With no services, the result is 0x7fffffff rather than 0.
    if(serviceInfo.isEmpty())
      maxTime = 0x7fffffff;
    return maxTime;
  }

  public long getServiceRealtime() {
    // Returns the earliest activeSince among the services, or 0x7fffffff when there are none.
    long minTime = 0x7fffffff;
    long tmp;
    for(int i = 0; i < serviceInfo.size(); i++){
      tmp = serviceInfo.get(i).activeSince;
      if(tmp < minTime) {
        minTime = tmp;
      }
    }
    return minTime;
  }

  public boolean haveServices() {
      if(!serviceInfo.isEmpty()) {
          return true;
      }
      return false;
  }

  public String getFirstServiceAndLaunchtime(){
      long maxTime = 0;
      long tmp = 0;
      String serviceName = "";

      long now = SystemClock.elapsedRealtime();
      // Picks the service with the greatest age and returns "ClassName/ageMs", for example
      // "SyncService/6000". It returns "" when there are no services or no age is above 0.
      for(int i = 0, serviceCount = serviceInfo.size(); i < serviceCount; i++){
	        ActivityManager.RunningServiceInfo sinfo = serviceInfo.get(i);
          tmp = now - sinfo.activeSince;
          if(tmp > maxTime){
              maxTime = tmp;
              serviceName = sinfo.service.getClassName();
          }
      }

      if(!StringUtils.isBlank(serviceName)) {
          StringBuilder sb = new StringBuilder();
          sb.append(serviceName);
          sb.append("/");
          sb.append(String.valueOf(maxTime));
          return sb.toString();
      }
      return "";
  }

  public boolean isForeground() {
      for(int i = 0; i < serviceInfo.size(); i++) {
          if(serviceInfo.get(i).foreground){
              return  true;
          }
      }
      return false;
  }

  public int getUsedMem(Context context) {
    ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
    int n = processInfo.size();
    int used = 0;
    // With no processes, the result is 0 and the system is not queried; otherwise all pids are
    // passed together to PkgTool.computeMemory.
    if (n > 0) {
      int[] pids = new int[processInfo.size()];
      for (int i = 0; i < processInfo.size(); i++) {
          pids[i] = processInfo.get(i).pid;
      }
      used = PkgTool.computeMemory(am, pids);
    }
    return used;
  }

  public int getAdjvalueForApp(Context context) {
    // Reads the oom adj for each pid and keeps the lowest; the result is 0x7fffffff when there are
    // no processes.
    int minAdjValue = 0x7fffffff;
    for (int i = 0; i < processInfo.size(); i++) {
      int adjvalue = PkgTool.getOomAdjValueByPidForO(processInfo.get(i).pid);
      if(minAdjValue > adjvalue) {
        minAdjValue = adjvalue;
      }
    }

    return minAdjValue;
  }

  public int getMaxImportance() {
    // Returns the smallest importance value among the processes, which on ActivityManager's scale
    // marks the most important one; the result is 0x7fffffff when the list is empty.
    int importance = 0x7fffffff;
    for(int i = 0; i < processInfo.size(); i++) {
      if(processInfo.get(i).importance < importance) {
        importance = processInfo.get(i).importance;
      }
    }
    return importance;
  }

  public void killBackgroundProcess(ActivityManager activityManager, String packageName) {
    for(int i = 0; i < processInfo.size(); i++){
      // One process at or past IMPORTANCE_BACKGROUND is enough. killBackgroundProcesses acts on
      // the whole package, so a single call covers every process and the loop stops.
      if(processInfo.get(i).importance >= ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
        activityManager.killBackgroundProcesses(packageName);
        break;
      }
    }
  }

  public void cacheKillLog() {
      if(logBuffer != null) {
          // Clearing the buffer first means this must run before any cacheKillValue call for the
          // same record.
          logBuffer.setLength(0);
          logBuffer.append("pro-");
          logBuffer.append(processInfo.size());
          logBuffer.append(">serv-");
          logBuffer.append(serviceInfo.size());
          logBuffer.append(">task-");
          logBuffer.append(getTaskNum());
          logBuffer.append(">recent-");
          logBuffer.append(recentPosition);
          logBuffer.append(">impt-");
          logBuffer.append(getMaxImportance());
      }
  }
  public void cacheKillValue(String type, String value) {
      if(logBuffer != null) {
          logBuffer.append(">");
          logBuffer.append(type);
          logBuffer.append("-");
          logBuffer.append(value);
      }
  }
  public String getKillLog() {
      return logBuffer == null ? "" : logBuffer.toString();
  }

  public TaskRecord taskRecord;
  /**
   * A non-null taskRecord counts as exactly one task and overrides the size of the taskinfo list.
   */
  public int getTaskNum() {
      if(taskRecord != null) {
          return 1;
      }
      return taskinfo.size();
  }

  public String getProcessLog(Context context, String pkg){
    StringBuffer sb = new StringBuffer();
      sb.append("uid: " + getUid());
      // Lists the packages of the first process only while DEBUG_LF_DETAIL is on.
      if(Constant.DEBUG_LF_DETAIL) {
          if(!processInfo.isEmpty()) {
              String[] pkgs = processInfo.get(0).pkgList;
              if(pkgs != null) {
                  sb.append(" pkgs=");
                  for (String item : pkgs) {
                      sb.append(item);
                      sb.append(":");
                  }
              }
          }
      }
      sb.append("\n");
      for (int i = 0; i < processInfo.size(); i++) {
        sb.append("process: " + processInfo.get(i).processName + " " + processInfo.get(i).importance);
        sb.append("\n");
      }
      try {
        // Only running services whose class matches a service the package declares as exported are
        // logged. An unknown package throws NameNotFoundException, which is caught, so only the
        // uid and process lines are returned.
        PackageInfo pInfo = context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_SERVICES);
        ServiceInfo[] sInfo = pInfo.services;
        if(sInfo != null){
          for(int m = 0; m < sInfo.length; m++){
            for(int n = 0; n < serviceInfo.size(); n++){
              if(StringUtils.equals(serviceInfo.get(n).service.getClassName(), pInfo.services[m].name)){
                if(pInfo.services[m].exported){
                  sb.append("pid:" + serviceInfo.get(n).pid);
                  sb.append("uid:" + serviceInfo.get(n).uid);
                  sb.append("service:" + serviceInfo.get(n).process);
                  sb.append(" <> ");
                  sb.append("name:" + serviceInfo.get(n).service.getShortClassName());
                  sb.append(" ");
                  sb.append("exported:" + pInfo.services[m].exported);
                  sb.append(" ");
                  sb.append("started:" + serviceInfo.get(n).started);
                  sb.append(" ");
                  sb.append("clientCount:" + serviceInfo.get(n).clientCount);
                  sb.append(" ");
                  sb.append("clientPackage:" + serviceInfo.get(n).clientPackage);
                  sb.append(" ");
                  sb.append("foreground:" + serviceInfo.get(n).foreground);
                  sb.append("\n");
                }
              }
            }
          }
        }
      }
      catch (PackageManager.NameNotFoundException e) {
      }

      return sb.toString();
  }
}
