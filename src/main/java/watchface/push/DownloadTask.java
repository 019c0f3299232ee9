/*
 * Fetches either a watch face file or a preview image for a face id into a cache file, off the
 * worker looper, and hands the result back to WatchFacePusher.dispatchPush on the worker looper.
 * With no stream, the downloaded file becomes the face stream. With a stream, the file is decoded
 * into the preview bitmap and closed. Failures are logged and reported through notifyError if the
 * task is still current. The cache file is deleted on every outcome.
 */
package watchface.push;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.util.AppHelper;

import com.valbelia.bluetooth.utils.FileDownloader;
import com.valbelia.bluetooth.utils.IoUtils;
import com.valbelia.bluetooth.utils.Log;

import watchface.DownloadUrlBuilder;
import watchface.ThrowableText;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * These fields carry dispatchPush's arguments across the download. The background field holds the
 * bitmap that downloadFace passed as preview, and backgrounds holds the background array.
 */
public class DownloadTask implements Runnable {

    public final WatchFacePusher pusher;
    public final InputStream stream;
    public final Integer faceId;
    public final WatchFacePusher.PushTask pushTask;
    public final Bitmap background;
    public final boolean closeStream;
    public final Bitmap[] backgrounds;

    public DownloadTask(WatchFacePusher pusher,
                        InputStream stream,
                        Integer faceId,
                        WatchFacePusher.PushTask pushTask,
                        Bitmap background,
                        boolean closeStream,
                        Bitmap[] backgrounds) {
        this.pusher = pusher;
        this.stream = stream;
        this.faceId = faceId;
        this.pushTask = pushTask;
        this.background = background;
        this.closeStream = closeStream;
        this.backgrounds = backgrounds;
    }

    @Override
    public void run() {
        FileInputStream fis = null;
        File file = null;
        try {
            Log.i("WatchFacePusher", new StringBuilder()
                    .append("download: ")
                    .append(stream == null ? "watch face" : "preview")
                    .append(" (face id: ").append(faceId)
                    .append(")")
                    .toString());

            // Whether stream is null alone decides the type: "dial" fetches the face file and
            // "transPreview" fetches the preview image.
            String type = stream == null ? "dial" : "transPreview";
            String url = DownloadUrlBuilder
                    .getInstance(pusher.getContext())
                    .getDownloadUrl(pusher.getProductId(), pusher.getProductKey(), faceId, type);
            // The name joins the task's toString with the current time, so different tasks, or two
            // downloads of one task in different milliseconds, get different files.
            file = new File(pusher.getContext().getCacheDir(),
                    new StringBuilder().append("tmp.")
                            .append(pushTask)
                            .append(System.currentTimeMillis())
                            .toString());
            FileDownloader.download(url, file);

            fis = new FileInputStream(file);
            InputStream s = stream;
            boolean closeInputStream = false;
            Bitmap bitmap = background;
            // A downloaded face stream is owned here and so is marked for closing by whoever reads
            // it. Otherwise the caller's stream keeps its own closeStream choice, and the download
            // becomes the preview bitmap.
            if (s == null) {
                s = fis;
                closeInputStream = true;
            } else {
                closeInputStream = closeStream;
                bitmap = BitmapFactory.decodeStream(fis);
                fis.close();
            }
            InputStream finalS = s;
            boolean finalCloseInputStream = closeInputStream;
            Bitmap finalBitmap = bitmap;
            // dispatchPush runs again with the stream or preview now filled in. If the face was
            // fetched for a push that has backgrounds but no preview, it routes to a second
            // download for the preview.
            pusher.runOnWorker(new Runnable() {

                @Override
                public void run() {
                    // The task may have been cancelled or replaced during the download: the stream
                    // that no later step will see is closed here.
                    if (!pusher.isActive(pushTask)) {
                        if (finalCloseInputStream) {
                            IoUtils.closeQuietly(finalS);
                        }
                        return;
                    }
                    pusher.dispatchPush(pushTask, faceId, finalS, finalCloseInputStream, backgrounds, finalBitmap);
                }
            });
        } catch (final Throwable e) {
            try {
                // The failure is logged and reported only if the push is still current. A
                // cancelled or replaced push drops it.
                pusher.runOnWorker(new Runnable() {

                    @Override
                    public void run() {
                        if (!pusher.isActive(pushTask)) {
                            return;
                        }
                        Log.d("WatchFacePusher", AppHelper.newBuilderFrom("download: ")
                                .append(stream == null ? "watch face" : "preview")
                                .append(" (face id: ").append(faceId).append("): ").append(ThrowableText.describe(e))
                                .toString(), e);
                        pusher.notifyError(pushTask, e);
                    }
                });
            } finally {
                // on success the downloaded stream is handed on to the push and stays open
                IoUtils.closeQuietly(fis);
            }
        } finally {
            // On Android's Linux file system an open stream keeps reading a deleted file, so a
            // face stream handed on in fis stays usable after this delete.
            if (file != null) {
                file.delete();
            }
        }
    }
}
