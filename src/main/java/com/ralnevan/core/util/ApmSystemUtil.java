/*
 * Reads hardware identifiers: the MAC through NetworkInterface, cached in a static field, and the
 * CPU serial by scanning /proc/cpuinfo on every call. Both swallow exceptions and fall back to a
 * fixed value.
 */
package com.ralnevan.core.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.NetworkInterface;
import java.util.Collections;

/** Device identity: the MAC address that names log files, and the CPU serial. */
public class ApmSystemUtil {

    /**
     * null until the first gethMac call; afterwards never null, though it may be "".
     */
    private static String mac;

    /**
     * MAC address of eth0, else wlan0, else the first interface that has one ("" when none);
     * read once and kept, so it is stable for the life of the process.
     */
    public static synchronized String gethMac(Context context) {
        // synchronized, so concurrent first calls scan once and later calls return the cache.
        if (mac != null) {
            return mac;
        }
        String found = null;
        try {
            for (String name : new String[]{"eth0", "wlan0"}) {
                NetworkInterface ni = NetworkInterface.getByName(name);
                // getByName gives null for an unknown interface, and format gives null for a
                // missing or non-6-byte address, so the loop moves on.
                found = ni == null ? null : format(ni.getHardwareAddress());
                if (found != null) {
                    break;
                }
            }
            if (found == null) {
                for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    found = format(ni.getHardwareAddress());
                    if (found != null) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An exception during the scan still caches what was found, or "", so later calls never
        // rescan.
        mac = found == null ? "" : found;
        return mac;
    }

    private static String format(byte[] address) {
        if (address == null || address.length != 6) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : address) {
            if (sb.length() > 0) {
                sb.append(':');
            }
            // b & 0xFF turns the signed byte into 0..255, e.g. byte -86 becomes 170 and prints
            // "aa".
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }

    /** The "Serial" line of /proc/cpuinfo, or "0000000000000000" when there is none. */
    public static String getCPUSerial() {
        String serial = "0000000000000000";
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("Serial")) {
                    // Keeps the trimmed text after the first colon, e.g. "Serial : 00ab" gives
                    // "00ab".
                    serial = line.substring(line.indexOf(':') + 1).trim();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serial;
    }
}
