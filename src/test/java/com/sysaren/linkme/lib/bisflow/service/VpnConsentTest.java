/*
 * Refuses VPN consent and checks the outcome. VpnActivity is built from the intent that startVpn
 * started, ShadowVpnService makes prepare return a consent intent, and the activity receives
 * RESULT_CANCELED for it. The listener must then get 20016, no service may be started, and the
 * state must end at 20011.
 */
package com.sysaren.linkme.lib.bisflow.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.sysaren.linkme.lib.bisflow.ui.VpnActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowVpnService;

public class VpnConsentTest extends VpnHostTestBase {

    @Test
    public void refusedConsentReportsUnauthorized() throws Exception {
        assertTrue(flow.startVpn());
        // A non-null prepare result means consent is still needed, so the activity starts that
        // intent for a result.
        ShadowVpnService.setPrepareResult(new Intent("consent"));
        Activity activity = Robolectric.buildActivity(VpnActivity.class, shadowOf(app).getNextStartedActivity()).create().get();
        // The cancelled result is delivered for the same intent the activity started, as when the
        // user declines.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        waitFor(() -> states.contains("20016 用户未授权"));
        assertEquals(null, shadowOf(app).getNextStartedService());
        assertEquals(20011, flow.getVpnState());
    }
}
