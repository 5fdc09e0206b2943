/*
 * Launches the host's own launcher activity under Robolectric and works its screen the way a user
 * would. It starts FlowServer and prepares DeviceHost, then finds the launcher in the manifest and
 * builds the activity. It prints every visible text view on the screen. It taps the views labelled
 * "鉴权" and "VPN", printing the toast, the switch text and the next started activity. DeviceHost
 * then runs the consent activity and VPN service. The test waits on the facade singleton for the
 * running state, taps the switch again, delivers the resulting stop intent to the service and
 * shuts the server down.
 */
package com.sysaren.linkme.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sysaren.linkme.lib.bisflow.ILibFlowContract;
import com.sysaren.linkme.lib.bisflow.constant.FlowLibConstants;
import com.sysaren.linkme.lib.bisflow.service.ShadowSocksVpnService;
import com.sysaren.linkme.stub.DeviceHost;
import com.sysaren.linkme.stub.FlowServer;
import com.sysaren.linkme.stub.ShadowTunBuilder;
import com.sysaren.linkme.stub.ShadowUnixLocalSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app in its host: the stand-in server, then the manifest's launcher activity, whose
 * screen is printed; it taps auth and the VPN switch, prints what they show, runs the VPN they
 * start as the device would, turns it off again and stops.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowUnixLocalSocket.class, ShadowUnixLocalSocket.ShadowUnixLocalServerSocket.class, ShadowTunBuilder.class})
public class HostApp {

    @Test
    public void run() throws Exception {
        FlowServer server = FlowServer.start();
        Application app = RuntimeEnvironment.getApplication();
        DeviceHost.prepare(app);
        // getLaunchIntentForPackage returns null when the manifest has no launcher entry, and the
        // next line would then throw.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws ClassCastException if the launcher class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the activity through create, start and resume, so its views are laid out
        // before they are searched.
        Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("== " + launcher.getSimpleName());
        print(screen.getWindow().getDecorView());

        click(screen, "鉴权");
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        // The switch is looked up before it is clicked so that its text can be read again after
        // each state change.
        TextView vpnSwitch = (TextView) find(screen.getWindow().getDecorView(), "VPN");
        click(screen, "VPN");
        System.out.println("switch: " + vpnSwitch.getText());
        System.out.println("started: " + shadowOf(app).peekNextStartedActivity());
        // the host runs what the screen starts: the consent activity, then the VPN service
        ShadowSocksVpnService service = DeviceHost.runVpn(app);
        // The screen created the facade, so its state is read through the Factory singleton; the
        // bound is 100 rounds of 50 ms.
        for (int i = 0; i < 100 && ILibFlowContract.Factory.getInstance().getVpnState() != FlowLibConstants.VPN_STATE_RUNNING; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        System.out.println("switch: " + vpnSwitch.getText());
        // The second tap turns the VPN off, and the stop intent it starts is handed to the service
        // on the next line because Robolectric does not deliver it.
        vpnSwitch.performClick();
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("switch: " + vpnSwitch.getText());
        server.stop();
    }

    // Taps the first view whose text equals label; if none matches, find returns null and
    // performClick throws NullPointerException. It then waits up to 100 rounds of 20 ms for any
    // toast. Once a toast has been shown in this test the loop exits at once, so later clicks get
    // only the final idle.
    private static void click(Activity screen, String label) throws InterruptedException {
        find(screen.getWindow().getDecorView(), label).performClick();
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Depth-first, pre-order search for a TextView whose whole text equals label exactly. The
    // first match in child order wins, and the result is null when none matches.
    private static View find(View view, String label) {
        if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // Only TextViews with VISIBLE are printed, but the walk still descends into every group, so a
    // visible TextView inside a hidden parent is printed too.
    private static void print(View view) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
