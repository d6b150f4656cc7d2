/*
 * Shows the junk-collector recycle bin as a checkable list and restores the selected entries.
 * onCreate builds the views and posts QUERY; the handler runs a background query task that fills
 * info_list, and its INIT_UI message then binds or refreshes the adapter. The adapter's
 * position-keyed selection map is the shared state that CleanButonRefresh reads to rebuild
 * restore_list and the count/size label. Confirming the clean button calls restoreJunk, which
 * drops the chosen rows, hands restore_list to WatchListInterface and waits for the remote
 * callback, whose finishRestore keeps the progress dialog up for at least two seconds.
 */
package com.lenovo.fmsafe.cleanmanager.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.lenovo.safecenter.cleanmanager.R;
import com.lenovo.safecenter.cleanmanager.database.JunkCollectorBaseDBHelper;
import com.lenovo.safecenter.cleanmanager.external.WatchListInterface;
import com.lenovo.safecenter.cleanmanager.filewatcher.JunkCollectorManager;
import com.lenovo.safecenter.cleanmanager.services.IRemoteCleanCallback;
import com.lenovo.safecenter.cleanmanager.services.JunkCollectorItemInfo;
import com.lenovo.safecenter.cleanmanager.utils.CleanDateUtil;
import com.lenovo.safecenter.cleanmanager.utils.Constant;
import com.lenovo.safecenter.cleanmanager.utils.FormatsizeToolUtils;
import com.lenovo.safecenter.cleanmanager.utils.Utils;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.ui.ActivityUtil;
import com.zenderen.utils.ui.StatusBarUtil;
import com.syteza.safecenter.lesafedatasdk.CleanRecordBaseItem;
import com.syteza.safecenter.lesafedatasdk.DataInterface;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import zui.app.MessageDialog;
import zui.app.ProgressDialogX;

