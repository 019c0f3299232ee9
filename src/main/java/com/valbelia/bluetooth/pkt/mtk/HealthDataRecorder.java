/*
 * Declares a PedometerPacket subtype that adds no fields or methods; each of its four constructors
 * passes its arguments unchanged to the matching superclass constructor.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class HealthDataRecorder extends PedometerPacket {
    public HealthDataRecorder(String raw) {
        super(raw);
    }

    public HealthDataRecorder(byte[] cmd) {
        super(cmd);
    }

    public HealthDataRecorder(byte[] cmd, String deviceAddr) {
        super(cmd, deviceAddr);
    }

    public HealthDataRecorder(byte[] rsp, String deviceAddr, String[] fetchedStr) {
        super(rsp, deviceAddr, fetchedStr);
    }
}
