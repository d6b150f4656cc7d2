/*
 * Builds an XML rule document from installed packages and resolves the file path for such rules.
 * createLog walks every installed package. For each one that SystemTool.isKillApp accepts, it
 * hands the same four lists to MainfestTool.getIntentFilter. It then strips a fixed set of system
 * actions from the two action lists and passes all four lists to getLog. getLog renders them as
 * service, broadcast and activity sections inside one rules element. getIfwFile builds the
 * ifw/pgrule.xml path under a system directory that is looked up on Environment by reflection.
 */
package com.lenovo.policycenter.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;

import com.zenderen.utils.log.LogUtil;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;

public class XmlTool {
	private static final String HEARD_XML = "<?xml version='1.0' encoding='utf-8' standalone='yes' ?>";
	private static final String RULE_BEGIN = "<rules>"; 
	private static final String SERVICE_BEGIN = "<service log=\"true\">";
	private static final String CMP_BEGIN = "<component-filter name=\"";
	private static final String FILTER_BEGIN = "<intent-filter>";
	private static final String ACTION_BEGIN = "<action name=\"";
	/**
	 * NODE_END closes both component-filter and action elements as self-closing tags, so each
	 * entry renders as one line such as <action name="X"/>.
	 */
	private static final String NODE_END = "\"/>";
	private static final String FILTER_END = "</intent-filter>";
	private static final String SERVICE_END = "</service>";
	private static final String BROADCAST_BEGIN = "<broadcast log=\"true\">";
	private static final String BROADCAST_END = "</broadcast>";
	private static final String RULE_END = "</rules>";
	private static final String ACTIVITY_BEGIN = "<activity log=\"true\">";
	private static final String ACTIVITY_END = "</activity>";
	
	/**
	 * Sections come in a fixed order: service, then broadcast, then activity, with entries in list
	 * iteration order, one per line. An empty list still produces its section's open and close
	 * tags, and a null list throws NullPointerException when its iterator is requested. For
	 * example, serviceCmpNames ["a/.S"] with the other lists empty yields a service block holding
	 * one component-filter line and an empty intent-filter, followed by empty broadcast and
	 * activity blocks.
	 */
	public static String getLog(ArrayList<String> serviceCmpNames, ArrayList<String> serviceActions, 
					ArrayList<String> recAction, ArrayList<String> actCmpNames){
		StringBuffer sb = new StringBuffer();
		
		//xml头
		sb.append(HEARD_XML).append("\n").append(RULE_BEGIN).append("\n");
		
		sb.append(SERVICE_BEGIN).append("\n");
		Iterator<String> iteSer = serviceCmpNames.iterator();
		while(iteSer.hasNext()){
			sb.append(CMP_BEGIN).append(iteSer.next()).append(NODE_END).append("\n");
		}
		
		// A single intent-filter holds the service actions of every accepted package and sits
		// after all service component filters, not under any one of them.
		sb.append(FILTER_BEGIN).append("\n");
		Iterator<String> iteAct = serviceActions.iterator();
		while(iteAct.hasNext()){
			sb.append(ACTION_BEGIN).append(iteAct.next()).append(NODE_END).append("\n");
		}
		sb.append(FILTER_END).append("\n");
		sb.append(SERVICE_END).append("\n");
		
		
		sb.append(BROADCAST_BEGIN).append("\n");
		sb.append(FILTER_BEGIN).append("\n");
		Iterator<String> iteRec = recAction.iterator();
		while(iteRec.hasNext()){
			sb.append(ACTION_BEGIN).append(iteRec.next()).append(NODE_END).append("\n");
		}
		sb.append(FILTER_END).append("\n");
		sb.append(BROADCAST_END).append("\n");
		
		sb.append(ACTIVITY_BEGIN).append("\n");
		Iterator<String> iteActName = actCmpNames.iterator();
		while(iteActName.hasNext()){
			sb.append(CMP_BEGIN).append(iteActName.next()).append(NODE_END).append("\n");
		}
		sb.append(ACTIVITY_END).append("\n");
		
		// The closing rules tag has no trailing newline; every earlier line ends with one.
		sb.append(RULE_END);
		
		return sb.toString();
	}
	
	/**
	 * Returns the rendered XML, or an empty string if the reflective Environment lookup throws; in
	 * that case a warning is logged and the built content is dropped.
	 */
	public static String createLog(Context context){
		ArrayList<String> serviceComponents = new ArrayList<String>();
		ArrayList<String> serviceActions = new ArrayList<String>();
		ArrayList<String> broadActions = new ArrayList<String>();
		ArrayList<String> activityComponents = new ArrayList<String>();
		ArrayList<PackageInfo> list = (ArrayList<PackageInfo>) context.getPackageManager()
										.getInstalledPackages(0);
		// The four lists accumulate across all accepted packages, so the output merges every
		// package's entries into one set of sections.
		for(PackageInfo pI:list){
			if(SystemTool.isKillApp(context, pI.packageName)){
				MainfestTool.getIntentFilter(context,pI.packageName,serviceComponents,serviceActions,broadActions,activityComponents);
			}
		}
		//配置sdk版本的文件路径
		XmlTool.removeSysAction(serviceActions);
		XmlTool.removeSysAction(broadActions);
		// Filtering runs before rendering and touches only the two action lists; component names
		// pass through unchanged.
		String content = XmlTool.getLog(serviceComponents,serviceActions,broadActions,activityComponents);
		try{
			File file = null;
			// API 24 and later use getDataSystemDirectory and earlier levels use
			// getSystemSecureDirectory, looked up by name and invoked with a null receiver as
			// static methods.
			if(Build.VERSION.SDK_INT>=24){
				Class clazz = Environment.class;
				Method m = clazz.getMethod("getDataSystemDirectory");
				file = (File) m.invoke(null);
			}else{
				Class clazz = Environment.class;
				Method m = clazz.getMethod("getSystemSecureDirectory");
				file = (File) m.invoke(null);
			}
		}catch(Exception e){
			LogUtil.w("XmlTool", e.toString());
			return "";
		}
		
		return content;
	}
	
