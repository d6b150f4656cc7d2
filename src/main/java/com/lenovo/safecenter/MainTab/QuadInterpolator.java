/*
 * Reshapes animation progress with a quadratic ease-in, ease-out or ease-in-out curve chosen by
 * mode. When built with a DraggablePageIndicator, the IN and OUT modes also drive it: scroll state
 * 1 at input 0, onPageScrolled while input is between 0 and 1, and state 0 at the end.
 */
package com.lenovo.safecenter.MainTab;

import android.content.Context;
import android.util.Log;
import android.view.animation.Interpolator;

import com.lenovo.safecenter.utils.CommonUtils;

public class QuadInterpolator implements Interpolator {

	public static final byte IN =0;

	public static final byte OUT=1;

	public static final byte INOUT=2;
	byte _mode = 0;
	
	private static final String TAG = "QuadInterpolator";
	private DraggablePageIndicator mPageIndicator = null;
	private Context mContext;

    public QuadInterpolator(byte pMode) {
        // Only modes 0, 1 and 2 pass; any other value throws.
        if(pMode <= -1 || pMode >= 3)
            throw new IllegalArgumentException("The mode must be 0, 1 or 2. See the doc");
        _mode = pMode;
    }

    public QuadInterpolator(byte pMode, DraggablePageIndicator pageIndicator, Context context ) {
    	this.mPageIndicator = pageIndicator;
    	this.mContext = context;
        if(pMode <= -1 || pMode >= 3)
            throw new IllegalArgumentException("The mode must be 0, 1 or 2. See the doc");
        _mode = pMode;
    }

	@Override
	public float getInterpolation(float input) {
		return getFloatValue(input);
	}

	private float getFloatValue(float input) {
		Log.d(TAG, "getInterpolation input = " + input);
		switch (_mode) {
		case IN:
			if(mPageIndicator!=null){
				if(input==0){//animation start
					mPageIndicator.onPageScrollStateChanged(1);
				}else if(input<1){//animation running
					int width = CommonUtils.getWidth(this.mContext);
					// For a width of 1080 and input 0.5 the offset is 540.
					int offset = (int)(width * input);
					// IN reports the page fraction as 1 - input, while OUT reports input itself.
					mPageIndicator.onPageScrolled(0, (1 - input), offset);
				}else{//animation end
					mPageIndicator.onPageScrollStateChanged(0);
				}
			}
			// Ease-in: 0.5 gives 0.25.
			return input * input;


		case OUT:
			if(mPageIndicator!=null){
				if(input==0){//animation start
					mPageIndicator.onPageScrollStateChanged(1);
				}else if(input<1){//animation running
					int width = CommonUtils.getWidth(this.mContext);
					int offset = (int)(width * input);
					mPageIndicator.onPageScrolled(0, input, offset);
					// Equals 2x - x², so 0.5 gives 0.75.
					return (-input) * (input - 2);
				}else{//animation end
					mPageIndicator.onPageScrollStateChanged(0);
					return (-input) * (input - 2);
				}
				
			}
			return (-input) * (input - 2);
			

		case INOUT:
			float _input = input * 2;
			// Input is doubled; the first half is 0.5t² and the second mirrors it. For 0.25, t =
			// 0.5 gives 0.125; for 0.75, t = 1.5 gives -0.5 × ((0.5)(-1.5) - 1) = 0.875; for 1,
			// the result is 1.
			return _input < 1.0f?	(0.5f * _input * _input)	:-0.5f * ((_input - 1) * (_input -3)  - 1);
			

		default:
			return input;
		
		}
		
	}
}
