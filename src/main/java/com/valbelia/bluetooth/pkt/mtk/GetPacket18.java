/*
 * Packet type registered under GET,18 that takes its tag and value from the fourth and fifth comma
 * fields, and lists only its own class as an accepted response.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class GetPacket18 extends PedometerPacket {

    public GetPacket18(String packet) {
        super(packet);
    }

    public GetPacket18(byte[] packet) {
        super(packet);
    }

    public GetPacket18(byte[] packet, String text) {
        super(packet, text);
    }

    public GetPacket18(byte[] packet, String text, String[] fields) {
        super(packet, text, fields);
    }

    @Override
    public boolean isDifferent() {
        // Compares the derived tag with the derived value. For "GET,18,x,5,7" the tag is "7" and
        // the value is "5", so the result is true.
        return !getTag().equals(getValue());
    }

    @Override
    public Class<? extends PedometerPacket>[] resolveSubclasses() {
        return classesOf(
                GetPacket18.class
        );
    }

    @Override
    public String getTag() {
        // Returns fields[4] only when there are at least five fields and fields[3] has no "|". In
        // every other case it returns the base empty string.
        return fields.length > 3 ? (fields[3].contains("|") ? super.getTag() : (fields.length > 4 ? fields[4] : super.getTag())) : super.getTag();
    }

    @Override
    public String getValue() {
        // Returns fields[3] under the same condition as getTag. Otherwise it returns the base
        // empty string.
        return fields.length > 3 ? (fields[3].contains("|") ? super.getValue() : (fields.length > 4 ? fields[3] : super.getValue())) : super.getValue();
    }

    @Override
    public boolean hasChangedValue() {
        // A "|" in fields[3] gives false. Otherwise fewer than five fields gives true, and five or
        // more gives true only when fields[3] and fields[4] differ.
        return fields.length > 3 && fields[3].contains("|") ? false : fields.length < 5 || !fields[3].equals(fields[4]);
    }
}
