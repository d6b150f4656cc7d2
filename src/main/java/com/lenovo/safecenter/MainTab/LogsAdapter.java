/*
 * Backs a vertical timeline list of operation records, with one row per OpRecordInfo. The
 * constructor trims the supplied list by a stored begin time. getView then inflates or reuses a
 * row, applies tablet sizing, and fills in the icon, description and time text. Some descriptions
 * for closed memory or disk cleaning are rewritten when that feature is now on. An underlined time
 * label becomes a button that turns the feature on and sends message 15 to the supplied Handler.
 * Row connectors depend on position, so the first and last rows close the line.
 */
package com.lenovo.safecenter.MainTab;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.safecenter.utils.DefaultPreferenceUtils;
import com.lenovo.safecenter.utils.ReflectUtils;
import com.zenderen.utils.OpRecorder.OpRecordInfo;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.ui.ActivityUtil;
import com.nineoldandroids.view.ViewHelper;
import com.syteza.safecenter.R;

import java.util.ArrayList;
import java.util.List;

public class LogsAdapter extends BaseAdapter{

    private static final String TAG = "LogsAdapter";
    private Context mContext;
    /**
     * Gains one holder per inflated row; recycled rows reuse theirs and add nothing.
     */
    private List<ViewHolder> holders = new ArrayList();
    private List<OpRecordInfo> log_list_data = null;
    private LayoutInflater li;
    /**
     * Shared across getView calls and overwritten on each one, so the click handler reads its
     * row's holder from the clicked view's tag instead of from this field.
     */
    private ViewHolder holder;
    private Handler mHandler = null;

    public static final class ViewHolder {
        RelativeLayout content;
        public ImageView icon;
        public ImageView icon_new;
        ImageView icon_upper_line;
        ImageView icon_line;
        TextView text_time;
        TextView text_sub;
        RelativeLayout sub_ll;
    }


    /**
     * Filters the list it is given in place: this.log_list_data is the same object, so the
     * caller's list loses the entries too.
     */
    public LogsAdapter(List<OpRecordInfo> log_list_data, Context context, Handler handler) {
		this.log_list_data = log_list_data;
		this.mContext = context;
		
		DefaultPreferenceUtils.get(mContext);
		// With the default of 0, only records with negative times could be dropped.
		long lZendeRenCTA_BeginTime = DefaultPreferenceUtils.getZendeRenCTA_BeginTime(mContext,0);
		
		LogUtil.d("humin", "LogsAdapter lZendeRenCTA_BeginTime = "+lZendeRenCTA_BeginTime);
		
		// Drop records older than the begin time, always keeping the last one
		for(int i = 0; i < log_list_data.size(); i++) {
			// The last element is never removed. Example with begin time 10 and times [5, 20, 3,
			// 8]: 5 is removed and i steps back to 0, 20 stays, 3 is removed, and 8 is then the
			// last element and is kept, giving [20, 8].
			if((i != log_list_data.size()-1) && (this.log_list_data.get(i).getTime()<lZendeRenCTA_BeginTime)) {
				this.log_list_data.remove(i);
				
				LogUtil.d("humin", "this.log_list.remove = "+i);
				LogUtil.d("humin", "lZendeRenCTA_BeginTime = "+lZendeRenCTA_BeginTime);
				// Removing shifts later elements down one slot, so the index is stepped back to
				// recheck the same slot.
				i--;
			}
		}
	    this.mHandler = handler;
    }
    
    public List<OpRecordInfo> getData() {
		return this.log_list_data;
	}
    
    /**
     * Swaps in a new list without the constructor's begin-time filter and without notifying
     * observers.
     */
    public void setData(List<OpRecordInfo> data) {
    	this.log_list_data = data;
	}


    @Override
    public int getCount() {
        return log_list_data.size();
    }

