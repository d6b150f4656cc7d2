/*
 * Describes one audio row: SQL for the audio table, its column names, and an object whose
 * constructor reads title, artist and MIME type from the file with MediaMetadataRetriever. An
 * unreadable file leaves those fields null rather than failing. getTitle falls back to the file
 * name.
 */
package com.lenovo.safecenter.cleanmanager.mediafile.database;

import android.media.MediaMetadataRetriever;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

public class AudioFile {
	public static final String Create_Table = "CREATE TABLE IF NOT EXISTS lesafemedia_audio (id INTEGER PRIMARY KEY AUTOINCREMENT,title TEXT,artist TEXT,path TEXT,type TEXT);";
	public static final String Delete_Table = "DELETE FROM lesafemedia_audio";
	
    public static final String TABLE_NAME = "lesafemedia_audio";
    public static final int TABLE_ID = 12;

    public static final class Columns implements BaseColumns {
        private Columns() {}
               
        public static final String Id = "id";           
        public static final String Title = "title";
        public static final String Artist = "artist";               
        public static final String Path = "path";
        public static final String Type = "type";
    }
    
    private String title;
    private String artist;
    private String path;
    private String type;
    
    public AudioFile(String path){  	
    	this.path = path;
    	
    	MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    	try{
    		// Any failure here, such as a path the retriever cannot open, is logged and leaves the
    		// remaining fields null.
    		retriever.setDataSource(path);
    	    this.title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
    	    this.artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
    	    this.type = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
			if (title != null) {
				// The ISO-8859-1 round trip only matches when every character is at most U+00FF,
				// and such text is then read again as GBK bytes. "abc" comes back as "abc", while
				// text with a wider character fails the check and is kept.
				if (title.equals(new String(title.getBytes("ISO-8859-1"), "ISO-8859-1"))) {
					byte bytes[] = title.getBytes("iso8859-1");
					title = new String(new String(bytes, "GBK"));
				}
			}		
			if (artist != null) {
				if (artist.equals(new String(artist.getBytes("ISO-8859-1"), "ISO-8859-1"))) {
					byte bytes[] = artist.getBytes("iso8859-1");
					artist = new String(new String(bytes, "GBK"));
				}
			}
    	}catch(Exception e){
    		Log.e("lesafemedia", "instance AudioFile exception:"+e.getMessage(), e);
    	}finally{
    		try {
    			// Released in finally, so the retriever is freed after success or failure; a
    			// release error is only printed.
    			retriever.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
    	
    }
    
    public String getTitle(){
    	// The file name is stored into title, so later calls skip this; a null path would make new
    	// File throw.
    	if(TextUtils.isEmpty(title)){
    		title = new File(path).getName();
    	}
    	return title;
    }

    public void setTitle(String title){  	
    	this.title = title;
    }
    
    public String getArtist(){  	
    	return artist;
    }
    
    public void setArtist(String artist){
    	this.artist = artist;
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
    	builder.append("Audio => ");
    	builder.append("path:");
    	builder.append(path);
    	builder.append(" title:");
    	builder.append(title);
    	builder.append(" artist:");
    	builder.append(artist);
    	builder.append(" type:");
    	builder.append(type);
    	return builder.toString();
    }
}
