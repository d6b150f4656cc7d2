/*
 * Turns smooth progress into discrete steps by truncating it to a multiple of SCALE. The
 * constructors accept arguments but store none of them.
 */
package com.zenderen.utils.Interpolator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;

/**
 * Snaps the input down to whole steps of SCALE.
 * 
 */
public class RotateAngleInterpolator implements Interpolator
{

	private float SCALE = 0.0166667f;

	public RotateAngleInterpolator (long duration)

	{

	}

	public RotateAngleInterpolator (Context context, AttributeSet attrs)

	{

	}

	public RotateAngleInterpolator ()

	{

	}

	@Override
	public float getInterpolation(float input)
	{
		// Values in (0, SCALE) drop to 0. Values of 0, exactly SCALE, 1 or anything outside (0, 1)
		// pass through unchanged.
		if (input < SCALE && input > 0f)
		{
			input = 0f;
		}
		else if (input > SCALE && input < 1f)
		{
			// The int cast always rounds down: 0.5 / 0.0166667 ≈ 29.99994 truncates to 29, giving
			// about 0.48333.
			input = ((int) (input / SCALE)) * SCALE;
		}

		return input;

	}
}
