/*
 * Carries one connection-state change from the wearable listener onto the helper's dispatcher. It
 * holds the remote device and both states captured at callback time and passes them to
 * handleConnectChange when it runs.
 */
package com.valbelia.bluetooth;

import android.bluetooth.BluetoothDevice;

public class ConnectChangeRunnable implements Runnable {
        public final WearableEventListener listener;
        public final BluetoothDevice device;
        public final int oldState;
        public final int newState;

        public ConnectChangeRunnable(WearableEventListener listener, BluetoothDevice device, int oldState, int newState) {
            this.listener = listener;
            this.device = device;
            this.oldState = oldState;
            this.newState = newState;
        }

        @Override
        public void run() {
            listener.handleConnectChange(device, oldState, newState);
        }
    }