public class FmDeepCleanTrashActivity extends FragmentActivity {
	private static final int QUERY= 0;
	private static final int FINISH_RESTORE=1;
	private static final int INIT_UI =2;
	private Context mContext;
	private  RelativeLayout title_back_ll = null;
	private  RelativeLayout title_setting_ll = null;
	private  TextView title_text = null;
	private  int StatusBar;
	private List<RestoreItem> info_list ;
	private ListView list_view ;
	private TextView clean_text;
	private Button bt_selectall,enter_junkdb_setting;
	private Timer time;
	private TimerTask timetask;
	private ProgressDialogX  dialog;
	private ListAdapter list_adapter;
	private RelativeLayout clean_ll;
	private int clean_item_count;
	private long clean_item_size;
	/**
	 * Runs on the thread that created the activity, so background and callback code post here to
	 * touch views and dialogs.
	 */
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case QUERY:
				// A previous query still running is cancelled first so that only the newest task
				// ends in an INIT_UI refresh.
				if(queryTask != null){
					queryTask.cancel(true);
				}
				queryTask = new JunkCollectorQueryTask();
				queryTask.execute();
				break;
			case FINISH_RESTORE:
				// Clearing dialog after dismissal makes any later FINISH_RESTORE a no-op, so the
				// toast appears once per restore.
				if(dialog != null){
					dialog.dismiss();
					Toast.makeText(mContext, "restore success", Toast.LENGTH_LONG).show();
					dialog = null;
					}
				break;
			case INIT_UI:
				// The adapter is built once, with the selection map sized to the first result;
				// later queries only notify it and reuse that map.
				if(list_adapter==null){
					list_adapter = new ListAdapter(info_list.size());
					list_view.setAdapter(list_adapter);
				}else{
					list_adapter.notifyDataSetChanged();
				}
				CleanButonRefresh();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.configureStatusBarStyle(this);
		setContentView(R.layout.deep_clean_trash_activity);
		StatusBarUtil sstatus = StatusBarUtil.getInstance();
		mContext = this;
		findViewById(R.id.title).setBackgroundColor(mContext.getResources().getColor(R.color.fmsafe_title_bg));
		// When the status bar is supported, a placeholder view is sized to the status bar height
		// and the title is laid out below it; otherwise the height is recorded as 0.
		if (sstatus.isSupport()) {
			StatusBar = ActivityUtil.getStatusBarHeight(mContext);
			View statusbarColor  = findViewById(R.id.cleanmgr_fm_statusbar);
			
			RelativeLayout tl = (RelativeLayout)findViewById(R.id.title);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)tl.getLayoutParams();
			params.addRule(RelativeLayout.BELOW, statusbarColor.getId());
			statusbarColor.setVisibility(View.VISIBLE);
			statusbarColor.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, StatusBar));
		} else {
			StatusBar = 0;
		}
		
		initViews();
		mHandler.sendEmptyMessage(QUERY);
	}
	@Override
	protected void onDestroy() {
		// Drops queued QUERY, INIT_UI and delayed FINISH_RESTORE messages so none of them reaches
		// views after destruction.
		mHandler.removeCallbacksAndMessages(null);
		if(time != null){
			time.cancel();
		}
		super.onDestroy();
	}
	private void initViews() {
		title_setting_ll = (RelativeLayout) findViewById(R.id.fmsafe_title_settings_ll);
		title_setting_ll.setVisibility(View.GONE);
		title_back_ll = (RelativeLayout) findViewById(R.id.fmsafe_title_back_ll);
		title_back_ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		list_view =(ListView)findViewById(R.id.list_view);
		title_text = (TextView)findViewById(R.id.fmsafe_title);
		// Title text reads "recycle bin".
		title_text.setText("回收站");
		clean_text = (TextView) findViewById(R.id.text_clean);
		clean_ll = (RelativeLayout)findViewById(R.id.clean_ll);
		clean_ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Prompt asks whether to overwrite items that already exist; both buttons start a
				// restore, the positive one with overwrite true and the neutral one with overwrite
				// false.
				MessageDialog.Builder builder = new MessageDialog.Builder(mContext);
				builder.setTitle(R.string.cleanmgr_fm_deepclean_confirm_clean_dialog_title);
				builder.setMessage("是否覆盖已经存在的项");
				builder.setPositiveButton(R.string.cleanmgr_fm_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						restoreJunk(true);
						dialog.dismiss();
					}
				}).setNeutralButton(R.string.cleanmgr_fm_cancel, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						restoreJunk(false);
						dialog.dismiss();
					}
				}).show();
				
			}
		});
		bt_selectall = (Button)findViewById(R.id.bt_selectall);
		bt_selectall.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Marks every index selected; relies on list_adapter having been created by the
				// first INIT_UI.
				for (int i = 0; i < info_list.size(); i++) {
					list_adapter.getIsSelected().put(i,true);
				}
				
				list_adapter.notifyDataSetChanged();
			}
		});
		// The button with the deselect-all id opens the trash settings screen.
		enter_junkdb_setting = (Button)findViewById(R.id.bt_deselectall);
		enter_junkdb_setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FmDeepCleanTrashActivity.this,FmDeepCleanTrashSettingActivity.class);
				startActivity(intent);
			}
		});
	}
	/**
	 * Reuses an existing dialog if one is still held; the progress values are fixed numbers set
	 * here and do not track the restore.
	 */
	private void beginRestore() {
		if(dialog == null){
			dialog = new ProgressDialogX(mContext);
		}
		dialog.setMessage("restoring");
		dialog.setProgress(40);
        dialog.setMax(100);
        dialog.incrementProgressBy(10);
        dialog.show();
        dialog.setCancelable(true);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * Held so the handler can cancel a running query before starting another.
	 */
	private JunkCollectorQueryTask queryTask = null;
	private class  JunkCollectorQueryTask extends AsyncTask<String, String, String >{
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
		@Override
		protected void onCancelled(String result) {
			super.onCancelled(result);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mHandler.sendEmptyMessage(INIT_UI);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before the background work, so each query starts from a fresh
			// empty list that doInBackground then fills.
			info_list =new ArrayList<RestoreItem>();
			if(list_adapter != null){
				list_adapter.notifyDataSetChanged();
			}
		}
		
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected String doInBackground(String... params) {
			Log.e("TrashLog", "doInBackground=");
			DataInterface dataInterface=new DataInterface();
			String ss=dataInterface.getSpaceCleanVersion(FmDeepCleanTrashActivity.this);
			// Without a version string no rows are added, leaving the bin empty after INIT_UI.
			if(ss==null){
				LogUtil.e("TrashLog", "version_db=null");
				return null;
			}
			
			try {
				SQLiteDatabase db = JunkCollectorBaseDBHelper.getInstance(mContext).getDB();
				List<JunkCollectorItemInfo> list = JunkCollectorManager.getAllJunkCollectorItemInfo(mContext, db);
				int size = list.size();
				Log.e("TrashLog345", "getAllJunkCollectorItemInfo.size="+size);
				for (int position = 0; position < size; position++) {
					JunkCollectorItemInfo info=list.get(position);
				String item = info.getFilePath();
				long time = info.getDeleteTimeStamp();
				Log.e("cleanmgr_junk_collector", "position ="+position +"|| item="+item + "|| time="+CleanDateUtil.getDateString( new Date(time),CleanDateUtil.NOW_TIME2));
				// Only items with junk source 13 are matched against clean records; every other
				// item becomes one row named after its file.
				if (info.getJunkSource() == 13){
					String queryPath = dealWithQueryPath(info.getOrigFilePath());
					Log.e("TrashLog345", "queryPath"+queryPath);
					// Each matching record yields its own row, labelled app name plus "的" plus
					// record label and flagged as a folder, all sharing the same junk item; with
					// no match the item falls back to a single file-name row.
					List<CleanRecordBaseItem> list_db = dataInterface.getSpaceCleanRecByPathAndPkg(FmDeepCleanTrashActivity.this, queryPath,info.getFilePkgName() , 2);
					Log.e("TrashLog345", "queryPath end");
					if(list_db.size()!=0){
						for (CleanRecordBaseItem cleanRecordBaseItem : list_db) {
							RestoreItem restoreItem=new RestoreItem(cleanRecordBaseItem.getAppName()+"的"+cleanRecordBaseItem.getLabel(), true, info);
							info_list.add(restoreItem);
						}
					}
					else{
						RestoreItem restoreItem=new RestoreItem(getFileName(info.getFilePath()), false,info);
						info_list.add(restoreItem);
					}
				
				}else{
					RestoreItem restoreItem=new RestoreItem(getFileName(info.getFilePath()), false,info);
					info_list.add(restoreItem);
					}
				Log.e("TrashLog345", "deal end");
			}
			} catch (Exception e) {
				Log.e("TrashLog345", "e="+e.getMessage(),e);
				e.printStackTrace();
			}
			Log.e("TrashLog345", "info_list.size="+info_list.size());
			return null;
		}
	}
	// Replaces the per-account WeChat folder with a fixed name before the record lookup
	private String dealWithQueryPath(String orig) {
        // Works on the root-relative form of the original path; the per-account folder is replaced
        // only when it is longer than 20 characters and the next segment is one of
        // Constant.TENCENT_MICROMSG_SUBPATH.
        String queryPath = Utils.truncFromRoot(orig, this);
        if (queryPath.toLowerCase().startsWith("tencent/micromsg/")) {
            String[] splitPath = queryPath.split("/");
            if (splitPath.length >= 4 && splitPath[2].length() > 20
                    && Constant.TENCENT_MICROMSG_SUBPATH.contains(splitPath[3])) {
                // The first two segments are reset to fixed casing because the prefix check above
                // ignores case, then the three-plus segments are rejoined with "/" in their
                // original order.
                splitPath[0] = "tencent";
                splitPath[1] = "MicroMsg";
                splitPath[2] = "cb86fc29e0718974541170b758c9c4b0";
                String newPath = "";
                for (int i = 0; i < splitPath.length; i++) {
                    newPath += splitPath[i];
                    if (i != splitPath.length - 1) {
                        newPath += "/";
                    }
                }
                return newPath;
            }
        }
        
        return queryPath;
    }
	/**
	 * Strips directories and the last extension: "/sdcard/a/b.txt" gives "b"; "/sdcard/a.d/file"
	 * has its last dot before the last slash, so it gives "file"; a string with no "/" is returned
	 * unchanged.
	 */
	private String getFileName(String pathandname) {
		Log.e("TrashLog345", "pathandname="+pathandname);
		int start=pathandname.lastIndexOf("/");
		int end=pathandname.lastIndexOf(".");
		Log.e("TrashLog345", "start="+start+"  end="+end);
		if(start!=-1){
			if((end==-1&&!pathandname.contains("."))||start>end){
				return pathandname.substring(start+1);
			}else{
				pathandname=pathandname.substring(start+1, end);
			}
		}
		return pathandname;
	}
	/**
	 * Row count comes from info_list live, while checked state comes from the position-keyed
	 * isSelected map, which must hold an entry for every shown index.
	 */
	private class ListAdapter extends BaseAdapter {
		private LayoutInflater li;
		private boolean isChecked = false;//是否被选中
		private HashMap<Integer,Boolean> isSelected =new HashMap<Integer, Boolean>();
		private int listsize;
		public ListAdapter(int listsize) {
			this.listsize=listsize;
			initDate();
		}
		
		//初始化选择状态
		private void initDate(){
			for(int i= 0; i < listsize;i++) {
				getIsSelected().put(i, false);
			}
		}
		@Override
		public int getCount() {
			
			return info_list.size();
		}

		@Override
		public Object getItem(int position) {
			return info_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		

		@Override
		public View getView(final int listPosition, View convertView, ViewGroup parent) {
			Log.e("TrashLog", "getView");
			// Rows reuse convertView and its ViewHolder, so every field is rebound here for the
			// current position.
			final RestoreItem item=(RestoreItem)getItem(listPosition);
			ViewHolder listItem;
			if (convertView ==  null) {
				li = LayoutInflater.from(mContext);
				convertView = li.inflate(R.layout.deep_clean_list_child_normal_item, null);
				listItem = new ViewHolder();
				listItem.icon = (ImageView) convertView.findViewById(R.id.item_icon);
				listItem.check_item = (CheckBox) convertView.findViewById(R.id.item_check);
				listItem.text_name = (TextView) convertView.findViewById(R.id.item_name);
				listItem.text_size = (TextView) convertView.findViewById(R.id.item_size);
				listItem.text_describe = (TextView) convertView.findViewById(R.id.item_describe);
				listItem.text_sub = (TextView) convertView.findViewById(R.id.item_sub);
				
				convertView.setTag(listItem);
				
			} else {
				listItem = (ViewHolder) convertView.getTag();
				
			}
			listItem.icon.setImageDrawable(Utils.getFileIcon(mContext,
					item.getFile_path(),"icon_default"));
			listItem.text_name.setText(item.getFile_name());
			listItem.text_size.setText(FormatsizeToolUtils.newFormat(item.getFileSize()));
			listItem.text_describe.setVisibility(View.VISIBLE);
			listItem.text_describe.setText(item.getOrigFilepath());
			
			listItem.check_item.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Toggles both the item's flag and the map entry; only the map entry feeds
					// CleanButonRefresh and the checkbox state.
					item.setIs_check(!item.getIs_check());
					if( !getIsSelected().get(listPosition)){
						isSelected.put(listPosition, true);
					}else{
						isSelected.put(listPosition, false);
					}
					Log.e("TrashCheck" ,"item is checked="+item.getIs_check());
					CleanButonRefresh();
				}
			});
			listItem.check_item.setChecked(getIsSelected().get(listPosition));
			// Recomputed on every bind, so the label tracks the map even when it is changed
			// without a click.
			CleanButonRefresh();
			Log.e("TrashCheck" ,listPosition+" position isSelected="+String.valueOf(getIsSelected().get(listPosition)));
			return convertView;
		}

		public HashMap<Integer,Boolean> getIsSelected() {
			return isSelected;
		}
		public void setIsSelected(HashMap<Integer,Boolean> isSelected) {
			this.isSelected = isSelected;
		}

	}
	/**
	 * Caches the row's child views on the row's tag to avoid repeated lookups during scrolling.
	 */
	private static final class ViewHolder {
		ImageView icon;
		ImageView indicator;
		CheckBox check_item;
		TextView text_name;
		TextView text_size;
		TextView text_describe;
		TextView text_sub;
	}
	/**
	 * Rebuilds count, total size and restore_list from scratch on each call; every index of
	 * info_list needs a Boolean in the adapter map, since a missing entry would fail on unboxing.
	 */
	private void CleanButonRefresh(){
		clean_item_count=0;
		clean_item_size=0;
		 restore_list.clear();
		for (int i = 0; i < info_list.size(); i++) {
			RestoreItem item =info_list.get(i);
			if(list_adapter.getIsSelected().get(i)){
				clean_item_count++;
				clean_item_size += item.getFileSize();
				restore_list.add(item.getItem());
				}	
			}
		 // Nothing selected hides the label and disables the clean button; otherwise the label
		 // shows, for example, 3 items with the formatted size with its spaces removed.
		 if(clean_item_size==0&&clean_item_count==0){
			 clean_text.setVisibility(View.GONE);
			clean_ll.setEnabled(false);
			 
		 }else{
			 clean_ll.setEnabled(true);
			clean_text.setVisibility(View.VISIBLE);
			clean_text.setText(getResources().getString(R.string.cleanmgr_fm_deepclean_btn_onekeyclean1, 
					clean_item_count,FormatsizeToolUtils.newFormat(clean_item_size).replace(" ", "")));
		 }
	}
	/**
	 * Remote callback for the restore; onResult only ends the progress dialog and the count it
	 * receives is not used.
	 */
	private IRemoteCleanCallback.Stub icall= new IRemoteCleanCallback.Stub() {
		@Override
		public void onResult(long numbers) throws RemoteException {
			finishRestore();
		}
		
		@Override
		public void onStartDeleteFile() throws RemoteException {
			
		}
	};
	private void restoreJunk(Boolean overwrite){/**false cancel**/
		// Start time is taken before the dialog shows so finishRestore can enforce its two-second
		// minimum.
		begin_progressDialog_time = System.currentTimeMillis();
		beginRestore();
		LogUtil.d("Restore", "restoreJunk button");
		for (JunkCollectorItemInfo junkCollectorItemInfo : restore_list) {
			for (RestoreItem restoreItem : info_list) {
				Boolean hava = false;
				if(restoreItem.getItem().equals(junkCollectorItemInfo)){
					// Breaking right after the removal keeps the for-each loop from advancing over
					// the list it just modified; each selected junk item removes at most its first
					// matching row.
					info_list.remove(restoreItem);
					list_adapter.notifyDataSetChanged();
					hava =true;
				}
				if(hava){
					break;
				}
			}
			
		}
		// Indices shift after removals, so the map is rebuilt as all false for the remaining rows,
		// which also satisfies CleanButonRefresh's lookups.
		list_adapter.getIsSelected().clear();
		for (int i = 0; i < info_list.size(); i++) {
			list_adapter.getIsSelected().put(i, false);
		}
		if(time != null){
			time.cancel();
		}
		time = new Timer();
		timetask = new TimerTask() {
			
			@Override
			public void run() {
				finishRestore();
			}
		};
		// restore_list at this point still holds the selection computed before the rows were
		// removed.
		WatchListInterface.restoreJunk(mContext, restore_list, overwrite, icall);
		CleanButonRefresh();
		}
	/**
	 * Holds the junk items selected at the last CleanButonRefresh; this is what restoreJunk sends
	 * for restoring.
	 */
	private List<JunkCollectorItemInfo> restore_list = new ArrayList<JunkCollectorItemInfo>();
	
	/**
	 * Row model for one list line; path, size, timestamps and original path are read from and
	 * written to the wrapped JunkCollectorItemInfo, so setters change that shared object.
	 */
	private class RestoreItem{
		
		private String file_name;
		private Boolean is_folders;
		private Boolean is_check = false;
		
		private JunkCollectorItemInfo item;
		
		public RestoreItem(String file_name, Boolean is_folders,JunkCollectorItemInfo item) {
			super();
			this.file_name = file_name;
			this.is_folders = is_folders;
			this.item=item;
		}
		public String getFile_name() {
			return file_name;
		}
		public void setFile_name(String file_name) {
			this.file_name = file_name;
		}
		public String getFile_path() {
			return  item.getFilePath();
		}
		public void setFile_path(String file_path) {
			item.setFilePath(file_path);
		}
		
		public Boolean getIs_folders() {
			return is_folders;
		}
		public void setIs_folders(Boolean is_folders) {
			this.is_folders = is_folders;
		}
		public long getDelete_time() {
			return  item.getDeleteTimeStamp();
		}
		public void setDelete_time(long delete_time) {
			item.setDeleteTimeStamp(delete_time);
		}
		public long getFileSize() {
			return  item.getFileSize();
		}
		public void setFileSize(long file_size) {
			item.setmFileSize(file_size);
		}
		public String getOrigFilepath() {
			return item.getOrigFilePath();
		}
		public void setOrigFilepath(String OrigFilepath) {
			item.setOrigFilePath(OrigFilepath);
		}
		public void setFile_size(long file_size) {
			item.setmFileSize(file_size);
		}
		public Boolean getIs_check() {
			return is_check;
		}
		public void setIs_check(Boolean is_check) {
			this.is_check = is_check;
		}
		public JunkCollectorItemInfo getItem() {
			return item;
		}
		public void setItem(JunkCollectorItemInfo item) {
			this.item = item;
		}
		@Override
		public String toString() {
			return "RestoreItem [file_name=" + file_name + ", file_path=" + getFile_path() + ", is_folders="
					+ is_folders + ", delete_time=" + getDelete_time() + ", file_size=" + getFileSize()  + "]";
		}
		
	}
	/**
	 * Time the current restore's dialog was shown, read by finishRestore.
	 */
	private long begin_progressDialog_time = 0;
	/**
	 * May be called off the UI thread, so the dialog is closed through a handler message; a
	 * callback 500 ms after start posts FINISH_RESTORE delayed by 2000 - 500 = 1500 ms, and one
	 * after more than two seconds posts it at once.
	 */
	private void finishRestore() {
		if(time != null&&timetask!=null){
			time.cancel();
			timetask.cancel();
		}
		if (System.currentTimeMillis() - begin_progressDialog_time > 2 * 1000){
			mHandler.sendEmptyMessage(FINISH_RESTORE);
		}else {
			mHandler.sendEmptyMessageDelayed(FINISH_RESTORE, 2 * 1000 - (System.currentTimeMillis() - begin_progressDialog_time));
		}
	}
}
