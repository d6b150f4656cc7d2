/*
 * Checks that isMobile2GNetworkConnected returns false while a connected mobile network of subtype
 * LTE or EVDO revision A is set on the connectivity manager shadow.
 */
package com.lenovo.performance.update;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetWorkAssistorTest {
    @Test
    public void mobileDataOver4GOr3GIsNot2G() {
        Context context = RuntimeEnvironment.getApplication();
        // Each loop round replaces the mobile network info, so each assertion sees only that
        // round's subtype: first LTE, then EVDO revision A.
        for (int subtype : new int[] {TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_EVDO_A}) {
            shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                    ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, subtype, true,
                            NetworkInfo.State.CONNECTED));

            assertFalse(NetWorkAssistor.isMobile2GNetworkConnected(context));
        }
    }
}
