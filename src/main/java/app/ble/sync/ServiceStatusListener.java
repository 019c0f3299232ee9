/*
 * Service status callback for UETManager that logs every status code. On the code handled below,
 * it fetches the BLE service and registers the manager as that service's callback.
 */
package app.ble.sync;

import com.dradanor.orunningplus.manager.UETManager;
import com.yc.pedometer.sdk.BluetoothLeService;
import com.yc.pedometer.sdk.ServiceStatusCallback;

import app.core.main.util.AppLog;
import app.util.AppHelper;

public final class ServiceStatusListener implements ServiceStatusCallback {
    public final UETManager manager;

    public ServiceStatusListener(UETManager uetManager) {
        this.manager = uetManager;
    }

    @Override
    public final void OnServiceStatuslt(int i) {
        AppHelper.callbackConcat("setServiceStatusCallback ", i, AppLog.logger);
        // Once status 39 is reported, fetch the BLE service and register the manager as its callback
        if (i == 39) {
            // Because of the null check, this happens only once. If getBleService returns null,
            // the field stays null and the next such report tries again.
            if (manager.bleService == null) {
                manager.bleService = UETManager.getServiceOperate().getBleService();
                BluetoothLeService bluetoothLeService = manager.bleService;
                if (bluetoothLeService != null) {
                    bluetoothLeService.setICallback(manager);
                }
            }
        }
    }
}
