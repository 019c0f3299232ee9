/*
 * Declares a PedometerPacket subtype with no behaviour of its own. All of its constructors
 * delegate directly to the matching superclass constructor.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class MtkFirmwareInfo extends PedometerPacket {

    public MtkFirmwareInfo(String s) {
        super(s);
    }

    public MtkFirmwareInfo(byte[] b) {
        super(b);
    }

    public MtkFirmwareInfo(byte[] b, String s) {
        super(b,s);
    }

    public MtkFirmwareInfo(byte[] b, String s, String[] fields) {
        super(b, s, fields);
    }
}
