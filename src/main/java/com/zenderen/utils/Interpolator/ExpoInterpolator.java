/*
 * Exponential easing based on powers of 2 with exponent 10·(t - 1), with the mode chosen in the
 * constructor.
 */
package com.zenderen.utils.Interpolator;

import android.view.animation.Interpolator;

public class ExpoInterpolator implements Interpolator
{

	byte _mode = 0;

	public final static byte IN = 0;
	public final static byte OUT = 1;
	public final static byte INOUT = 2;

	public ExpoInterpolator(byte mode)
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
				// 2^(10(t - 1)) is still 2^-10 ≈ 0.001 at t = 0, so 0 is returned explicitly to
				// start exactly at 0.
				returnF = time == 0.0f ? 0.0f : (float) Math.pow(2, 10 * (time - 1));
				break;
			case 1:
				// Likewise, 1 - 2^(-10t) stops short of 1 at t = 1, hence the explicit 1.
				returnF = time == 1 ? 1.0f : -(float) Math.pow(2, -10 * time) + 1;
				break;
			case 2:
				if (time == 0)
				{
					returnF = 0.0f;
				}
				else if (time == 1)
				{
					returnF = 1.0f;
				}
				else if ((time *= 2) < 1)
				{
					returnF = 0.5f * (float) Math.pow(2, 10 * (time - 1));
				}
				else
				{
					returnF = 0.5f * (-(float) Math.pow(2, -10 * --time) + 2);
				}
				break;
			default:
				returnF = time;
				break;
		}

		return returnF;
	}

}
