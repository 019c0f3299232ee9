package com.valbelia.bluetooth.pkt.mtk;

/**
 * Keyed "GET,9"; unlike the linking packets, resolveSubclasses names only this class.
 */
@ProtocolInfo(key = "GET,9")
public class Get9Packet extends PedometerPacket {
    public Get9Packet(String data) {
        super(data);
    }

    public Get9Packet(byte[] bytes) {
        super(bytes);
    }

    public Get9Packet(byte[] bytes, String data) {
        super(bytes, data);
    }

    public Get9Packet(byte[] bytes, String data, String[] fields) {
        super(bytes, data, fields);
    }

    @Override
    public Class<? extends PedometerPacket>[] resolveSubclasses() {
        return classesOf(new Class[]{Get9Packet.class});
    }
}