    @Override
    public Object getItem(int position) {
        return log_list_data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        holder = null;
        
        OpRecordInfo item = (OpRecordInfo) getItem(position);

        // Only a newly inflated row looks up its child views; the text_time tag holds the holder
        // so the click listener can reach sibling views.
        if (view == null) {
            li = LayoutInflater.from(mContext);
            view = li.inflate(R.layout.main_logs_item, null);

            holder = new ViewHolder();
            holder.content = (RelativeLayout) view.findViewById(zui.platform.R.id.content);
            holder.sub_ll = (RelativeLayout) view.findViewById(R.id.sub_ll);
            holder.icon = (ImageView) view.findViewById(R.id.icon_img);
            holder.icon_upper_line = (ImageView) view.findViewById(R.id.upper_split_view);
            holder.icon_new = (ImageView) view.findViewById(R.id.icon_img_new);
            holder.icon_line = (ImageView) view.findViewById(R.id.split_view);
            holder.text_sub = (TextView) view.findViewById(R.id.text_sub);
            holder.text_time = (TextView) view.findViewById(R.id.text_time);
       
            holder.text_time.setTag(holder);
            holders.add(holder);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // On tablets the sizes come from dimension resources and are reapplied on every bind,
        // recycled rows included.
        if(ActivityUtil.isPadDevice()){
	           LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,(int) mContext.getResources()
	       	            .getDimension(com.zenderen.utils.R.dimen.dp_11));
	        	holder.content.setLayoutParams(layoutParams);	 
		           //icon_upper_line    
                   RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) holder.icon_upper_line.getLayoutParams();
                   layoutParams2.width = (int) mContext.getResources().getDimension(com.zenderen.utils.R.dimen.dp_0_5);
                   layoutParams2.height= (int) mContext.getResources().getDimension(com.zenderen.utils.R.dimen.dp_2_5);

                   holder.icon_upper_line.setLayoutParams(layoutParams2);	
             
                 //icon_line    
                   RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) holder.icon_line.getLayoutParams();
                   layoutParams3.width = (int) mContext.getResources().getDimension(com.zenderen.utils.R.dimen.dp_0_5);
                   layoutParams3.height= (int) mContext.getResources().getDimension(com.zenderen.utils.R.dimen.dp_2_5);

                   holder.icon_line.setLayoutParams(layoutParams3);	                                

                 //icon              
                RelativeLayout.LayoutParams layoutParams4 = (RelativeLayout.LayoutParams) holder.icon.getLayoutParams();
                layoutParams4.width = (int) mContext.getResources().getDimension(com.zenderen.utils.R.dimen.dp_6);
                layoutParams4.height= (int) mContext.getResources().getDimension(com.zenderen.utils.R.dimen.dp_6);

                holder.icon.setLayoutParams(layoutParams4);
                
                holder.icon_new.setLayoutParams(layoutParams4);  
                
                RelativeLayout.LayoutParams layoutParams5 = (RelativeLayout.LayoutParams) holder.sub_ll.getLayoutParams();
                layoutParams5.leftMargin= (int) mContext.getResources().getDimension(com.zenderen.utils.R.dimen.dp_3_5);
                holder.sub_ll.setLayoutParams(layoutParams5);
                
