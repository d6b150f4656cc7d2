/*
 * Binds a settings row with an on/off switch whose state is kept outside the preference. A single
 * listener supplies the current status when the row is bound and also receives each user toggle.
 * Because every bind resets the switch from getCurrentStatus, the listener must be registered
 * before binding for the row to show the right state. Title and visibility are stored first and
 * applied on bind.
 */
package com.lenovo.performance.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.lenovo.safecenter.accelerate.R;

public class SmartcleanSettingPreference extends Preference {

    private View mRootView;

    private Context mContext;

    private boolean mIsVisible = true;
    
    private TextView titleTextView;

    private int mTextResid = -1;
    
    private PreferenceOnStatusChangedListener mPreferenceOnStatusChangedListener;

    /**
     * Both constructors assign the same layout, so a row created in code or from XML gets the
     * switch layout either way.
     */
    public SmartcleanSettingPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutResource(R.layout.fm_acc_smart_clean_setting_preference);
        mContext = context;
    }

    public SmartcleanSettingPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        setLayoutResource(R.layout.fm_acc_smart_clean_setting_preference);
        mContext = context;
    }

    public void setVisible(boolean isVisible) {
        mIsVisible = isVisible;
        if (mRootView != null) {
            mRootView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        initView(view); 
    }

    public void setTitleText(int id) {
        this.mTextResid = id;
    }

    public void setOnStatusChangedListener(PreferenceOnStatusChangedListener l) {
        mPreferenceOnStatusChangedListener = l;
    }

    private void initView(View view) {
      mRootView = view;
      Switch checkBox = (Switch) mRootView
              .findViewById(R.id.fm_smart_clean_settings_selector);
      // The old handler is detached before setChecked. Otherwise restoring the state, or a handler
      // left over from a reused view, would fire onStatusChanged as if the user had toggled the
      // switch.
      checkBox.setOnCheckedChangeListener(null);
      // With no listener registered, the switch shows off; a listener whose getCurrentStatus
      // returns true makes it show on.
      checkBox.setChecked(mPreferenceOnStatusChangedListener != null
              && mPreferenceOnStatusChangedListener.getCurrentStatus());
      checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

          @Override
          public void onCheckedChanged(CompoundButton buttonView,
                  boolean isChecked) {
              if (mPreferenceOnStatusChangedListener != null) {
                  mPreferenceOnStatusChangedListener.onStatusChanged(isChecked);
              }
          }
      });
      titleTextView = (TextView)view.findViewById(R.id.title_textview);
      if (mTextResid > 0) {
          titleTextView.setText(mTextResid);
      }
      mRootView.setVisibility(mIsVisible ? View.VISIBLE : View.GONE);
  }

    /**
     * One implementation serves as both the source and the receiver of the switch state, so
     * getCurrentStatus should reflect what onStatusChanged last stored.
     */
    public interface  PreferenceOnStatusChangedListener {
        public void onStatusChanged(boolean isOn);
        public boolean getCurrentStatus();
    }
}
