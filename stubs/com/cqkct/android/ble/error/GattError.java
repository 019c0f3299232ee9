/* Stand-in for the BLE library fork's error names (not served): a link's disconnect reason and GATT status for logs. */
package com.cqkct.android.ble.error;

public final class GattError {
    private GattError() {
    }

    public static String parseReason(int reason) {
        switch (reason) {
            case 0:
                return "REASON_SUCCESS";
            case 2:
                return "REASON_TERMINATE_PEER_USER";
            case 3:
                return "REASON_LINK_LOSS";
            case 4:
                return "REASON_NOT_SUPPORTED";
            case 10:
                return "REASON_TIMEOUT";
            default:
                return "REASON_UNKNOWN";
        }
    }

    public static String parse(int status) {
        return status == 0 ? "GATT_SUCCESS" : status == 133 ? "GATT_ERROR" : "GATT_STATUS_" + status;
    }
}
