package com.zenderen.utils.Interpolator;

import android.animation.TimeInterpolator;
import android.util.Log;

public class OutElasticInterpolator implements TimeInterpolator
{

	private float last_result = 0;
	private int max_count = -1;
	private int count = 0;
	private int flag = 5;
	private float last_input = -1;

	public OutElasticInterpolator(int max_count)
	{
		this.max_count = max_count;
	}

	public OutElasticInterpolator(int max_count, int flag)
	{
		this.max_count = max_count;
		this.flag = flag;
	}

	@Override
	public float getInterpolation(float input)
	{
		// Decaying sine with period 0.3. A larger flag decays faster.
		float result = (float) (Math.pow(2, -flag * input)
				* Math.sin((input - 0.3f / 4) * (2 * Math.PI / 0.3f)) + 1);

		// Each crossing of 1 is counted. After more than max_count crossings the output stays 1.
		// count is reset when a new run starts (input back at 0 or lower than before).
		if (input == 0 || input < last_input)
		{
			count = 0;
			last_result = 0;
		}
		last_input = input;
		if (max_count >= 0)
		{
			if ((last_result < 1 && result > 1) || (last_result > 1 && result < 1))
			{
				Log.e("devuser123", "count=" + count);
				count++;
			}

			if (count > max_count)
			{
				return 1;
			}
		}

		last_result = result;

		// The formula only approaches 1 at input 1, so the endpoints are forced.
		if (input == 0)
		{
			return 0;
		}
		if (input == 1)
		{
			return 1;
		}
		return result;

	}

}
