/*
 * Told by ConnectivityMonitor after each connectivity broadcast.
 */
package com.briviria.apcp.connectivity;

public interface IConnectivityListener {
    void onConnected();

    void onDisconnected();
}
