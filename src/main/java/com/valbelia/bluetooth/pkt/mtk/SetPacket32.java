/*
 * Passes a string, bytes, or bytes with a string and fields unchanged to PedometerPacket;
 * resolveSubclasses places RetSetPacket32 alone in a raw Class array and returns what classesOf
 * builds.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class SetPacket32 extends PedometerPacket {
    public SetPacket32(String data) {
        super(data);
    }

    public SetPacket32(byte[] bytes) {
        super(bytes);
    }

    public SetPacket32(byte[] bytes, String data) {
        super(bytes, data);
    }

    public SetPacket32(byte[] bytes, String data, String[] fields) {
        super(bytes, data, fields);
    }

    /**
     * Names RetSetPacket32 as the only resolution target, not this class itself.
     */
    @Override
    public Class<? extends PedometerPacket>[] resolveSubclasses() {
        return classesOf(new Class[]{RetSetPacket32.class});
    }
}
