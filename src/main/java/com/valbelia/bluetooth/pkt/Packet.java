/*
 * A base class for link packets that holds a raw byte array. Every hook returns a neutral default
 * (false, null, or the array itself) for subclasses to override.
 */
package com.valbelia.bluetooth.pkt;

import androidx.annotation.Nullable;

/**
 * A packet of a watch link: its bytes, and how a reply is told from other packets.
 */
public class Packet {
    /** Whether the packet names reply classes; worked out once. */
    protected Boolean cachedHasSubclasses;

    private final byte[] data;

    public Packet(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    /** The bytes that go to the watch. */
    public byte[] toBytes() {
        // Returns the stored array itself, not a copy; LePacket stores null here and builds its
        // bytes in its own toBytes.
        return data;
    }

    /** Whether the other packet answers this one. */
    public boolean matchesPacket(Packet other) {
        return false;
    }

    public synchronized boolean hasSubclasses() {
        return false;
    }

    /** Whether the packet's tag and value differ. */
    public boolean isDifferent() {
        return false;
    }

    /** How long a reply may take, in ms; null: the link's default. */
    @Nullable
    public Long getTimeout() {
        return null;
    }
}
