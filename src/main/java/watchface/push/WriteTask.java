/*
 * Validates a watch face stream and copies it into a cache file on BackgroundExecutor. It reads
 * the 64-byte header into a FaceHeader, copies the body up to faceSize while computing a CRC from
 * byte 4, and compares that with the header's CRC. Bytes past faceSize are kept as task.features.
 * On success, the file, header and features are stored on the task and
 * WatchFacePusher.pushWithBackground runs on the worker looper. Failures go to notifyError there,
 * and the input stream is closed at the end only when closeStream is set.
 */
package watchface.push;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import app.util.AppHelper;

import com.valbelia.bluetooth.utils.CrcCalculator;
import com.valbelia.bluetooth.utils.IoUtils;
import com.valbelia.bluetooth.utils.Log;
import com.valbelia.bluetooth.utils.bytes.ByteWriter;

import watchface.ThrowableText;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InvalidObjectException;

public class WriteTask implements Runnable {

    public final WatchFacePusher pusher;
    public final WatchFacePusher.PushTask task;
    public final InputStream stream;
    public final Bitmap[] backgrounds;
    /**
     * The background field holds the bitmap passed as preview, and backgrounds holds the
     * background array; both go on to pushWithBackground unchanged.
     */
    public final Bitmap background;
    public final boolean closeStream;

    public WriteTask(WatchFacePusher pusher,
                     WatchFacePusher.PushTask task,
                     InputStream stream,
                     Bitmap[] background,
                     Bitmap preview,
                     boolean closeInputStream) {
        this.pusher = pusher;
        this.task = task;
        this.stream = stream;
        this.backgrounds = background;
        this.background = preview;
        this.closeStream = closeInputStream;
    }

