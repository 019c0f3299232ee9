/*
 * Drink-water period callback, shared through its single instance, whose method has an empty body,
 * so every report passed to it is dropped.
 */
package app.ble.sync;

import com.crrepa.ble.conn.bean.CRPDrinkWaterPeriodInfo;
import com.crrepa.ble.conn.callback.CRPDeviceDrinkWaterPeriodCallback;

public final class NoOpDrinkWaterPeriodCallback implements CRPDeviceDrinkWaterPeriodCallback {
    public static final NoOpDrinkWaterPeriodCallback instance = new NoOpDrinkWaterPeriodCallback();

    @Override
    public final void onDrinkWaterPeriod(CRPDrinkWaterPeriodInfo periodInfo) {
    }
}
