/* Stand-in for the Realtek DFU SDK (not served): the adapter and the callback it reports through. */
package com.realsil.sdk.dfu.utils;

import com.realsil.sdk.dfu.model.DfuProgressInfo;
import com.realsil.sdk.dfu.model.Throughput;

public class DfuAdapter {
    public static final int STATE_INIT_OK = 258;
    public static final int STATE_PREPARED = 1024;

    public abstract static class DfuHelperCallback {
        public void onStateChanged(int state) {
        }

        public void onProgressChanged(DfuProgressInfo progressInfo) {
        }

        public void onError(int errorCode, int subErrorCode) {
        }

        public void onProcessStateChanged(int processFlag, Throughput throughput) {
        }
    }

    protected DfuHelperCallback callback;

    /** Ready at once: reports STATE_INIT_OK. */
    public boolean initialize(DfuHelperCallback callback) {
        this.callback = callback;
        callback.onStateChanged(STATE_INIT_OK);
        return true;
    }
}
