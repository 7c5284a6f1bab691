/*
 * A broadcast receiver that, on each broadcast, asks ConnectivityManager for the active network
 * and passes a single connected flag to the listener given at construction.
 */
package vn.alleren.ioffice.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Reports the connection state to its listener on every connectivity broadcast.
 */
public class NetworkReceiver extends BroadcastReceiver {
    public interface Listener {
        void updateNetworkStatus(boolean isConnected);
    }

    private final Listener listener;

    public NetworkReceiver(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // When there is no active network, ni is null, which counts as disconnected, so the
        // listener gets false.
        listener.updateNetworkStatus(ni != null && ni.isConnected());
    }
}
