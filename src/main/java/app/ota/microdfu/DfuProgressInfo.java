/*
 * Tracks an update's part and bytes sent, turns the byte count into a percent, and passes every
 * reported value to DfuBaseService.sendProgressBroadcast together with the current part and the
 * part count. Call init before sending bytes so that the size and the part total are set.
 */
package app.ota.microdfu;

import com.cqkct.fundo.dfu.DfuBaseService;

/**
 * Where an update stands, reported through its host: a state (negative: -2 starting, -3 entering
 * DFU mode, -5 disconnecting, -6 done, -8 vendor step) or the percent of the current part. Parts
 * are numbered from 1.
 */
public class DfuProgressInfo {
    private final DfuBaseService service;
    public int currentPart;
    public int imageSizeInBytes;
    public String ispAddress;
    private int parts = 1;
    private int bytesSent;
    /**
     * Starts at -1, so the first percent worked out, even 0, differs from it and is broadcast.
     */
    private int progress = -1;

    DfuProgressInfo(DfuBaseService service) {
        this.service = service;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        service.sendProgressBroadcast(progress, currentPart, parts);
    }

    public void init(int size, int part, int parts) {
        this.parts = parts;
        setPart(size, part);
    }

    public void setPart(int size, int part) {
        imageSizeInBytes = size;
        currentPart = part;
        bytesSent = 0;
    }

    public boolean isLastPart() {
        return currentPart >= parts;
    }

    public void setBytesSent(int bytes) {
        bytesSent = bytes;
        // Example: 512 of 2048 bytes gives 100*512/2048 = 25. The long product keeps large images
        // from overflowing int, min caps the result at 100, and a zero size reports 0.
        int percent = imageSizeInBytes > 0 ? (int) (100L * Math.min(bytesSent, imageSizeInBytes) / imageSizeInBytes) : 0;
        // Only a changed percent is broadcast, so chunk calls that leave the percent the same send
        // nothing.
        if (percent != progress) setProgress(percent);
    }

    /** Bytes sent since the last call. */
    public void addBytes(int bytes) {
        setBytesSent(bytesSent + bytes);
    }
}
