/*
 * Inflates or reuses an item row and binds data into its child views. The adapter calls get for
 * each position. When the recycled view already carries a helper built from the same layout, that
 * helper is reused with its position updated; otherwise a new row is inflated and tagged with a
 * new helper. The setters find each child through getView(id), which caches findViewById results
 * per helper, and return the helper so calls can be chained.
 */
package com.lenovo.performance.autorun.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds one inflated item row of a QuickAdapter, with its views cached by id, and binds values to
 * them. The helper is kept as the row's tag, so a recycled row reuses it.
 */
public class BaseAdapterHelper {
    /**
     * Cache of child views by id; it lives as long as the row, so a view that is found is looked
     * up in the layout only once per row.
     */
    private final SparseArray<View> mViews = new SparseArray<>();
    private final Context mContext;
    private final View mConvertView;
    private final int mLayoutId;
    private int mPosition;

    private BaseAdapterHelper(Context context, ViewGroup parent, int layoutId, int position) {
        mContext = context;
        mLayoutId = layoutId;
        mPosition = position;
        // Inflated with attachToRoot false, so the list, not this call, adds the row to parent.
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // The tag is how get recognises this row when the list hands it back as convertView.
        mConvertView.setTag(this);
    }

    public static BaseAdapterHelper get(Context context, View convertView, ViewGroup parent,
            int layoutId, int position) {
        if (convertView != null && convertView.getTag() instanceof BaseAdapterHelper) {
            BaseAdapterHelper existing = (BaseAdapterHelper) convertView.getTag();
            // A recycled row from a different layout cannot hold these ids, so it is dropped and a
            // fresh row is inflated.
            if (existing.mLayoutId == layoutId) {
                // A reused helper keeps its cached views but takes the new position, so
                // getPosition matches the row being bound.
                existing.mPosition = position;
                return existing;
            }
        }
        return new BaseAdapterHelper(context, parent, layoutId, position);
    }

    /**
     * The cast is unchecked: the caller's target type must match the real view class, or the
     * assignment throws ClassCastException.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    public View getView() {
        return mConvertView;
    }

    public int getPosition() {
        return mPosition;
    }

    public BaseAdapterHelper setText(int viewId, CharSequence value) {
        TextView view = getView(viewId);
        view.setText(value);
        return this;
    }

    public BaseAdapterHelper setTextColorRes(int viewId, int colorRes) {
        TextView view = getView(viewId);
        // colorRes is a color resource id, resolved through the context to a color value.
        view.setTextColor(mContext.getColor(colorRes));
        return this;
    }

    public BaseAdapterHelper setImageBitmap(int viewId, Bitmap bitmap) {
        ImageView view = getView(viewId);
        view.setImageBitmap(bitmap);
        return this;
    }

    public BaseAdapterHelper setImageDrawable(int viewId, Drawable drawable) {
        ImageView view = getView(viewId);
        view.setImageDrawable(drawable);
        return this;
    }

    public BaseAdapterHelper setVisible(int viewId, boolean visible) {
        // Hidden views use GONE, so they take no space in the row.
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public BaseAdapterHelper setAlpha(int viewId, float value) {
        getView(viewId).setAlpha(value);
        return this;
    }

    public BaseAdapterHelper setChecked(int viewId, boolean checked) {
        // The view must implement Checkable, as CompoundButton does, or the cast fails.
        Checkable view = getView(viewId);
        view.setChecked(checked);
        return this;
    }

    public BaseAdapterHelper setTag(int viewId, Object tag) {
        getView(viewId).setTag(tag);
        return this;
    }

    public BaseAdapterHelper setTag(int viewId, int key, Object tag) {
        // key must be an id resource; View.setTag(int, Object) rejects other keys.
        getView(viewId).setTag(key, tag);
        return this;
    }

    public BaseAdapterHelper setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }

    public BaseAdapterHelper setOnTouchListener(int viewId, View.OnTouchListener listener) {
        getView(viewId).setOnTouchListener(listener);
        return this;
    }

    public BaseAdapterHelper setOnCheckedChangeListener(int viewId,
            CompoundButton.OnCheckedChangeListener listener) {
        CompoundButton view = getView(viewId);
        view.setOnCheckedChangeListener(listener);
        return this;
    }
}
