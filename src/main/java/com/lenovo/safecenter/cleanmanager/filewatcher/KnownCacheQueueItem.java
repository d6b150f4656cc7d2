/*
 * Holds one cache lookup: the query path, the matching clean records, a name (kept in mPath and
 * returned by getPath), and a File-to-Boolean map seeded with the constructor's file. Hashtable
 * rejects null keys and values, so file and islocal must be non-null.
 */
package com.lenovo.safecenter.cleanmanager.filewatcher;

import com.syteza.safecenter.lesafedatasdk.CleanRecordBaseItem;

import java.io.File;
import java.util.Hashtable;
import java.util.List;

public class KnownCacheQueueItem{
	private String mQueryPath;
	private List<CleanRecordBaseItem> mCachelist;
	private String mPath;
	private Hashtable<File,Boolean> mFileMap;
	public KnownCacheQueueItem(String path,File file,Boolean islocal,List<CleanRecordBaseItem> cachelist,String name){
	    mFileMap= new Hashtable<>();
	    mQueryPath = path;
	    mFileMap.put(file,islocal);
	    mCachelist = cachelist;
	    mPath = name;
	}
    public String getPath(){
    	return mPath;
	 }
	public void setPath(String path){
		mPath = path;
	}
	 public List<CleanRecordBaseItem> getCachelist(){
		return mCachelist;
	}
	public void setCachelist(List<CleanRecordBaseItem> list){
		mCachelist = list;
	}
	 public String getQueryPath(){
		return mQueryPath;
	}
	 public void setQueryPath(String path){
	  	mQueryPath = path;
    }	
	public Hashtable<File, Boolean> getFileMap() {
		return mFileMap;
	}
	/**
	 * Through the constructor and this method, the map holds at most one entry. A file already
	 * present with a different flag is removed: {A=true} followed by updateMap(A,false) gives {}.
	 * An empty map takes the new pair. A different file is ignored while the map is non-empty.
	 */
	public void updateMap(File file,Boolean islocal)
	{
     if ((mFileMap != null) && (!mFileMap.isEmpty()) && (mFileMap.containsKey(file))) {
         boolean local = mFileMap.get(file).booleanValue();
         if (islocal.booleanValue() != local) {
             mFileMap.remove(file);
         }
     } else if (mFileMap != null && mFileMap.isEmpty()) {
         mFileMap.put(file, islocal);
     }
	}
}
