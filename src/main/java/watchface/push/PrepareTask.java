/*
 * Patches the cached face file of a validated push with caller bitmaps before it is sent. It
 * encodes backgrounds[0] into the background item's slot and the preview drawn over backgrounds[0]
 * into the preview item's slot. Where the file allows it, it appends further backgrounds, then
 * recomputes the CRC in the first four bytes. It runs on BackgroundExecutor, uses
 * WatchFacePusher.readItemInfo for slot layouts and encodeBitmap for pixel data, and returns to
 * the worker looper to call sendWithBackground. Each failure goes through reportError and stops
 * the work.
 */
package watchface.push;

import android.graphics.Bitmap;

import app.util.AppHelper;

import com.valbelia.bluetooth.ResourceTooLargeException;
import com.valbelia.bluetooth.utils.CrcCalculator;
import com.valbelia.bluetooth.utils.IoUtils;
import com.valbelia.bluetooth.utils.Log;
import com.valbelia.bluetooth.utils.bytes.ByteWriter;

import watchface.ThrowableText;

import java.io.RandomAccessFile;

public class PrepareTask implements Runnable {

    /**
     * The background field holds the bitmap passed as preview, and backgrounds holds the array
     * whose first entry is the base image.
     */
    public final WatchFacePusher pusher;
    public final WatchFacePusher.PushTask task;
    public final Bitmap[] backgrounds;
    public final Bitmap background;

    public PrepareTask(WatchFacePusher pusher, WatchFacePusher.PushTask task, Bitmap[] background, Bitmap preview) {
        this.pusher = pusher;
        this.task = task;
        this.backgrounds = background;
        this.background = preview;
    }

