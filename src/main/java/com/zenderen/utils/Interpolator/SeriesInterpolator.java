/*
 * Chains two interpolators. Before mSwitchTime the first drives the value from 0 to mSwitchValue;
 * after it the second carries the value from mSwitchValue to 1. Each runs over its own rescaled
 * share of time.
 */
package com.zenderen.utils.Interpolator;

import android.view.animation.Interpolator;

public class SeriesInterpolator implements Interpolator
{

	Interpolator mFirst;

	Interpolator mSecond;

	float mSwitchTime;

	float mSwitchValue;

	float secondDuration;

	float secondValue;

	public SeriesInterpolator(Interpolator first, Interpolator second, float switchTime,
			float switchValue)
	{
		if (switchTime <= 0 && switchTime >= 1)
		{
			throw new IllegalArgumentException("switchTime must be > 0 and < 1");
		}

		this.mSwitchTime = switchTime;
		this.mSwitchValue = switchValue;
		this.mFirst = first;
		this.mSecond = second;
		// The second leg's time span and value span are precomputed so getInterpolation only has
		// to divide and scale.
		this.secondDuration = 1 - switchTime;
		this.secondValue = 1 - switchValue;
	}

	@Override
	public float getInterpolation(float time)
	{
		if (time < mSwitchTime)
		{
			// A null interpolator on either leg falls back to linear.
			return mFirst != null ? mSwitchValue * mFirst.getInterpolation(time / mSwitchTime)
					: (mSwitchValue * time / mSwitchTime);
		}
		else
		{
			if (secondDuration > 0)
			{
				// With switchTime 0.4 and switchValue 0.8, time 0.7 feeds the second interpolator
				// 0.3 / 0.6 = 0.5, so a linear leg gives 0.8 + 0.2·0.5 = 0.9.
				return mSecond != null ? (mSwitchValue + secondValue * mSecond.getInterpolation((time - mSwitchTime)
						/ secondDuration))
						: (mSwitchValue + secondValue * (time - mSwitchTime)
								/ (secondDuration));
			}
			else
			{
				// When no time is left after the switch, the division is skipped and 1 is
				// returned.
				return 1;
			}
		}
	}
}
