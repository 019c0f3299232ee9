/* Stand-in for the CRP watch SDK (not served): told the connection state (2 connected, 0 disconnected). */
package com.crrepa.ble.conn.listener;

public interface CRPBleConnectionStateListener {
    void onConnectionStateChange(int state);
}
