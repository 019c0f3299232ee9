/* Stand-in for the Realtek DFU SDK (not served): an update's progress, c = percent. */
package com.realsil.sdk.dfu.model;

public class DfuProgressInfo {
    public int c;

    public DfuProgressInfo(int progress) {
        this.c = progress;
    }
}
