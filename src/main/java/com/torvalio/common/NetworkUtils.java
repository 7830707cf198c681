/*
 * Reports connectivity from the active network of the ConnectivityManager and finds the device's
 * local IPv4 address. Both connectivity checks go through getActiveInfo, which yields null for a
 * null context, a missing service or no active network, so both checks answer false then.
 */
package com.torvalio.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * 网络状态
 */
public class NetworkUtils {

    /**
     * True when the active network is connected, whatever its type.
     */
    public static boolean isnetWorkAvilable(Context context) {
        NetworkInfo info = getActiveInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * Like isnetWorkAvilable, but the active network must also be Wi-Fi, so mobile data gives
     * false.
     */
    public static boolean isWiFiActive(Context context) {
        NetworkInfo info = getActiveInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo getActiveInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * The first IPv4 address of the device that is not loopback, null if none.
     */
    public static String getLocalIpAddress() {
        try {
            // Walks every interface and each of its addresses in enumeration order; the 4-byte
            // check keeps IPv4 and skips 16-byte IPv6 addresses.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                for (Enumeration<InetAddress> ads = en.nextElement().getInetAddresses(); ads.hasMoreElements(); ) {
                    InetAddress address = ads.nextElement();
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // A failure while listing interfaces is printed, and the method falls through to null.
            e.printStackTrace();
        }
        return null;
    }
}
