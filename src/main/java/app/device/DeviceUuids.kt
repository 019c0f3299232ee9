/*
 * Advertising identifiers of each watch family: one manufacturer id and five 16-bit service UUIDs
 * expanded to their full form.
 */
package app.device

import java.util.UUID

/** How each family of watch shows itself in its advertising. */
class DeviceUuids {
    companion object {
        const val FITCLOUD_MANUFACTURER_ID = 0x0F01

        @JvmField
        val UET_SERVICE_UUID: UUID = uuid16(0xFD04)

        @JvmField
        val FUNDO_SERVICE_UUID: UUID = uuid16(0xFD01)

        @JvmField
        val OPLAYER_SERVICE_UUID: UUID = uuid16(0xFD02)

        @JvmField
        val OPLAYER_EXTRA_UUID: UUID = uuid16(0xFD03)

        @JvmField
        val CRP_SERVICE_UUID: UUID = uuid16(0xFD05)

        /**
         * Puts the 16-bit value into the Bluetooth base UUID: 0xFD04 gives
         * 0000fd04-0000-1000-8000-00805f9b34fb.
         */
        private fun uuid16(value: Int) = UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", value))
    }
}
