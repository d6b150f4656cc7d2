/*
 * Shows the deletion log records in the reverse of the order LogUtil returns them. onCreate binds
 * the list views and starts the background copy threads. Each onResume rebuilds reverseLogList
 * from the records, renumbers them and attaches a fresh FmDeletedLogsAdapter, so the list is
 * reloaded whenever the screen comes back to the foreground.
 */
package com.lenovo.fmsafe.cleanmanager.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.fmsafe.cleanmanager.adapter.FmDeletedLogsAdapter;
import com.lenovo.fmsafe.cleanmanager.normalclean.FmCopyDatabase4AppThread;
import com.lenovo.fmsafe.cleanmanager.normalclean.FmCopyDatabaseThread;
import com.lenovo.safecenter.cleanmanager.R;
import com.zenderen.utils.log.LogInfo;
import com.zenderen.utils.log.LogUtil;

import java.util.ArrayList;

public class FmListDeleteRecordActivity extends Activity {
    private TextView fmListTitle ;
    private ListView fmListView ;
    private FmDeletedLogsAdapter logsAdapter ;
    private ArrayList<LogInfo> logInfoList;
    private ArrayList<LogInfo> reverseLogList = new ArrayList<LogInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cleanmgr_activity_deleterecords);
        initView();
        copyDB();
    }

    private void copyDB(){
        // Starts two threads for each index 0 through 5, twelve in all. None is joined, so they
        // run alongside the UI and may still be working when initData reads the log.
        for(int i = 0; i < 6 ;++i){
            FmCopyDatabaseThread task = new FmCopyDatabaseThread(i);
            task.start();
            FmCopyDatabase4AppThread task4App =new FmCopyDatabase4AppThread(i);
            task4App.start();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    private void initView(){
        fmListTitle = (TextView) findViewById(R.id.fm_deletedrecords_title);
        fmListView = (ListView) findViewById(R.id.fm_lv_deletedList);
    }

    private void  initData(){
        // Clearing first stops repeated onResume calls from appending the same records again; on
        // the first resume no adapter exists yet, so this is skipped.
        if(reverseLogList != null && logsAdapter != null){
            reverseLogList.clear();
            logsAdapter.notifyDataSetChanged();
        }
        logInfoList = (ArrayList<LogInfo>) LogUtil.getAllLogFromDB(this);
        Log.d("tester", "onResuem initData list size = "+ logInfoList.size());
       // Walks from the last element to the first to build the reversed list.
       for (int j = logInfoList.size(); j > 0; j--) {
            LogInfo logInfo = new LogInfo();
            // Renumbers each entry as size minus original _id plus 1; e.g. with five records whose
            // ids run 1 to 5, id 5 becomes 1 and id 1 becomes 5.
            logInfo._id = logInfoList.size() - logInfoList.get(j -1)._id + 1;
            logInfo.description = logInfoList.get(j -1).description;
            logInfo.time = logInfoList.get(j -1).time;
            reverseLogList.add(logInfo);
        }
        logsAdapter = new FmDeletedLogsAdapter(this ,reverseLogList);
        fmListView.setAdapter(logsAdapter);
    }


}
