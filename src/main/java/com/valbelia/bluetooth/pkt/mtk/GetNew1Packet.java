package com.valbelia.bluetooth.pkt.mtk;

/**
 * Keyed "GETNEW,1"; it keeps the inherited timeout, and resolveSubclasses names only this class.
 */
@ProtocolInfo(key = "GETNEW,1")
public class GetNew1Packet extends PedometerPacket {
    public GetNew1Packet(String data) {
        super(data);
    }

    public GetNew1Packet(byte[] bytes) {
        super(bytes);
    }

    public GetNew1Packet(byte[] bytes, String data) {
        super(bytes, data);
    }

    public GetNew1Packet(byte[] bytes, String data, String[] fields) {
        super(bytes, data, fields);
    }

    @Override
    public Class<? extends PedometerPacket>[] resolveSubclasses() {
        return classesOf(new Class[]{GetNew1Packet.class});
    }
}
