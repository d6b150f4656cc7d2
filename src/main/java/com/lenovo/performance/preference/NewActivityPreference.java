/*
 * Binds a settings row that acts like a link: tapping its inner layout calls an optional callback,
 * and its title and visibility can be set before or after the row view exists. The setters only
 * store values in fields, and onBindView applies them whenever the framework binds a view.
 * setVisible also updates a row that is already bound.
 */
package com.lenovo.performance.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.lenovo.safecenter.accelerate.R;

public class NewActivityPreference extends Preference {

    private View mRootView;

    private boolean mIsVisible = true;

    private int mTextResid = -1;

    private TextView titleTextView;

    private Context mContext;

    private PreferenceOnClickListener mPreferenceOnClickListener;

    public NewActivityPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    /**
     * Only this two-argument constructor, the one used when the preference is inflated from XML,
     * assigns the row layout; the three-argument constructor keeps whatever layout the Preference
     * base class picks.
     */
    public NewActivityPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        setLayoutResource(R.layout.fm_acc_new_activity_preference_item);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        initView(view);
    }

    public void setOnClickListener (PreferenceOnClickListener l) {
        mPreferenceOnClickListener = l;
    }

    /**
     * Takes effect at the next bind, not immediately; the default of -1, or any id not above zero,
     * leaves the layout's own title text in place.
     */
    public void setTitleText(int id) {
        mTextResid = id;
    }

    public void setVisible(boolean isVisible) {
        mIsVisible = isVisible;
        if (mRootView != null) {
            mRootView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    private void initView(View view) {
        mRootView = view.findViewById(R.id.fm_goto_projectlist_layout);
        // The click target is the inner layout found by id, not the whole bound view. With a null
        // listener, taps do nothing.
        mRootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (mPreferenceOnClickListener != null) {
                    mPreferenceOnClickListener.onClick();
                }
            }
        });
        titleTextView = (TextView)view.findViewById(R.id.title_textview);
        if (mTextResid > 0) {
            titleTextView.setText(mTextResid);
        }
        // Applies the stored visibility on every bind, since row views may be reused.
        mRootView.setVisibility(mIsVisible ? View.VISIBLE : View.GONE);
    }

    public interface  PreferenceOnClickListener{
        public void onClick();
    }
}
