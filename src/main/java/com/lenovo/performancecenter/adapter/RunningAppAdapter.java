/*
 * Binds running apps to list rows through BaseListViewXAdapter's holder, showing each app's icon,
 * label, lock state and memory size. Helper methods edit the list returned by getData() and total
 * the memory over it, walking the whole list on each call.
 */
package com.lenovo.performancecenter.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;

import com.lenovo.performance.runningapp.RunningAppItem;
import com.lenovo.safecenter.accelerate.R;
import com.zenderen.base.BaseListViewXAdapter;
import com.zenderen.base.BaseViewHolder;

import java.util.List;

/**
 * Clean list adapter.
 */
public class RunningAppAdapter extends  BaseListViewXAdapter<RunningAppItem>{

    private Context mContext;

    public RunningAppAdapter(Context context, List<RunningAppItem> list) {
    	super(context, list);
        mContext = context;
    }
    
	@Override
	public int getLayoutView(int position) {
		return R.layout.fm_clean_list_item_land;
	}

	@Override
	public void onBindView(int position, RunningAppItem bean, View convertView, ViewGroup parent,
			BaseViewHolder holder) {
		
		holder.setImageBitmap(R.id.icon,bean.getAppIcon());
		holder.setText(R.id.title, bean.getAppLable());
		
		// Exactly one of the lock and unlock icons is visible; INVISIBLE rather than GONE keeps
		// both slots in place.
		if (bean.getLockStatus()) {
			holder.setVisibile(R.id.icon_lock, View.VISIBLE);
			holder.setVisibile(R.id.icon_unlock, View.INVISIBLE);
		}else{
			holder.setVisibile(R.id.icon_lock, View.INVISIBLE);
			holder.setVisibile(R.id.icon_unlock, View.VISIBLE);
		}

		// getMemorySize() is treated as a byte count, as Formatter.formatFileSize expects.
		holder.setText(R.id.memory, Formatter.formatFileSize(mContext, bean.getMemorySize()));
		
	}


    public void remove( RunningAppItem info) {
        getData().remove(info);
    }

    public void remove(int pos) {
    	// An index outside the list is ignored instead of throwing.
    	if (pos >=0 && pos <getData().size()) {
            getData().remove(pos);
		}

    }

    public void removeAll( List<RunningAppItem> list) {
        getData().removeAll(list);
    }

    public int size() {
        return getData().size();
    }

    public void initFromList( List<RunningAppItem> data) {
        getData().clear();
        getData().addAll(data);
    }

    //获取列表中所有应用占用的内存
    public long getTotalMemory() {
        long total = 0;

        for (RunningAppItem info: getData()) {

            total += info.getMemorySize();

        }

        return total;
    }

    //获取未加锁应用可以释放的内存
    public long getTotalReleasedMemory() {
        // Locked apps are left out. Items of 100, 200 (locked) and 300 give 600 from
        // getTotalMemory but 400 here.
        long total = 0;

        for (RunningAppItem info: getData()) {
        	if (!info.getLockStatus()) {
                total += info.getMemorySize();
			}
        }

        return total;
    }

}
