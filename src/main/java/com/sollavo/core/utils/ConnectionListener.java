/*
 * Answers whether the device has an active network that is connected. Each call asks the system
 * ConnectivityManager through the application context, and it gives false when there is no active
 * network.
 */
package com.sollavo.core.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionListener {
    private static final ConnectionListener instance = new ConnectionListener();

    public static ConnectionListener getInstance() {
        return instance;
    }

    public boolean checkConnection() {
        ConnectivityManager manager = (ConnectivityManager) Utils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
