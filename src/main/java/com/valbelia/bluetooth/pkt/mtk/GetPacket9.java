/*
 * A PedometerPacket subtype for one protocol key; its constructors take text, raw bytes, bytes
 * plus text, or bytes plus text plus split fields, and hand each to the superclass unchanged.
 */
package com.valbelia.bluetooth.pkt.mtk;

/**
 * Keyed "GET,9"; unlike the linking packets, resolveSubclasses names only this class.
 */
@ProtocolInfo(key = "GET,9")
public class GetPacket9 extends PedometerPacket {
    public GetPacket9(String data) {
        super(data);
    }

    public GetPacket9(byte[] bytes) {
        super(bytes);
    }

    public GetPacket9(byte[] bytes, String data) {
        super(bytes, data);
    }

    public GetPacket9(byte[] bytes, String data, String[] fields) {
        super(bytes, data, fields);
    }

    @Override
    public Class<? extends PedometerPacket>[] resolveSubclasses() {
        return classesOf(new Class[]{GetPacket9.class});
    }
}
