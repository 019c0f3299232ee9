/* Stand-in for the Realtek DFU SDK (not served): bytes sent of an update. */
package com.realsil.sdk.dfu.model;

public class Throughput {
    public final long bytes;

    public Throughput(long bytes) {
        this.bytes = bytes;
    }
}
