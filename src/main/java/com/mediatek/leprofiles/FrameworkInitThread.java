/*
 * Collects the LocalBluetoothLEManager's server profiles and opens a GATT server for each. Each
 * server gets its services and is then handed back to its profile.
 */
package com.mediatek.leprofiles;

import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens a GATT server for each server profile that init set up, with its services.
 */
public class FrameworkInitThread extends Thread {
    private final LocalBluetoothLEManager manager;
    private final Context context;

    public FrameworkInitThread(LocalBluetoothLEManager manager, Context context) {
        this.manager = manager;
        this.context = context;
    }

    @Override
    public void run() {
        List<LeServer> servers = new ArrayList<>();
        // Each built-in server that was not set up is null and skipped, so only configured
        // profiles get a GATT server.
        for (LeServer server : new LeServer[]{LocalBluetoothLEManager.getFmpGattServer(manager), LocalBluetoothLEManager.getCtsGattServer(manager),
                LocalBluetoothLEManager.getAnpGattServer(manager), LocalBluetoothLEManager.getTimeFormatServer(manager)}) {
            if (server != null) servers.add(server);
        }
        // Extra servers supplied to the manager join after the built-in ones.
        if (LocalBluetoothLEManager.getCustomizedLeServers(manager) != null) {
            servers.addAll(LocalBluetoothLEManager.getCustomizedLeServers(manager));
        }
        BluetoothManager bluetooth = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        for (LeServer server : servers) {
            // Each profile gets its own GATT server and receives requests through its own
            // callback.
            BluetoothGattServer gattServer = bluetooth.openGattServer(context, server.getGattServerCallback());
            for (Object service : server.getHardCodeProfileServices()) {
                // The raw list's elements are cast, so anything other than a BluetoothGattService
                // throws ClassCastException.
                gattServer.addService((BluetoothGattService) service);
            }
            // Handed over only after all services are added.
            server.setBluetoothGattServer(gattServer);
        }
    }
}
