/*
 * Reads the device's Wi-Fi MAC address using a method chosen by Android API level: WifiManager
 * below 23, the wlan0 sysfs file at 23, and the wlan0 NetworkInterface from 24 up. Each route
 * returns uppercase text or null. getMacFromHardware(Context) treats null, or a value equal
 * ignoring case to HIDDEN_MAC_ADDRESS, as no result.
 */
package com.melrator.www.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class MacAddressUtil {

    public static final String MAC_ADDRESS = "sys/class/net/wlan0/address";
    public static final String HIDDEN_MAC_ADDRESS = "020000000000";

    public static String getMacFromHardware(Context context) {
        String strVal = "";
        // Only one route is tried for each API level; if that route yields nothing, no other
        // method is attempted.
        if (Build.VERSION.SDK_INT < 23) {
            strVal = getMacDefault(context);
            if (strVal == null || strVal.equalsIgnoreCase(HIDDEN_MAC_ADDRESS)) {
            } else {
                return strVal;
            }
        } else if (Build.VERSION.SDK_INT >= 23
                && Build.VERSION.SDK_INT < 24) {
            strVal = getMacAddress();
            if (strVal == null || strVal.equalsIgnoreCase(HIDDEN_MAC_ADDRESS)) {
            } else {
                return strVal;
            }
        } else if (Build.VERSION.SDK_INT >= 24) {
            strVal = getMacFromHardware();
            if (strVal == null || strVal.equalsIgnoreCase(HIDDEN_MAC_ADDRESS)) {
            } else {
                return strVal;
            }
        }
        // This fallback message, meaning no MAC was obtained, is returned in place of null, so
        // callers always get a non-null string that may not be a MAC.
        return "没有获取到MAC";
    }

    public static String getMacDefault(Context context) {
        // A null context yields null instead of an exception.
        if (context == null) {
            return null;
        }
        WifiInfo wifiInfo = null;
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            // Exceptions from getConnectionInfo are ignored, which leaves wifiInfo null and makes
            // the method return null.
            try {
                wifiInfo = wifiManager.getConnectionInfo();
            } catch (Exception e) {

            }
        }
        if (wifiInfo == null) {
            return null;
        }
        String mac = wifiInfo.getMacAddress();
        // A null or empty mac passes through unchanged; only non-empty text is uppercased.
        if (!TextUtils.isEmpty(mac)) {
            mac = mac.toUpperCase(Locale.ENGLISH);
        }
        return mac;
    }

    /**
     * 用于androidM到androidN系统 (version >= 6.0 && version < 7.0)
     *
     * @return mac address
     */
    private static String getMacAddress() {
        String result = null;
        // Reads only the first line of the file. Try-with-resources closes the reader even when
        // reading fails, and an IOException leaves result null.
        try (BufferedReader reader = new BufferedReader(new FileReader(new File(MAC_ADDRESS)))) {
            result = reader.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(result)) {
            result = result.toUpperCase(Locale.ENGLISH);
        }
        return result;
    }

    private static String getMacFromHardware() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface
                    .getNetworkInterfaces());
            Log.d("Utils", "all:" + all.size());
            for (NetworkInterface nif : all) {
                // Only the interface named wlan0, compared ignoring case, is considered.
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                // A wlan0 interface with no hardware address ends the search with null.
                if (macBytes == null) {
                    return null;
                }
                Log.d("Utils", "macBytes:" + macBytes.length + "," + nif.getName());
                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte becomes two uppercase hex digits plus a colon, e.g. bytes 0x1A,
                    // 0x2B give "1A:2B:" before trimming.
                    res1.append(String.format("%02X:",b));
                }

                // Drops the trailing colon; the guard covers a zero-length address array.
                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                String mac = res1.toString();
                if (!TextUtils.isEmpty(mac)) {
                    mac = mac.toUpperCase(Locale.ENGLISH);
                }
                return mac;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when no wlan0 interface exists or when enumeration throws.
        return null;
    }
}
