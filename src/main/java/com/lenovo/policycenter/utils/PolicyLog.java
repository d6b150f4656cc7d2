/*
 * Debug logging and battery statistics output, gated by the DEBUG flag, which is switched on at
 * class load when a check file on external storage allows it. The v, d, w and e calls pass
 * straight to LogUtil. f and write2file put timestamped lines on a concurrent queue that at most
 * one background thread at a time drains into LOG_FILE_PATH. recordBattery builds one CSV row and
 * hands it to recordStat, which appends the row to DEFAULT_STAT_FILE from a new thread. Starting
 * the log thread, queueing a message and writing a stat row all hold the PolicyLog class lock.
 */
package com.lenovo.policycenter.utils;

import android.os.Environment;

import com.zenderen.utils.log.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * policy center log class
 */
public class PolicyLog {
    public static final String LOG_FILE_PATH = "/sdcard/debug_policy.txt";

    /**
     * Used only by the log thread and left open between messages; it is set back to null after a
     * write error so that the next message reopens the file.
     */
    private static FileWriter logWriter;
    /**
     * Volatile so that the reset to null done by a failing log thread is seen by the next
     * write2file.
     */
    private static volatile Thread blinker;
    private static Queue<String> msgQueue = new ConcurrentLinkedQueue<String>();

    /**
     * Opened, written and closed for each row under the class lock, so no stat file handle stays
     * open between rows.
     */
    private static FileWriter mStatWriter;
    private static String DEFAULT_STAT_FILE = "/sdcard/local_battery.csv";
    private static String DEFAULT_DIVIDER = ",";
    private static final String CHECK_FILE= "show_safecenter_policy_log.txt";

    /**
     * Public and mutable; write2file and recordStat read it on each call, so later changes take
     * effect immediately.
     */
    public static boolean DEBUG = false;
    static {
        // Runs after the initializer of DEBUG, so the check-file result is ORed on top of false.
        DEBUG |= isFileExist();
    }

    public static final void v(String tag, String msg) {
        LogUtil.v(tag, msg);
    }

    public static final void d(String tag, String msg) {
        LogUtil.d(tag, msg);
    }

    public static final void w(String tag, String msg) {
        LogUtil.w(tag, msg);
    }

    public static final void e(String tag, String msg) {
        LogUtil.e(tag, msg);
    }

    public static final void e(Exception e) {
        LogUtil.e("PolicyLog", "Exception", e);
    }

    public static final void f(String tag, String msg) {
        write2file(tag + ": " + msg);
    }

    /**
     * Writes a header row first if the stat file does not exist yet. The last two columns are
     * always written as 0.
     */
    public static void recordBattery(boolean plugin, int level, boolean shutdown,float batteryLevelChangeSpeed,float realChargingSpeed,long now) {
        try{
            if(!DEBUG) return;
            File file = new File(DEFAULT_STAT_FILE);
            String result = "";
            if (!file.exists()){
                result += "plugin"+DEFAULT_DIVIDER+"level"+DEFAULT_DIVIDER+"shutdown"+DEFAULT_DIVIDER+"time"+DEFAULT_DIVIDER+"batteryLife"+DEFAULT_DIVIDER+"realLife"+DEFAULT_DIVIDER+"battSum"+DEFAULT_DIVIDER+"ScOnCur"+DEFAULT_DIVIDER+"ScOffCur"+"\r\n";
            }
            String now_time = TimeTool.initNowNotYear();
            result += plugin + DEFAULT_DIVIDER;
            result += level + DEFAULT_DIVIDER;
            result += shutdown + DEFAULT_DIVIDER;
            result += now_time + DEFAULT_DIVIDER;
            result += batteryLevelChangeSpeed + DEFAULT_DIVIDER;
            result += realChargingSpeed + DEFAULT_DIVIDER;
            result += now + DEFAULT_DIVIDER;
            result += 0 + DEFAULT_DIVIDER;//ScOn Sum
            result += 0;//Sc Off Sum
            recordStat(result);
        }catch(Exception ex){
        }
    }


    /**
     * Each call starts its own thread, so rows from calls made in quick succession are written in
     * whatever order the threads acquire the class lock.
     */
    public static void recordStat(final String line) {
        try{
            if(!DEBUG) return;
            Thread thread = new Thread(){
                public void run(){
                    try{
                        synchronized (PolicyLog.class) {
                        if(mStatWriter == null)
                            mStatWriter = new FileWriter(DEFAULT_STAT_FILE, true);
                        mStatWriter.write(line+"\r\n");
                        mStatWriter.flush();
                        mStatWriter.close();
                        mStatWriter = null;
                        }
                    } catch (Exception e) {
                    }
                }
            };
            thread.start();
        }catch(Exception ex){}
    }

    private static void write2file(String msg) {
        write2file(msg, DEBUG);
    }

    /**
     * write log to text file.
     * @param msg
     * @param bLog if write msg to file.
     */
    public static void write2file(String msg, boolean bLog) {
        // Lets callers log to the file even when DEBUG is false by passing true.
        if (!bLog)
            return;

        synchronized (PolicyLog.class) {
        // The thread is created and started only once it is first needed; the class lock stops two
        // callers from both starting one.
        if (blinker == null) {
            blinker = new Thread() {
                public void run() {
                    try {
                        while (true) {
                            // Polls the queue every 10 ms instead of blocking, because the queue
                            // is a non-blocking ConcurrentLinkedQueue.
                            if (msgQueue.size() > 0) {
                                String msg = msgQueue.poll();
                                try {
                                    if (logWriter == null) {
                                        logWriter = new FileWriter(LOG_FILE_PATH, true);
                                    }
                                    logWriter.write(msg + "\r\n");
                                    logWriter.flush();
                                } catch (IOException e) {
                                    // The message that failed is dropped. The writer is closed and
                                    // cleared so that the next message reopens the file in append
                                    // mode.
                                    try {
                                        logWriter.close();
                                    } catch (IOException e1) {
                                    }
                                    logWriter = null;
                                    e.printStackTrace();
                                }
                            }
                            try {
                                sleep(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        // Any unchecked exception ends the loop; clearing blinker lets the next
                        // write2file start a new thread, and messages still in the queue are kept
                        // for it.
                        blinker = null;
                    }
                }
            };
            blinker.start();
        }

        // Each line is prefixed with the time in the "MM-dd HH:mm:ss.SSS " pattern, followed by
        // the message text.
        msgQueue.offer(FORMAT.format(new Date()) + msg);
        }
    }

    /**
     * SimpleDateFormat is not thread-safe; its only use here is inside the class lock in
     * write2file.
     */
    final static SimpleDateFormat FORMAT = new SimpleDateFormat("MM-dd HH:mm:ss.SSS ");

    /**
     * Returns false when external storage is not mounted, the file is missing, or reading it
     * throws.
     */
    private static boolean  isFileExist(){
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + CHECK_FILE);
        // Logging is enabled only when the check file on external storage contains exactly "true"
        FileInputStream fin;
        if (Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
            if (file.exists()) {

                try {
                    fin = new FileInputStream(file);
                    // available() is taken as the whole file size and read in one call, so a file
                    // holding "true" followed by a newline does not match.
                    int length = fin.available();
                    byte[] buffer = new byte[length];
                    fin.read(buffer);
                    String res = new String(buffer);
                    fin.close();
                    return ("true".equals(res));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }catch (IOException e){
                    e.printStackTrace();
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
        return false;
    }
}
