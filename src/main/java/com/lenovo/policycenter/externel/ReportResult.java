package com.lenovo.policycenter.externel;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.lenovo.policycenter.db.KillRecordEntry;
import com.lenovo.policycenter.service.component.AvatarManagerCmp;
import com.lenovo.policycenter.utils.AvatarParameters;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Base for the proxy and listener classes. Each item is reported through its avatarParam.
 */
public class ReportResult {

    /**
     * Reports the apps of the kill list that are really stopped, and all apps of the defer list.
     * <p>
     * @param context
     *      The context param this proxy works on. <code>Context</code>(r/o).
     * @param killList
     *      List of killed apps by engine synchronously. See {@link com.lenovo.policycenter.externel.EngineKillItem}(r/w)
     * @param deferList
     */
    public void reportResult(Context context, ArrayList<EngineKillItem> killList, ArrayList<EngineKillItem> deferList) {

		long stamp = System.currentTimeMillis();
		final KillRecordEntry entry = new KillRecordEntry();
		long startTime = Calendar.getInstance().getTimeInMillis();
		// Set kill list
		if (null != killList) {
			// First is pure verification, for ensuring accuracy.
			appStopStateVerify(context, killList);
			
			// Only items verified as stopped are reported as real kills. The verification above
			// overwrites isStopped for every item, whatever the caller set.
			int size = killList.size();
			for (int i = 0; i < size; ++i) {
				if (killList.get(i).isStopped) {
					addForcestopData(context, killList.get(i).avatarParam, true);
				}
			}
		}
		// Set defer list
		if (null != deferList) {
			// Deferred items are reported without any stop check.
			int size = deferList.size();
			for (int i = 0; i < size; ++i) {
				addForcestopData(context, deferList.get(i).avatarParam, false);
			}
		}
	}
	
	/**
	 * Marks each app of the list as stopped if the package manager reports it as stopped.
	 * 
	 * @param context
	 * @param killList
	 */
	public void appStopStateVerify(Context context, ArrayList<EngineKillItem> killList) {
		for (int i = 0; i < killList.size(); ++i) {
			EngineKillItem successApp = killList.get(i);
			// Reset first so an unknown package or a failed lookup leaves the item marked as not
			// stopped.
			successApp.isStopped = false;
			try {
				ApplicationInfo appInfo = 
						context.getPackageManager().getApplicationInfo(successApp.pkg, 0);
				if (null != appInfo) {
					if ((ApplicationInfo.FLAG_STOPPED & appInfo.flags) != 0) {
						successApp.isStopped = true;
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
			} catch (NullPointerException e) {
			}
		}
	}
    /**
     * Reports a force-stopped package together with its policy name.
     * @param context
     * @param param
     * @param isRealKill
     */
    private void addForcestopData(Context context, AvatarParameters param, boolean isRealKill) {

        StringBuffer buffer = new StringBuffer();
        // Record format is pkg-policyName>, for example "com.example.app-idle>". A null param
        // throws here.
        buffer.append(param.getKeyValue("pkg")).append("-").append(param.getKeyValue("policyName")).append(">");

        AvatarManagerCmp.reportForceStop(context, buffer.toString());
    }
}
