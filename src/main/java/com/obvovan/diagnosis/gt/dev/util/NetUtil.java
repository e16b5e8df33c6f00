/*
 * Checks for a connected network by asking the connectivity service for its active network. A
 * missing service or no active network both count as no network.
 */
package com.obvovan.diagnosis.gt.dev.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * NetUtil
 */
public class NetUtil {

    /**
     * True when the device has an active, connected network.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // An active network can still be connecting, so it counts only once isConnected is also
        // true.
        return networkInfo != null && networkInfo.isConnected();
    }
}
