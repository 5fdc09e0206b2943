package com.sysaren.linkme.lib.bisflow.utils;

import com.sysaren.linkme.lib.bisflow.bean.RouteRecord;
import com.sysaren.linkme.lib.bisflow.bean.TextCount;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.Vector;

public class RouteHelper {
    private static long ipToLong(String ipAddress) {
        long result = 0;
        try {
            InetAddress ip = InetAddress.getByName(ipAddress);
            byte[] byteip = ip.getAddress();
            result |= byteip[3] & 0xFFL;
            result |= (byteip[2] & 0xFFL) << 8;
            result |= (byteip[1] & 0xFFL) << 16;
            result |= (byteip[0] & 0xFFL) << 24;
        } catch (UnknownHostException e) {
        }
        return result;
    }

    private RouteRecord splitSubnet(String source, TextCount tcFrom, int curBit) {
        RouteRecord ret = new RouteRecord(this);

        // Adding the bit just below the current prefix gives the upper half's network address,
        // which requires that bit to be clear in tcFrom.text.
        long loSubnet = ipToLong(tcFrom.text) + (0x80000000L >>> curBit);
        long hiSubnet = ipToLong(tcFrom.text);
        boolean isLoMatch = matchesPrefix(ipToLong(source), loSubnet, curBit + 1);
        boolean isHiMatch = matchesPrefix(ipToLong(source), hiSubnet, curBit + 1);

        TextCount tcLo = new TextCount(longToIp(loSubnet), curBit + 1);
        TextCount tcHi = new TextCount(longToIp(hiSubnet), curBit + 1);
        if (true  == isLoMatch) {
            ret.first = tcLo;
            ret.second = tcHi;
        } else if (true  == isHiMatch) {
            ret.first = tcHi;
            ret.second = tcLo;
        } else {
            // When source lies in neither half, ret is returned without first or second being
            // assigned here.
            System.out.println("ERROR: neither lower nor upper match!");
        }
        return ret;
    }

    private static String longToIp(long value) {
        String ipAddress = "";
        try {
            byte[] ipBytes = new byte[4];
            ipBytes[0] = (byte) ((value >> 24) & 0xFF);
            ipBytes[1] = (byte) ((value >> 16) & 0xFF);
            ipBytes[2] = (byte) ((value >> 8) & 0xFF);
            ipBytes[3] = (byte) (value & 0xFF);
            InetAddress ipInetAddress = InetAddress.getByAddress(ipBytes);
            ipAddress = ipInetAddress.getHostAddress();
        } catch (UnknownHostException e) {
        }
        return ipAddress;
    }

    /**
     * True when the top prefixLength bits of ip equal network, with network expected to have no
     * host bits set; prefix 24 gives the mask 0xFFFFFF00. The int mask sign-extends when combined
     * with the long, but ip stays below 2^32, so its upper bits are zero either way.
     */
    private boolean matchesPrefix(long ip, long network, int prefixLength) {
        int mask = -1 << (32 - prefixLength);
        long ipNetwork = ip & mask;
        return network == ipNetwork;
    }

    static {
        RouteHelper.class.getName();
    }

    /**
     * subnetVector holds TextCount entries; entry 0 must exist, because get(0) supplies the subnet
     * carved out first.
     */
    public final Vector genRouteFilterVector(Vector subnetVector) {
    	Vector ret = new Vector();
        TextCount srcTc = new TextCount("0.0.0.0", /* prefix length */ 0);

        for (int i = 1; i <= ((TextCount) subnetVector.get(0)).count ; i++) {
            RouteRecord pair = splitSubnet(((TextCount) subnetVector.get(0)).text, srcTc, i - 1);
            // The half that holds the address becomes the block split in the next step.
            srcTc = pair.first;
            ret.add(pair.second);
        }

        for (int i = 1; i < subnetVector.size(); i++) {
            Vector intersected = new Vector();
            TextCount tc = (TextCount) subnetVector.get(i);
            long subnetTc = ipToLong(tc.text);
            System.out.println("now excluding " + tc);
            Iterator iter = ret.iterator();
            while (iter.hasNext()) {
                TextCount routeFromRet = (TextCount) iter.next();
                // Routes containing this subnet's address are pulled out and re-split below down
                // to tc.count, so only the subnet itself is dropped. Routes inside the subnet are
                // pulled out too and, having nothing to split, dropped whole.
                if (matchesPrefix(subnetTc, ipToLong(routeFromRet.text), routeFromRet.count)
                        || (routeFromRet.count >= tc.count && matchesPrefix(ipToLong(routeFromRet.text), subnetTc, tc.count))) {
                    // Removing through the iterator lets ret shrink while it is being scanned.
                    iter.remove();
                    intersected.add(routeFromRet);
                }
            }

            for (Iterator iter2 = intersected.iterator(); iter2.hasNext(); ) {
                TextCount routeForSubtraction = (TextCount) iter2.next();
                for (int j = routeForSubtraction.count + 1; j <= tc.count; j++) {
                    RouteRecord pair = splitSubnet(tc.text, routeForSubtraction, j - 1);
                    routeForSubtraction = pair.first;
                    ret.add(pair.second);
                }
            }
        }
        return ret;
    }

}
