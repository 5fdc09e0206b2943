/*
 * Drives the phone-login screen under Robolectric by typing into its fields and clicking its
 * buttons. It then checks the send-code button's countdown, the toasts, whether the activity
 * finishes, and the user that LocalData saves. open() builds a new activity before every test. The
 * login uses the code the server recorded for the phone, so only a code the server really issued
 * is typed.
 */
package com.sysaren.linkme.lib.bisflow.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;

import com.sysaren.linkme.lib.bisflow.HostTestBase;
import com.sysaren.linkme.lib.bisflow.R;
import com.sysaren.linkme.lib.bisflow.data.user.LocalData;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PluginLoginActivityTest extends HostTestBase {

    private static final String PHONE = "13700137000";
    private PluginLoginActivity activity;
    private Button sendCode;

    @Before
    public void open() {
        activity = Robolectric.buildActivity(PluginLoginActivity.class).setup().get();
        sendCode = activity.findViewById(R.id.btn_send_code);
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void sendCodeCountsDownThenLogsInWithIt() throws Exception {
        type(R.id.et_phone, PHONE);
        sendCode.performClick();
        // The button label counts down, and "10" is its first value, so waiting for it shows the
        // send succeeded and the countdown started.
        waitFor(() -> "10".equals(sendCode.getText().toString()));
        assertFalse(sendCode.isEnabled());
        assertEquals("验证码发送成功", ShadowToast.getTextOfLatestToast());
        // Waiting for "9" and then for the reset label makes the test last the whole countdown;
        // the button is re-enabled only when the countdown ends.
        waitFor(() -> "9".equals(sendCode.getText().toString()));
        waitFor(() -> "重新获取".equals(sendCode.getText().toString()));
        assertTrue(sendCode.isEnabled());

        // This reads the code the server stored for this phone when it answered the send request,
        // so it matches what the server checks at login.
        type(R.id.et_verify_code, server.verifyCodes.get(PHONE));
        activity.findViewById(R.id.btn_login).performClick();
        // Login runs asynchronously, and the activity finishing is the sign that it succeeded.
        waitFor(activity::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(PHONE, LocalData.InstanceHolder.getInstance().getUserData(app).userNum);
    }

    @Test
    public void switchOnLogsInWithThePhoneOnly() throws Exception {
        ((Switch) activity.findViewById(R.id.sw_login_mode)).setChecked(true);
        // In phone-only mode the verify-code row is hidden, and the login below sends the phone
        // alone.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_verify_code).getVisibility());
        type(R.id.et_phone, PHONE);
        activity.findViewById(R.id.btn_login).performClick();
        waitFor(activity::isFinishing);
        assertEquals(PHONE, LocalData.InstanceHolder.getInstance().getUserData(app).userNum);
    }

    @Test
    public void emptyOrInvalidInputSendsNothing() throws Exception {
        // Each of the five clicks has invalid input: send and login with an empty phone, send and
        // login with a five-digit phone, and login with a valid phone but a two-digit code.
        sendCode.performClick();
        activity.findViewById(R.id.btn_login).performClick();
        type(R.id.et_phone, "12345");
        sendCode.performClick();
        type(R.id.et_verify_code, "1234");
        activity.findViewById(R.id.btn_login).performClick();
        type(R.id.et_phone, PHONE);
        type(R.id.et_verify_code, "12");
        activity.findViewById(R.id.btn_login).performClick();
        // A condition cannot be polled for something that never arrives, so a fixed sleep gives
        // any stray asynchronous request time to reach the server before asserting that none did.
        Thread.sleep(500);
        assertTrue(server.requests.isEmpty());
        assertFalse(activity.isFinishing());
    }
}
