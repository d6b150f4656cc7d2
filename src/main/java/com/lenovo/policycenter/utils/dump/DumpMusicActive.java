/*
 * Works out which apps hold audio focus and whether audio is playing, from two service dumps. dump
 * reads the "audio" dump and builds one MusicActiveItem for each line of the focus stack section.
 * If any items are found, it reads "media.audio_flinger" and passes each mixer output thread to
 * scanEntityOutputThreadMixer. The first thread found active marks every focus-holding item
 * active. getPlayingList returns the package names of all collected items, whatever their flags.
 */
package com.lenovo.policycenter.utils.dump;

import android.content.Context;
import android.os.ParcelFileDescriptor;

import com.lenovo.policycenter.utils.StringUtils;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class DumpMusicActive {

    /**
     * mUid stays 0 when the uid is missing or not a number, and mActive is set true only by the
     * second dump.
     */
    public static class MusicActiveItem{
        public String mPkgName;
        public boolean mGetFocus;
        public boolean mActive;
        public int mUid;
        public MusicActiveItem(String pack){
            mPkgName = pack;
        }
    }

    public synchronized static ArrayList<MusicActiveItem> dump(Context context){
        ArrayList<MusicActiveItem> allItem = new ArrayList<MusicActiveItem>();
        BufferedReader br = null;
        ParcelFileDescriptor fd = null;
        try{
            boolean findFoucsHead = false;
            String[] args = new String[]{""};
            fd = DumpImpl.openPipeHelper(context, "audio", args);
            FileDescriptor fs = fd.getFileDescriptor();
            br = new BufferedReader(new FileReader(fs));
            while(fs.valid()) {
                String line = br.readLine();
                if (line == null) {
                    break;
                }
                if(line.isEmpty()) continue;
                // Lines before this header are skipped. After it, the first nonempty line not
                // starting with "source:" ends the section.
                if(line.contains("Audio Focus stack entries")){
                    findFoucsHead = true;
                    continue;
                }
                if(!findFoucsHead) continue;
                if(!line.trim().startsWith("source:")) break;
                // Each field is the text between its label and the next "--". For example, "pack:
                // com.x -- gain: GAIN -- loss: none --" gives pack "com.x" after trimming, gain
                // "GAIN" and loss "none", so mGetFocus is true.
                String pack = StringUtils.substringBetween(line, "pack:", "--");
                String gain = StringUtils.substringBetween(line, "gain:", "--");
                String loss = StringUtils.substringBetween(line, "loss:", "--");
                String uidString = StringUtils.substringBetween(line, "uid:", "--");
                if(pack==null||pack.trim()==null) continue;
                MusicActiveItem item = new MusicActiveItem(pack.trim());
                allItem.add(item);
                // A missing or blank gain or loss counts as not holding focus.
                if(gain==null||gain.trim().isEmpty() || loss==null||loss.trim().isEmpty()){
                    item.mGetFocus = false;
                }else{
                    item.mGetFocus = gain.trim().equals("GAIN") && loss.trim().equals("none");
                }
                if(uidString!=null && !uidString.trim().isEmpty()) {
                    try{
                        item.mUid = Integer.valueOf(uidString.trim());
                    }catch (Exception ignored){
                    }
                }
                item.mActive = false;
            }
            // With no focus entries the second dump is skipped; the finally block still closes the
            // first reader and pipe.
            if(allItem.size()<=0) return allItem;

            // br and fd are about to be reassigned, so the first pipe must be closed here or it
            // would never be closed.
            br.close();
            fd.close();
            fd = DumpImpl.openPipeHelper(context,"media.audio_flinger", args);
            fs = fd.getFileDescriptor();
            br = new BufferedReader(new FileReader(fs));
            while(fs.valid()) {
                String line = br.readLine();
                if (line == null) {
                    break;
                }
                if(line.isEmpty()) continue;
                // Only thread header lines starting with "Output thread" and ending with
                // "(MIXER):" are examined.
                if(!line.startsWith("Output thread") || !line.endsWith("(MIXER):")) continue;
                // The scan reads further lines from the same reader, so the outer loop resumes
                // after the lines it consumed.
                boolean active = scanEntityOutputThreadMixer(br);
                if(active){
                    for (MusicActiveItem item : allItem) {
                        if(item.mGetFocus){
                            item.mActive = true;
                        }
                    }
                    // The result is returned on the first active mixer thread. If none is active,
                    // every item keeps mActive false.
                    return allItem;
                }
            }
        }catch (Exception ignored){
        }finally {
            try {
                if(br!=null) {
                    br.close();
                }
                if(fd!=null) fd.close();
            } catch (IOException ignored) {
            }
        }
        return allItem;
    }

    /**
     * Reads the lines after a mixer header, collecting the standby value, the text in parentheses
     * on the AudioStreamOut line, and the active track count. It decides on the first line where
     * all three are known: it returns true only if standby is "no" and the count is above zero. It
     * returns false at end of stream, on a non-DEEP_BUFFER output, or on any exception.
     */
    private static boolean scanEntityOutputThreadMixer(BufferedReader br){
        String stauts = null;
        String bufferSize = null;
        Integer activeCnt = null;
        int tmplen = 0;
        try{
            String line;
            while(true){
                line = br.readLine();
                if(line==null) return false;
                if(line.trim().startsWith("Standby:")) {
                    // For "  Standby: no" this keeps " no", which is trimmed before the
                    // comparison.
                    tmplen = line.indexOf(":")+1;
                    stauts = line.substring(tmplen);
                }else if(line.trim().startsWith("AudioStreamOut")) {
                    bufferSize = StringUtils.substringBetween(line, "(", ")");
                    // Only deep-buffer outputs are considered
                    if(bufferSize==null || !bufferSize.equals("DEEP_BUFFER")) {
                        return false;
                    }
                }else if(line.contains("Tracks of which")){
                    // The line must have an integer, then three tokens, then the active count. For
                    // example, "2 Tracks of which 1 ..." gives activeCnt 1.
                    Scanner scanner = new Scanner(line);
                    scanner.nextInt();
                    scanner.next();scanner.next();scanner.next();
                    activeCnt = scanner.nextInt();
                    scanner.close();
                }
                // Reading continues until all three values have been seen.
                if(bufferSize==null) continue;
                if(stauts==null) continue;
                if(activeCnt==null) continue;
                if(stauts.trim().equals("no") && activeCnt>0) return true;
                return false;
            }
        }catch (Exception ignored){
            ignored.printStackTrace();
        }
        return false;
    }

    /**
     * Returns an empty list if dump fails.
     */
    public static List<String> getPlayingList(Context context) {
        List<String> playingList = new ArrayList<>();
        try{
            ArrayList<MusicActiveItem> ary = dump(context);
            if (ary!=null&&ary.size()>0) {
                for (MusicActiveItem item : ary) {
                    playingList.add(item.mPkgName);
                }
            }
        }catch (Exception ignored){
        }
        return playingList;
    }

}
