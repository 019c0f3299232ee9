/*
 * Coordinates pushing one watch face at a time. pushFace queues a request on the worker looper,
 * beginPush claims currentTask, and dispatchPush routes the request to a download (DownloadTask),
 * to a validating copy of the face data into a cache file (WriteTask), or straight to the
 * subclass's send methods. After WriteTask, pushWithBackground either patches images into that
 * file (PrepareTask) or sends it unchanged. Background tasks run on BackgroundExecutor and come
 * back through runOnWorker, where isActive drops results for tasks that are no longer current.
 * notifySuccess, notifyError and notifyCancelled end a push by clearing currentTask and posting
 * the listener callback on the main or worker looper, as the task asks.
 */
package watchface.push;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.ThumbnailUtils;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.AppHelper;

import com.valbelia.bluetooth.OwnerHandler;
import com.valbelia.bluetooth.conn.BitmapConverter;
import com.valbelia.bluetooth.conn.ColorMode;
import com.valbelia.bluetooth.utils.Log;
import com.valbelia.bluetooth.utils.bytes.ByteWriter;

import watchface.ThrowableText;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidObjectException;
import java.io.RandomAccessFile;

import util.concurrent.BackgroundExecutor;

public abstract class WatchFacePusher {

    private static final String LOG_TAG = "WatchFacePusher";

    private final Context context;
    /**
     * mainHandler is used only when a task asks for callbacks on the main thread. workerHandler
     * runs on the looper given to the constructor and orders the push steps.
     */
    private final OwnerHandler<WatchFacePusher> mainHandler;
    private final OwnerHandler<WatchFacePusher> workerHandler;

    private final String productId;
    private final String productKey;

    /**
     * currentTask is the one push in progress, or null when idle. It is set only in beginPush and
     * cleared only by notifySuccess, notifyError and notifyCancelled.
     */
    private PushTask currentTask;

    public WatchFacePusher(Context context, String productId, String productKey, @NonNull Looper looper) {
        this.context = context.getApplicationContext();

        this.productId = productId;
        this.productKey = productKey;

        this.mainHandler = new OwnerHandler<>(Looper.getMainLooper(), this);
        this.workerHandler = new OwnerHandler<>(looper, this);
    }

    Context getContext() {
        return context;
    }

    String getProductId() {
        return productId;
    }

    String getProductKey() {
        return productKey;
    }

    /**
     * Subclasses build the concrete task. The flags, listener and postToMain choice are stored on
     * it by the PushTask constructor.
     */
    public abstract PushTask createTask(boolean recycleBitmaps, boolean recyclePreview, PushListener listener, boolean postToMain);

    /**
     * The task is returned at once as a handle, and all work starts later on the worker looper. A
     * push that is rejected because another is running still gets a handle and learns of the
     * rejection through its listener.
     */
    public PushHandle pushFace(@Nullable Integer faceId,
                               @Nullable InputStream stream,
                               boolean closeStream,
                               @Nullable Bitmap[] background,
                               @Nullable Bitmap preview,
                               boolean recycleBitmaps,
                               boolean recyclePreview,
                               PushListener listener,
                               boolean postToMain) {
        final PushTask task = createTask(recycleBitmaps, recyclePreview, listener, postToMain);
        postToWorker(new Runnable() {

            @Override
            public void run() {
                beginPush(task, faceId, stream, closeStream, background, preview);
            }
        });
        return task;
    }

    /**
     * Fails the current push with an IOException on the worker looper. When no push is running,
     * nothing happens.
     */
    public void onDisconnected() {
        runOnWorker(new Runnable() {

            @Override
            public void run() {
                if (currentTask != null) {
                    notifyError(currentTask, new IOException("disconnected"));
                }
            }
        });
    }

    /**
     * Runs the runnable inline when already on the worker looper, so worker-side steps keep their
     * order without an extra hop. From any other thread it posts. A null runnable is ignored.
     */
    public void runOnWorker(Runnable runnable) {
        if (runnable != null) {
            if (Looper.myLooper() == workerHandler.getLooper()) {
                runnable.run();
            } else {
                workerHandler.post(runnable);
            }
        }
    }

