/*
 * Tracks, per package, which process names have been reported as Bluetooth-connected, in one
 * singleton shared through getInstance. A pid is resolved to a package by taking the first name
 * SystemTool.getPkgsByPids returns, and calls whose pid yields no package are ignored. Recording
 * and removal keep each package's process list free of duplicates and never empty. A package
 * therefore counts as connected exactly while it holds at least one process.
 */
package com.lenovo.policycenter.utils.dump;

import android.content.Context;
import android.util.ArrayMap;

import com.lenovo.policycenter.profile.Constant;
import com.lenovo.policycenter.utils.SystemTool;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BTPolicyManager {
    private ArrayMap<String, List<String>> 		 mBTConnectedProcesses = new ArrayMap<String, List<String>>();
    private Context mContext;
    private static BTPolicyManager instance;
    private BTPolicyManager(Context context){
    	mContext=context;
    }
    /**
     * The context passed on the first call is kept for the life of the instance; contexts passed
     * later are ignored.
     */
    public static synchronized BTPolicyManager getInstance(Context context){
    	if(instance==null){
    		instance=new BTPolicyManager(context);
    	}
    	return instance;
    }

    public synchronized void recordBTConnectedProcess(int pid, String process){
        String pkg=null;
        String [] pname= SystemTool.getPkgsByPids(mContext,pid);
        if(pname!=null&&pname.length>0){
            pkg=pname[0];
        }
        if(pkg != null){
            List<String> list = null;
            list = mBTConnectedProcesses.get(pkg);
            if(list == null){
                list = new ArrayList<String>();
                list.add(process);
                mBTConnectedProcesses.put(pkg, list);
            }else{
                // Repeat reports of the same process are dropped, so a single removal clears it.
                if(!list.contains(process)){
                    list.add(process);
                }
            }
        }
    }
    
    /**
     * A package's key is removed once its last process is removed, so isBTConnectedPkg then
     * returns false for it.
     */
    public synchronized void removeBTDisconnectedProcess(Integer pid, String process){
        String pkg=null;
        String [] pname= SystemTool.getPkgsByPids(mContext,pid);
        if(pname!=null&&pname.length>0){
            pkg=pname[0];
        }
        if(pkg != null){
            List<String> list = mBTConnectedProcesses.get(pkg);
            if(list != null){
                if(list.contains(process)){
                    list.remove(process);
                }
                // Lists are created with one process in them, so a list can only become empty
                // through the removal just above.
                if(list.isEmpty()){
                    mBTConnectedProcesses.remove(pkg);
                }
            }
        }
    }
    
    public synchronized boolean isBTConnectedPkg(String pkg){
        return mBTConnectedProcesses.keySet().contains(pkg);
    }
    
    /**
     * Returns the map's live key set rather than a copy, so later record and remove calls show
     * through it.
     */
    public synchronized Set<String> getBTConnectedPkgs(){
        pirintBTConnectedPkgs();
        return mBTConnectedProcesses.keySet();
    }
    
    public void pirintBTConnectedPkgs(){
        if(Constant.DEBUG_LF_DETAIL){
            boolean nonEmpty = false;
            Set<String> keys = mBTConnectedProcesses.keySet();
            if(keys != null && keys.size() >0){
                nonEmpty = true;
            }
        
            if(nonEmpty){
                for(String pkg : keys){
                }
            }
        }
    }
}
