/*
 * Moves forward and then back: before the split point max the value rises from 0 to 1, and after
 * it the value falls back to 0. Each leg can be shaped by its own interpolator.
 */
package com.zenderen.utils.Interpolator;

import android.view.animation.Interpolator;

public class MoveBackInterpolator implements Interpolator
{
	boolean custom = false;
	float max = 0.5f;

	Interpolator in;
	Interpolator out;

	public MoveBackInterpolator(float max, Interpolator in, Interpolator out)
	{
		custom = true;
		if (max <= 0 && max >= 1)
		{
			throw new IllegalArgumentException("max must be > 0 and < 1");
		}

		this.max = max;
		this.in = in;
		this.out = out;
	}

	@Override
	public float getInterpolation(float time)
	{
		if (custom)
		{
			// The in leg rescales time by max; a null interpolator falls back to linear.
			if (time < max)
			{
				return in != null ? in.getInterpolation(time / max) : time / max;
			}
			else
			{
				// The out leg subtracts its curve from 1. With max = 0.5, time 0.75 maps to 1 -
				// out(0.5), or 0.5 when the leg is linear.
				return out != null ? 1 - out.getInterpolation((time - max) / (1 - max))
						: (1 - time) / (1 - max);
			}
		}
		else
		{
			return (float) Math.cos((Math.PI * time) + 3 * Math.PI / 2);
		}
	}
}
