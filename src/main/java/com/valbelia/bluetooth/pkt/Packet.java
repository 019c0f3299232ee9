package com.valbelia.bluetooth.pkt;

/**
 * A packet of the watch link.
 */
public abstract class Packet {

    /** The bytes that go to the watch. */
    public abstract byte[] toBytes();
}
