/*
 * Packet class tagged with protocol key GET,0, whose constructors pass their inputs unchanged to
 * PedometerPacket and which gives only itself to classesOf.
 */
package com.valbelia.bluetooth.pkt.mtk;

@ProtocolInfo(key = "GET,0")
public class DefaultPacket extends PedometerPacket {
    public DefaultPacket(String data) {
        super(data);
    }

    public DefaultPacket(byte[] bytes) {
        super(bytes);
    }

    public DefaultPacket(byte[] bytes, String data) {
        super(bytes, data);
    }

    public DefaultPacket(byte[] bytes, String data, String[] fields) {
        super(bytes, data, fields);
    }

    @Override
    public Class<? extends PedometerPacket>[] resolveSubclasses() {
        // The array holds just DefaultPacket, so no other subclass is offered here.
        return classesOf(new Class[]{DefaultPacket.class});
    }
}
