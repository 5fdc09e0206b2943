/*
 * Runs LoginPresenter against the test server through a recording ILoginView. Each callback
 * appends a short event string, such as "fail 603", and the tests wait on that list and assert on
 * it. The tests cover the send-code-then-login flow, phone-only login, a wrong code, and a server
 * that cannot be reached. They also check what ends up in LocalData and KeepLoginManager.
 */
package com.sysaren.linkme.lib.bisflow.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sysaren.linkme.lib.bisflow.HostTestBase;
import com.sysaren.linkme.lib.bisflow.bean.UserData;
import com.sysaren.linkme.lib.bisflow.constant.FlowLibConstants;
import com.sysaren.linkme.lib.bisflow.data.user.LocalData;
import com.sysaren.linkme.lib.bisflow.manager.user.KeepLoginManager;
import com.sysaren.linkme.lib.bisflow.ui.view.ILoginView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class LoginPresenterTest extends HostTestBase {

    private static final String PHONE = "13800138000";

    private final List<String> events = new ArrayList<>();
    private final ILoginView view = new ILoginView() {
        @Override
        public void loginSuccess() {
            events.add("success");
        }

        @Override
        public void loginFail(int code, String message) {
            events.add("fail " + code);
        }

        @Override
        public void onSendVerifyCodeSuccess() {
            events.add("sent");
        }

        @Override
        public void onSendVerifyFail(int code, String message) {
            events.add("sendFail " + code);
        }
    };

    @Test
    public void sendCodeThenLoginWithItSavesTheUser() throws Exception {
        final List<Integer> states = new ArrayList<>();
        // This records every state code KeepLoginManager reports, so the test can check that a
        // successful login also set LOGIN_SUCCESS there.
        KeepLoginManager.getInstance().addListener((code, message) -> states.add(code));
        LoginPresenter presenter = new LoginPresenter(app, view);

        presenter.sendVerifyCode(PHONE);
        waitFor(() -> events.contains("sent"));
        // This logs in with the code the server stored for this phone when the send request was
        // answered.
        presenter.loginWithVerifyCode(PHONE, server.verifyCodes.get(PHONE));
        waitFor(() -> events.contains("success"));

        UserData user = LocalData.InstanceHolder.getInstance().getUserData(app);
        assertEquals(PHONE, user.userNum);
        assertNotNull(user.loginToken.loginToken);
        // The jsessionid saved with the user must be the same one KeepLoginManager holds.
        assertEquals(user.jsessionid, KeepLoginManager.getInstance().getJsessionId());
        assertEquals(PHONE, LocalData.InstanceHolder.getInstance().getMobliePhone(app));
        assertTrue(states.contains(FlowLibConstants.LOGIN_SUCCESS));
    }

    @Test
    public void loginWithPhoneOnly() throws Exception {
        new LoginPresenter(app, view).login(PHONE);
        waitFor(() -> events.contains("success"));
        assertEquals(PHONE, LocalData.InstanceHolder.getInstance().getUserData(app).userNum);
    }

    @Test
    public void wrongCodeReportsTheServerCode() throws Exception {
        LoginPresenter presenter = new LoginPresenter(app, view);
        presenter.sendVerifyCode(PHONE);
        waitFor(() -> events.contains("sent"));
        presenter.loginWithVerifyCode(PHONE, "0000");
        // This waits for any event after "sent". The only one expected is the failure, which
        // carries the server's wrong-code status 603.
        waitFor(() -> !events.get(events.size() - 1).equals("sent"));
        assertEquals("fail 603", events.get(1));
        // A failed login stores no user.
        assertNull(LocalData.InstanceHolder.getInstance().getUserData(app));
    }

    @Test
    public void unreachableServerFailsWithNetworkStatus() throws Exception {
        // With the server stopped the connection fails, and the presenter reports status 3001.
        server.stop();
        new LoginPresenter(app, view).login(PHONE);
        waitFor(() -> !events.isEmpty());
        assertEquals("fail 3001", events.get(0));

        // Pointing the base URL at a string that is not a URL also yields 3001, so a malformed
        // address and an unreachable one fail the same way.
        System.setProperty("bisflow.server", "no server set");
        new LoginPresenter(app, view).login(PHONE);
        waitFor(() -> events.size() == 2);
        assertEquals("fail 3001", events.get(1));
    }
}
