/*
 * Builds the GATT service, characteristic and descriptor UUIDs that the profile classes look up on
 * the watch and on the phone.
 */
package com.mediatek.leprofiles;

import java.util.UUID;

/**
 * The UUIDs of the LE profiles: the Bluetooth SIG's, and the watch's own time-format service.
 */
public class BleGattUuid {
    /**
     * Places a 16-bit value in the Bluetooth base UUID, e.g. 0x180F gives
     * 0000180f-0000-1000-8000-00805f9b34fb.
     */
    private static UUID sig(int uuid16) {
        return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", uuid16));
    }

    public static class Service {
        public static final UUID BATTERY_SERVICE = sig(0x180F);
        public static final UUID CURRENT_TIME = sig(0x1805);
        public static final UUID IMMEDIATE_ALERT = sig(0x1802);
        /**
         * Written out in full, but it has the same form sig(0xFE10) would give; TIME_FORMAT
         * likewise matches sig(0xFE11).
         */
        public static final UUID TIME_FORMAT_SERVICE = UUID.fromString("0000fe10-0000-1000-8000-00805f9b34fb");
    }

    public static class Char {
        public static final UUID BATTERY_LEVEL = sig(0x2A19);
        public static final UUID CURRENT_TIME = sig(0x2A2B);
        public static final UUID LOCAL_TIME_INFO = sig(0x2A0F);
        public static final UUID REF_TIME_INFO = sig(0x2A14);
        public static final UUID ALERT_LEVEL = sig(0x2A06);
        public static final UUID TIME_FORMAT = UUID.fromString("0000fe11-0000-1000-8000-00805f9b34fb");
    }

    public static class Desc {
        public static final UUID CLIENT_CHARACTERISTIC_CONFIG = sig(0x2902);
    }
}
