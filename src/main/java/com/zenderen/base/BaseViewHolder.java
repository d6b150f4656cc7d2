package com.zenderen.base;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Wraps one row view and caches its child views by id in a SparseArray, so each id is normally
 * looked up with findViewById only once. Each setter fetches the view through getView and quietly
 * does nothing when the view is missing or of the wrong widget type.
 */
public class BaseViewHolder {
    private SparseArray<View> sparseArray;
    private View parent;

    public BaseViewHolder(View parent) {
        this.parent = parent;
        this.sparseArray = new SparseArray<View>();
    }

    /**
     * A null lookup result is also cached, but since get returns null for it, findViewById is
     * tried again on the next call.
     */
    public <T> View getView(int id) {
        View view = sparseArray.get(id);
        if (view == null) {
            view = parent.findViewById(id);
            sparseArray.put(id, view);
        }
        return view;
    }


    /**
     * The text is applied only if the view is a TextView; any other view type is left untouched.
     */
    public void setText(int viewId, String charSquenc){
        View view = getView(viewId);
        if (view instanceof TextView){
            TextView tv = (TextView) view;
            tv.setText(charSquenc);
        }
    }

    /**
     * TextView.setTextSize(float) interprets the value in scaled pixels (sp).
     */
    public void setTextSize(int viewId,int size){
        View view = getView(viewId);
        if (view instanceof TextView){
            TextView tv = (TextView) view;
            tv.setTextSize(size);
        }
    }

    /**
     * This overload takes a string resource id rather than literal text.
     */
    public void setText(int viewId,int resId){
        View view = getView(viewId);
        if (view instanceof TextView){
            TextView tv = (TextView) view;
            tv.setText(resId);
        }
    }


    public void setOnClick(int id, View.OnClickListener onClickListener) {
        View view = getView(id);
        if (view != null) {
            view.setOnClickListener(onClickListener);
        }
    }

    /**
     * The visibility argument takes one of View's constants: VISIBLE, INVISIBLE or GONE.
     */
    public void setVisibile(int id, int visibility) {
        View view = getView(id);
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * The image is set only when the view is an ImageView; other view types are ignored.
     */
    public void setImageResource(int viewId,int resId){
        View view = getView(viewId);
        if (view instanceof ImageView){
            ImageView imageView = (ImageView) view;
            imageView.setImageResource(resId);
        }
    }

    public void setImageBitmap(int viewId,Bitmap bitmap){
        View view = getView(viewId);
        if (view instanceof ImageView){
            ImageView imageView = (ImageView) view;
            imageView.setImageBitmap(bitmap);
        }
    }

    public void setImageDrawable(int viewId,Drawable drawable){
        View view = getView(viewId);
        if (view instanceof ImageView){
            ImageView imageView = (ImageView) view;
            imageView.setImageDrawable(drawable);
        }
    }

}
