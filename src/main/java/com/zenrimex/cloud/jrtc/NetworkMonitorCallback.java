/*
 * Feeds ConnectivityManager events into NetworkMonitor on API 21+: a lost network and a validated
 * capability change both post notifyNetChange to HandlerScheduler, so the re-query runs through
 * that scheduler instead of inside the callback.
 */
package com.zenrimex.cloud.jrtc;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

/**
 * Network Callback.
 */
class NetworkMonitorCallback extends ConnectivityManager.NetworkCallback {

    final NetworkMonitor networkMonitor;

    NetworkMonitorCallback(NetworkMonitor networkMonitor) {
        this.networkMonitor = networkMonitor;
    }

    @Override
    public void onLost(Network network) {
        super.onLost(network);

        JRTCLog.debug(NetworkMonitor.TAG, "onLost");

        // A lost network always triggers a refresh, with no validation check.
        HandlerScheduler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                networkMonitor.notifyNetChange();
            }
        });
    }

    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        super.onCapabilitiesChanged(network, networkCapabilities);

        JRTCLog.debug(NetworkMonitor.TAG, "onCapabilitiesChanged");

        // Capabilities without NET_CAPABILITY_VALIDATED are ignored, so a network that is up but
        // not yet validated triggers no refresh.
        if (!networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
            return;
        }

        // The transport checks only log; the stored type still comes from
        // NetworkMonitor.queryNetworkType.
        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            JRTCLog.debug(NetworkMonitor.TAG, "WIFI");
        } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            JRTCLog.debug(NetworkMonitor.TAG, "MOBILE");
        } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            JRTCLog.debug(NetworkMonitor.TAG, "ETHERNET");
        } else {
            JRTCLog.debug(NetworkMonitor.TAG, "UNKNOWN");
        }

        HandlerScheduler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                networkMonitor.notifyNetChange();
            }
        });
    }
}
