/*
 * Keeps one connectivity broadcast receiver registered on the application context while at least
 * one listener is added. Each broadcast is passed on as onConnected or onDisconnected by
 * re-reading the active network. The listener list and the receiver are guarded by the class lock,
 * and ClientProperties must already hold the application context.
 */
package com.briviria.apcp.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.briviria.apcp.device.Device;
import com.briviria.apcp.properties.ClientProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches the network while anyone listens, and tells each listener when it connects or
 * disconnects.
 */
public class ConnectivityMonitor {
    private static final List<IConnectivityListener> _listeners = new ArrayList<>();
    private static BroadcastReceiver _receiver;

    public static synchronized void addListener(IConnectivityListener listener) {
        // A duplicate add is ignored, so a listener is told once per broadcast.
        if (!_listeners.contains(listener)) {
            _listeners.add(listener);
        }
        // Registered on the first add, and reused by later adds.
        if (_receiver == null) {
            _receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The state comes from Device's check of the active network, not from the
                    // intent's extras.
                    notifyListeners(Device.isActiveNetworkConnected());
                }
            };
            ClientProperties.getApplicationContext().registerReceiver(_receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public static synchronized void removeListener(IConnectivityListener listener) {
        _listeners.remove(listener);
        // Removing the last listener unregisters the receiver.
        if (_listeners.isEmpty()) {
            stopAll();
        }
    }

    /**
     * Also drops every listener, so each must add itself again.
     */
    public static synchronized void stopAll() {
        _listeners.clear();
        if (_receiver != null) {
            ClientProperties.getApplicationContext().unregisterReceiver(_receiver);
            _receiver = null;
        }
    }

    private static void notifyListeners(boolean connected) {
        List<IConnectivityListener> listeners;
        // Copied under the same lock that add and remove take. Listeners are then called outside
        // it, on the thread that delivers the broadcast.
        synchronized (ConnectivityMonitor.class) {
            listeners = new ArrayList<>(_listeners);
        }
        // A listener may remove itself while it is told, so a copy is walked.
        for (IConnectivityListener listener : listeners) {
            if (connected) {
                listener.onConnected();
            } else {
                listener.onDisconnected();
            }
        }
    }
}
