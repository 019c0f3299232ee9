/*
 * The flag is volatile, so a cancel set from another thread is seen at the transfer's next check.
 */
package ota.isp.board.core;

/**
 * Set when an ISP transfer is called off; the transfer stops at its next step.
 */
public final class IspState {
    public static volatile boolean cancelled;

    private IspState() {
    }
}
