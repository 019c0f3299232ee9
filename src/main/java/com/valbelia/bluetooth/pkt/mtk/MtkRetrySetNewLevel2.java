/*
 * Declares a PedometerPacket subtype tagged "RET,SETNEW,2" with only pass-through constructors.
 * MtkSetNewLevel2's resolveSubclasses names this class as its only entry.
 */
package com.valbelia.bluetooth.pkt.mtk;

@ProtocolInfo(key = "RET,SETNEW,2")
public class MtkRetrySetNewLevel2 extends PedometerPacket {

    public MtkRetrySetNewLevel2(String s) {
        super(s);
    }

    public MtkRetrySetNewLevel2(byte[] b) {
        super(b);
    }

    public MtkRetrySetNewLevel2(byte[] b, String s) {
        super(b, s);
    }

    public MtkRetrySetNewLevel2(byte[] b, String s, String[] fields) {
        super(b, s, fields);
    }
}
