/*
 * Holds public references to the views of one row: an image, a checkbox, a button, name, summary
 * and size texts, two suggest-clean texts and a front view; it has no behaviour.
 */
package com.lenovo.safecenter.cleanmanager.expand;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public class VideoViewHolder {
	public ImageView mImage;
	public CheckBox mCheckbox;
	public Button mButton;
	public TextView mName;
	public TextView mSummary;
	public TextView mSize;
	public TextView mSuggestCleanTextView;
	public TextView mtvSuggestcleanTip;
	public View mFrontView;
}
