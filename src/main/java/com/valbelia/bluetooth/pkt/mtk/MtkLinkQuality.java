package com.valbelia.bluetooth.pkt.mtk;

/**
 * Adds no overrides. SetPacket22.resolveSubclasses lists this class as its only entry.
 */
public class MtkLinkQuality extends PedometerPacket {

    public MtkLinkQuality(String s) {
        super(s);
    }

    public MtkLinkQuality(byte[] b) {
        super(b);
    }

    public MtkLinkQuality(byte[] b, String s) {
        super(b,s);
    }

    public MtkLinkQuality(byte[] b, String s, String[] fields) {
        super(b, s, fields);
    }
}