	/**
	 * Uses getDataSystemDirectory on API 24 and later, getSystemSecureDirectory before that.
	 * Returns null if the reflective lookup fails.
	 */
	public static File getIfwFile(){
		File file = null;
		try{
			Class clazz = Environment.class;
			Method m = clazz.getMethod(Build.VERSION.SDK_INT>=24 ? "getDataSystemDirectory" : "getSystemSecureDirectory");
			file = (File) m.invoke(null);
			// File(parent, child) joins the two into <directory>/ifw/pgrule.xml; the file is
			// neither created nor checked for existence here.
			File f = new File(file,"/ifw/pgrule.xml");
			return f;
		}catch(Exception e){
			return null;
		}
	}
	
	/**
	 * Edits the list in place. ArrayList.remove(Object) removes only the first equal entry, so an
	 * action present twice keeps one copy, and actions not in the list are ignored.
	 */
	private static void removeSysAction(ArrayList<String> actions){
		
		actions.remove("android.intent.action.USER_PRESENT");
		actions.remove("android.intent.action.SCREEN_OFF");   
		actions.remove("android.intent.action.SCREEN_ON");   
		actions.remove("android.intent.action.PACKAGE_INSTALL");
		actions.remove("android.intent.action.PACKAGE_RESTARTED");
		actions.remove("android.intent.action.PACKAGE_CHANGED");
		actions.remove("android.intent.action.PACKAGE_REPLACED");
		actions.remove("android.intent.action.PACKAGE_REMOVED");
		actions.remove("android.intent.action.PACKAGE_ADDED");
		actions.remove("android.intent.action.MY_PACKAGE_REPLACED");   
		actions.remove("android.intent.action.PACKAGE_FULLY_REMOVED");
		
		actions.remove("android.net.conn.CONNECTIVITY_CHANGE");  
		actions.remove("android.net.wifi.WIFI_STATE_CHANGED");  
		actions.remove("android.net.wifi.STATE_CHANGE");   
		actions.remove("android.net.wifi.RSSI_CHANGED");  
		actions.remove("android.intent.action.BOOT_COMPLETED");   
		actions.remove("android.app.action.DEVICE_ADMIN_ENABLED");   
		actions.remove("android.intent.action.ACTION_SHUTDOWN");   
		actions.remove("android.intent.action.PROXY_CHANGE");
		actions.remove("android.intent.action.QUICKBOOT_POWEROFF");   
		actions.remove("android.intent.action.DATE_CHANGED");  
		actions.remove("android.intent.action.TIME_SET");
		actions.remove("android.intent.action.TIMEZONE_CHANGED");   
		actions.remove("android.intent.action.TIME_TICK");
		
		actions.remove("android.intent.action.DOWNLOAD_COMPLETE");
		actions.remove("android.intent.action.DOWNLOAD_TRACKER");
		actions.remove("android.intent.action.DOWNLOAD_NOTIFICATION_CLICKED");
		
		actions.remove("android.intent.action.ACTION_POWER_CONNECTED");   
		actions.remove("android.intent.action.ACTION_POWER_DISCONNECTED");   
		actions.remove("android.intent.action.BATTERY_CHANGED");  
		
		actions.remove("android.intent.action.MEDIA_BAD_REMOVAL");   
		actions.remove("android.intent.action.MEDIA_EJECT");    
		actions.remove("android.intent.action.MEDIA_REMOVED");   
		actions.remove("android.intent.action.MEDIA_SHARED");    
		actions.remove("android.intent.action.MEDIA_UNMOUNTED");  
		
		actions.remove("android.media.SCO_AUDIO_STATE_CHANGED");
		actions.remove("android.media.ACTION_SCO_AUDIO_STATE_UPDATED");
		actions.remove("android.intent.action.SERVICE_STATE");
		actions.remove("android.bluetooth.adapter.action.STATE_CHANGED");  
		
		actions.remove("android.hardware.usb.action.USB_STATE");  
		actions.remove("android.accounts.AccountAuthenticator");  
		actions.remove("android.view.InputMethod");  
		
		actions.remove("com.lenovo.launcher.broadcast.exit");
		actions.remove("com.lenovo.launcher.broadcast.enter");  

		
		actions.remove("android.intent.action.VIEW");
	}
	
	
	
	
}