    @Override
    public void run() {
        FileOutputStream fos = null;
        try {
            File cacheDir = pusher.getContext().getCacheDir();
            // The cache file belongs to the task from here on, and deleteTempFile removes it when
            // the push ends or goes stale.
            task.file = new File(cacheDir,
                    new StringBuilder().append("data.")
                            .append(task)
                            .append(System.currentTimeMillis())
                            .toString());
            fos = new FileOutputStream(task.file);
            byte[] bytes = new byte[8192];
            // The whole 64-byte header is read first; a stream that ends before it is rejected.
            int n = 0;
            int r;
            while (n < 64 && (r = stream.read(bytes, n, 64 - n)) > 0) {
                n += r;
            }
            if (n < 64) {
                reportError(task, "watch face data too short",
                        new InvalidObjectException("invalid watch face"));
                return;
            }
            // The header layout is: CRC in bytes 0 to 3, magic in 4 to 7, faceSize in 8 to 11,
            // previewOffset in 16 to 19, backgroundOffset in 20 to 23, faceId in 40 to 43, and
            // format from byte 45. Byte 44 is skipped.
            int p = 0;
            WatchFacePusher.FaceHeader header = new WatchFacePusher.FaceHeader();
            header.crc = ByteWriter.readLeadingInt32(bytes);
            p += 4;
            header.magic = ByteWriter.readInt32(bytes, p);
            p += 4;
            header.faceSize = ByteWriter.readUInt32(bytes, p);
            p += 4;
            int cwidth = ByteWriter.readUInt16(bytes, p);
            p += 2;
            int cheight = ByteWriter.readUInt16(bytes, p);
            p += 2;
            header.previewOffset = ByteWriter.readUInt32(bytes, p);
            p += 4;
            header.backgroundOffset = ByteWriter.readUInt32(bytes, p);
            p += 4;
            long extensionOffset = ByteWriter.readUInt32(bytes, p);
            p += 4;
            long expandsOffset = ByteWriter.readUInt32(bytes, p);
            p += 4;
            int cExpandsSize = ByteWriter.readUInt16(bytes, p);
            p += 2;
            int pExpandsSize = ByteWriter.readUInt16(bytes, p);
            p += 2;
            int expandsType = ByteWriter.readUInt16(bytes, p);
            p += 2;
            int pwidth = ByteWriter.readUInt16(bytes, p);
            p += 2;
            header.faceId = ByteWriter.readInt32(bytes, p);
            p += 4;
            p += 1;
            header.format = bytes[p] & 0xff;

            // The CRC starts from header bytes 4 to 63, leaving out the stored CRC itself, so it
            // covers the same range PrepareTask later rewrites the CRC over.
            CrcCalculator crc32 = new CrcCalculator(bytes, 4, n - 4);

            fos.write(bytes, 0, n);
            // copy the face body up to faceSize; bytes past it belong to the features block
            int pos = n;
            int wLen = 0;
            int bytesRead;
            // For example, with faceSize 1000 and 1136 bytes read after the header, wLen is 936.
            // Those bytes reach pos 1000 and the loop breaks, leaving 200 buffered bytes for
            // features. If pos already equals faceSize, as when faceSize is 64, nothing is written
            // and the whole read becomes features.
            while ((bytesRead = stream.read(bytes)) > 0) {
                wLen = (int) Math.min(header.faceSize - pos, bytesRead);
                if (wLen <= 0) {
                    wLen = 0;
                    break;
                }
                if (pos + bytesRead > header.faceSize) {
                    wLen = (int) (header.faceSize - pos);
                } else {
                    wLen = bytesRead;
                }
                fos.write(bytes, 0, wLen);
                crc32.update(bytes, 0, wLen);
                pos += wLen;
                if (wLen != bytesRead) {
                    break;
                }
            }
            // A stream that ends before faceSize is not flagged on its own. Only this comparison
            // can reject it.
            if (header.crc != crc32.getValue()) {
                reportError(task, "watch face crc error",
                        new InvalidObjectException("invalid watch face"));
                return;
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Features are the leftover buffer bytes plus the rest of the stream. More than 200
            // bytes in total is rejected.
            if (bytesRead > 0) {
                if (wLen != bytesRead) {
                    baos.write(bytes, wLen, bytesRead - wLen);
                }
                int len;
                while ((len = stream.read(bytes)) > 0) {
                    baos.write(bytes, 0, len);
                }
            }
            // Exactly 200 bytes of features is accepted, while 201 fails the push.
            if (baos.size() > 200) {
                reportError(task, "watch face features too long",
                        new InvalidObjectException("invalid watch face"));
                return;
            }
            // features stays null when nothing follows the body, and PrepareTask then cuts the
            // images to a circle.
            task.features = null;
            if (baos.size() > 0) {
                task.features = baos.toByteArray();
            }
            // The header is stored only after every check has passed, just before the next step is
            // posted.
            task.header = header;
            pusher.runOnWorker(new Runnable() {

                @Override
                public void run() {
                    pusher.pushWithBackground(
                            task,
                            backgrounds,
                            background
                    );
                }
            });
        } catch (final Throwable e) {
            // No isActive check is needed here, because notifyError itself ignores a task that is
            // no longer current after deleting its temp file.
            pusher.runOnWorker(new Runnable() {

                @Override
                public void run() {
                    Log.w("WatchFacePusher",
                            AppHelper.newBuilderFrom("validating watch face exception: ")
                                    .append(ThrowableText.describe(e)).toString(), e);
                    pusher.notifyError(task, new Exception("validate watch face", e));
                }
            });
        } finally {
            IoUtils.closeQuietly(fos);
            // Only an owned stream is closed. This includes the downloaded-file stream that
            // DownloadTask marks for closing.
            if (closeStream) {
                IoUtils.closeQuietly(stream);
            }
        }
    }

    /**
     * Moves the failure to the worker looper and drops it if the task was cancelled or replaced.
     * Otherwise it logs the message and reports the error to the listener.
     */
    private void reportError(@NonNull WatchFacePusher.PushTask task, final String msg, final Throwable e) {
        pusher.runOnWorker(new Runnable() {

            @Override
            public void run() {
                if (!pusher.isActive(task)) {
                    return;
                }

                Log.d("WatchFacePusher", AppHelper.newBuilderFrom("validating: ").append(msg).toString());
                pusher.notifyError(task, e);
            }
        });
    }
}
