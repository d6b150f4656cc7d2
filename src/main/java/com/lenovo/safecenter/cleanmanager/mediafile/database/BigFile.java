/*
 * Table SQL, column names and a holder for one large file. The constructor takes the title from
 * the last path segment, and type is only set through setType.
 */
package com.lenovo.safecenter.cleanmanager.mediafile.database;

import android.provider.BaseColumns;

public class BigFile {
	public static final String Create_Table = "CREATE TABLE IF NOT EXISTS lesafemedia_bigfile (id INTEGER PRIMARY KEY AUTOINCREMENT,title TEXT,path TEXT,type TEXT);";
	public static final String Delete_Table = "DELETE FROM lesafemedia_bigfile";
	
    public static final String TABLE_NAME = "lesafemedia_bigfile";
    public static final int TABLE_ID = 15;
    public static final class Columns implements BaseColumns {
        private Columns() {}
        
        public static final String Id = "id";           
        public static final String Title = "title";           
        public static final String Path = "path";
        public static final String Type = "type";
    }
    
    private String title;
    private String path;
    private String type;
    
    public BigFile(String path){
    	this.path = path;
    	try{
	    	// For "/sdcard/a.zip" the title is "a.zip". split drops trailing empty segments, so
	    	// "/sdcard/dir/" gives "dir". A null path or "/" (which splits to an empty array)
	    	// throws; the exception is swallowed and title stays null.
	    	String[] struct =path.split("/");
	    	title=struct[struct.length - 1];
    	}catch(Exception ex){
    		
    	}
    }
    
    public String getTitle(){
    	return title;
    }

    public void setTitle(String title){
    	this.title = title;
    }
    
    public String getPath(){
    	return path;
    }
    
    public void setPath(String path){
    	this.path = path;
    }
    public String getType(){
    	return type;
    }
    
    public void setType(String type){
    	this.type = type;
    }
    
    /**
     * Returns the text from the last dot on, so "a.tar.gz" gives ".gz". A name with no dot, or one
     * ending in a dot such as "readme.", comes back whole, as do null and empty input.
     */
    private static String getExtensionName(String filename) { 
    	if(filename==null){
    		return filename;
    	}
	    if ((filename != null) && (filename.length() > 0)) { 
	        int dot = filename.lastIndexOf('.'); 
	        if ((dot >-1) && (dot < (filename.length() - 1))) { 
	            return filename.substring(dot); 
	        } 
	    } 
	    return filename; 
	}
    
    public String getLog(){
    	StringBuilder builder=new StringBuilder();
    	builder.append("BigFile => ");
    	builder.append("path:");
    	builder.append(path);
    	builder.append(" title:");
    	builder.append(title);
    	builder.append(" type:");
    	builder.append(type);
    	return builder.toString();
    }
}
