package com.valbelia.bluetooth.pkt.mtk;

/**
 * Adds no overrides. SetPacket21.resolveSubclasses lists this class as its only entry.
 */
public class MtkPcmFormat extends PedometerPacket {

    public MtkPcmFormat(String s) {
        super(s);
    }

    public MtkPcmFormat(byte[] b) {
        super(b);
    }

    public MtkPcmFormat(byte[] b, String s) {
        super(b,s);
    }

    public MtkPcmFormat(byte[] b, String s, String[] fields) {
        super(b, s, fields);
    }
}
