/*
 * Table SQL, column names and a holder for one image, whose title and bucket name are the last two
 * segments of its path.
 */
package com.lenovo.safecenter.cleanmanager.mediafile.database;

import android.provider.BaseColumns;

public class ImageFile {
	
	public static final String Create_Table = "CREATE TABLE IF NOT EXISTS lesafemedia_image (id INTEGER PRIMARY KEY AUTOINCREMENT,title TEXT,path TEXT,bucketname TEXT);";
	public static final String Delete_Table = "DELETE FROM lesafemedia_image";
	
    public static final String TABLE_NAME = "lesafemedia_image";
    public static final int TABLE_ID = 14;
    public static final class Columns implements BaseColumns {
        private Columns() {}
        
        public static final String Id = "id";           
        public static final String Title = "title";           
        public static final String Path = "path";
        public static final String BucketName = "bucketname";
    }
    
    private String title;
    private String path;
    private String bucketname;
    
    public ImageFile(String path){
    	this.path = path;
    	try{
	    	// "/sdcard/DCIM/a.jpg" splits to "", "sdcard", "DCIM", "a.jpg", giving title "a.jpg"
	    	// and bucket "DCIM". For a bare "a.jpg" the title is set before the second index
	    	// throws, so bucketname stays null. A null path leaves both fields null, and the
	    	// exception is swallowed.
	    	String[] struct =path.split("/");
	    	title=struct[struct.length - 1];
	    	bucketname=struct[struct.length -2];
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
    
    public String getBucketname(){
    	return bucketname;
    }
    
    public void setBucketname(String bucketname){
    	this.bucketname = bucketname;
    }
    
    public String getLog(){
    	StringBuilder builder=new StringBuilder();
    	builder.append("Image => ");
    	builder.append("path:");
    	builder.append(path);
    	builder.append(" title:");
    	builder.append(title);
    	builder.append(" bucketname:");
    	builder.append(bucketname);
    	return builder.toString();
    }
    
}
