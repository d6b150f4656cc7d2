/*
 * Circular easing built from quarter-circle arcs of sqrt(1 - t²), with the mode chosen at
 * construction selecting IN, OUT or INOUT. getInterpolation forwards to getFloatValue.
 */
package com.zenderen.utils.Interpolator;

import android.view.animation.Interpolator;

public class CircInterpolator implements Interpolator
{

	byte _mode = 0;

	public final static byte IN = 0;
	public final static byte OUT = 1;
	public final static byte INOUT = 2;

	public CircInterpolator(byte mode)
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
		return getFloatValue(time);
	}

	private float getFloatValue(float time)
	{
		float returnF = 0.0f;
		switch (_mode)
		{
			case 0:
				returnF = (float) -(Math.sqrt(1.0f - time * time) - 1.0f);
				break;
			case 1:
				// OUT shifts time to t - 1 so the arc rises steeply from 0 and levels off at 1. At
				// t = 0.5 it gives sqrt(0.75) ≈ 0.866.
				time = time - 1;
				returnF = (float) Math.sqrt(1.0f - time * time);
				break;
			case 2:
				// INOUT doubles time so each half runs a full arc scaled by 0.5. The second half
				// shifts time by -2 and adds 1, so it starts at 0.5 and ends at 1.
				time = time * 2.0f;
				if (time < 1)
				{
					returnF = -0.5f * ((float) Math.sqrt(1.0f - time * time) - 1.0f);
				}
				else
				{
					time = time - 2;
					returnF = 0.5f * ((float) Math.sqrt(1.0f - time * time) + 1.0f);
				}
				break;
			default:
				returnF = time;
				break;
		}

		return returnF;
	}
}
