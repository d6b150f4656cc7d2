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
        // A null list counts as empty here, but getItem and getView index it directly.
        return mFuncCardList != null ? mFuncCardList.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return mFuncCardList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Uses the position as the id, so ids shift whenever the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        FunctionCardItemViewHolder holder;
        if (view == null){
            view = LayoutInflater.from(mContext).inflate(R.layout.funccard_item, viewGroup, false);
            holder = new FunctionCardItemViewHolder(mContext, mHandler);
            view.setTag(holder);
        } else {
            holder = (FunctionCardItemViewHolder)view.getTag();
        }
        holder.generateView(mFuncCardList.get(i), view);
        return view;
    }

}
