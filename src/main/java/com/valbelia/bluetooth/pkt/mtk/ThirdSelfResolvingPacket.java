package com.valbelia.bluetooth.pkt.mtk;

/**
 * Has no ProtocolInfo key; its constructors only forward their arguments to PedometerPacket.
 */
public class ThirdSelfResolvingPacket extends PedometerPacket {
    public ThirdSelfResolvingPacket(String data) {
        super(data);
    }

    public ThirdSelfResolvingPacket(byte[] bytes) {
        super(bytes);
    }

    public ThirdSelfResolvingPacket(byte[] bytes, String data) {
        super(bytes, data);
    }

    public ThirdSelfResolvingPacket(byte[] bytes, String data, String[] fields) {
        super(bytes, data, fields);
    }

    /**
     * Resolution names this same class, not another one.
     */
    @Override
    public Class<? extends PedometerPacket>[] resolveSubclasses() {
        return classesOf(new Class[]{ThirdSelfResolvingPacket.class});
    }
}
