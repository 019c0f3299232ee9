/*
 * Four constructors pass their arguments unchanged to the matching PedometerPacket constructors,
 * and nothing is stored or checked here.
 */
package com.valbelia.bluetooth.pkt.mtk;

/**
 * Keyed "GETNEW,1"; it keeps the inherited timeout, and resolveSubclasses names only this class.
 */
@ProtocolInfo(key = "GETNEW,1")
public class GetNewPacket1 extends PedometerPacket {
    public GetNewPacket1(String data) {
        super(data);
    }

    public GetNewPacket1(byte[] bytes) {
        super(bytes);
    }

    public GetNewPacket1(byte[] bytes, String data) {
        super(bytes, data);
    }

    public GetNewPacket1(byte[] bytes, String data, String[] fields) {
        super(bytes, data, fields);
    }

    @Override
    public Class<? extends PedometerPacket>[] resolveSubclasses() {
        return classesOf(new Class[]{GetNewPacket1.class});
    }
}
