/*
 * Holds a command number fixed at construction, which only this package can do; the nested Builder
 * records a command through a chained setter.
 */
package com.valbelia.bluetooth.pkt.FunDo;

/**
 * A FunDo packet; Builder sets the command.
 */
public class FunDoPacket {
    public final int command;

    FunDoPacket(int command) {
        this.command = command;
    }

    public static class Builder {
        private int command;

        public Builder setCommand(int command) {
            this.command = command;
            return this;
        }
    }
}
