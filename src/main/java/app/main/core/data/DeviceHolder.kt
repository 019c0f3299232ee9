/*
 * Single function returning whatever DeviceManager.holder() gives.
 */
package app.main.core.data

import app.ble.sync.DeviceManager

/** Gives the device manager to the health store. */
object DeviceHolder {
    fun getManager(): DeviceManager = DeviceManager.holder()
}
