/*
 * Quintic easing with the same mode scheme as the other power curves: t⁵ for IN, (t - 1)⁵ + 1 for
 * OUT, and two scaled halves for INOUT.
 */
package com.zenderen.utils.Interpolator;

import android.view.animation.Interpolator;

public class QuintInterpolator implements Interpolator
{

	byte _mode = 0;

	public final static byte IN = 0;
	public final static byte OUT = 1;
	public final static byte INOUT = 2;

	public QuintInterpolator(byte mode)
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
				returnF = time * time * time * time * time;
				break;
			case 1:
				time = time - 1.0f;
				// The odd power of t - 1 is negative below t = 1, so adding 1 lifts the curve from
				// 0 to 1; t = 0.5 gives 1 - 0.03125 = 0.96875.
				returnF = time * time * time * time * time + 1.0f;
				break;
			case 2:
				time = time * 2.0f;
				if (time < 1)
				{
					returnF = 0.5f * time * time * time * time * time;
				}
				else
				{
					// The odd power keeps its sign, so the second half adds 2 rather than
					// subtracting. At the midpoint, 2t - 2 = -1, giving 0.5·(-1 + 2) = 0.5.
					time = time - 2.0f;
					returnF = 0.5f * (time * time * time * time * time + 2.0f);
				}
				break;
			default:
				returnF = time;
				break;
		}

		return returnF;
	}
}
