/*
 * Holds one scan hit for the device list, and toString gives its name, MAC address and type
 * separated by spaces. The seven-argument constructor turns a null name into the empty string.
 */
package com.dradanor.orunningplus.bean

import com.polidea.rxandroidble2.scan.ScanResult

/** A scanned watch: its scan result, its family, whether it asks to pair, and its name. */
class BluetoothDeviceInfo @JvmOverloads constructor(
    val scanResult: ScanResult,
    val deviceType: String,
    val isPair: Boolean = false,
    val deviceName: String = "",
    val extra: Any? = null
) {
    /** The form Java callers use for the defaults; the mask and marker are not read. */
    constructor(scanResult: ScanResult, deviceType: String, isPair: Boolean, deviceName: String?, extra: Any?, mask: Int, marker: Any?) :
            this(scanResult, deviceType, isPair, deviceName ?: "", extra)

    /**
     * With the default empty name, the text starts with a space.
     */
    override fun toString() = "$deviceName ${scanResult.bleDevice.macAddress} $deviceType"
}
