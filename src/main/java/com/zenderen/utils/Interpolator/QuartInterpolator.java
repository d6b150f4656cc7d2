/*
 * Quartic easing: t⁴ for IN, its mirror for OUT, and two half-size copies joined at 0.5 for INOUT,
 * selected by the constructor's mode.
 */
package com.zenderen.utils.Interpolator;

import android.view.animation.Interpolator;

/** 
 *  四次的
 * 
 */
public class QuartInterpolator implements Interpolator
{

	byte _mode = 0;

	public final static byte IN = 0;
	public final static byte OUT = 1;
	public final static byte INOUT = 2;

	public QuartInterpolator(byte mode)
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
				returnF = time * time * time * time;
				break;
			case 1:
				// OUT shifts time to t - 1 and computes 1 - (t - 1)⁴; t = 0.5 gives 1 - 0.0625 =
				// 0.9375.
				time = time - 1.0f;
				returnF = -(time * time * time * time - 1);
				break;
			case 2:
				time = time * 2.0f;
				if (time < 1)
				{
					returnF = 0.5f * time * time * time * time;
				}
				else
				{
					// The second half maps time to 2t - 2 in [-1, 0], so the even power falls from
					// 1 to 0 and the result climbs from 0.5 to 1.
					time = time - 2;
					returnF = -0.5f * (time * time * time * time - 2);
				}
				break;
			default:
				returnF = time;
				break;
		}

		return returnF;
	}
}
