/*
 * Declares a PedometerPacket subtype tagged "SETNEW,4" whose constructors forward to the
 * superclass. Like level 3, its resolveSubclasses names the class itself as the only entry.
 */
package com.valbelia.bluetooth.pkt.mtk;

@ProtocolInfo(key = "SETNEW,4")
public class MtkSetNewLevel4 extends PedometerPacket {

    public MtkSetNewLevel4(String s) {
        super(s);
    }

    public MtkSetNewLevel4(byte[] b) {
        super(b);
    }

    public MtkSetNewLevel4(byte[] b, String s) {
        super(b,s);
    }

    public MtkSetNewLevel4(byte[] b, String s, String[] fields) {
        super(b, s, fields);
    }

    @Override
    public Class<? extends PedometerPacket>[] resolveSubclasses() {
        return classesOf(new Class[]{MtkSetNewLevel4.class});
    }
}
