/*
 * Bounce easing curves for Android animations, with the mode fixed at construction. bounce()
 * builds the settling motion, and getInterpolation mirrors it for IN, uses it as is for OUT and
 * splits it into two halves for INOUT.
 */
package com.zenderen.utils.Interpolator;

import android.view.animation.Interpolator;

public class BounceTweenInterpolator implements Interpolator
{

    byte _mode = 0;

    public final static byte IN = 0;
    public final static byte OUT = 1;
    public final static byte INOUT = 2;

    /**
     * Any mode outside 0..2 is rejected here, so getInterpolation only sees IN, OUT or INOUT.
     */
    public BounceTweenInterpolator(byte mode)
    {
        if (mode <= -1 || mode >= 3)
        {
            throw new IllegalArgumentException("The mode must be 0, 1 or 2. See the doc");
        }
        _mode = mode;
    }

    /**
     * Four parabolic arcs with the same curvature 7.5625 meet at t = 1/2.75, 2/2.75 and 2.5/2.75.
     * Each arc's offset makes it peak higher, giving bounce(0) = 0 and bounce(1) = 1.
     */
    private static float bounce(float time)
    {
        if (time < (double) 1 / 2.75)
        {
            return 7.5625f * time * time;
        }
        else if (time < (double) 2 / 2.75)
        {
            return 7.5625f * (time - 1.5f / 2.75f) * (time - 1.5f / 2.75f) + 0.75f;
        }
        else if (time < 2.5 / 2.75)
        {
            return 7.5625f * (time - 2.25f / 2.75f) * (time - 2.25f / 2.75f) + 0.9375f;
        }
        else
        {
            return 7.5625f * (time - 2.625f / 2.75f) * (time - 2.625f / 2.75f) + 0.984375f;
        }

    }

    @Override
    public float getInterpolation(float input)
    {
        float returnF = 0.0f;
        switch (_mode)
        {
        case 0:
            // IN plays the bounce reversed in both time and value, so the bounces come at the
            // start.
            returnF = 1.0f - bounce(1.0f - input);
            break;
        case 1:
            returnF = bounce(input);
            break;
        case 2:
            // INOUT scales each half into 0.5. For input 0.25, bounce(0.5) = 0.765625, so the
            // result is 0.5 - 0.3828 ≈ 0.117.
            if (input < 0.5f)
            {
                returnF = 0.5f - 0.5f * bounce(1.0f - input * 2.0f);
            }
            else
            {
                returnF = 0.5f + 0.5f * bounce(-1.0f + input * 2.0f);
            }
            break;
        default:
            returnF = input;
            break;
        }
        return returnF;
    }
}
