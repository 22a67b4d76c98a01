/*
 * Keeps one process-wide watcher of the active network and turns its type into one of four integer
 * codes. initialize comes first: it stores the application context, reads the current type and
 * registers a receiver whose every connectivity broadcast calls updateNetType. updateNetType
 * compares the fresh type with the stored one and tells each registered callback, new type then
 * old, only when they differ. uninitialize unregisters the receiver and resets the type to none.
 * The context field doubles as the initialized flag.
 */
package com.zenrimex.cloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches the device's active network and tells its callbacks when the network type changes.
 * JCClientImpl turns the types into engine network types (wifi, mobile, ethernet, none).
 */
class JCNet {
    static final String TAG = JCNet.class.getSimpleName();

    static final int NET_TYPE_NONE = 0;
    static final int NET_TYPE_WIFI = 1;
    static final int NET_TYPE_MOBILE = 2;
    static final int NET_TYPE_ETHERNET = 3;

    private Context mContext;
    private ConnectivityManager mConnectivityManager;
    private BroadcastReceiver mReceiver;
    private int mNetType = NET_TYPE_NONE;
    private List<JCNetCallback> mCallbacks = new ArrayList<>();

    private JCNet() {
    }

    /**
     * The holder class loads on the first call, so the JVM creates the single instance lazily and
     * exactly once.
     */
    static JCNet getInstance() {
        return JCNetHolder.INSTANCE;
    }

    private static final class JCNetHolder {
        private static final JCNet INSTANCE = new JCNet();
    }

    /**
     * Reads the current type and listens for connectivity changes; a second call before
     * uninitialize keeps the first registration.
     */
    void initialize(Context context) {
        if (mContext != null) {
            return;
        }
        // Uses the application context rather than the one passed in; from here on, a non-null
        // value marks the instance as initialized.
        mContext = context.getApplicationContext();
        mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        mNetType = readNetType();
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateNetType();
            }
        };
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // From Android 13 a receiver registered at runtime must state whether it is exported, and
        // earlier versions have no such flag argument.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            mContext.registerReceiver(mReceiver, filter);
        }
        JCLog.info(TAG, "initialize net type %d", mNetType);
    }

    void uninitialize() {
        if (mContext == null) {
            return;
        }
        mContext.unregisterReceiver(mReceiver);
        mReceiver = null;
        mConnectivityManager = null;
        mContext = null;
        // Resets the type to none; later updateNetType calls return at once because the manager is
        // now null.
        mNetType = NET_TYPE_NONE;
    }

    void addCallback(JCNetCallback callback) {
        mCallbacks.add(callback);
    }

    void removeCallback(JCNetCallback callback) {
        mCallbacks.remove(callback);
    }

    /**
     * Reads the active network again; callbacks hear of it only when the type differs from the
     * last one read.
     */
    void updateNetType() {
        // The manager is null before initialize and after uninitialize, so calls made then do
        // nothing.
        if (mConnectivityManager == null) {
            return;
        }
        int netType = readNetType();
        if (netType != mNetType) {
            int oldNetType = mNetType;
            mNetType = netType;
            JCLog.info(TAG, "net type %d->%d", oldNetType, netType);
            // Iterates over a copy, so a callback may add or remove callbacks during the loop
            // without a ConcurrentModificationException.
            for (JCNetCallback callback : new ArrayList<>(mCallbacks)) {
                callback.onNetChange(netType, oldNetType);
            }
        }
    }

    private int readNetType() {
        NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
        // No active network, or one that is not yet connected, counts as none.
        if (info == null || !info.isConnected()) {
            return NET_TYPE_NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NET_TYPE_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return NET_TYPE_MOBILE;
            case ConnectivityManager.TYPE_ETHERNET:
                return NET_TYPE_ETHERNET;
            // Any other transport type is reported as none, the same as having no network.
            default:
                return NET_TYPE_NONE;
        }
    }
}
