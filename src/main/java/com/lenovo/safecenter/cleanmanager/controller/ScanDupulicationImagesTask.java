/*
 * Groups visually similar images by their perceptual hashes. DupulucationPhotoManager.ScanpHash
 * supplies a file-to-hash map for the given user, and a greedy pairwise pass groups each remaining
 * file with the later files whose hash distance is 0 to 7. Grouped files drop out of further
 * comparison. A group is kept only if one of its paths contains "tencent/micromsg/weixin",
 * ignoring case. The task returns the elapsed whole seconds, or 0 if cancelled; the groups
 * themselves are only logged.
 */
package com.lenovo.safecenter.cleanmanager.controller;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.lenovo.safecenter.cleanmanager.database.DupulicationPhotoInfo;
import com.lenovo.safecenter.cleanmanager.filewatcher.DupulucationPhotoManager;
import com.lenovo.safecenter.cleanmanager.utils.ImageDCTHash;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ScanDupulicationImagesTask extends AsyncTask<Void, String, Long> {
    private static final String TAG = "MayaScanImageFilesTask";
    private final Boolean Debug_ScanImage = false;
    private final Boolean Debug = true;
    private Context mContext;
    private final int IMAGE_SKIP_SIZE = 1024 * 20;
    /**
     * Passed as-is to ScanpHash; -1 unless the caller gives a user id.
     */
    private int userId = -1;


    public ScanDupulicationImagesTask(Context paramContext,int paramUserId) {
        mContext = paramContext;
        userId = paramUserId;
    }

    /**
     * @return : compare time in seconds
     */
    @Override
    protected Long doInBackground(Void... arg0) {

         final long start = System.nanoTime();

        ImageDCTHash imageHash = new ImageDCTHash();
        // Comparison order follows the hash map's iteration order.
        List<File> todelList = new ArrayList<File>(); //all file list
        DupulucationPhotoManager dupulucationPhotoManager = DupulucationPhotoManager.getInstance();

        Map<File, String> hashmap =dupulucationPhotoManager.ScanpHash(mContext,imageHash,userId);
        for (Map.Entry<File, String> kv :  hashmap.entrySet()){
            todelList.add(kv.getKey());
        }
        //compare hash iterator
        int similarCount = 0;
        long totalSize = 0;
        Map<Integer,List<DupulicationPhotoInfo>> similarFileMap=new HashMap<Integer, List<DupulicationPhotoInfo>>();
        int key=0;
        // Each pass compares the head against every later file, removes the matches, then removes
        // the head. With A, B, C, D where only A matches C, the first pass groups A and C, leaving
        // B to be compared with D.
        while (todelList.size() > 1) {

            if (isCancelled()) {
                return 0L;
            }
            List<DupulicationPhotoInfo> collection = new ArrayList<DupulicationPhotoInfo>();
            File imagePath = todelList.get(0);
            Iterator<File> itr = todelList.listIterator(1);
            boolean findSimilarImage = false;
            long maxFileSize = 0;
            String imagehash = hashmap.get(imagePath);
            while (itr.hasNext()) {
                if (isCancelled()) {
                    return 0L;
                }
                File pathToCompare = itr.next();
                String hashTocompare = hashmap.get(pathToCompare);
                int distance = imageHash.getDistance(imagehash,
                        hashTocompare);
                // Only non-negative distances count, so a negative result from getDistance never
                // forms a match.
                if (distance >= 0 && distance <= 7) { // this value can be set according to
                                                      // customer's need
                    collection.add(dupulucationPhotoManager.createDupulicationPhotoInfo(pathToCompare,hashTocompare));
                    if (Debug) Log.d(TAG,"add="+pathToCompare.getPath());
                    itr.remove();
                    findSimilarImage = true;
                    long size = pathToCompare.length();
                    totalSize += size;
                    if (size > maxFileSize) {
                        maxFileSize = size;
                    }
                    similarCount++;
                }
            }
            if (findSimilarImage) {
                // The pivot image is added last, after its matches.
                collection.add(dupulucationPhotoManager.createDupulicationPhotoInfo(imagePath,imagehash));
                //judge path
                boolean media_check = false;
                for(DupulicationPhotoInfo info:collection){
                    if(info.getFilePath().toLowerCase().contains("tencent/micromsg/weixin")){
                        media_check = true;
                    }
                }
                // key grows only for kept groups, so the map keys run 0, 1, 2 and so on without
                // gaps.
                if(media_check) {
                    similarFileMap.put(key, collection);
                    if (Debug) {
                        Log.d(TAG, "size=" + collection.size());
                    }
                    key++;
                }
                // totalSize aims at the bytes freed by keeping each group's largest file. For
                // example, a 100 KB pivot with 300 KB and 200 KB matches adds 500, then +100 -300,
                // giving 300. It covers all groups, kept or not.
                long imageSize = imagePath.length();
                if (imageSize < maxFileSize)
                    totalSize = totalSize + imageSize - maxFileSize;
            }
            todelList.remove(0);
        }
        // Integer division truncates, so 2.9 s becomes 2.
        long duration = (System.nanoTime() - start) / 1000000000; //duration in seconds
        if(Debug){
            for(Map.Entry<Integer,List<DupulicationPhotoInfo>> entry:similarFileMap.entrySet()){

            for(DupulicationPhotoInfo info:entry.getValue()){
                Log.d(TAG,"key =="+entry.getKey() +"info="+info);
            }

            }
        }

        if (Debug) Log.d("time", "Image file compare end in " + duration + " s\n"
                + "Image file similar files : " + similarCount + "\n"
                + "Image file similar files size : " + (double) totalSize / (1024 * 1024) + "MB");

        return duration;
    }
}
