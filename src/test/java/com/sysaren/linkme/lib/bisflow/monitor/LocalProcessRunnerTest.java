/*
 * Runs LocalProcessRunner with a real host command in place of its helper and looks through the
 * app's broadcasts for the state code it sends when the process ends. One command writes a large
 * amount of output, and the other exits at once with code 9.
 */
package com.sysaren.linkme.lib.bisflow.monitor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** How a helper's run ends: its exit is reported, whatever it writes and however soon it dies. */
@RunWith(RobolectricTestRunner.class)
public class LocalProcessRunnerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * prepareCommand is overridden to use the given argv; context and processName are set on the
     * fields directly.
     */
    private LocalProcessRunner runner(final String... helper) {
        LocalProcessRunner runner = new LocalProcessRunner() {
            @Override
            protected void prepareCommand() {
                command = helper;
            }
        };
        runner.context = app;
        runner.processName = "helper";
        return runner;
    }

    private boolean reportedFailure() {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // Intents without the extra read as -1, so they never match 20012.
            if (intent.getIntExtra("vpn_state_code", -1) == 20012) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aHelperWritingMuchOutputRunsToItsExit() throws Exception {
        // seq 1 200000 writes 1288895 bytes (1088895 digits plus 200000 newlines), far more than a
        // pipe buffer holds, so the run only ends if the runner keeps draining the output.
        Thread thread = new Thread(runner("seq", "1", "200000"));
        // As a daemon, a hung run cannot keep the JVM alive; join waits at most 20 s, and isAlive
        // then shows whether the run finished.
        thread.setDaemon(true);
        thread.start();
        thread.join(20000);
        assertFalse(thread.isAlive());
        assertTrue(reportedFailure());
    }

    @Test
    public void aHelperDyingAtOnceWithARestartCodeIsReported() {
        // Runs on the test thread; sh exits with code 9 immediately.
        runner("sh", "-c", "exit 9").run();
        assertTrue(reportedFailure());
    }
}
