/*
 * Converts IPv4 addresses between strings, InetAddress objects and ints, converts between netmasks
 * and prefix lengths, and checks the network through interfaces, ping and an HTTP request. The int
 * form puts the first octet in the lowest byte. inetAddressToInt, intToInetAddress and
 * prefixLengthToNetmaskInt all share that layout, so their results can be combined with bitwise
 * masks. The methods are static and keep no state; checkNet touches only the latch its caller
 * passes in.
 */
package com.sysaren.linkme.lib.bisflow.utils;

import android.text.TextUtils;

import com.sysaren.linkme.lib.bisflow.config.AppUrlConfig;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class NetworkUtils {
    /**
     * Keeps the collection's iteration order; each entry is the address's literal text.
     */
    public static String[] makeStrings(Collection<InetAddress> addrs) {
        String[] result = new String[addrs.size()];
        int i = 0;
        for (InetAddress addr : addrs) {
            result[i++] = addr.getHostAddress();
        }
        return result;
    }

    /**
     * mask 掩码
     * count the 1 bits in a netmask
     * e.g.  255.255.0.0 -> 16
     * 255.255.255.255 -> 32
     */
    public static short countPrefixLength(Inet4Address mask) {
        short count = 0;
        for (byte b : mask.getAddress()) {
            for (int i = 0; i < 8; ++i) {
                if ((b & (1 << i)) != 0) {
                    ++count;
                }
            }
        }
        return count;
    }

    /**
     * zero-fy bits to the right of prefixLength in an address
     */
    public static InetAddress getNetworkPart(InetAddress addr, int prefixLength) {
        if (addr == null) {
            throw new RuntimeException("getNetworkPart doesn't accept null address");
        }
        byte[] bytes = addr.getAddress();

        if (prefixLength < 0 || prefixLength > bytes.length * 8) {
            throw new RuntimeException("getNetworkPart - bad prefixLength");
        }
        int offset = prefixLength / 8;
        int reminder = prefixLength % 8;
        // With a remainder of 0, the shift by 8 leaves 0 in the low byte, so the byte at offset is
        // cleared entirely, as a prefix ending on a byte boundary requires.
        byte mask = (byte) (0xFF << (8 - reminder));

        if (offset < bytes.length) {
            bytes[offset] = (byte)(mask & bytes[offset]);
        }

        offset++;

        for (; offset < bytes.length; offset++) {
            bytes[offset] = 0;
        }

        try {
            InetAddress ret = InetAddress.getByAddress(bytes);
            return ret;
        } catch (UnknownHostException e) {
            throw  new RuntimeException("getNetworkPart error - " + e.toString());
        }
    }



    // ip 转 int
    public static int ipToInt(String ipAddress){
        // getByName also resolves host names and returns -1 if resolution fails. A name resolving
        // to an IPv6 address makes the cast throw ClassCastException, which is not caught here.
        DLog.i("ip : "+ipAddress);
        try {
            Inet4Address addr = (Inet4Address) Inet4Address.getByName(ipAddress);
            int ipInt = inetAddressToInt(addr);
            return ipInt;
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return -1;
        }
    }
    // inetAddress 转 int ip
    public static int inetAddressToInt(Inet4Address addr) {
        byte[] address = addr.getAddress();
        DLog.i("address : "+ Arrays.toString(address));
        int intAddress =  ( (address[3] &0xFF) << 24) |
                ( (address[2] &0xFF) << 16) |
                ( (address[1] &0xFF) << 8) |
                ( (address[0] &0xFF) << 0);
        return intAddress;
    }

    // int 转 InetAddress
    public static InetAddress intToInetAddress(int ipInt) {
        // This is the inverse of inetAddressToInt, so 0x0201A8C0 maps back to 192.168.1.2. A
        // four-byte array is always accepted, which is why the catch can only throw
        // AssertionError.
        byte[] ipAddress = new byte[4];

        ipAddress[3] = (byte) ((ipInt >> 24) & 0xFF);
        ipAddress[2] = (byte) ((ipInt >> 16) & 0xFF);
        ipAddress[1] = (byte) ((ipInt >> 8) & 0xFF);
        ipAddress[0] = (byte) (ipInt & 0xFF);

        try {
            return InetAddress.getByAddress(ipAddress);
        } catch (UnknownHostException e) {
            throw new AssertionError();
        }
    }

    public static int netmaskIntToPrefixLength (int netmask) {
        // bitCount ignores byte order, so either int layout gives the same prefix length.
        return Integer.bitCount(netmask);
    }
    public static int prefixLengthToNetmaskInt(int prefixLength) {
        if (prefixLength < 0 || prefixLength > 32) {
            throw new IllegalArgumentException("Invalid prefix length (0 <= prefix <= 32)");
        }
        // Zero is handled on its own because Java masks shift counts to five bits, so a shift by
        // 32 would leave all ones. For 24, 0xFFFFFF00 byte-reversed is 0x00FFFFFF, which
        // intToInetAddress reads as 255.255.255.0.
        int value = prefixLength == 0 ? 0 : 0xFFFFFFFF << (32 - prefixLength);
        return Integer.reverseBytes(value);
    }

    /**
     * Consistently remove all leading and trailing 0s from an IPv4 string
     *
     * @param addrString address to trim
     * @return trimmed address or address unchanged if it doesn't parse as a v4 address
     */
    public static String trimV4AddrZeros(String addrString) {
        if(addrString==null) return null;
        String addr[] = addrString.split("\\.");
        if(addr.length!=4) return addrString;
        StringBuilder builder = new StringBuilder(16);
        try {
            for (int i = 0; i < 4; i++) {
                if(addr[i].length()>3)  return addrString;
                builder.append(Integer.parseInt(addr[i]));
                if (i < 3) builder.append('.');
            }
        }catch (NumberFormatException e) {
            return addrString;
        }
        return builder.toString();
    }

    public static String convertToInetAddress(String gw) {
        String result = "0.0.0.0";
        if (gw == null || "".equals(gw)) return result;
        if (gw.toLowerCase().contains("ff"))
            gw = gw.toLowerCase().replaceAll("f", "");
        // An input with no colon, even a plain IPv4 address, falls through to 0.0.0.0.
        if (gw.startsWith(":") || gw.contains(":")) {
            String[] ipGw = gw.split(":");
            for (String s : ipGw) {
                String[] ipGwParts = s.split("\\.");
                if (ipGwParts.length == 4) return s;
            }
        }
        return result;
    }


    public static boolean pingCurrentNetWork(String host) {
        try {
            // Sends ten echo requests and blocks until ping exits. Only exit code 0 counts as
            // reachable, output is read after exit just for logging, and IO or interrupt errors
            // give false.
            String command = "ping -c 10 "+host;
            Process process = Runtime.getRuntime().exec(command);
            process.waitFor();
            int exitCode = process.exitValue();
            InputStream input = process.getInputStream();
            InputStream error = process.getErrorStream();
            if(input != null && exitCode == 0) {
                DLog.i("result"+ IOUtils.inputStreamToString(input));
                return true;
            } else if(error != null) {
                DLog.i("error"+IOUtils.inputStreamToString(error));
                DLog.i("pingCurrentNetWork error "+exitCode);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取手机Mobile Ip
     */
    public static Map<String, String> getMobileIp() {
        // Maps the display name of each interface that is up and not virtual to its first IPv4
        // address. Interfaces without one are left out, a repeated display name keeps the later
        // address, and an exception returns the entries gathered so far.
        Map<String,String> nameIpMap = new HashMap<>();
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                if (intf.isUp()&&!intf.isVirtual()) { // 过滤掉虚接口
                    for (InterfaceAddress addr : intf.getInterfaceAddresses()) {
                        InetAddress inetAddress = addr.getAddress();
                        if (inetAddress instanceof Inet4Address) { // 过滤掉IPV6地址
                            String ipv4 = inetAddress.getHostAddress();
                            DLog.i(intf.getName()+"\t"+ipv4.replaceFirst("/",""));
                            nameIpMap.put(intf.getDisplayName(),ipv4.replaceFirst("/",""));
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nameIpMap;
    }

    /**
     * 判断当前网络线路是否不可用
     */
    public static boolean isInAvailNetLine(String linkValueStr) {
        // A line value counts as unusable when it is empty, holds no colon, or contains 0.0.0.0.
        return TextUtils.isEmpty(linkValueStr) || !linkValueStr.contains(":")
                || linkValueStr.contains("0.0.0.0");
    }

    /**
     * The latch is counted down once on normal completion and once on any Exception, so a waiting
     * thread is released in both cases.
     */
    public static boolean checkNet(final CountDownLatch cd) {
        boolean connectResult = false;
        String checkNetUrl = AppUrlConfig.getCheckNetUrl();
        int netChecked = -1;
        // A URL containing the marker substring passes on any positive response code. Any other
        // URL gets the current time in milliseconds appended, so each request has a distinct URL,
        // and it passes only on 204.
        if (!checkNetUrl.contains("baidu")) {
            netChecked = 1;
            checkNetUrl = checkNetUrl + System.currentTimeMillis();
        }
        DLog.i("checkNet :: " + checkNetUrl);
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(checkNetUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            // A connect or read taking longer than 6 seconds throws, which leads to the exception
            // path and a false result.
            urlConnection.setConnectTimeout(6000);
            urlConnection.setReadTimeout(6000);
            urlConnection.setRequestMethod("POST");
            urlConnection.setUseCaches(false);
            urlConnection.connect();
            int responseCode = urlConnection.getResponseCode();

            if (netChecked == -1 && responseCode > 0) {
                connectResult = true;
                DLog.i("checkNet baidu success");
            } else if (netChecked == 1 && 204 == responseCode) {
                connectResult = true;
                DLog.i("checkNet remote success");
            } else {
                connectResult = false;
                DLog.i("checkNet fail" + responseCode);
            }

            cd.countDown();
        } catch (Exception e) {
            DLog.e("checkNet fail:" + e.toString());
            cd.countDown();
        } finally {
            try {
                // 最后一定要记得关闭此链接
                if (urlConnection != null)
                    urlConnection.disconnect();
            } catch (Exception e) {
                DLog.e("checkNet Exception ", e);
            }
        }
        return connectResult;
    }


    /**
     * True only when both are IPv4 or both are IPv6; a null on either side gives false.
     */
    public static boolean addressTypeMatches(InetAddress left, InetAddress right) {
        return (((left instanceof Inet4Address) && (right instanceof Inet4Address))
                || ((left instanceof Inet6Address) && (right instanceof Inet6Address)));
    }

    /**
     * Address reset modes.
     */

    public static final int RESET_IPV4_ADDRESSES = 0x1;
    /**
     * These are bit flags that can be combined; RESET_ALL_ADDRESSES is 0x3, with both bits set.
     */
    public static final int RESET_IPV6_ADDRESSES = 0x2;
    public static final int RESET_ALL_ADDRESSES = RESET_IPV4_ADDRESSES | RESET_IPV6_ADDRESSES;

}
