/*
 * Reads a tag and a value out of the split fields. When field 2 is a plain entry and field 3
 * exists, field 3 is the tag and field 2 is the value; otherwise both come from the superclass.
 * isDifferent compares those two accessors, while hasChangedValue reads the fields itself.
 */
package com.valbelia.bluetooth.pkt.mtk;

@ProtocolInfo(key = "GET,11")
public class GetPacket11 extends PedometerPacket {
    public GetPacket11(String data) {
        super(data);
    }

    public GetPacket11(byte[] bytes) {
        super(bytes);
    }

    public GetPacket11(byte[] bytes, String data) {
        super(bytes, data);
    }

    public GetPacket11(byte[] bytes, String data, String[] fields) {
        super(bytes, data, fields);
    }

    /**
     * With fields {"A","B","5","7"}, the tag is "7" and the value is "5", so this returns true.
     */
    @Override
    public boolean isDifferent() {
        return !getTag().equals(getValue());
    }

    @Override
    public Class<? extends PedometerPacket>[] resolveSubclasses() {
        return classesOf(new Class[]{GetPacket11.class});
    }

    // Fields 2 and 3 form a pair unless field 2 holds a "|"-separated list.
    @Override
    public String getTag() {
        // Checking the length before indexing lets short arrays fall back to the superclass.
        if (fields.length > 2) {
            if (fields[2].contains("|")) return super.getTag();
            if (fields.length > 3) return fields[3];
        }
        return super.getTag();
    }

    /**
     * Uses exactly the same branches as getTag, so tag and value always come from the same source;
     * for fields {"A","B","1|2"} both fall back to the superclass.
     */
    @Override
    public String getValue() {
        if (fields.length > 2) {
            if (fields[2].contains("|")) return super.getValue();
            if (fields.length > 3) return fields[2];
        }
        return super.getValue();
    }

    @Override
    public boolean hasChangedValue() {
        // A "|" list never counts as changed, and fewer than four fields always does.
        if (fields.length > 2 && fields[2].contains("|")) return false;
        // With fields {"A","B","1|2","9"}, the "|" test returns false here, while isDifferent
        // still compares the superclass tag and value.
        return fields.length < 4 || !fields[2].equals(fields[3]);
    }
}
