/*
 * Passes a string, bytes, or bytes with a string and fields unchanged to PedometerPacket;
 * resolveSubclasses places RetSetPacket42 alone in a raw Class array and returns what classesOf
 * builds.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class SetPacket42 extends PedometerPacket {
    public SetPacket42(String data) {
        super(data);
    }

    public SetPacket42(byte[] bytes) {
        super(bytes);
    }

    public SetPacket42(byte[] bytes, String data) {
        super(bytes, data);
    }

    public SetPacket42(byte[] bytes, String data, String[] fields) {
        super(bytes, data, fields);
    }

    /**
     * Names RetSetPacket42 as the only resolution target, not this class itself.
     */
    @Override
    public Class<? extends PedometerPacket>[] resolveSubclasses() {
        return classesOf(new Class[]{RetSetPacket42.class});
    }
}
