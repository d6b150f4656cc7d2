/*
 * Lists the file paths passed in the launching intent's "filepath" string-list extra, reusing the
 * deleted-records layout with its title set to TestFilePath. On every onResume the list is
 * reloaded from the intent and shown through a new FmTestFilePathAdapter.
 */
package com.lenovo.fmsafe.cleanmanager.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.fmsafe.cleanmanager.adapter.FmTestFilePathAdapter;
import com.lenovo.safecenter.cleanmanager.R;

import java.util.ArrayList;

public class FmListTestFilePathActivity extends Activity {
    private FmTestFilePathAdapter listAdapter;
    private ListView filePathListView;

    private ArrayList<String> pList =new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cleanmgr_activity_deleterecords);
        initView();
    }

    private void  initView(){
        TextView fmListTitle = (TextView) findViewById(R.id.fm_deletedrecords_title);
        fmListTitle.setText("TestFilePath");
        filePathListView = (ListView) findViewById(R.id.fm_lv_deletedList);
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    private void initData(){
        // pList is null when the extra is absent, so it is checked before being cleared on a later
        // resume.
        if(pList != null && listAdapter != null){
            pList.clear();
            listAdapter.notifyDataSetChanged();
        }
        ArrayList<String> extraList = getIntent().getStringArrayListExtra("filepath");
        // The copy keeps pList apart from the list held in the intent, so the clear above never
        // empties the extra that the next onResume reads.
        pList = extraList == null ? null : new ArrayList<String>(extraList);
        Log.d("tester", "onResuem initData list size = "+ pList);
        listAdapter = new FmTestFilePathAdapter(this ,pList);
        filePathListView.setAdapter(listAdapter);
    }
}
