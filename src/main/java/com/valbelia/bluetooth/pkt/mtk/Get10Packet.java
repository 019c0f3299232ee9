package com.valbelia.bluetooth.pkt.mtk;

/**
 * Keyed "GET,10"; unlike the linking packets, resolveSubclasses names only this class.
 */
@ProtocolInfo(key = "GET,10")
public class Get10Packet extends PedometerPacket {
    public Get10Packet(String data) {
        super(data);
    }

    public Get10Packet(byte[] bytes) {
        super(bytes);
    }

    public Get10Packet(byte[] bytes, String data) {
        super(bytes, data);
    }

    public Get10Packet(byte[] bytes, String data, String[] fields) {
        super(bytes, data, fields);
    }

    @Override
    public Class<? extends PedometerPacket>[] resolveSubclasses() {
        return classesOf(new Class[]{Get10Packet.class});
    }
}
