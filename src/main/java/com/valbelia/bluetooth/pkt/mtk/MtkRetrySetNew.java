/*
 * Declares a PedometerPacket subtype tagged "RET,SETNEW,1" that adds no overrides. MtkSetNewMode's
 * resolveSubclasses names this class as its only entry.
 */
package com.valbelia.bluetooth.pkt.mtk;

@ProtocolInfo(key = "RET,SETNEW,1")
public class MtkRetrySetNew extends PedometerPacket {

    public MtkRetrySetNew(String s) {
        super(s);
    }

    public MtkRetrySetNew(byte[] b) {
        super(b);
    }

    public MtkRetrySetNew(byte[] b, String s) {
        super(b,s);
    }

    public MtkRetrySetNew(byte[] b, String s, String[] fields) {
        super(b, s, fields);
    }
}
