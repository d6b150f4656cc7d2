/*
 * Shows the clean-settings screen: a title bar whose back area finishes the activity, and a list
 * filled by FmCleanSettingItemAdapter with a footer view. onCreate must run findTitle and initData
 * after setContentView, because both look up views in that layout. The auto-clean switch is read
 * from shared preferences (true if never saved) and pushed into ReflectClass, and onResume and
 * window focus read it back from ReflectClass to choose the description text. Helper methods map
 * the saved auto-clean size to a choice index and back, show or hide six parameter rows, and write
 * database file listings or command output into textView1.
 */
package com.lenovo.fmsafe.cleanmanager.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.fmsafe.cleanmanager.adapter.FmCleanSettingItemAdapter;
import com.lenovo.safecenter.cleanmanager.R;
import com.lenovo.safecenter.cleanmanager.utils.CleanConfigManager;
import com.lenovo.safecenter.cleanmanager.utils.CleanDateUtil;
import com.lenovo.safecenter.cleanmanager.utils.FormatsizeToolUtils;
import com.lenovo.safecenter.cleanmanager.utils.LenovoSharePrefsUtils;
import com.lenovo.safecenter.cleanmanager.utils.ReflectClass;
import com.lenovo.safecenter.cleanmanager.utils.Tools;
import com.zenderen.utils.log.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;

import zui.widget.ListViewX;

public class FmCleanSettingActivity  extends Activity implements OnClickListener {


    /**
     * Holds the last auto-clean state taken from preferences or ReflectClass; the description text
     * is chosen from it.
     */
    private boolean isAutoCleanJunkOn;
    private TextView autoCleanText;
    private String autoCleanInterval;
    private String autoManualCleanInterval;
    private String fullScanInterval;
    private static final int MSG_REFRESH = 0;
    private TextView cleanSize;
    private String maxOperation;


