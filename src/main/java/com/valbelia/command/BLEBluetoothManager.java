/*
 * Builds the watch's request frames for binding and unbinding, gesture switches, flash-data packs,
 * the camera remote and the timed heart-rate schedule. Each method lays out its payload bytes and
 * hands group, key and payload to the shared CommandBuilder instance, then returns the resulting
 * frame without sending it.
 */
package com.valbelia.command;

import java.util.HashMap;

import app.bluetooth.command.CommandBuilder;
import app.bluetooth.util.HexUtils;

/** Frames of the watch's binding, gestures, flash data, camera and timed heart rate. */
public final class BLEBluetoothManager {

    /** Binds the phone (its 6-byte id) to the watch at address: group 4, key 0x44; the watch answers 0x45. */
    public static byte[] BLE_COMMAND_a2d_setBindDevice_pack(byte[] phoneId, String address) {
        // Colons are stripped before parsing, so "AA:BB:CC:DD:EE:FF" becomes twelve hex digits;
        // with a 6-byte phone id the payload is 12 bytes, id first.
        byte[] mac = HexUtils.hexStringToBytes(address.replace(":", ""));
        byte[] payload = new byte[phoneId.length + mac.length];
        System.arraycopy(phoneId, 0, payload, 0, phoneId.length);
        System.arraycopy(mac, 0, payload, phoneId.length, mac.length);
        return CommandBuilder.getInstance().buildFrame((byte) 4, (byte) 0x44, payload);
    }

    /** Group 13, key 1: the hand, raise-to-light and wrist-turn switches. */
    public static byte[] BLE_COMMAND_a2d_setGesture_pack(int hand, boolean raise, boolean wrist) {
        // Each argument takes one byte; hand keeps only its low 8 bits.
        return CommandBuilder.getInstance().buildFrame((byte) 13, (byte) 1,
                new byte[]{(byte) hand, (byte) (raise ? 1 : 0), (byte) (wrist ? 1 : 0)});
    }

    /** Group 20, key 3: pack count and index (two bytes each, high first), then the pack's data. */
    public static byte[] BLE_COMMAND_a2d_sendFlashData_pack(int packSum, int packIndex, byte[] data) {
        byte[] payload = new byte[4 + data.length];
        // packSum 300 and packIndex 2 give 01 2C 00 02 before the data; values above 65535 lose
        // their high bits.
        payload[0] = (byte) (packSum >> 8);
        payload[1] = (byte) packSum;
        payload[2] = (byte) (packIndex >> 8);
        payload[3] = (byte) packIndex;
        System.arraycopy(data, 0, payload, 4, data.length);
        return CommandBuilder.getInstance().buildFrame((byte) 20, (byte) 3, payload);
    }

    /** Group 4, key 0x49: 1 opens the watch's camera remote, 0 closes it. */
    public static byte[] BLE_COMMAND_a2d_setTakePhoto_pack(int open) {
        return CommandBuilder.getInstance().buildFrame((byte) 4, (byte) 0x49, new byte[]{(byte) open});
    }

    /** Group 4, key 0x4A: the watch forgets the phone. */
    public static byte[] BLE_COMMAND_a2d_setUnBindDevice_pack() {
        return CommandBuilder.getInstance().buildEmptyRequest((byte) 4, (byte) 0x4A);
    }

    /** Group 2, key 0x35: enable, start hour and minute, end hour and minute, interval. */
    public static byte[] BLE_COMMAND_a2d_setAutoHeartData_pack(HashMap<String, Object> map) {
        // All six keys must be present with these types: a missing key fails unboxing with
        // NullPointerException and a wrong type fails with ClassCastException. Each Integer keeps
        // only its low byte.
        return CommandBuilder.getInstance().buildFrame((byte) 2, (byte) 0x35, new byte[]{
                (byte) ((Boolean) map.get("enable") ? 1 : 0), ((Integer) map.get("startHour")).byteValue(),
                ((Integer) map.get("startMin")).byteValue(), ((Integer) map.get("endHour")).byteValue(),
                ((Integer) map.get("endMin")).byteValue(), ((Integer) map.get("interval")).byteValue()});
    }
}
