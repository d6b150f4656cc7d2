/*
 * Runs on its own thread to collect audio files from the MediaStore audio table for the deep-clean
 * feature and hands them to the shared DeepCleanManager. run() scans, then builds display items
 * for the normal list and the avoid list, then reports the audio scan finished for the id given at
 * construction. While scanning, titles and artists that fail a Chinese charset round trip are
 * replaced by the display name or a localized unknown-artist text, and the running size and a
 * shortened path are pushed to the manager for each accepted file. Setting the volatile isStop
 * flag from another thread ends the current step early and suppresses the finish report.
 */
package com.lenovo.safecenter.cleanmanager.deepclean;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.lenovo.safecenter.cleanmanager.CleanDetailedItem;
import com.lenovo.safecenter.cleanmanager.MusicItem;
import com.lenovo.safecenter.cleanmanager.R;
import com.lenovo.safecenter.cleanmanager.utils.Constant;
import com.lenovo.safecenter.cleanmanager.utils.Utils;
import com.lenovo.safecenter.cleanmanager.utils.WhiteList;
import com.zenderen.utils.log.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FmScanAudioThread extends Thread {
	private DeepCleanManager deepCleanManager;
    private long audioSize;
    /**
     * Cancellation flag written by another thread through setStop; volatile so this thread sees
     * the change without other locking.
     */
    private volatile boolean isStop;
    private Context mContext;
    /**
     * Audio accepted for the normal list; cleared at the start of scanAudio and turned into
     * display items by initAudioList.
     */
    private List<MusicItem> deepCleanAudioList = new ArrayList();
    /**
     * Audio under an avoid path; scanAudio does not clear it and its sizes never reach audioSize.
     */
    private List<MusicItem> deepCleanAudioList_avoid = new ArrayList();
    private long id;

    public boolean isStop() {
        return isStop;
    }

    public void setStop(boolean isStop) {
        this.isStop = isStop;
    }

    public FmScanAudioThread(Context context, long ID) {
        super();
        this.setName("FmScanAudioThread");
        this.mContext = context;
        deepCleanManager = DeepCleanManager.getInstance(mContext);
        this.id = ID;
    }

    @Override
    public void run() {
        super.run();
        scanAudio();
        initAudioList();
        initAudioListAvoid();
        // Skipped when cancelled, so a stopped scan never reports completion.
        if(!isStop){
        	deepCleanManager.setScanFinish(DeepCleanManager.DeepCleanType.AUDIO, this.id);
        }
        
    }

    /**
     * Queries all columns of the external audio table with no selection, so every indexed track is
     * visited and all filtering happens per row here.
     */
    public void scanAudio() {
        deepCleanAudioList.clear();
        audioSize = 0;
        deepCleanManager.setAudioSize(audioSize);
        ContentResolver resolver = mContext.getContentResolver();
        Cursor cursor=null;
        try {
        	  cursor= resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,null, null,
        			null, null);
            if (cursor != null) {
                while ( cursor.moveToNext()) {
                    // Returning here still closes the cursor in finally but leaves both lists
                    // partial; run then finds isStop set and builds nothing.
                    if(isStop){
                        return;
                    }
                    String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                    LogUtil.d("deepclean", "audio title:"+ title);

                    String artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));

                    cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    String mimetype = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE));
                    
                    String display_name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                    LogUtil.d("deepclean", "audio display_name:"+ display_name);
                    long duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                    // A row without a path cannot be checked on disk, so it is skipped.
                    if (path == null) {
                        continue;
                    }
                    // Computed before the whitelist and delete-list checks but only used once the
                    // row passes them.
                    Boolean isInAvoid = deepCleanManager.NeedavoidPath(path);
                    
                    if (WhiteList.needAvoid(mContext, path) || deepCleanManager.isContainInDeleteList(path)) {
    					continue;
    				}
                    File file = new File(path);
                    if(!file.exists()){
                    	 continue;
                    }
                    // Size is taken from the file itself, and a file of length 0 is dropped.
                    long file_size = file.length();
                     if(file_size<=0){
                    	 continue;
                    }
                    if(title!=null){
                    	
                   	 // b counts how many of the GBK and GB2312 round trips give back the same
                   	 // title; a title is kept only when both do and it is not "?".
                   	 int b = 0;
                	 if (title.equals(new String(title.getBytes("GBK"),"GBK")))
                     {
                		 b++;
                		 LogUtil.d("deepclean", "GBK");
                     }
                     if (title.equals(new String(title.getBytes("GB2312"),"GB2312")))
                     {
                    	 LogUtil.d("deepclean", "GB2312");
                     	b++;
                     }
                    // Fall back to the display name without extension when the title does not survive a Chinese charset round trip
                    if((b<2||title.equals("?")) && display_name != null){
                    	// Example: display name "track01.mp3" gives title "track01", a name with
                    	// no dot such as "track01" is used whole, and ".mp3" gives an empty title.
                    	int indexOf = display_name.lastIndexOf('.');
                    	if(indexOf>-1&&indexOf<display_name.length()){
                    	title =  display_name.substring(0,display_name.lastIndexOf('.'));
                    	}else{
                    		title = display_name;
                    	}
                    	
                    }
                    }
                    LogUtil.d("deepclean", "title="+title);
	                if(artist!=null){
	                	// Same two-charset test for the artist; failing either marks it as
	                	// unknown.
	                	int a = 0;
	               	 	if (artist.equals(new String(artist.getBytes("GBK"),"GBK")))
	               	 	{	a++;
	               	 	}
	                    if (artist.equals(new String(artist.getBytes("GB2312"),"GB2312")))
	                    {
	                   	a++;
	                    }
	                    if(a<2){
	                    	artist="<unknown>";
	                    }
	               }
	                   
                    // Both MediaStore's own "<unknown>" and the marker set above become the
                    // localized unknown-artist string; a null artist stays null.
                    artist= TextUtils.equals("<unknown>",artist) ? mContext.getString(R.string.unknown_artist):artist;
                    
                    // Checked again because the stop flag may have been set during the work above
                    // for this row.
                    if(isStop==false){
                    	if(isInAvoid){
                    		LogUtil.d("lvming1000", "isInAvoid audio path="+path);
                      		deepCleanAudioList_avoid.add(new MusicItem(title, file_size, artist, path, mimetype, "play", duration));
                      		continue;
                    	}
	                    deepCleanAudioList.add(new MusicItem(title, file_size, artist, path, mimetype, "play", duration));
	                    // Example: tracks of 4000000 and 6000000 bytes push totals of 4000000,
	                    // then 10000000.
	                    audioSize += file_size;
	                    deepCleanManager.setAudioSize(audioSize);
	                    deepCleanManager.refresh(this.id, deepCleanManager.truncFromRoot(path));
                    }
                }
            }
        } catch(Exception e) {
            LogUtil.e("cleanmanager_", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Linear search comparing each normal-list item's path with the argument.
     */
    private boolean isAudioAlreadyExists(String mTitle) {
        int listSize = deepCleanAudioList.size();
        for (int i = 0; i < listSize; i++) {
            if (deepCleanAudioList.get(i).getPath().equals(mTitle)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds unchecked display items for each path not queued for deletion, with its modify time
     * and a playable flag from getCanPlay; when the scan list is empty, setAudioList is not called
     * at all.
     */
    private void initAudioList() {
        if (isStop) {
            return;
        }
        // Extensions treated as playable; the lookup in getCanPlay uses the exact, case-sensitive
        // key.
        Map<String, Boolean> can_play = new HashMap<String, Boolean>();
        can_play.put("mp3", true);
        can_play.put("aac", true);
        List<CleanDetailedItem> list = new ArrayList();
        if (deepCleanAudioList != null&&deepCleanAudioList.size()>0) {
            for (int i = 0; i < deepCleanAudioList.size(); i++) {
                if (isStop) {
                    return;
                }
                MusicItem mMusicItem = deepCleanAudioList.get(i);
                String path = mMusicItem.getPath();
                if(!deepCleanManager.isContainInDeleteList(path)){
                	 mMusicItem.setChecked(false);
                     long size = mMusicItem.getSize();
                     // The icon from Utils.getFileIcon is cast to BitmapDrawable, and run has no
                     // handler around this step, so any other drawable type ends the thread with a
                     // ClassCastException.
                     CleanDetailedItem mCleanDetailedItem = new CleanDetailedItem(mMusicItem.getName(), size, 
                     		CleanDetailedItem.RubbishType.AUDIOFILE, (BitmapDrawable)Utils.getFileIcon(mContext, mMusicItem.getPath(), "icon_mp3"), mMusicItem.getArtist(),
                     		mMusicItem.getPath(),mMusicItem.getDuration());
                     mCleanDetailedItem.setLast_modify_time(Utils.getLastModifyTime(mMusicItem.getPath()));
                     mCleanDetailedItem.setCan_play(getCanPlay(mMusicItem.getPath(),can_play));
                     mCleanDetailedItem.setChecked(false);
                     list.add(mCleanDetailedItem);
                }
               
            }
            if (Constant.DEBUG) {
                for (CleanDetailedItem cleanDetailedItem : list) {
                    LogUtil.d("deepclean", "audio:"+cleanDetailedItem.getmCleanItemName());
                }
            }
            deepCleanManager.setAudioList(list);
        }
    }
    /**
     * Same item building as initAudioList for avoid-path tracks; the list goes to
     * setAudioList_avoid with the scan id, again only when there is at least one entry.
     */
    private void initAudioListAvoid() {
        Map<String, Boolean> can_play = new HashMap<String, Boolean>();
        can_play.put("mp3", true);
        can_play.put("aac", true);
    	if (isStop) {
            return;
        }
        List<CleanDetailedItem> list = new ArrayList();
        if (deepCleanAudioList_avoid != null&&deepCleanAudioList_avoid.size()>0) {
            for (int i = 0; i < deepCleanAudioList_avoid.size(); i++) {
                if (isStop) {
                    return;
                }
                MusicItem mMusicItem = deepCleanAudioList_avoid.get(i);
                String path = mMusicItem.getPath();
                if(!deepCleanManager.isContainInDeleteList(path)){
                	 mMusicItem.setChecked(false);
                     long size = mMusicItem.getSize();
                     CleanDetailedItem mCleanDetailedItem = new CleanDetailedItem(mMusicItem.getName(), size, 
                     		CleanDetailedItem.RubbishType.AUDIOFILE, (BitmapDrawable)Utils.getFileIcon(mContext, mMusicItem.getPath(), "icon_mp3"), mMusicItem.getArtist(),
                     		mMusicItem.getPath(),mMusicItem.getDuration());
                     mCleanDetailedItem.setLast_modify_time(Utils.getLastModifyTime(mMusicItem.getPath()));
                     mCleanDetailedItem.setCan_play(getCanPlay(mMusicItem.getPath(),can_play));
                     mCleanDetailedItem.setChecked(false);
                     list.add(mCleanDetailedItem);
                }
               
            }
            if (Constant.DEBUG) {
                for (CleanDetailedItem cleanDetailedItem : list) {
                    LogUtil.d("deepclean", "audio:"+cleanDetailedItem.getmCleanItemName());
                }
            }
            deepCleanManager.setAudioList_avoid(list, this.id);
        }
    }
    /**
     * Returns whether the text after the last dot in the path is a key mapped to true in can_play.
     * Example: "/music/a.mp3" gives "mp3" and true; "a.MP3" gives false because the keys are lower
     * case; "/music/a." ends in a dot, so the suffix stays empty and the result is false;
     * "/dir.v2/a" yields "v2/a" and false.
     */
    private Boolean getCanPlay(String file_path,Map<String, Boolean> can_play){
		
		String suffixName="";
		if(file_path!=null&&file_path.length()>0){
			int dot=file_path.lastIndexOf('.');
			if((dot >-1) && (dot < (file_path.length() - 1))){
				suffixName= file_path.substring(dot + 1);
				
			}
		}
		if(can_play.get(suffixName)!=null&&can_play.get(suffixName)){
    		return true;
    	}
    	return false;
	}
}
