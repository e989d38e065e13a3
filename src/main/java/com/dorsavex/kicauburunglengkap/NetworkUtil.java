/*
 * Reads the active network through ContextProvider's stored context, so it relies on that
 * provider's onCreate having run. When there is no active network, the device counts as not
 * connected.
 */
package com.dorsavex.kicauburunglengkap;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's network connectivity.
 */
final class NetworkUtil {

    /** Return true if the device has a connected network. */
    static boolean isConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) ContextProvider.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
