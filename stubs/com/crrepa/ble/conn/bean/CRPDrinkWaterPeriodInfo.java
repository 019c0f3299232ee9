/* Stand-in for the CRP watch SDK (not served): a drink-water period: enabled, start hour and minute, count and period in minutes. */
package com.crrepa.ble.conn.bean;

public class CRPDrinkWaterPeriodInfo {
    public final int[] values;

    public CRPDrinkWaterPeriodInfo(int[] values) {
        this.values = values;
    }
}