                RelativeLayout.LayoutParams layoutParams6 = (RelativeLayout.LayoutParams) holder.text_sub.getLayoutParams();
                layoutParams6.rightMargin    = (int) mContext.getResources().getDimension(com.zenderen.utils.R.dimen.dp_6);
                holder.text_sub.setLayoutParams(layoutParams6);
                
                
				holder.text_sub.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
                		                     mContext.getResources().getDimensionPixelSize(com.zenderen.utils.R.dimen.sp_6));
				holder.text_time.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
                                             mContext.getResources().getDimensionPixelSize(com.zenderen.utils.R.dimen.sp_6));
        }
        Log.i("Emily", "position = "+position+",item="+item);
        // Alpha is used rather than visibility, so both icons keep their layout space and only one
        // shows: icon_new for an unread record flagged for animation, icon otherwise.
        if(item.getRead()==0&&item.getIs_anim()){
        	ViewHelper.setAlpha(holder.icon, 0);
        	ViewHelper.setAlpha(holder.icon_new, 1);
        }else{
        	ViewHelper.setAlpha(holder.icon, 1);
    		ViewHelper.setAlpha(holder.icon_new, 0);
        }
        if (holder.text_sub == null) {
            holder.text_sub.setText("" + item);
        } else {
            holder.text_sub.setText(item.getDescription());
        }
        LogUtil.i(TAG, "text = " + holder.text_sub.getText());
        
        // The description is matched against a hard-coded literal; on a match the time is blanked
        // and the text is replaced by the localized welcome string.
        if (holder.text_sub.getText().equals("Hi，欢迎使用安全中心！")) {
        	LogUtil.i(TAG, "not show time");
        	holder.text_time.setText("");
        	holder.text_sub.setText(mContext.getResources().getString(R.string.welcome_to_use_safecenter));
        } else if(holder.text_sub.getText().equals(mContext.getResources().getString(R.string.manui_log_memory_close)) && 
                      ReflectUtils.isSmartMemoryCleanEnabled(mContext)) {
        	// Reached when the record says memory cleaning was closed but the setting now reports
        	// it enabled, so the row is shown as opened just now.
        	holder.text_sub.setText(mContext.getResources().getString(R.string.manui_log_memory_open));
        	holder.text_time.setText(mContext.getResources().getString(R.string.mainui_just));
        } else if(holder.text_sub.getText().equals(mContext.getResources().getString(R.string.manui_log_diskclean_close)) && 
                      ReflectUtils.getIsStartAutoClean(mContext)) {
        	// Same rewrite for disk cleaning when automatic cleaning is now started.
        	holder.text_time.setText(mContext.getResources().getString(R.string.mainui_just));
        	holder.text_sub.setText(mContext.getResources().getString(R.string.manui_log_diskclean_open));
        } else {
        	// Any other record shows its own time description.
        	holder.text_time.setText(item.getTimeDes());
        }
                
        // Checked after the branches above, so the label only becomes a link when the record's own
        // time description equals the open-at-once string.
        if(holder.text_time.getText().equals(mContext.getResources().getString(R.string.manui_log_open_atonce))) {
        	holder.text_time.setText(Html.fromHtml("<u>" + mContext.getResources().getString(R.string.manui_log_open_atonce) + "</u>"));
        	holder.text_time.setClickable(true);
        	holder.text_time.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					// The clicked view is text_time, whose tag was set to its row's holder at
					// inflation.
					ViewHolder temp_holder = (ViewHolder)(v.getTag());
					// Acts only while the matching feature is still off: it rewrites both labels,
					// enables the feature, then posts message 15. A second click does nothing,
					// because text_sub no longer equals the closed string.
					if( (temp_holder.text_sub.getText().equals(mContext.getResources().getString(R.string.manui_log_memory_close)) &&
							!ReflectUtils.isSmartMemoryCleanEnabled(mContext)) ) {
						temp_holder.text_time.setText(mContext.getResources().getString(R.string.mainui_just));
			        	temp_holder.text_sub.setText(mContext.getResources().getString(R.string.manui_log_memory_open));
			        	ReflectUtils.setSmartMemoryCleanEnabled(mContext);
			        	sendMessageToHandler(15, null);
					} else if( (temp_holder.text_sub.getText().equals(mContext.getResources().getString(R.string.manui_log_diskclean_close)) && 
								   !ReflectUtils.getIsStartAutoClean(mContext)) ) {
						temp_holder.text_time.setText(mContext.getResources().getString(R.string.mainui_just));
			        	temp_holder.text_sub.setText(mContext.getResources().getString(R.string.manui_log_diskclean_open));
					    ReflectUtils.openStartAutoClean(mContext);
					    sendMessageToHandler(15, null);
					}
				}
			});
        }
        
        // Position 0 hides the upper connector and shows the lower one, and the last row does the
        // opposite, so the line starts and ends at the outer items. A single-item list takes the
        // first branch, so its lower line stays visible.
        if (position == 0) {
            ViewHelper.setAlpha(holder.icon_upper_line, 0);
            holder.icon_line.setVisibility(View.VISIBLE);
        }else if(position == getCount()-1) {
	     		    ViewHelper.setAlpha(holder.icon_upper_line, 1);
	     		    holder.icon_line.setVisibility(View.GONE);
    	}else{
        	holder.icon_line.setVisibility(View.VISIBLE);
	     		    ViewHelper.setAlpha(holder.icon_upper_line, 1);
    	 }
        return view;
    }

    private void sendMessageToHandler(int what, Object object) {
		// Without a Handler the message is dropped.
		if(mHandler == null) return;
		
        Message msg = new Message();
        msg.what = what;
        msg.obj = object;
        mHandler.sendMessage(msg);
    }
}
