/*
 * Quadratic easing with IN, OUT and INOUT variants picked by a mode checked in the constructor.
 * getInterpolation forwards to getFloatValue, which holds the formulas.
 */
package com.zenderen.utils.Interpolator;

import android.view.animation.Interpolator;

/**
 * 二次的
 * 
 * 
 */
public class QuadInterpolator implements Interpolator
{

	byte _mode = 0;

	public final static byte IN = 0;
	public final static byte OUT = 1;
	public final static byte INOUT = 2;

	public QuadInterpolator(byte mode)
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
				returnF = time * time;
				break;
			case 1:
				// -t(t - 2) mirrors t², rising fast and then flattening; t = 0.5 gives 0.75.
				returnF = -time * (time - 2);
				break;
			case 2:
				time = time * 2.0f;
				if (time < 1)
				{
					returnF = 0.5f * time * time;
				}
				else
				{
					// The second half works on 2t - 1, so its parabola starts at 0.5. At t = 0.75,
					// time becomes 0.5 and the result is -0.5·(0.5·-1.5 - 1) = 0.875.
					--time;
					returnF = -0.5f * (time * (time - 2.0f) - 1.0f);
				}
				break;
			default:
				returnF = time;
				break;
		}

		return returnF;
	}

}
