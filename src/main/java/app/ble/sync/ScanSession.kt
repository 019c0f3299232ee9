package app.ble.sync

/** One scan for watches; each result is classified for the listener that started it. */
class ScanSession(@JvmField val listener: BluetoothStatusListener?)
