/*
 * Answers three questions about the connection: whether the active network is connected, whether
 * it carries a VPN transport, and whether the JVM has an HTTP proxy host set.
 */
package com.calrero.fwk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

/**
 * Network state checks.
 */
public class NetworkUtils {

    public static boolean isNetworkOk(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and a missing active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isVpn(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = cm == null ? null : cm.getNetworkCapabilities(cm.getActiveNetwork());
        // Without a manager or capabilities the answer is false, so an unknown state reads as no
        // VPN.
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
    }

    /** Whether an HTTP proxy is configured for this process. */
    public static boolean isProxy() {
        String host = System.getProperty("http.proxyHost");
        // A host that is set but empty counts as no proxy.
        return host != null && !host.isEmpty();
    }
}
