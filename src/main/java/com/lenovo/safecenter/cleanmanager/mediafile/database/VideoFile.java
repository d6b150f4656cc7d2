/*
 * Describes one video row: SQL for the video table, its column names, and an object whose
 * constructor reads title, duration and MIME type from the file with MediaMetadataRetriever.
 * Failures are logged and leave fields null. getTitle falls back to the file name.
 */
package com.lenovo.safecenter.cleanmanager.mediafile.database;

import android.media.MediaMetadataRetriever;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

public class VideoFile {
	public static final String Create_Table = "CREATE TABLE IF NOT EXISTS lesafemedia_video (id INTEGER PRIMARY KEY AUTOINCREMENT,title TEXT,duration TEXT,path TEXT,type TEXT);";
	public static final String Delete_Table = "DELETE FROM lesafemedia_video";
	
    public static final String TABLE_NAME = "lesafemedia_video";
    public static final int TABLE_ID = 13;
    public static final class Columns implements BaseColumns {
        private Columns() {}
        
        public static final String Id = "id";           
        public static final String Title = "title";           
        public static final String Duration = "duration";               
        public static final String Path = "path";
        public static final String Type = "type";
    }
    
    private String title;
    private String duration;
    private String path;
    private String type;
    
    public VideoFile(String path){
    	
    	this.path = path;  	
    	
    	// Declared outside try so finally can release it; the null check covers a retriever whose
    	// construction threw.
    	MediaMetadataRetriever retriever = null;
    	try{
    		retriever = new MediaMetadataRetriever();
    		retriever.setDataSource(path);
    	    this.title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
    	    // The retriever gives the duration as a string of milliseconds, so "90000" means 90
    	    // seconds; it is stored unparsed.
    	    this.duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
    	    this.type = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
			if (title != null) {
				// Titles made only of characters up to U+00FF pass the ISO-8859-1 round trip and
				// are decoded again as GBK. ASCII such as "clip" is unchanged, and text with a
				// wider character keeps its original form.
				if (title.equals(new String(title.getBytes("ISO-8859-1"), "ISO-8859-1"))) {
					byte bytes[] = title.getBytes("iso8859-1");
					title = new String(new String(bytes, "GBK"));
				}
			}		
    	}catch(Exception e){
    		Log.e("lesafemedia", "instance VideoFile exception:"+e.getMessage(), e);
    	}finally{
    		if(retriever!=null){
    			try {
    				retriever.release();
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    		}
    	}	
	
    }
    
    public String getTitle(){
    	// An empty or missing title is replaced by the file name and kept, so
    	// "/sdcard/Movies/x.mp4" yields "x.mp4".
    	if(TextUtils.isEmpty(title)){
    		title = new File(path).getName();
    	}
    	return title;
    }

    public void setTitle(String title){
    	this.title = title;
    }
    
    public String getDuration(){
    	return duration;
    }
    
    public void setDuration(String duration){
    	this.duration = duration;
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
    
    public String getLog(){
    	StringBuilder builder=new StringBuilder();
    	builder.append("Video => ");
    	builder.append("path:");
    	builder.append(path);
    	builder.append(" title:");
    	builder.append(title);
    	builder.append(" duration:");
    	builder.append(duration);
    	builder.append(" type:");
    	builder.append(type);
    	return builder.toString();
    }
}