    private void beginPush(@NonNull PushTask task,
                           @Nullable Integer faceId,
                           @Nullable InputStream stream,
                           boolean closeStream,
                           @Nullable Bitmap[] background,
                           @Nullable Bitmap preview) {
        // Only one push may run at a time. The rejected push's listener is told directly, as
        // notifyError speaks for the current task only, and its stream is closed here when the
        // caller handed over ownership, since no later step will see it.
        if (currentTask != null) {
            if (task.listener != null) {
                (task.postToMain ? mainHandler : workerHandler).post(new Runnable() {

                    @Override
                    public void run() {
                        task.listener.onError(task, new IllegalStateException("already an other watch face push task, please wait complete or cancel it."));
                    }
                });
            }
            if (stream != null && closeStream) {
                try {
                    stream.close();
                } catch (Throwable ignored) {
                }
            }
            return;
        }
        // currentTask must be claimed before notifyValidating, because notifyValidating checks
        // isActive and would otherwise drop the callback.
        currentTask = task;
        notifyValidating(task);

        dispatchPush(task, faceId, stream, closeStream, background, preview);
    }

    private void writeFaceData(@NonNull PushTask task,
                               @Nullable InputStream inputStream,
                               boolean closeInputStream,
                               @Nullable Bitmap[] background,
                               @Nullable Bitmap preview) {
        // WriteTask reads the stream on a BackgroundExecutor thread, so the worker looper is not
        // blocked by slow input.
        BackgroundExecutor.execute(new WriteTask(this, task, inputStream, background, preview, closeInputStream));
    }

    /**
     * This is the path with no face stream: the subclass receives only the first background
     * bitmap, together with the face id.
     */
    private void prepareBackground(@NonNull PushTask task, @Nullable Integer faceId, @NonNull Bitmap background) {
        if (!isActive(task)) {
            return;
        }
        notifyPreparing(task);
        sendBackground(task, faceId, background);
    }

    /**
     * WriteTask calls this after the header is parsed. Patching needs a non-empty background array
     * and a preview bitmap. Without both, the cached file is sent unchanged through
     * sendWithBackground(task, null, null).
     */
    void pushWithBackground(@NonNull PushTask task, @Nullable Bitmap[] background, @Nullable Bitmap preview) {
        if (!isActive(task)) {
            return;
        }
        Log.i(LOG_TAG, AppHelper.newBuilderFrom("pushFacePreparing: faceId=")
                .append(task.header.faceId)
                .append(" magic=").append(task.header.magic)
                .append(" faceSize=").append(task.header.faceSize)
                .append(background != null && background.length > 0 && preview != null ? " with background" : "")
                .toString());

        notifyPreparing(task);
        if (background == null || background.length <= 0 || preview == null) {
            sendWithBackground(task, null, null);
        } else {
            BackgroundExecutor.execute(new PrepareTask(this, task, background, preview));
        }
    }

    private void downloadFace(@NonNull PushTask task,
                              @Nullable Integer faceId,
                              @Nullable InputStream faceStream,
                              boolean closeInputStream,
                              @Nullable Bitmap[] background,
                              @Nullable Bitmap preview) {
        // The constructor's argument order differs from this method's: preview goes into
        // DownloadTask's background field and the array goes into backgrounds.
        BackgroundExecutor.execute(new DownloadTask(this, faceStream, faceId, task, preview, closeInputStream, background));
    }

    void dispatchPush(@NonNull PushTask task,
                      @Nullable Integer faceId,
                      @Nullable InputStream stream,
                      boolean closeStream,
                      @Nullable Bitmap[] background,
                      @Nullable Bitmap preview) {
        if (!isActive(task)) {
            return;
        }

        // With face id 7 and no stream, the face file is downloaded. With face id 7, a stream,
        // backgrounds and no preview, the preview is downloaded. A null faceId never downloads.
        // After a face download for a push with backgrounds and no preview, the repeat call has a
        // stream but still no preview, so the preview is downloaded next.
        boolean download = faceId != null && (stream == null || (background != null && background.length > 0 && preview == null));
        if (download) {
            downloadFace(task, faceId, stream, closeStream, background, preview);
        } else {
            dispatchContent(task, faceId, stream, closeStream, background, preview);
        }
    }

    private void dispatchContent(@NonNull PushTask task,
                                 @Nullable Integer faceId,
                                 @Nullable InputStream inputStream,
                                 boolean closeInputStream,
                                 @Nullable Bitmap[] background,
                                 @Nullable Bitmap preview) {
        // A stream takes precedence over backgrounds. Without a stream, only background[0] is
        // used. With neither, the push fails.
        if (inputStream != null) {
            writeFaceData(task, inputStream, closeInputStream, background, preview);
        } else {
            if (background != null && background.length > 0) {
                prepareBackground(task, faceId, background[0]);
            } else {
                notifyError(task, new IllegalArgumentException("no watch face or background"));
            }
        }
    }

