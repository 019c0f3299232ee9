/*
 * Declares a PedometerPacket subtype with no overrides. Its four constructors pass bytes, string
 * and fields straight through to the superclass.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class MtkCodecParams extends PedometerPacket {

    public MtkCodecParams(String s) {
        super(s);
    }

    public MtkCodecParams(byte[] b) {
        super(b);
    }

    public MtkCodecParams(byte[] b, String s) {
        super(b,s);
    }

    public MtkCodecParams(byte[] b, String s, String[] fields) {
        super(b, s, fields);
    }
}