    private View auto_manual_clean;
    private View auto_clean_interval;
    private View full_scan_interval;
    private View not_delete_interval;
    private String notDeleteInterval;
    private ImageView divider_not_delete_interval;
    private ImageView divider_auto_clean_interval;
    private ImageView divider_auto_manual_clean;
    private ImageView divider_full_scan_interval;
    private Button bt_not_delete_interval;
    private EditText et_not_delete_interval;
    private View autoClean;
    private Button bt_full_scan_interval;
    private EditText et_full_scan_interval;
    private ImageView divider_max_operation;
    private View max_operation;
    private Button bt_max_operation;
    private EditText et_max_operation;
    private Button bt_auto_clean_interval;
    private EditText et_auto_clean_interval;
    private Button bt_auto_manual_clean;
    private EditText et_auto_manual_clean;
    private View screen_lock_time;
    private Button bt_screen_lock_time;
    private EditText et_screen_lock_time;
    private String screenLockTime;
    private ImageView divider_screen_lock_time;
    /**
     * Passed unchanged as the last argument of setUrlIniParam; it starts at 0.
     */
    private int click=0;
    /**
     * Timestamps in milliseconds of the accepted taps on the first three views of the tap
     * sequence. They keep their values between sequences, and a rejected tap leaves them as they
     * were.
     */
    private long time1;
    private long time2;
    private long time3;
    /**
     * Largest gap allowed between two taps in the sequence: 2 * 1000 = 2000 ms.
     */
    private static final long interv_time=2*1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cleanmgr_activity_fmcleanset);
        LogUtil.d("hu0hu", "FmCleanSettingActivity onCreate");

        findTitle();
        initData();

        // Stored preferences are the source on first creation; true is used when the key was never
        // written.
        isAutoCleanJunkOn=LenovoSharePrefsUtils.getBoolean(getApplicationContext(),"clean_auto_clean_switch",true);
        ReflectClass.setAutoCleanJunk(isAutoCleanJunkOn);

        LogUtil.d("hu0hu","FmCleanSettingActivity onCreate isAutoCleanJunkOn="+isAutoCleanJunkOn);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reads the value back from ReflectClass rather than preferences, so a change made there
        // while the activity was paused is picked up.
        isAutoCleanJunkOn = ReflectClass.getIsAutoCleanJunk();
        LogUtil.d("hu0hu","FmCleanSettingActivity onResume isAutoCleanJunkOn="+isAutoCleanJunkOn);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs each time this window regains focus, for example when another window or dialog
        // above it closes, so the description follows any change made there.
        if(hasFocus){
            isAutoCleanJunkOn = ReflectClass.getIsAutoCleanJunk();
            if(isAutoCleanJunkOn){
                ((TextView) findViewById(R.id.cleanmgr_fm_autoclean_description)).setText(R.string.cleanmgr_fm_cleansetting_autoclean_description);
            }else{
                ((TextView) findViewById(R.id.cleanmgr_fm_autoclean_description)).setText(R.string.cleanmgr_fm_cleansetting_autoclean_close_description);
            }
        }
    }

    private void findTitle() {

        TextView textView = (TextView) findViewById(R.id.tv_title);
        textView.setText(getString(R.string.cleanmgr_fm_cleansetting_title));

        RelativeLayout setting = (RelativeLayout) findViewById(R.id.layout_setting);
        // The settings area of the shared title layout is hidden on this screen; only the title
        // and back area remain.
        setting.setVisibility(View.GONE);

        RelativeLayout back = (RelativeLayout) findViewById(R.id.layout_back);
        back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v){
              onQuit();
            }
        });
    }
    private  View btn_view1, btn_view2,btn_view3,btn_view4;
    private TextView textView1;

    private void initData() {
        btn_view1 = findViewById(R.id.btn_view1);
        btn_view2 = findViewById(R.id.btn_view2);
        btn_view3 = findViewById(R.id.btn_view3);
        btn_view4 = findViewById(R.id.btn_view4);
        textView1 = (TextView) findViewById(R.id.textView1);

        // Handler for a timed four-view click sequence; it is created but not attached to any view
        new OnClickListener() {

            @Override
            public void onClick(View v) {
                //点击第一下时，记录初始时间
                int id = v.getId();
                long nowTime = System.currentTimeMillis();

                // Each tap is accepted only if the previous tap came strictly later than zero ms
                // and less than interv_time ago. For example, taps at 0, 1500, 2800 and 4000 ms
                // give gaps of 1500, 1300 and 1200 ms, all under 2000, so the fourth tap lists the
                // files. A gap of 2500 ms anywhere stops the chain.
                if (id == R.id.btn_view1) {
                    time1 = System.currentTimeMillis();
                    LogUtil.e("FmCleanSettingActivity", "view1 onclick");
                } else if (id == R.id.btn_view2) {
                    if((nowTime-time1>0) && (nowTime-time1<interv_time)){
                        time2 = nowTime ;
                        LogUtil.e("FmCleanSettingActivity", "view2 onclick");
                    }
                } else if (id == R.id.btn_view3) {
                    if((time2-time1>0) && (time2-time1<interv_time)
                            && (nowTime-time2>0) && (nowTime-time2<interv_time)){
                        time3 = nowTime ;
                        LogUtil.e("FmCleanSettingActivity", "view3 onclick");
                    }
                } else if (id == R.id.btn_view4) {
                    // The whole chain is checked again, so the list appears only if time1, time2
                    // and time3 came from one run with every gap inside the window.
                    if((time2-time1>0) && (time2-time1<interv_time)
                            && (time3-time2>0) && (time3-time2<interv_time)
                            && (nowTime-time3>0) && (nowTime-time3<interv_time)){
                        LogUtil.e("FmCleanSettingActivity", "getFileList()");
                        getFileList();
                    }
                }

            }
        };

        ListViewX listView = (ListViewX) findViewById(R.id.listview);
        listView.setListItemMode(0);
        listView.setCacheColorHint(getResources().getColor(R.color.transparent_background));
        listView.setFooterDividersEnabled(false);
        // The footer is added after the adapter is set; setFooterDividersEnabled(false) keeps a
        // divider from being drawn above it.
        listView.setAdapter(new FmCleanSettingItemAdapter(this));
        View view = LayoutInflater.from(this).inflate(R.layout.clean_settings_footer, null);
        listView.addFooterView(view);

        // Logs the saved auto-clean size; the fallback comes from a string resource converted by
        // Tools.convert2Long.
        Log.d("autoclean", "size="+ LenovoSharePrefsUtils.getLong(this, "clean_auto_clean_size_value",Tools.convert2Long(this,getString(R.string.cleanmgr_fm_cleansetting_autoclean_dialog_secondclass))));
        Log.d("autoclean", "switch="+LenovoSharePrefsUtils.getBoolean(this,"clean_auto_clean_switch", true));
    }

    /**
     * Runs cmd as a separate process and shows its standard output in textView1, one line per
     * output line. The text starts with a newline, so output lines "a" and "b" give "\na\nb\n". On
     * an IOException the trace is printed and any text read so far is still shown. It returns the
     * command string, not the output.
     */
    private String do_exec(String cmd) {
        String s =  "\n";
        Process localProcess = null;
        BufferedReader reader = null;
        try {
            localProcess = Runtime.getRuntime().exec(cmd);
            reader = new BufferedReader(new InputStreamReader(localProcess.getInputStream()));
            String line = null;
            while ((line = reader.readLine()) != null) {
                s += line + "\n";
            }
        } catch (IOException e){
            e.printStackTrace();
        } finally{
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        textView1.setText(s);
        return cmd;
    }

    /**
     * Builds one line per regular file whose name ends in "db", in the form "name | formatted size
     * | last-modified date", and puts the result in textView1 in place of its current text.
     */
    private void getFileList(){
        File databaseFolder = new File("/data/data/com.syteza.safecenter/databases");
        String results = "";
        // get list of files
        File[] fileList =  databaseFolder.listFiles();
        for (File file: fileList) {
            if (file.isFile() && file.getName().endsWith("db")) {
                String dateString = CleanDateUtil.getDateString(new Date(file.lastModified()), CleanDateUtil.NOW_TIME2);
                results += file.getName() + " | "
                + FormatsizeToolUtils.newFormat(file.length()) + " | "
                        + dateString + '\n';
            }
        }
        textView1.setText(results);
    }
    /**
     * Empty input shows a toast and saves nothing. Otherwise the text is parsed as a decimal int,
     * so "30" gives 30, and a non-numeric string throws NumberFormatException.
     */
    private void setIniParam(String time) {
        if (!TextUtils.isEmpty(time)) {
            LogUtil.d("hu0hu", "setUrlIniParam =" + time+",click="+click);
            int times = Integer.parseInt(time);
            CleanConfigManager.getInstance().setUrlIniParam(getApplicationContext(), times,click);
        } else {
            Toast.makeText(this, "Please input your number.",Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Makes six parameter rows and their six dividers visible; dismissUriIniParam below sets the
     * same twelve views to GONE so they take no layout space.
     */
    private void showUrlIniParam() {
        screen_lock_time.setVisibility(View.VISIBLE);
        auto_manual_clean.setVisibility(View.VISIBLE);
        auto_clean_interval.setVisibility(View.VISIBLE);
        full_scan_interval.setVisibility(View.VISIBLE);
        not_delete_interval.setVisibility(View.VISIBLE);
        max_operation.setVisibility(View.VISIBLE);

        divider_screen_lock_time.setVisibility(View.VISIBLE);
        divider_auto_manual_clean.setVisibility(View.VISIBLE);
        divider_auto_clean_interval.setVisibility(View.VISIBLE);
        divider_full_scan_interval.setVisibility(View.VISIBLE);
        divider_not_delete_interval.setVisibility(View.VISIBLE);
        divider_max_operation.setVisibility(View.VISIBLE);
    }

    private void dismissUriIniParam() {
        screen_lock_time.setVisibility(View.GONE);
        auto_manual_clean.setVisibility(View.GONE);
        auto_clean_interval.setVisibility(View.GONE);
        full_scan_interval.setVisibility(View.GONE);
        not_delete_interval.setVisibility(View.GONE);
        max_operation.setVisibility(View.GONE);

        divider_screen_lock_time.setVisibility(View.GONE);
        divider_auto_manual_clean.setVisibility(View.GONE);
        divider_auto_clean_interval.setVisibility(View.GONE);
        divider_full_scan_interval.setVisibility(View.GONE);
        divider_not_delete_interval.setVisibility(View.GONE);
        divider_max_operation.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {

    }

    private void initView() {

    }

    // 0..2: auto clean size level, 3: auto clean off
    private int getCurrentCheckId(){
        Boolean mState=  LenovoSharePrefsUtils.getBoolean(FmCleanSettingActivity.this, "clean_auto_clean_switch",true);
        // 50 MB (52428800 bytes) is the fallback when no size has been saved, and it maps to index
        // 1.
        long size = LenovoSharePrefsUtils.getLong(FmCleanSettingActivity.this,"clean_auto_clean_size_value", 50*1024*1024);
        int checkId = 1;
        if(mState){
            if(size==20*1024*1024){
                checkId = 0;
            }else if(size==50*1024*1024){
                checkId = 1;
            }else if(size==100*1024*1024){
                checkId = 2;
            }
        }else{
            checkId = 3;
        }
        return checkId;
    }

    /**
     * Works in reverse of getCurrentCheckId for indexes 0 to 2. Any other index, including 3,
     * writes 50 MB, and the switch preference is never changed here.
     */
    private void setCurrentSize(int checkId){
        switch (checkId){
            case 0:
                LenovoSharePrefsUtils.putLong(FmCleanSettingActivity.this, "clean_auto_clean_size_value",
                        20*1024*1024);
                break;
            case 1:
                LenovoSharePrefsUtils.putLong(FmCleanSettingActivity.this, "clean_auto_clean_size_value",
                        50*1024*1024);
                break;
            case 2:
                LenovoSharePrefsUtils.putLong(FmCleanSettingActivity.this, "clean_auto_clean_size_value",
                        100*1024*1024);
                break;
            default:
                LenovoSharePrefsUtils.putLong(FmCleanSettingActivity.this, "clean_auto_clean_size_value",
                        50*1024*1024);
        }
    }

    private void onQuit(){
        finish();
    }
}
