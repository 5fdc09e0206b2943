/*
 * Unit checks of utilities, run directly under RobolectricTestRunner without the test server. They
 * cover route generation that leaves out given subnets, RSA and DES round trips, URL parameter
 * encoding, phone rules and error-code mapping, running a shell command, and the mobile-data
 * toggle.
 */
package com.sysaren.linkme.lib.bisflow.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.sysaren.linkme.lib.bisflow.bean.TextCount;
import com.sysaren.linkme.lib.bisflow.constant.ProxyErrorCode;
import com.sysaren.linkme.lib.bisflow.net.http.util.UrlParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private static long address(String ip) {
        long value = 0;
        for (String part : ip.split("\\.")) {
            value = value * 256 + Integer.parseInt(part);
        }
        return value;
    }

    private static boolean covers(TextCount route, String ip) {
        // The mask keeps the top count bits; a count of 8 gives 0xFF000000, and a count of 0 gives
        // 0, which matches every address.
        long mask = route.count == 0 ? 0 : (0xFFFFFFFFL << (32 - route.count)) & 0xFFFFFFFFL;
        // This assumes the route's host bits are zero, so a masked address equals the route's base
        // exactly when it falls inside.
        return (address(ip) & mask) == address(route.text);
    }

    @Test
    public void routesCoverIpv4ExceptTheGivenSubnets() {
        Vector<TextCount> excluded = new Vector<>();
        excluded.add(new TextCount("10.0.0.0", 8));
        excluded.add(new TextCount("192.168.0.0", 16));
        Vector routes = new RouteHelper().genRouteFilterVector(excluded);

        long covered = 0;
        for (Object route : routes) {
            // A /n route spans 2^(32−n) addresses. The total must equal all of IPv4 minus 2^24 for
            // 10/8 and 2^16 for 192.168/16.
            covered += 1L << (32 - ((TextCount) route).count);
            assertFalse(covers((TextCount) route, "10.1.2.3"));
            assertFalse(covers((TextCount) route, "192.168.1.1"));
        }
        assertEquals((1L << 32) - (1L << 24) - (1L << 16), covered);
        int holders = 0;
        for (Object route : routes) {
            holders += covers((TextCount) route, "192.169.0.1") ? 1 : 0;
        }
        // The total alone would also match routes that overlap and leave gaps, so an address just
        // past 192.168/16 must lie in exactly one route.
        assertEquals(1, holders);

        excluded.set(1, new TextCount("0.0.0.0", 1));
        covered = 0;
        for (Object route : new RouteHelper().genRouteFilterVector(excluded)) {
            covered += 1L << (32 - ((TextCount) route).count);
            assertFalse(covers((TextCount) route, "64.0.0.1"));
        }
        assertEquals(1L << 31, covered);
        // The result is not checked; this only runs the call with a /32 prefix.
        AppUtils.getRoutePrefixLength("10.1.2.3", 32);
    }

    @Test
    public void cryptoRoundTrips() throws Exception {
        HashMap<String, Object> keys = RSAUtils.getKeys();
        String text = "{\"mobile\":\"13800138000\",\"key\":\"" + RSAUtils.nonce(24) + "\"}";
        String hex = RSAUtils.encryptByPublicKey(text, (RSAPublicKey) keys.get("public"));
        assertEquals(text, RSAUtils.decryptByPrivateKey(hex, (RSAPrivateKey) keys.get("private")));
        // Decrypting the short hex "00" gives an empty string rather than an exception.
        assertEquals("", RSAUtils.decryptByPrivateKey("00", (RSAPrivateKey) keys.get("private")));
        assertTrue(RSAUtils.encrypt(text).length() > 0);
        // This builds a long text of one repeated non-ASCII character to check the round trip on
        // multibyte input of that length.
        String wide = new String(new char[117]).replace('\0', '流');
        hex = RSAUtils.encryptByPublicKey(wide, (RSAPublicKey) keys.get("public"));
        assertEquals(wide, RSAUtils.decryptByPrivateKey(hex, (RSAPrivateKey) keys.get("private")));

        String key = RSAUtils.nonce(24);
        assertEquals("用户数据", DesUtils.decode(DesUtils.encode("用户数据", key), key));
        // Decoding with a different random key returns null rather than throwing.
        assertNull(DesUtils.decode(DesUtils.encode("用户数据", key), RSAUtils.nonce(24)));
    }

    @Test
    public void urlParamsSkipNullValuesAndEncode() {
        UrlParams params = new UrlParams().add("p1", "1").add("p2", null).add("p3", "a b");
        // The null-valued p2 is dropped and the space in "a b" becomes "+". The GET form has a
        // leading "?" and the POST form does not.
        assertEquals("?p1=1&p3=a+b", params.generateParams());
        assertEquals("p1=1&p3=a+b", params.generatePostParams());
        // When every value is null, the GET form is empty with no "?".
        assertEquals("", new UrlParams().add("p", null).generateParams());
    }

    @Test
    public void phoneRulesAndErrorCodes() {
        assertEquals("YD", AppUtils.getProvider("13912345678"));
        assertEquals("DX", AppUtils.getProvider("18912345678"));
        assertEquals("OTHER", AppUtils.getProvider("1391234567"));
        assertTrue(AppUtils.regexPhone("13800138000"));
        assertFalse(AppUtils.regexPhone("12345"));
        assertEquals(1003, ProxyErrorCode.convertErrorCode(103));
        assertEquals(1005, ProxyErrorCode.convertErrorCode(401));
        // 2251 comes back unchanged, unlike the mapped codes 103 and 401.
        assertEquals(2251, ProxyErrorCode.convertErrorCode(2251));
    }

    @Test
    public void commandsAndTheMobileDataToggleRun() throws Exception {
        // The command runs on another thread so the 20-second get bounds the test if exec hangs.
        // Counting 100000 lines checks that long output is read in full.
        Future<List<String>> lines = Executors.newSingleThreadExecutor().submit(() -> new CmdUtils("seq 1 100000", null).exec());
        assertEquals(100000, lines.get(20, TimeUnit.SECONDS).size());

        Application app = RuntimeEnvironment.getApplication();
        assertTrue(AppUtils.toggleMobileData(app, true));
        // After the toggle reports success, the telephony service must report mobile data as
        // enabled.
        assertTrue(((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).isDataEnabled());
    }
}
