/*
 * Checks that NetworkUtils.checkNet passes with the default check URL (a null URL resets to it)
 * and fails when the URL points at a server path that answers 404, so only the success response
 * counts.
 */
package com.sysaren.linkme.lib.bisflow.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sysaren.linkme.immutable.Environment;
import com.sysaren.linkme.lib.bisflow.HostTestBase;
import com.sysaren.linkme.lib.bisflow.config.AppUrlConfig;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;

public class NetworkUtilsTest extends HostTestBase {

    @Test
    public void checkNetSucceedsOnlyOnNoContent() {
        AppUrlConfig.setCheckNetUrl(null);
        assertTrue(NetworkUtils.checkNet(new CountDownLatch(1)));
        AppUrlConfig.setCheckNetUrl(Environment.getServerUrl() + "/missing?t=");
        assertFalse(NetworkUtils.checkNet(new CountDownLatch(1)));
        // This restores the default so later tests do not inherit the missing-path URL.
        AppUrlConfig.setCheckNetUrl(null);
    }
}