    @Override
    public void run() {
        RandomAccessFile raf = null;
        // Images are cut to a circle unless features has a first byte with bit 0 set. Null or
        // empty features, which WriteTask leaves when nothing follows the face body, also give a
        // circle.
        final boolean circle = task.features == null || task.features.length <= 0 || (task.features[0] & 0x01) == 0;
        try {
            // In "rwd" mode each write to the file content goes synchronously to storage.
            raf = new RandomAccessFile(task.file, "rwd");
            WatchFacePusher.ItemInfo backgroundInfo;
            try {
                backgroundInfo = pusher.readItemInfo(raf, task.header.backgroundOffset, true);
                Log.v("WatchFacePusher", new StringBuilder()
                        .append("backgroundItemInfo: WxH=")
                        .append(backgroundInfo.width).append("x").append(backgroundInfo.height)
                        .append(", size=").append(backgroundInfo.size)
                        .toString());
                Bitmap bitmap = this.backgrounds[0];
                if (circle) {
                    bitmap = pusher.makeCircle(bitmap);
                }
                byte[] data = pusher.encodeBitmap(bitmap, backgroundInfo.width, backgroundInfo.height, task.header.format);
                // The encoded image must fit the slot's maxSize from its item record. A larger
                // image fails the push with ResourceTooLargeException, and nothing is written for
                // this slot.
                if (data.length > backgroundInfo.maxSize) {
                    reportError(task, "background data too large",
                            null,
                            new ResourceTooLargeException("background data too large"));
                    return;
                }

                // The image replaces the slot's bytes starting at its data offset, the same place
                // readItemInfo read width, height and size from.
                raf.seek(backgroundInfo.offset);
                raf.write(data);
            } catch (Throwable e) {
                reportError(task,
                        "preparing background exception: " + ThrowableText.describe(e),
                        e,
                        new Exception("prepare background fail", e));
                return;
            }

            WatchFacePusher.ItemInfo previewInfo;
            try {
                previewInfo = pusher.readItemInfo(raf, task.header.previewOffset, true);
                Log.v("WatchFacePusher", new StringBuilder()
                        .append("pushDialWithBackground: previewItemInfo: WxH=")
                        .append(previewInfo.width).append("x").append(previewInfo.height)
                        .append(", size=").append(previewInfo.size)
                        .toString());
                // The preview bitmap is scaled to the first background's size and drawn over it,
                // so transparent parts of the preview show the background.
                Bitmap bitmap = pusher.overlayBitmap(this.backgrounds[0], background);
                if (circle) {
                    bitmap = pusher.makeCircle(bitmap);
                }
                Bitmap pb = bitmap;
                byte[] dl = pusher.encodeBitmap(pb, previewInfo.width, previewInfo.height, task.header.format);
                if (dl.length > previewInfo.maxSize) {
                    reportError(task, "preview data too large",
                            null,
                            new ResourceTooLargeException("preview data too large"));
                    return;
                }

                raf.seek(previewInfo.offset);
                raf.write(dl);
            } catch (Throwable e) {
                reportError(task,
                        "preparing preview exception: " + ThrowableText.describe(e),
                        e,
                        new Exception("prepare preview fail", e));
                return;
            }
            byte[] buffer = new byte[8192];
            // Extra backgrounds are tried only when there is more than one background and the
            // header magic equals this exact value. The record 128 bytes past backgroundOffset
            // must also carry magic 2085 and version 0x16. Otherwise the extra backgrounds are
            // skipped without an error.
            if (this.backgrounds.length > 1 && task.header.magic == -469960083) {
                Log.v("WatchFacePusher", "pushDialWithBackground: whether to support multi-background check");
                long offset = task.header.backgroundOffset + 0x80;
                WatchFacePusher.ItemInfo info = pusher.readItemInfo(raf, offset, false);
                if (info.magic == 2085 && info.version == 0x16) {
                    Log.v("WatchFacePusher", "pushDialWithBackground: support multi-background");
                    long size = task.header.faceSize;
                    // Each extra background goes at the current end of the face and takes a slot
                    // of info.maxSize bytes. For example, with faceSize 100000, maxSize 20000 and
                    // 3 backgrounds, backgrounds[1] goes at 100000 and backgrounds[2] at 120000,
                    // and size ends at 140000.
                    for (int i = 1; i < this.backgrounds.length; i++) {
                        Bitmap bitmap = backgrounds[i];
                        if (circle) {
                            bitmap = pusher.makeCircle(bitmap);
                        }
                        // Extra backgrounds are scaled to the first background's width and height,
                        // but they are checked against the second record's maxSize.
                        byte[] data = pusher.encodeBitmap(bitmap, backgroundInfo.width, backgroundInfo.height, task.header.format);
                        if (data.length > info.maxSize) {
                            reportError(task, "background data too large",
                                    null,
                                    new ResourceTooLargeException("background data too large"));
                            return;
                        }
                        raf.seek(size);
                        raf.write(data);
                        size += info.maxSize;
                        // setLength makes each slot a full maxSize long even when the encoded data
                        // is shorter, so the next slot starts at a fixed step.
                        raf.setLength(size);
                    }
                    // The background count goes into the 16-bit field at byte 24 of the second
                    // record. The new total length goes into bytes 8 to 11, the field WriteTask
                    // parses as faceSize. The header object is updated to match the file.
                    int len = backgrounds.length;
                    int p = 0;
                    ByteWriter.writeUInt16(buffer, p, len);
                    raf.seek(offset + 24);
                    raf.write(buffer, p, 2);

                    p = 0;
                    ByteWriter.writeUInt32(buffer, p, size);
                    raf.seek(8);
                    raf.write(buffer, p, 4);
                    task.header.faceSize = size;
                }
            }
            // 校正crc
            raf.seek(4);
            // The CRC covers byte 4 to the end of the file, the same range WriteTask checked on
            // the stream, so the value stored in bytes 0 to 3 stays valid after the patches above.
            int read;
            CrcCalculator crc32 = new CrcCalculator();
            while ((read = raf.read(buffer)) > 0) {
                crc32.update(buffer, 0, read);
            }
            int crc = crc32.getValue();
            ByteWriter.writeLeadingUInt32(buffer, crc);
            raf.seek(0);
            raf.write(buffer, 0, 4);
            task.header.crc = crc;

            // The file is closed before sendWithBackground is posted, so the send step sees it
            // fully written. Clearing raf keeps the finally block from closing it again.
            raf.close();
            raf = null;

            pusher.runOnWorker(new Runnable() {

                @Override
                public void run() {
                    // If the push was cancelled or replaced meanwhile, nothing is sent, and
                    // isActive deletes the task's file.
                    if (!pusher.isActive(task)) {
                        return;
                    }
                    pusher.sendWithBackground(task, backgrounds, background);
                }
            });
        } catch (final Throwable e) {
            reportError(task,
                    "preparing dial file exception: " + ThrowableText.describe(e),
                    e,
                    new Exception("prepare dial file fail", e));
        } finally {
            IoUtils.closeQuietly(raf);
        }
    }

    /**
     * Moves the error report to the worker looper and drops it for a task that is no longer
     * current. It logs the original cause when there is one and reports newError to the listener
     * through notifyError.
     */
    private void reportError(WatchFacePusher.PushTask task, final String msg, final Throwable originalError, final Throwable newError) {
        pusher.runOnWorker(new Runnable() {

            @Override
            public void run() {
                if (!pusher.isActive(task)) {
                    return;
                }

                if (originalError != null) {
                    Log.w("WatchFacePusher", AppHelper.newBuilderFrom("pushFace: ").append(msg).toString(), originalError);
                } else {
                    Log.w("WatchFacePusher", AppHelper.newBuilderFrom("pushFace: ").append(msg).toString());
                }
                pusher.notifyError(task, newError);
            }
        });
    }
}
