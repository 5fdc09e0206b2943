/*
 * Logs in once per test through LoginPresenter against the FlowServer from HostTestBase, keeps the
 * first session id and stops the heartbeat so each test can drive it itself. Every code
 * KeepLoginManager passes to its listeners is recorded in states. The tests cover an explicit
 * keepLogin, a heartbeat on a valid session, a heartbeat on a session id the server does not know,
 * and the server reporting a login on another device.
 */
package com.sysaren.linkme.lib.bisflow.manager.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.sysaren.linkme.lib.bisflow.HostTestBase;
import com.sysaren.linkme.lib.bisflow.bean.UserData;
import com.sysaren.linkme.lib.bisflow.constant.FlowLibConstants;
import com.sysaren.linkme.lib.bisflow.data.user.LocalData;
import com.sysaren.linkme.lib.bisflow.ui.login.LoginPresenter;
import com.sysaren.linkme.lib.bisflow.ui.view.ILoginView;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class KeepLoginTest extends HostTestBase {

    /**
     * The same number goes to server.loginElsewhere, so the server can tie that other login to
     * this user.
     */
    private static final String PHONE = "13900139000";
    private final List<Integer> states = new ArrayList<>();
    private String firstSession;

    @Before
    public void login() throws Exception {
        // A one-element array lets the anonymous view set the flag that the lambda passed to
        // waitFor reads.
        final boolean[] done = new boolean[1];
        new LoginPresenter(app, new ILoginView() {
            @Override
            public void loginSuccess() {
                done[0] = true;
            }

            @Override
            public void loginFail(int code, String message) {
            }

            @Override
            public void onSendVerifyCodeSuccess() {
            }

            @Override
            public void onSendVerifyFail(int code, String message) {
            }
        }).login(PHONE);
        waitFor(() -> done[0]);
        // Read only after loginSuccess, so it holds the session id this login returned.
        firstSession = KeepLoginManager.getInstance().getJsessionId();
        // the heartbeat is driven by the tests below
        HeartBeatService.getInstance().stop();
        // Added after the login so that states holds only codes caused by the test's own actions.
        KeepLoginManager.getInstance().addListener((code, message) -> states.add(code));
    }

    @Test
    public void keepLoginGetsANewSession() throws Exception {
        KeepLoginManager.getInstance().keepLogin();
        waitFor(() -> states.contains(FlowLibConstants.LOGIN_SUCCESS));
        String session = KeepLoginManager.getInstance().getJsessionId();
        // keepLogin must replace the session id, and LocalData must hold the same new id.
        assertNotEquals(firstSession, session);
        assertEquals(session, LocalData.InstanceHolder.getInstance().getUserData(app).jsessionid);
    }

    @Test
    public void heartBeatOnAValidSessionKeepsLoggedIn() throws Exception {
        // onAppFront restarts the heartbeat; its request completes asynchronously, which the wait
        // covers.
        HeartBeatService.getInstance().onAppFront();
        waitFor(() -> states.contains(FlowLibConstants.LOGIN_SUCCESS));
        // A valid session is kept, not replaced.
        assertEquals(firstSession, KeepLoginManager.getInstance().getJsessionId());
        HeartBeatService.getInstance().stop();
    }

    @Test
    public void expiredSessionKeepsLoginThroughTheHeartBeat() throws Exception {
        UserData user = LocalData.InstanceHolder.getInstance().getUserData(app);
        // Saving an id the server does not know makes the next heartbeat find an expired session.
        user.jsessionid = "expired";
        LocalData.InstanceHolder.getInstance().saveUserData(app, user, "test");
        HeartBeatService.getInstance().onAppFront();
        waitFor(() -> states.contains(FlowLibConstants.LOGIN_SUCCESS));
        HeartBeatService.getInstance().stop();
        // The expiry code must come first, followed by LOGIN_SUCCESS from the re-login, and the
        // saved id must be replaced.
        assertEquals(FlowLibConstants.LOGIN_JSESSIONID_EXPIRED, (int) states.get(0));
        assertNotEquals("expired", LocalData.InstanceHolder.getInstance().getUserData(app).jsessionid);
    }

    @Test
    public void loginOnAnotherDeviceLogsOut() throws Exception {
        server.loginElsewhere(PHONE);
        HeartBeatService.getInstance().onAppFront();
        waitFor(() -> states.contains(FlowLibConstants.LOGIN_OTHER_DEVICE));
        // After a login on another device the saved user data is gone, so getUserData returns
        // null.
        assertNull(LocalData.InstanceHolder.getInstance().getUserData(app));
    }
}
