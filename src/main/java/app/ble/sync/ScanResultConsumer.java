/*
 * Handles each scan result of a rescan. It logs the device found and ignores any result whose MAC
 * is empty or differs from the target device's BLE address. On a match, it makes sure the listener
 * has a DeviceController and passes it a BluetoothDeviceInfo built from the result and the
 * target's device type. It then disposes the scan, so the first matching result ends the search.
 */
package app.ble.sync;

import com.dradanor.orunningplus.bean.BluetoothDeviceInfo;
import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.scan.ScanResult;

import java.util.Objects;

import app.ble.device.DeviceController;
import app.core.main.util.AppLog;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public final class ScanResultConsumer<T> implements Consumer<ScanResult> {
    public final RescanTask owner;

    public ScanResultConsumer(RescanTask rescanTask) {
        this.owner = rescanTask;
    }

    @Override
    public void accept(ScanResult scanResult) {
        AppLog.AppLogger appLog = AppLog.logger;
        RxBleDevice bleDevice = scanResult.getBleDevice();
        String name = bleDevice.getName();
        appLog.log("reScanDevice: onNext 设备 " + name + "  address " + scanResult.getBleDevice().getMacAddress() + " ");
        String macAddress = scanResult.getBleDevice().getMacAddress();
        // The comparison is exact string equality, so the same address written in a different
        // letter case would not match.
        if ((macAddress == null || macAddress.length() == 0) || !Objects.equals(this.owner.device.getBleAddress(), macAddress)) {
            return;
        }
        appLog.log("reScanDevice: 搜索到指定设备 " + scanResult.getBleDevice().getName() + "  address " + scanResult.getBleDevice().getMacAddress() + ' ');
        BluetoothStatusListener listener = this.owner.listener;
        if (listener.deviceController == null) {
            // The controller is checked again below; if it is still null, onDeviceFound is skipped
            // but the scan is disposed anyway.
            listener.initDeviceController();
        }
        RescanTask task = this.owner;
        DeviceController deviceController = task.listener.deviceController;
        if (deviceController != null) {
            deviceController.onDeviceFound(new BluetoothDeviceInfo(scanResult, task.device.getDeviceType(), false, null, null, 28, null));
        }
        Disposable scanDisposable = this.owner.listener.scanDisposable;
        if (scanDisposable != null) {
            scanDisposable.dispose();
        }
    }
}
