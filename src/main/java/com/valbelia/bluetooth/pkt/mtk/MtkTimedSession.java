/*
 * Declares a PedometerPacket subtype that compares fields[4] with fields[5]. Equal or missing
 * values give a zero timeout and no change, while differing values keep the superclass timeout and
 * resolve to GetPacket18.
 */
package com.valbelia.bluetooth.pkt.mtk;

import androidx.annotation.Nullable;

public class MtkTimedSession extends PedometerPacket {

    public MtkTimedSession(String s) {
        super(s);
    }

    public MtkTimedSession(byte[] b) {
        super(b);
    }

    public MtkTimedSession(byte[] b, String s) {
        super(b,s);
    }

    public MtkTimedSession(byte[] b, String s, String[] fields) {
        super(b, s, fields);
    }

    @Nullable
    @Override
    public Long getTimeout() {
        // The length check runs first, so fewer than six fields return 0L without indexing. For
        // example, fields 4 and 5 as "3" and "3" give 0L, while "3" and "9" reach the superclass.
        if (fields.length < 6 || fields[4].equals(fields[5])) {
            return 0L;
        }
        return super.getTimeout();
    }

    @Override
    public Class<? extends PedometerPacket>[] resolveSubclasses() {
        return classesOf(new Class[]{GetPacket18.class});
    }

    /**
     * Returns a fixed code regardless of field contents.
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
        return fields.length > 5 && !fields[4].equals(fields[5]);
    }
}
