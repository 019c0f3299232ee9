package com.valbelia.bluetooth.pkt.FunDo;

/**
 * A FunDo packet; b is its builder, a(int) sets the command.
 */
public class FunDoPacket {
    public final int command;

    FunDoPacket(int command) {
        this.command = command;
    }

    public static class b {
        private int command;

        public b a(int command) {
            this.command = command;
            return this;
        }
    }
}