    /**
     * Hands the task to sendFace only while it is still current.
     */
    private void startSending(@NonNull PushTask task) {
        if (!isActive(task)) {
            return;
        }
        sendFace(task);
    }

    /**
     * The work runs on the worker looper. sendPrepare is sent only for the current task.
     * notifyCancelled on a task that is not current just deletes its temp file, and no callback is
     * posted.
     */
    public void cancelPush(@NonNull PushTask task) {
        Log.d(LOG_TAG, "cancel");
        runOnWorker(new Runnable() {

            @Override
            public void run() {
                if (isActive(task)) {
                    sendPrepare(task);
                }
                notifyCancelled(task);
            }
        });
    }

    /**
     * Called from cancelPush and notifyError while the task is still current.
     */
    public abstract void sendPrepare(@NonNull PushTask task);

    /**
     * Receives the first background bitmap when a push has no face stream.
     */
    public abstract void sendBackground(@NonNull PushTask task, @Nullable Integer faceId, @NonNull Bitmap preview);

    /**
     * Receives the cached, possibly patched, face file on the task. Both arrays are null when no
     * patching was done.
     */
    public abstract void sendWithBackground(@NonNull PushTask task, @Nullable Bitmap[] background, @Nullable Bitmap preview);

    public abstract void sendFace(@NonNull PushTask task);

    /**
     * This and the other notify methods post the listener call rather than calling it inline, even
     * on the chosen looper, so the listener runs after the current step returns.
     */
    private void notifyPreparing(@NonNull PushTask task) {
        Log.i(LOG_TAG, "pushWatchFace: onPushPreparing");
        if (!isActive(task)) {
            return;
        }

        if (task.listener != null) {
            OwnerHandler<WatchFacePusher> handler = task.postToMain ? mainHandler : workerHandler;
            handler.post(new Runnable() {

                @Override
                public void run() {
                    task.listener.onPushPreparing(task);
                }
            });
        }
    }

    private void notifyValidating(@NonNull PushTask task) {
        Log.i(LOG_TAG, "pushWatchFace: onValidating");
        if (!isActive(task)) {
            return;
        }

        if (task.listener != null) {
            OwnerHandler<WatchFacePusher> handler = task.postToMain ? mainHandler : workerHandler;
            handler.post(new Runnable() {

                @Override
                public void run() {
                    task.listener.onValidating(task);
                }
            });
        }
    }

    /**
     * Progress for a task that is no longer current is dropped.
     */
    public void notifyProgress(@NonNull PushTask task, int progress) {
        if (!isActive(task)) {
            return;
        }

        if (task.listener != null) {
            OwnerHandler<WatchFacePusher> handler = task.postToMain ? mainHandler : workerHandler;
            handler.post(new Runnable() {

                @Override
                public void run() {
                    task.listener.onProgress(task, progress);
                }
            });
        }
    }

    /**
     * The temp file is deleted whether or not the task is current. Only the current task clears
     * currentTask and gets onSuccess.
     */
    public void notifySuccess(@NonNull PushTask task) {
        Log.i(LOG_TAG, "pushWatchFace: onSuccess");
        task.deleteTempFile();
        if (!isCurrent(task, false)) {
            return;
        }
        currentTask = null;

        if (task.listener != null) {
            OwnerHandler<WatchFacePusher> handler = task.postToMain ? mainHandler : workerHandler;
            handler.post(new Runnable() {

                @Override
                public void run() {
                    task.listener.onSuccess(task);
                }
            });
        }
    }

    /**
     * sendPrepare runs before currentTask is cleared, so the subclass still sees this task as
     * current during that call. A stale task only has its temp file deleted.
     */
    public void notifyError(@NonNull PushTask task, final Throwable error) {
        Log.w(LOG_TAG, AppHelper.newBuilderFrom("pushWatchFace: onPushError: ")
                .append(ThrowableText.describe(error)).toString());
        task.deleteTempFile();
        if (!isCurrent(task, false)) {
            return;
        }
        this.sendPrepare(task);
        currentTask = null;

        if (task.listener != null) {
            OwnerHandler<WatchFacePusher> handler = task.postToMain ? mainHandler : workerHandler;
            handler.post(new Runnable() {

                @Override
                public void run() {
                    task.listener.onError(task, error);
                }
            });
        }

    }

