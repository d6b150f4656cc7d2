/*
 * Binds a settings row that shows a description title and forwards taps on that title to an
 * optional callback. A stored title resource and visibility are applied on every bind. Values set
 * before the first bind wait in fields until onBindView runs, and setVisible also hides or shows a
 * row that is already bound.
 */
package com.lenovo.performance.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.lenovo.safecenter.accelerate.R;

public class SettingDescriptionPreference extends Preference {

    private View mRootView;

    private int mTextResid = -1;

    private boolean mIsVisible = true;

    private TextView mTitleTextView;

    private PreferenceOnClickListener mPreferenceOnClickListener;

    private Context mContext;

    public SettingDescriptionPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    /**
     * Only this constructor assigns the middle-description layout; the three-argument one leaves
     * the base Preference layout in place.
     */
    public SettingDescriptionPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        setLayoutResource(R.layout.fm_acc_description_preference_item_middle);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        initView(view);
    }

    public void setTitleText(int id) {
        this.mTextResid = id;
    }

    private void initView(View view) {
        // The whole bound view is kept, so setVisible hides the entire row rather than just the
        // title.
        mRootView = view;
        mTitleTextView = (TextView)mRootView.findViewById(R.id.title_textview);
        if(mTextResid > 0) {
            mTitleTextView.setText(mTextResid);
        }
        // Only the title text view gets the click handler, so taps elsewhere in the row never
        // reach the callback.
        mTitleTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
               if(mPreferenceOnClickListener != null) {
                   mPreferenceOnClickListener.onClick();
               }
            }
        });
        mRootView.setVisibility(mIsVisible ? View.VISIBLE : View.GONE);
    }

    public void setOnClickListener(PreferenceOnClickListener l) {
        mPreferenceOnClickListener = l;
    }

    public void setVisible(boolean isVisible) {
        mIsVisible = isVisible;
        if (mRootView != null) {
            mRootView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    public interface  PreferenceOnClickListener{
        public void onClick();
    }
}
