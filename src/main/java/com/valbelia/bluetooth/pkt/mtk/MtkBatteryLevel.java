/*
 * Declares a PedometerPacket subtype that compares fields[3] with fields[4]. Equal or missing
 * values give a zero timeout and report no change, while differing values keep the superclass
 * timeout.
 */
package com.valbelia.bluetooth.pkt.mtk;

import androidx.annotation.Nullable;

public class MtkBatteryLevel extends PedometerPacket {

    public MtkBatteryLevel(String s) {
        super(s);
    }

    public MtkBatteryLevel(byte[] b) {
        super(b);
    }

    public MtkBatteryLevel(byte[] b, String s) {
        super(b,s);
    }

    public MtkBatteryLevel(byte[] b, String s, String[] fields) {
        super(b, s, fields);
    }

    @Nullable
    @Override
    public Long getTimeout() {
        // The length check runs first, so a short array returns 0L before any indexing. For
        // example, fields 3 and 4 both "7" give 0L, while "7" and "8" fall through to the
        // superclass.
        if (fields.length < 5 || fields[3].equals(fields[4])) {
            return 0L;
        }
        return super.getTimeout();
    }

    @Override
    public Class<? extends PedometerPacket>[] resolveSubclasses() {
        return classesOf(new Class[]{GetPacket20.class});
    }

    /**
     * Returns a fixed code that does not depend on any field value.
     */
    @Nullable
    @Override
    public Integer getCode() {
        return 10000;
    }

    /**
     * This is the exact complement of getTimeout's zero case, so a changed value always keeps the
     * superclass timeout.
     */
    @Override
    public boolean hasChangedValue() {
        return fields.length > 4 && !fields[3].equals(fields[4]);
    }
}
