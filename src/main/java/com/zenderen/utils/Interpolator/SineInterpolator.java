/*
 * Sinusoidal easing built from quarter and half cosine or sine periods, using a float PI constant
 * and a byte mode chosen in the constructor.
 */
package com.zenderen.utils.Interpolator;

import android.view.animation.Interpolator;

public class SineInterpolator implements Interpolator
{
	private static final float PI = 3.141592653589793238f;

	byte _mode = 0;

	public final static byte IN = 0;
	public final static byte OUT = 1;
	public final static byte INOUT = 2;

	public SineInterpolator(byte mode)
	{
		if (mode <= -1 || mode >= 3)
		{
			throw new IllegalArgumentException("The mode must be 0, 1 or 2. See the doc");
		}
		_mode = mode;
	}

	@Override
	public float getInterpolation(float time)
	{
		float returnF = 0.0f;
		switch (_mode)
		{
			case 0:
				// IN is 1 - cos(tπ/2), which starts flat; t = 0.5 gives about 0.293.
				returnF = -(float) Math.cos(time * (PI / 2)) + 1.0f;
				break;
			case 1:
				returnF = (float) Math.sin(time * (PI / 2));
				break;
			case 2:
				// INOUT uses half a cosine period, (1 - cos(πt))/2, which is flat at both ends and
				// gives 0.5 at t = 0.5.
				returnF = -0.5f * ((float) Math.cos(PI * time) - 1.0f);
				break;
			default:
				returnF = time;
				break;
		}
		return returnF;
	}
}
