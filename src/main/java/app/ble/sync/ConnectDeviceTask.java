/*
 * Runnable that starts a BLE connection to one address through the watch manager's BleBluetooth.
 * It stops early if the address is empty or there is no BleBluetooth. Otherwise it cancels any
 * pending connect timeout, resets the connection and checks the adapter and the address. It then
 * takes one of three paths: start bonding, schedule a delayed connect for an already bonded
 * device, or open a GATT connection at once. After any of these it sets state 1 and arms a
 * 30-second timeout on the BleBluetooth handler.
 */
package app.ble.sync;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import app.bluetooth.ble.BleBluetooth;
import app.bluetooth.ble.ConnectTimeoutTask;
import app.bluetooth.ble.DelayedConnectTask;
import app.bluetooth.command.BluetoothManager;
import app.bluetooth.util.Slog;

public final class ConnectDeviceTask implements Runnable {
    public final WatchManager manager;
    public final String address;
    /**
     * When true and the device is not yet bonded, run starts bonding instead of connecting.
     */
    public final boolean pairRequested;

    public ConnectDeviceTask(WatchManager watchManager, String address, boolean pairRequested) {
        this.manager = watchManager;
        this.address = address;
        this.pairRequested = pairRequested;
    }

    @Override
    public final void run() {
        BluetoothManager bleManager = this.manager.getBleManager();
        if (TextUtils.isEmpty(address)) {
            Log.d("[FundoBluetoothManager]", "address is null!");
            return;
        }
        BleBluetooth bleBluetooth = bleManager.ble_bluetooth;
        if (bleBluetooth == null) {
            Log.d("[FundoBluetoothManager]", "BLEBluetooth is null");
            return;
        }
        if (bleBluetooth.bluetoothAdapter == null) {
            // If initAdapter still leaves the adapter null, the checks below only log and return
            // without connecting.
            bleBluetooth.initAdapter();
        }
        Slog.log("connect " + address + "  " + pairRequested);
        // Removes a timeout left from an earlier attempt so it cannot fire during this one; a
        // timeout is armed again below.
        if (bleBluetooth.timeoutTask != null) {
            bleBluetooth.handler.removeCallbacks(bleBluetooth.timeoutTask);
            bleBluetooth.timeoutTask = null;
        }
        // Reset is called before the adapter and address checks, so even an attempt that then
        // stops on a disabled adapter or a bad address has already reset the connection.
        bleBluetooth.reset();
        BluetoothAdapter adapter = bleBluetooth.bluetoothAdapter;
        if (adapter == null) {
            Slog.log("mBluetoothAdapter ==null ");
        } else if (!adapter.isEnabled()) {
            Slog.log("BluetoothAdapter is not enable.");
        } else if (TextUtils.isEmpty(address)) {
            Slog.log("Unspecified address.");
        } else if (BluetoothAdapter.checkBluetoothAddress(address)) {
            BluetoothDevice bluetoothDevice = bleBluetooth.bluetoothAdapter.getRemoteDevice(address);
            if (bluetoothDevice == null) {
                Slog.log("Device not found.  Unable to connect.");
                return;
            }
            bleBluetooth.device = bluetoothDevice;
            Slog.log("Trying to create a new connection. isPair " + pairRequested);
            boolean bonded = false;
            // Every bonded device is checked; the loop only records whether the address appears
            // among them.
            for (BluetoothDevice bondedDevice : bleBluetooth.bluetoothAdapter.getBondedDevices()) {
                if (bondedDevice.getAddress().equals(address)) {
                    bonded = true;
                }
            }
            // Pairing requested and not bonded starts bonding; a bonded device gets a delayed
            // connect; a device that is neither bonded nor asked to pair is connected over GATT
            // now.
            if (pairRequested && !bonded) {
                Slog.log("开始配对");
                bluetoothDevice.createBond();
            } else {
                Slog.log("正常连接");
                if (bonded) {
                    // Already bonded devices are connected after a short delay
                    try {
                        bleBluetooth.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    new Handler().postDelayed(new DelayedConnectTask(bleBluetooth, bluetoothDevice), 1000L);
                } else {
                    // In connectGatt(context, autoConnect, callback, transport), autoConnect false
                    // makes a direct attempt and 2 selects the LE transport.
                    bleBluetooth.bluetoothGatt = bluetoothDevice.connectGatt(bleBluetooth.context, false, bleBluetooth.gattCallback, 2);
                }
            }
            // The state is set and the timeout armed on all three paths, bonding included.
            bleBluetooth.setState(1);
            if (bleBluetooth.timeoutTask == null) {
                bleBluetooth.timeoutTask = new ConnectTimeoutTask(bleBluetooth);
            }
            // Give up on the connection attempt after 30 seconds
            bleBluetooth.handler.postDelayed(bleBluetooth.timeoutTask, 30000L);
        } else {
            Slog.log("invalid BT address");
        }
    }
}
