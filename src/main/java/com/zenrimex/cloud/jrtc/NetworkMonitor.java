/*
 * Tracks the device's network type as a cached code (0 none, 1 Wi-Fi, 2 mobile, 3 Ethernet, 4
 * other) matching JRTCEngine's NetType values. init seeds the code and registers for changes, a
 * NetworkCallback on API 21+ or a CONNECTIVITY_ACTION receiver below that; both paths end in
 * notifyNetChange, which re-queries and tells listeners only when the code changed. release undoes
 * the registration.
 */
package com.zenrimex.cloud.jrtc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * NetWork monitor.
 */
class NetworkMonitor {
    final static String TAG = NetworkMonitor.class.getSimpleName();

    private Context appContext;

    /**
     * Listeners are called in insertion order; adding one twice makes it fire twice.
     */
    private List<NetChangeListener> listeners = new ArrayList<>();

    private int networkType;

    private ConnectivityManager.NetworkCallback networkCallback;

    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            notifyNetChange();
        }
    };

    /**
    * Singleton helper.
    */
    private static final class SingletonHolder {
        /**
         * Built on the first getInstance call; class initialization guarantees a single instance.
         */
        private static final NetworkMonitor instance = new NetworkMonitor();
    }

    /**
     * Returns the singleton instance.
     * @return network monitor instance
     */
    public static NetworkMonitor getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Must run before the monitor reports anything but 0, since queryNetworkType returns 0 while
     * appContext is null.
     */
    void init(Context context) {
        if (context == null) {
            throw new RuntimeException("Context should not be null!");
        }

        // Keeps the application context, so the monitor does not hold the caller's context.
        appContext = context.getApplicationContext();

        // Seeds the cached type without notifying listeners.
        networkType = queryNetworkType();

        if (Build.VERSION.SDK_INT >= 21) {
            networkCallback = new NetworkMonitorCallback(this);
            ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                // An empty builder gives the default request, so the callback follows networks
                // with default capabilities.
                connectivityManager.registerNetworkCallback((new NetworkRequest.Builder()).build(), networkCallback);
            }
        } else {
            appContext.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    void release() {
        // Does nothing if init never ran; listeners and the cached type stay in place.
        if (appContext != null) {
            if (Build.VERSION.SDK_INT >= 21) {
                ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager != null) {
                    connectivityManager.unregisterNetworkCallback(networkCallback);
                    networkCallback = null;
                }
            } else {
                appContext.getApplicationContext().unregisterReceiver(connectivityReceiver);
            }
        }
    }

    public int getNetworkType() {
        return networkType;
    }

    /**
     * 刷新网络状态并返回网络是否可用.
     * @return true可用/false不可用
     */
    public boolean isConnected() {
        // Re-queries first, which may call listeners synchronously, then treats any nonzero code
        // as connected.
        notifyNetChange();
        return networkType != 0;
    }

    public void addListener(NetChangeListener listener) {
        listeners.add(listener);
    }

    public void removeListener(NetChangeListener listener) {
        listeners.remove(listener);
    }

    void notifyNetChange() {
        int oldType = networkType;
        networkType = queryNetworkType();

        // For example, Wi-Fi dropping to mobile gives oldType 1 and networkType 2, so each
        // listener gets onNetChange(2, 1); an unchanged code fires nothing.
        if (oldType != networkType) {
            JRTCLog.info(TAG, "status %d->%d", oldType, networkType);

            for (NetChangeListener listener : listeners) {
                listener.onNetChange(networkType, oldType);
            }
        }
    }

    private int queryNetworkType() {
        if (appContext == null) {
            return 0;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return 0;
        }

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        // With no active, connected network the result is 0; connected types other than Wi-Fi,
        // mobile and Ethernet become 4.
        if (networkInfo != null && networkInfo.isConnected()) {
            switch (networkInfo.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    return 1;
                case ConnectivityManager.TYPE_MOBILE:
                    return 2;
                case ConnectivityManager.TYPE_ETHERNET:
                    return 3;
                default:
                    return 4;
            }
        }
        return 0;
    }
}
