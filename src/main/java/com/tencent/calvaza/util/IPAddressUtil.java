package com.tencent.calvaza.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/** The device's own address on its network, for reports. */
public final class IPAddressUtil {
    private IPAddressUtil() {
    }

    /**
     * The first IPv4 address of an interface that is up and not loopback ("192.168.1.5"); "" when
     * there is none or it cannot be read.
     */
    public static String getLocalIpAddress() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // No permission or no interfaces: nothing to tell.
        }
        return "";
    }
}
