/*
 * Declares a PedometerPacket subtype with no overrides. MtkAudioControl's resolveSubclasses names
 * this class as its only entry.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class MtkVersionQuery extends PedometerPacket {

    public MtkVersionQuery(String s) {
        super(s);
    }

    public MtkVersionQuery(byte[] b) {
        super(b);
    }

    public MtkVersionQuery(byte[] b, String s) {
        super(b,s);
    }

    public MtkVersionQuery(byte[] b, String s, String[] fields) {
        super(b, s, fields);
    }
}
