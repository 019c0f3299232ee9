/* Stand-in for the CRP watch SDK (not served): a period: start hour and minute, end hour and minute. */
package com.crrepa.ble.conn.bean;

public class CRPPeriodTimeInfo {
    public final int[] values;

    public CRPPeriodTimeInfo(int[] values) {
        this.values = values;
    }
}
