/*
 * Gives each Robolectric test a fresh FlowServer and puts the SDK's singletons back to their unset
 * state before every test. JUnit runs a superclass @Before ahead of a subclass's, so subclasses
 * always start from this state, and stopHost stops the server after each test. waitFor lets a test
 * poll for asynchronous results while pumping the main looper, so posted callbacks and broadcasts
 * arrive. The reflection helpers reach private fields that have no setter.
 */
package com.sysaren.linkme.lib.bisflow;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sysaren.linkme.lib.bisflow.data.user.LocalData;
import com.sysaren.linkme.lib.bisflow.fw.FWBigView;
import com.sysaren.linkme.lib.bisflow.fw.FWSmallView;
import com.sysaren.linkme.lib.bisflow.fw.FWWindowManager;
import com.sysaren.linkme.lib.bisflow.manager.user.HeartBeatService;
import com.sysaren.linkme.lib.bisflow.manager.user.KeepLoginManager;
import com.sysaren.linkme.lib.bisflow.manager.vpn.OrderParamManager;
import com.sysaren.linkme.lib.bisflow.manager.vpn.TrafficStatisticManager;
import com.sysaren.linkme.lib.bisflow.manager.vpn.VpnServiceManager;
import com.sysaren.linkme.stub.FlowServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * The host's part for the tests: a fresh stand-in server, and the SDK's process-wide singletons
 * cleared as a new process would have them (Robolectric keeps statics between tests).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTestBase {

    protected FlowServer server;
    protected Application app;

    @Before
    public void startHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The field is read directly so getInstance() is not called when no instance exists; when
        // one exists, its stop() runs while it is still reachable, before the loop below nulls the
        // field.
        if (getStatic(HeartBeatService.class, "instance") != null) {
            HeartBeatService.getInstance().stop();
        }
        ILibFlowContract.Factory.ourInstance = null;
        // Each listed class must declare a static field named exactly "instance"; otherwise
        // getDeclaredField throws NoSuchFieldException and setup fails.
        for (Class<?> c : new Class<?>[]{VpnServiceManager.class, TrafficStatisticManager.class, OrderParamManager.class,
                KeepLoginManager.class, HeartBeatService.class, FWSmallView.class, FWBigView.class}) {
            setField(c, null, "instance", null);
        }
        // FWWindowManager keeps its instance, but its two view references are dropped so no window
        // from an earlier test is reused.
        Object windows = FWWindowManager.getInstance();
        setField(FWWindowManager.class, windows, "smallView", null);
        setField(FWWindowManager.class, windows, "bigView", null);
        // The field is looked up on the holder instance's runtime class, and getDeclaredField only
        // finds fields declared on that exact class, not on a superclass.
        setField(LocalData.InstanceHolder.getInstance().getClass(), LocalData.InstanceHolder.getInstance(), "cached", false);
        // Started only after every reset, so each test talks to a server of its own.
        server = FlowServer.start();
    }

    @After
    public void stopHost() {
        server.stop();
    }

    /** runs the main looper until the condition holds, at most 20 s */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is 20000 ms of wall-clock time, and the condition is checked first, so a
        // condition that already holds returns without idling the looper.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached");
            }
            // Idling runs tasks posted to the main looper and delivers pending broadcasts; the 20
            // ms sleep gives background threads time between checks.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    protected static Object getStatic(Class<?> c, String name) throws Exception {
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /**
     * Pass null as target for a static field; setAccessible allows writing private fields.
     */
    protected static void setField(Class<?> c, Object target, String name, Object value) throws Exception {
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
