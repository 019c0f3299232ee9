/*
 * Lists the watches' GATT UUIDs: three data services, each with a write and a notify
 * characteristic, a fourth data service and a DFU service. Each constant parses its string once,
 * when the enum loads, and getUuid returns that parsed UUID.
 */
package ble.sdk.core;

import java.util.UUID;

/**
 * The GATT services and characteristics of the watches' command link.
 */
public enum GattUuids {
    DATA_SERVICE("c3e6fea0-e966-1000-8000-be99c223df6a"),
    WRITE_CHARACTERISTIC("c3e6fea1-e966-1000-8000-be99c223df6a"),
    NOTIFY_CHARACTERISTIC("c3e6fea2-e966-1000-8000-be99c223df6a"),
    /**
     * The second set is written as 16-bit values on the Bluetooth base UUID, unlike the first and
     * third sets.
     */
    DATA_SERVICE_SECOND("00004859-0000-1000-8000-00805f9b34fb"),
    WRITE_CHARACTERISTIC_SECOND("000072ff-0000-1000-8000-00805f9b34fb"),
    NOTIFY_CHARACTERISTIC_SECOND("000065ff-0000-1000-8000-00805f9b34fb"),
    DATA_SERVICE_THIRD("c3e6feb0-e966-1000-8000-be99c223df6a"),
    WRITE_CHARACTERISTIC_THIRD("c3e6feb1-e966-1000-8000-be99c223df6a"),
    NOTIFY_CHARACTERISTIC_THIRD("c3e6feb2-e966-1000-8000-be99c223df6a"),
    DATA_SERVICE_FOURTH("c3e6fec0-e966-1000-8000-be99c223df6a"),
    DFU_SERVICE("00001530-1212-efde-1523-785feabcd123");

    /**
     * These standard services are plain constants, not enum entries, so values() does not list
     * them.
     */
    public static final UUID GENERIC_ACCESS_SERVICE = UUID.fromString("00001800-0000-1000-8000-00805f9b34fb");
    public static final UUID GENERIC_ATTRIBUTE_SERVICE = UUID.fromString("00001801-0000-1000-8000-00805f9b34fb");

    private final UUID uuid;

    GattUuids(String uuid) {
        // A malformed string would throw IllegalArgumentException here and fail the whole enum's
        // initialization.
        this.uuid = UUID.fromString(uuid);
    }

    public UUID getUuid() {
        return uuid;
    }
}