    public void notifyCancelled(@NonNull PushTask task) {
        Log.i(LOG_TAG, "pushWatchFace: onPushCancelled");
        task.deleteTempFile();
        if (!isCurrent(task, false)) {
            return;
        }
        currentTask = null;

        if (task.listener != null) {
            OwnerHandler<WatchFacePusher> handler = task.postToMain ? mainHandler : workerHandler;
            handler.post(new Runnable() {

                @Override
                public void run() {
                    task.listener.onCancelled(task);
                }
            });
        }
    }

    /**
     * Draws an opaque disc, then draws the bitmap with SRC_IN so only pixels inside the disc keep
     * their colour and the rest become transparent. The centre is the bitmap's middle and the
     * radius is half the width. For 240x240 that gives centre (120,120) and radius 120. For
     * 240x200, the radius of 120 is larger than half the height, so the top and bottom are not
     * trimmed.
     */
    public Bitmap makeCircle(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        int color = 0xff424242;
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawCircle(
                bitmap.getWidth() / 2f,
                bitmap.getHeight() / 2f,
                bitmap.getWidth() / 2f,
                paint
        );
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * ThumbnailUtils.extractThumbnail scales and centre-crops to the exact size. When the size
     * already matches, the same instance is returned, so callers cannot assume they own a new
     * bitmap.
     */
    public Bitmap scaleBitmap(Bitmap b, int width, int height) {
        if (b.getWidth() != width || b.getHeight() != height) {
            Bitmap newB = ThumbnailUtils.extractThumbnail(b, width, height);
            return newB;
        } else {
            return b;
        }
    }

    /**
     * The output is a fresh ARGB_8888 copy of the base. The watermark is scaled and cropped to the
     * base's size and drawn over it, so any transparency in the watermark shows the base.
     */
    public Bitmap overlayBitmap(Bitmap bitmap, Bitmap watermark) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        canvas.drawBitmap(bitmap, null, new Rect(0, 0, output.getWidth(), output.getHeight()), null);

        watermark = scaleBitmap(watermark, output.getWidth(), output.getHeight());
        canvas.drawBitmap(watermark, null, new Rect(0, 0, output.getWidth(), output.getHeight()), null);
        return output;
    }

    /**
     * The bitmap is scaled to the slot's width and height from readItemInfo, then encoded in the
     * colour mode named by the header's format byte.
     */
    byte[] encodeBitmap(Bitmap bitmap, int width, int height, int format) throws Throwable {
        bitmap = scaleBitmap(bitmap, width, height);

        ColorMode colorMode = ColorMode.fromValue(format);
        BitmapConverter converter = new BitmapConverter(bitmap, true, 0);
        byte[] data = converter.encode(colorMode);
        return data;
    }

    /**
     * With forRunning set, a task that is no longer current has its temp file deleted as a side
     * effect.
     */
    public boolean isCurrent(@NonNull PushTask task, boolean forRunning) {
        boolean current = (task == currentTask);
        if (forRunning && !current) {
            task.deleteTempFile();
        }
        return current;
    }

    /**
     * Used before each step, so a cancelled or replaced task stops at its next check and loses its
     * cache file.
     */
    public boolean isActive(@NonNull PushTask task) {
        return isCurrent(task, true);
    }

    private void removeMainCallbacks(Runnable runnable) {
        if (runnable != null) {
            mainHandler.removeCallbacks(runnable);
        }
    }

    private void postToMain(Runnable runnable) {
        if (runnable != null) {
            mainHandler.post(runnable);
        }
    }

    private void postMainDelayed(Runnable runnable, long delayMillis) {
        if (runnable != null) {
            mainHandler.postDelayed(runnable, delayMillis);
        }
    }

    private void runOrPostMainDelayed(Runnable runnable, long delayMillis) {
        if (runnable != null) {
            // Runs inline only when the delay is zero or less and the caller is already on the
            // main looper. Otherwise it posts with the delay.
            if (delayMillis <= 0 && Looper.myLooper() == mainHandler.getLooper()) {
                runnable.run();
            } else {
                mainHandler.postDelayed(runnable, delayMillis);
            }
        }
    }

    private void removeWorkerCallbacks(Runnable runnable) {
        if (runnable != null) {
            workerHandler.removeCallbacks(runnable);
        }
    }

    private void postToWorker(Runnable runnable) {
        if (runnable != null) {
            workerHandler.post(runnable);
        }
    }

    private void postWorkerDelayed(Runnable runnable, long delayMillis) {
        if (runnable != null) {
            workerHandler.postDelayed(runnable, delayMillis);
        }
    }

