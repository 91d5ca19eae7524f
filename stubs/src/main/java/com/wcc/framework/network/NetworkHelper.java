/*
 * Stand-in for com.wcc.framework.network.NetworkHelper (private library, no registry serves it):
 * asks the system's ConnectivityManager whether a network is connected. The app hands it its
 * context once at start (init).
 */
package com.wcc.framework.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkHelper {
    private static final NetworkHelper INSTANCE = new NetworkHelper();
    private Context context;

    private NetworkHelper() {
    }

    public static void init(Context context) {
        INSTANCE.context = context.getApplicationContext();
    }

    public static NetworkHelper getInstance() {
        return INSTANCE;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
