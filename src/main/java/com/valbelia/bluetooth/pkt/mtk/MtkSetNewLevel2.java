/*
 * Declares a PedometerPacket subtype tagged "SETNEW,2". Its resolveSubclasses names
 * MtkRetrySetNewLevel2, the "RET,SETNEW,2" class, which pairs this level with its retry key in the
 * same way MtkSetNewMode does for level 1.
 */
package com.valbelia.bluetooth.pkt.mtk;

@ProtocolInfo(key = "SETNEW,2")
public class MtkSetNewLevel2 extends PedometerPacket {

    public MtkSetNewLevel2(String s) {
        super(s);
    }

    public MtkSetNewLevel2(byte[] b) {
        super(b);
    }

    public MtkSetNewLevel2(byte[] b, String s) {
        super(b,s);
    }

    public MtkSetNewLevel2(byte[] b, String s, String[] fields) {
        super(b, s, fields);
    }

    @Override
    public Class<? extends PedometerPacket>[] resolveSubclasses() {
        return classesOf(new Class[]{MtkRetrySetNewLevel2.class});
    }
}
