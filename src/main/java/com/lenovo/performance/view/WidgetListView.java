/*
 * Holds a single click listener and forwards positions to it. Registering again replaces the
 * previous listener, and notifyClick needs one registered first because it calls the listener
 * without a null check.
 */
package com.lenovo.performance.view;

public class WidgetListView {

    public interface OnCustomButtonClickListener {
        public void onCustomButtonClick(int position);;
    }

    public WidgetListView() {

    }

    private OnCustomButtonClickListener mListener;

    public void registerListener(OnCustomButtonClickListener clickListener) {
        mListener = clickListener;
    }

    public void notifyClick(int position) {
        mListener.onCustomButtonClick(position);
    }
}
