/* Stand-in for the CRP watch SDK (not served): told the watch's drink-water period. */
package com.crrepa.ble.conn.callback;

import com.crrepa.ble.conn.bean.CRPDrinkWaterPeriodInfo;

public interface CRPDeviceDrinkWaterPeriodCallback {
    void onDrinkWaterPeriod(CRPDrinkWaterPeriodInfo info);
}
