/*
 * Stand-in for the MediaTek Wearable SDK (not served): a controller sends its messages to the
 * watch through WearableManager and gets the watch's messages for its receiver tags.
 */
package com.mediatek.wearable;

import java.util.HashSet;

public class Controller {
    private final String tag;
    private final int cmdType;
    private HashSet<String> receiverTags = new HashSet<>();

    public Controller(String tag, int cmdType) {
        this.tag = tag;
        this.cmdType = cmdType;
    }

    public void setReceiverTags(HashSet<String> tags) {
        receiverTags = tags;
    }

    public HashSet<String> getReceiverTags() {
        return receiverTags;
    }

    public void init() {
    }

    public void onConnectionStateChange(int state) {
    }

    public void onReceive(byte[] data) {
    }

    public void onProgress(float progress) {
    }

    /** Sends the header and data as one message; progress 1 once it is written. */
    public void send(String header, byte[] data, boolean isNewSession, boolean highPriority, int requestId) {
        if (WearableManager.getInstance().write(header, data)) {
            onProgress(1f);
        }
    }

    public void tearDown() {
    }
}
