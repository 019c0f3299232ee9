/*
 * Single callback receiving a sync's position and its total length.
 */
package app.core.main.listener

/** Told the progress of a sync with the watch. */
interface BluetoothStatusListener {
    fun onChange(position: Int, length: Int)
}