    private void runOrPostWorkerDelayed(Runnable runnable, long delayMillis) {
        if (runnable != null) {
            // Runs inline only when the delay is zero or less and the caller is already on the
            // worker looper. Otherwise it posts with the delay.
            if (delayMillis <= 0 && Looper.myLooper() == workerHandler.getLooper()) {
                runnable.run();
            } else {
                workerHandler.postDelayed(runnable, delayMillis);
            }
        }
    }

    private void postToMainHandler(Runnable runnable) {
        if (runnable != null) {
            mainHandler.post(runnable);
        }
    }

    /**
     * Holds one push's state. WriteTask sets file, header and features. PrepareTask rewrites the
     * file and updates header.faceSize and header.crc.
     */
    public static abstract class PushTask implements PushHandle {

        public final WatchFacePusher pusher;
        public final boolean recycleBitmaps;
        public final boolean recyclePreview;
        @Nullable
        public File file;
        public byte[] features;
        public FaceHeader header;
        public final PushListener listener;
        public final boolean postToMain;

        public PushTask(WatchFacePusher pusher,
                        boolean recycleBitmaps,
                        boolean recyclePreview,
                        PushListener listener,
                        boolean postToMain) {
            this.pusher = pusher;
            this.recycleBitmaps = recycleBitmaps;
            this.recyclePreview = recyclePreview;
            this.listener = listener;
            this.postToMain = postToMain;
        }

        /**
         * Clearing file makes every call after the first do nothing, since notify methods and
         * isActive may all call it for the same task.
         */
        public void deleteTempFile() {
            if (file != null) {
                file.delete();
                file = null;
            }
        }

        /**
         * Cancelling goes through the pusher so that the state change happens on the worker
         * looper.
         */
        @Override
        public void cancel() {
            pusher.cancelPush(this);
        }
    }

    /**
     * The 64-byte record at offset holds magic (bytes 0 to 1), version (2 to 3), the slot's data
     * offset (12 to 15) and maxSize (20 to 23). With readBackgroundInfo set, the 8 bytes at the
     * data offset give width, height and size. A short read at either place is treated as an
     * invalid face.
     */
    ItemInfo readItemInfo(RandomAccessFile file, long offset, boolean readBackgroundInfo) throws IOException {
        file.seek(offset);
        byte[] bytes = new byte[64];
        int read = file.read(bytes);
        if (read < bytes.length) {
            throw new InvalidObjectException("invalid watch face");
        }
        int p = 0;
        ItemInfo info = new ItemInfo();
        info.magic = ByteWriter.readLeadingUInt16(bytes);
        p += 2;
        info.version = ByteWriter.readUInt16(bytes, p);
        p += 2;
        int cwidth = ByteWriter.readUInt16(bytes, p);
        p += 2;
        int cheight = ByteWriter.readUInt16(bytes, p);
        p += 2;
        int cunit = ByteWriter.readUInt16(bytes, p);
        p += 2;
        int reserved = ByteWriter.readUInt16(bytes, p);
        p += 2;
        info.offset = ByteWriter.readUInt32(bytes, p);
        p += 4;
        long csize = ByteWriter.readUInt32(bytes, p);
        p += 4;
        info.maxSize = ByteWriter.readUInt32(bytes, p);
        p += 4;
        int checksum = ByteWriter.readUInt16(bytes, p);

        if (readBackgroundInfo) {
            // the item's own header at its data offset holds the image size
            file.seek(info.offset);
            p = 0;
            read = file.read(bytes, p, 8);
            if (read < 8) {
                throw new InvalidObjectException("invalid watch face");
            }
            info.width = ByteWriter.readLeadingUInt16(bytes);
            p += 2;
            info.height = ByteWriter.readUInt16(bytes, p);
            p += 2;
            info.size = ByteWriter.readUInt32(bytes, p);
        }
        return info;
    }

    /**
     * Parsed by WriteTask from the stream's first 64 bytes. PrepareTask updates faceSize and crc
     * after it patches the file.
     */
    public static class FaceHeader {
        public int crc;
        public int magic;
        public long faceSize;
        public int faceId;
        public long previewOffset;
        public long backgroundOffset;
        public int format;
    }

    /**
     * magic, version, offset and maxSize come from the item record. width, height and size are
     * filled only when readItemInfo is asked for the image fields.
     */
    public static class ItemInfo {
        public int magic;
        public int version;
        public long offset;
        public long maxSize;
        public int width;
        public int height;
        public long size;
    }
}
