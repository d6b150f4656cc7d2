/*
 * List adapter that shows virus scan results, one row per ResultEntity, with a name, an icon and,
 * outside landscape layout, the formatted file size. Entries whose packageName ends in .apk are
 * shown as files, with the last path segment and a generic APK icon. Other entries load their
 * label and icon from the package manager and fall back to the file-style row if that throws. Rows
 * are reused through ViewHolder tags set on the inflated views.
 */
package com.lenovo.safecenter.antivirus.support;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.safecenter.antivirus.R;
import com.lenovo.safecenter.antivirus.utils.VirusUtils;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.mode.ResultEntity;
import com.zenderen.utils.ui.ActivityUtil;

import java.util.ArrayList;
import java.util.List;

public class LandListVirusAdapter extends BaseAdapter {
	private static final String TAG="LandListVirusAdapter";
	private final LayoutInflater mInflater;
	private final List<ResultEntity> list;
	private final Context context;
	private List<ViewHolder> holders= new ArrayList<ViewHolder>();

	public LandListVirusAdapter(Context context,List<ResultEntity> list) {
		mInflater = LayoutInflater.from(context);
		this.list=list;
		this.context=context;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * A row is clickable only for types 1 or 2 and only when isAlreadyDel is 0.
	 */
	@Override
	public boolean isEnabled(int position) {	
		if((list.get(position).type==1
				|| list.get(position).type==2)
				&&list.get(position).isAlreadyDel == 0){
			return true;
		}else{
			return false;
		}
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Checked on every getView call, so rows follow the current layout mode.
		boolean isLandscape = ActivityUtil.isUseLandscapeLayout(context);
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.land_list_virus_item, null);
			holder = new ViewHolder();
			holder.appname = (TextView) convertView.findViewById(R.id.appname);
			holder.appicon = (ImageView) convertView.findViewById(R.id.appicon);
			holder.appMemorySize = (TextView) convertView.findViewById(R.id.appMemorySize);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ResultEntity entity = list.get(position);
		
		// The suffix test ignores case. For example, "/sdcard/Download/game.APK" passes and is
		// shown as "game.APK".
		if(entity.packageName!=null&&entity.packageName.toLowerCase().endsWith(".apk")){
			String[] str = entity.packageName.split("/");
			holder.appname.setText(str[str.length-1]);
			holder.appicon.setImageDrawable(context.getResources().getDrawable(R.drawable.virus_apk));
			if(!isLandscape){
				LogUtil.d(TAG, "LandListVirusAdapter getView app name:"+str[str.length-1]+",,size::"+entity.fileSize);
				holder.appMemorySize.setVisibility(View.VISIBLE);
				holder.appMemorySize.setText(VirusUtils.FormetFileSize(entity.fileSize));
			}else{
				holder.appMemorySize.setVisibility(View.GONE);
			}
		}else{
			// initEntityData is called before softName and the package info are read.
			entity.initEntityData(context);
			holder.appname.setText(entity.softName);
			try{
				holder.appicon.setImageDrawable(entity.getPackageInfo(context).applicationInfo.loadIcon(context.getPackageManager()));
				if(!isLandscape){
					LogUtil.d(TAG, "LandListVirusAdapter getView app name:"+entity.softName+",,size::"+entity.fileSize);
					holder.appMemorySize.setVisibility(View.VISIBLE);
					holder.appMemorySize.setText(VirusUtils.FormetFileSize(entity.fileSize));
				}else{
					holder.appMemorySize.setVisibility(View.GONE);
				}
			}catch(Exception e){
				// A null packageName is replaced before split so the fallback row can still be
				// built.
				String[] str = (entity.packageName == null ? "" : entity.packageName).split("/");
				holder.appname.setText(str[str.length-1]);
				holder.appicon.setImageDrawable(context.getResources().getDrawable(R.drawable.virus_apk));
				if(!isLandscape){
					LogUtil.d(TAG, "LandListVirusAdapter getView app name:"+str[str.length-1]+",,size::"+entity.fileSize);
					holder.appMemorySize.setVisibility(View.VISIBLE);
					holder.appMemorySize.setText(VirusUtils.FormetFileSize(entity.fileSize));
				}else{
					holder.appMemorySize.setVisibility(View.GONE);
				}
			}
			
		}
		
		return convertView;
	}


	/**
	 * Caches the three row views so findViewById runs only when a row is first inflated.
	 */
	class ViewHolder {
		TextView appname;
		ImageView appicon;
		TextView appMemorySize;
	}
}
