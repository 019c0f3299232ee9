/*
 * Maps a watch's normal address to its DFU-mode address by passing it to CommonHelper. The class
 * holds no state and cannot be instantiated.
 */
package app.util.address;

import app.util.CommonHelper;

/**
 * The addresses a watch takes in its modes.
 */
public final class DeviceAddressUtils {
    private DeviceAddressUtils() {
    }

    /** The address of the watch's ISP bootloader, which is its DFU-mode address. */
    public static String toIspAddress(String address) {
        return CommonHelper.getDfuAddress(address);
    }
}
