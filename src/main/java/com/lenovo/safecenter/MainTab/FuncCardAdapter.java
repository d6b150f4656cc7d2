/*
 * A list adapter that shows one row per FunctionItem, inflating funccard_item for each new row and
 * recycling rows through a FunctionCardItemViewHolder kept in the view's tag. Each holder gets the
 * adapter's context and handler and fills its row from the item at that position.
 */
package com.lenovo.safecenter.MainTab;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lenovo.safecenter.Model.FunctionCard.FunctionItem;
import com.syteza.safecenter.R;

import java.util.List;

public class FuncCardAdapter extends BaseAdapter {
    private static final String TAG = "FuncCardAdapter";
    private Context mContext;
    private List<FunctionItem> mFuncCardList;
    private Handler mHandler;

    public FuncCardAdapter(Context context, List<FunctionItem> cardList, Handler handler){
        mContext = context;
        mFuncCardList = cardList;
        mHandler = handler;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows.
        return mFuncCardList != null ? mFuncCardList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mFuncCardList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change when the list is reordered or items are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FunctionCardItemViewHolder holder;
        if (convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.funccard_item, parent, false);
            // A holder is created only for newly inflated rows; recycled rows reuse the holder
            // stored in their tag.
            holder = new FunctionCardItemViewHolder(mContext, mHandler);
            convertView.setTag(holder);
        } else {
            holder = (FunctionCardItemViewHolder)convertView.getTag();
        }
        holder.generateView(mFuncCardList.get(position), convertView);
        return convertView;
    }

}
