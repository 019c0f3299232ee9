/*
 * Declares a PedometerPacket subtype tagged "SETNEW,1" with pass-through constructors. Its
 * resolveSubclasses names MtkRetrySetNew, the "RET,SETNEW,1" class, as its only entry.
 */
package com.valbelia.bluetooth.pkt.mtk;

@ProtocolInfo(key = "SETNEW,1")
public class MtkSetNewMode extends PedometerPacket {

    public MtkSetNewMode(String s) {
        super(s);
    }

    public MtkSetNewMode(byte[] b) {
        super(b);
    }

    public MtkSetNewMode(byte[] b, String s) {
        super(b,s);
    }

    public MtkSetNewMode(byte[] b, String s, String[] fields) {
        super(b, s, fields);
    }

    @Override
    public Class<? extends PedometerPacket>[] resolveSubclasses() {
        return classesOf(new Class[]{MtkRetrySetNew.class});
    }
}
