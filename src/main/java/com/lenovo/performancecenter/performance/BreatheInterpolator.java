/*
 * Steps animation progress: inputs below SCALE run at one third speed, inputs between SCALE and 1
 * are floored to a multiple of SCALE, and 0, SCALE and 1 pass through unchanged.
 */
package com.lenovo.performancecenter.performance;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;

public class BreatheInterpolator implements Interpolator{
	
	private float SCALE = 0.0166667f;
	
	public BreatheInterpolator() {
    }

    public BreatheInterpolator(long duration) {
    }

    public BreatheInterpolator(Context context, AttributeSet attrs) {
    }
    
	@Override
	public float getInterpolation(float input) {
		if((input < SCALE) && (input > 0.0)){
			input = input / 3.0f;
		}else if((input > SCALE) && (input < 1.0)){
			// Example: 0.5 / SCALE is about 29.99994, which the cast turns into 29, so the result
			// is 29 × SCALE, about 0.4833.
			input = (int)(input / SCALE)*SCALE;
		}
		return input;
	}

}
