/*
 * Passes a string, bytes, or bytes with a string and fields unchanged to PedometerPacket;
 * resolveSubclasses places RetSetPacket30 alone in a raw Class array and returns what classesOf
 * builds.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class SetPacket30 extends PedometerPacket {

    public SetPacket30(String data) {
        super(data);
    }

    public SetPacket30(byte[] bytes) {
        super(bytes);
    }

    public SetPacket30(byte[] bytes, String data) {
        super(bytes, data);
    }

    public SetPacket30(byte[] bytes, String data, String[] fields) {
        super(bytes, data, fields);
    }

    /**
     * Names RetSetPacket30 as the only resolution target, not this class itself.
     */
    @Override
    public Class<? extends PedometerPacket>[] resolveSubclasses() {
        return classesOf(new Class[]{RetSetPacket30.class});
    }
}
