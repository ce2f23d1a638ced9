/*
 * Reports whether an active network exists and is connected; having no active network counts as
 * offline.
 */
package com.lorreren.utils.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class LorrerenNetworkUtils {

    public static boolean isConnectedToNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when nothing is active.
        return info != null && info.isConnected();
    }
}
