/* Stand-in for the CRP watch SDK (not served): told a period of the watch (type, start and end). */
package com.crrepa.ble.conn.callback;

import com.crrepa.ble.conn.bean.CRPPeriodTimeInfo;

public interface CRPDevicePeriodTimeCallback {
    void onPeriodTime(int type, CRPPeriodTimeInfo info);
}
