/*
 * Drives the floating windows through the shadow window manager, where windows() lists the views
 * currently added and each check expects exactly one. Opening shows the small window and starts
 * FWService. A tap swaps it for the big window, whose state label follows the VPN state broadcast,
 * and the cancel button, a touch on the container or Back each bring the small one back. The
 * second test clears everything through the hint button and through closeFloatingWindow.
 */
package com.sysaren.linkme.lib.bisflow.fw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.sysaren.linkme.lib.bisflow.HostTestBase;
import com.sysaren.linkme.lib.bisflow.ILibFlowContract;
import com.sysaren.linkme.lib.bisflow.R;
import com.sysaren.linkme.lib.bisflow.utils.BroadCastUtils;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

public class FloatingWindowTest extends HostTestBase {

    private List<View> windows() {
        // The shadow's view list follows the addView and removeView calls made on the app's window
        // manager.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private void tapSmallWindow() {
        FWSmallView small = FWSmallView.getInstance(app);
        long now = SystemClock.uptimeMillis();
        // The DOWN at (10,10) and the UP at (12,11) share one timestamp, a move of 2 by 1 pixels
        // that the test relies on FWSmallView reading as a tap, not a drag.
        small.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        small.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 12, 11, 0));
    }

    private FWBigView bigWindow() {
        assertEquals(1, windows().size());
        assertTrue(windows().get(0) instanceof FWBigView);
        return (FWBigView) windows().get(0);
    }

    private void assertSmallWindowShown() {
        assertEquals(1, windows().size());
        assertTrue(windows().get(0) instanceof FWSmallView);
    }

    @Test
    public void smallWindowOpensTheBigOneAndBack() throws Exception {
        ILibFlowContract flow = ILibFlowContract.Factory.getInstance().init(app, "stg");
        flow.openFloatingWindow(app);
        assertSmallWindowShown();
        assertEquals(FWService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        tapSmallWindow();
        // Before any state broadcast the label shows the closed text.
        assertEquals("已关闭", ((TextView) bigWindow().findViewById(R.id.tv_floatwindow_free_flow_state)).getText().toString());
        bigWindow().findViewById(R.id.iv_floatwindow_cancel).performClick();
        assertSmallWindowShown();

        // 20009 is the state that VpnHostTestBase.start waits for after a real start; here it is
        // only broadcast, with no VPN running.
        BroadCastUtils.notifyVpnState(app, 20009, "VPN启动成功");
        // The broadcast reaches the contract through the main looper, which waitFor idles until
        // the state is recorded.
        waitFor(() -> flow.getVpnState() == 20009);
        tapSmallWindow();
        assertEquals("已开启", ((TextView) bigWindow().findViewById(R.id.tv_floatwindow_free_flow_state)).getText().toString());
        long now = SystemClock.uptimeMillis();
        // A DOWN at (1,1) on the container, with no UP, is enough to return to the small window.
        bigWindow().findViewById(R.id.rl_container).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertSmallWindowShown();

        tapSmallWindow();
        FWBigView big = bigWindow();
        big.requestFocus();
        // Back goes straight to the big view after it has taken focus, and that view alone must
        // swap back to the small window.
        big.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertSmallWindowShown();
    }

    @Test
    public void hintClosesBothWindowsAndCloseRemovesTheSmallOne() throws Exception {
        ILibFlowContract flow = ILibFlowContract.Factory.getInstance().init(app, "stg");
        flow.openFloatingWindow(app);
        tapSmallWindow();
        // The hint button removes both windows, possibly after posted work (hence the wait), and
        // sets the flag that getIsHintFw returns.
        bigWindow().findViewById(R.id.tv_hint_fw).performClick();
        waitFor(() -> windows().isEmpty());
        assertTrue(flow.getIsHintFw());

        // Opening again after the hint still shows the small window.
        flow.openFloatingWindow(app);
        assertSmallWindowShown();
        flow.closeFloatingWindow(app);
        waitFor(() -> windows().isEmpty());
        // Closing also stops FWService, which shows up as a stopped-service intent.
        assertNotNull(shadowOf(app).getNextStoppedService());
        assertFalse(FWWindowManager.getInstance().isShowing());
    }
}
