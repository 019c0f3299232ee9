/*
 * A PedometerPacket subtype for one protocol key; its constructors take text, raw bytes, bytes
 * plus text, or bytes plus text plus split fields, and hand each to the superclass without change.
 */
package com.valbelia.bluetooth.pkt.mtk;

/**
 * Keyed "GET,10"; unlike the linking packets, resolveSubclasses names only this class.
 */
@ProtocolInfo(key = "GET,10")
public class GetPacket10 extends PedometerPacket {
    public GetPacket10(String data) {
        super(data);
    }

    public GetPacket10(byte[] bytes) {
        super(bytes);
    }

    public GetPacket10(byte[] bytes, String data) {
        super(bytes, data);
    }

    public GetPacket10(byte[] bytes, String data, String[] fields) {
        super(bytes, data, fields);
    }

    @Override
    public Class<? extends PedometerPacket>[] resolveSubclasses() {
        return classesOf(new Class[]{GetPacket10.class});
    }
}
