/*
 * Answers connectivity questions from TelephonyManager and ConnectivityManager: whether the SIM is
 * ready, whether there is an active connection, and whether cellular or Wi-Fi networks exist. Both
 * transport checks go through hasTransport, which scans either the networks it is given or all of
 * the device's networks and stops at the first match.
 */
package com.ralvevan.jianyansdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtils {
    public static boolean isSimReady(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager != null && manager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    public static boolean isNetworkAvailable(Context context) {
        // With no default network this is null, which counts as not available.
        NetworkInfo info = connectivity(context).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Whether one of the given networks, or with null one of the device's, is mobile data. */
    public static boolean isMobileDataOn(Context context, Network[] networks) {
        return hasTransport(context, networks, NetworkCapabilities.TRANSPORT_CELLULAR);
    }

    public static boolean isWifiAndMobileDataOn(Context context) {
        // Needs a cellular network and a Wi-Fi network present at the same time; each check scans
        // all networks separately.
        return isMobileDataOn(context, null) && hasTransport(context, null, NetworkCapabilities.TRANSPORT_WIFI);
    }

    private static boolean hasTransport(Context context, Network[] networks, int transport) {
        ConnectivityManager manager = connectivity(context);
        // Null means all of the device's networks; an empty array gives false.
        for (Network network : networks != null ? networks : manager.getAllNetworks()) {
            NetworkCapabilities capabilities = manager.getNetworkCapabilities(network);
            // Capabilities can be null for a network that disappeared after listing; such a
            // network is skipped.
            if (capabilities != null && capabilities.hasTransport(transport)) {
                return true;
            }
        }
        return false;
    }

    private static ConnectivityManager connectivity(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
