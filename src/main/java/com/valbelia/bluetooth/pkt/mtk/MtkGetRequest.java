/*
 * Declares a PedometerPacket subtype tagged with the ProtocolInfo key "GET,4". Its constructors
 * forward to the superclass, and its resolveSubclasses names the class itself as the sole entry.
 */
package com.valbelia.bluetooth.pkt.mtk;

@ProtocolInfo(key = "GET,4")
public class MtkGetRequest extends PedometerPacket {

    public MtkGetRequest(String s) {
        super(s);
    }

    public MtkGetRequest(byte[] b) {
        super(b);
    }

    public MtkGetRequest(byte[] b, String s) {
        super(b,s);
    }

    public MtkGetRequest(byte[] b, String s, String[] fields) {
        super(b, s, fields);
    }

    @Override
    public Class<? extends PedometerPacket>[] resolveSubclasses() {
        return classesOf(new Class[]{MtkGetRequest.class});
    }
}
