/*
 * Declares a PedometerPacket subtype tagged "SETNEW,3" with pass-through constructors. Unlike
 * levels 1 and 2, its resolveSubclasses lists the class itself rather than a retry class.
 */
package com.valbelia.bluetooth.pkt.mtk;

@ProtocolInfo(key = "SETNEW,3")
public class MtkSetNewLevel3 extends PedometerPacket {

    public MtkSetNewLevel3(String s) {
        super(s);
    }

    public MtkSetNewLevel3(byte[] b) {
        super(b);
    }

    public MtkSetNewLevel3(byte[] b, String s) {
        super(b,s);
    }

    public MtkSetNewLevel3(byte[] b, String s, String[] fields) {
        super(b, s, fields);
    }

    @Override
    public Class<? extends PedometerPacket>[] resolveSubclasses() {
        return classesOf(new Class[]{MtkSetNewLevel3.class});
    }
}
