/*
 * Drives one watch-face upload as a chain of acknowledged requests. start reads the prepared file
 * and posts the 0x08 start, and each positive reply runs the next step. sendFace then sends the
 * file in 0x09 pieces one at a time, and the reply to the closing 0x0A triggers notifySuccess. The
 * task's file and header are the shared state: sendBackground fills them itself, while
 * sendWithBackground needs them already set. Only one step of a push is in flight at a time,
 * because each step is posted from the previous reply.
 */
package com.valbelia.bluetooth.conn;

import android.graphics.Bitmap;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valbelia.bluetooth.pkt.FunDo.LePacket;
import com.valbelia.bluetooth.pkt.Packet;
import com.valbelia.bluetooth.utils.CrcCalculator;
import com.valbelia.bluetooth.utils.bytes.ByteWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import watchface.push.PushListener;
import watchface.push.WatchFacePusher;

/**
 * Sends a watch face over a LeConnection, group 0x0A: 0x08 starts it (kind, face id, size and
 * CRC-32 of the file; the watch answers 1 to go on), 0x09 carries the file (offset and bytes),
 * 0x0A ends it (the watch answers 1 when the file came whole) and 0x07 stops it.
 */
public class DialPushController extends WatchFacePusher {
    private static final int GROUP = 0x0A;

    private final LeConnection connection;

    public DialPushController(LeConnection connection, String product, String variant, Looper looper) {
        super(connection.getContext(), product, variant, looper);
        this.connection = connection;
    }

    @Override
    public PushTask createTask(boolean recycleBitmaps, boolean recyclePreview, PushListener listener, boolean postToMain) {
        return new PushTask(this, recycleBitmaps, recyclePreview, listener, postToMain) {
        };
    }

    @Override
    public void sendPrepare(@NonNull PushTask task) {
        // Posted with no reply expected and no callback, so nothing waits on the stop and no
        // failure from it is reported.
        connection.postRequest(ConnectionRequest.newBuilder(packet(0x07, new byte[0])).setPriority(1).build());
    }

    @Override
    public void sendBackground(@NonNull PushTask task, @Nullable Integer faceId, @NonNull Bitmap preview) {
        try {
            task.file = new File(connection.getContext().getCacheDir(), "background." + System.currentTimeMillis());
            FileOutputStream out = new FileOutputStream(task.file);
            // The preview bitmap, encoded as RGB565, becomes the whole file content, and the
            // millisecond suffix gives each encoding its own cache file.
            out.write(new BitmapConverter(preview, true, 0).encode(ColorMode.RGB565));
            out.close();
            task.header = new FaceHeader();
            task.header.faceId = faceId != null ? faceId : 0;
            // A null face id goes out as 0, and the kind is 1 here against 0 from
            // sendWithBackground.
            start(task, 1);
        } catch (IOException e) {
            notifyError(task, e);
        }
    }

    @Override
    public void sendWithBackground(@NonNull PushTask task, @Nullable Bitmap[] background, @Nullable Bitmap preview) {
        start(task, 0);
    }

    private void start(PushTask task, int kind) {
        byte[] data;
        try {
            // The whole file is read to get its size and CRC; sendFace reads it again for the
            // pieces.
            data = Files.readAllBytes(task.file.toPath());
        } catch (IOException e) {
            notifyError(task, e);
            return;
        }
        // Thirteen bytes: the kind at 0, then the face id, the size and the CRC as 32-bit values
        // at offsets 1, 5 and 9.
        byte[] payload = new byte[13];
        payload[0] = (byte) kind;
        ByteWriter.writeInt32(payload, 1, task.header.faceId);
        ByteWriter.writeInt32(payload, 5, data.length);
        ByteWriter.writeInt32(payload, 9, new CrcCalculator(data, 0, data.length).getValue());
        send(task, packet(0x08, payload), () -> sendFace(task));
    }

    @Override
    public void sendFace(@NonNull PushTask task) {
        // Once isActive is false for the task, nothing more is read or sent.
        if (!isActive(task)) return;
        try {
            sendPiece(task, Files.readAllBytes(task.file.toPath()), 0);
        } catch (IOException e) {
            notifyError(task, e);
        }
    }

    private void sendPiece(PushTask task, byte[] data, int offset) {
        // Past the last byte, or straight away for an empty file, the end command is sent; success
        // is reported only after the watch answers 1 to it.
        if (offset >= data.length) {
            send(task, packet(0x0A, new byte[0]), () -> notifySuccess(task));
            return;
        }
        // Each piece fits one packet after the 13-byte frame header and the 4-byte offset. With a
        // packet length of 244 that is 244 - 13 - 4 = 227 data bytes, and the last piece may carry
        // fewer.
        int length = Math.min(connection.getPacketLength() - LePacket.HEADER_LENGTH - 4, data.length - offset);
        byte[] payload = new byte[4 + length];
        ByteWriter.writeInt32(payload, 0, offset);
        System.arraycopy(data, offset, payload, 4, length);
        send(task, packet(0x09, payload), () -> {
            // The percentage is worked out in long so that offset times 100 cannot overflow int on
            // a large file; 227 of 1000 bytes gives 22.
            notifyProgress(task, (int) ((offset + length) * 100L / data.length));
            // This runs from the reply callback, so the pieces follow one another through replies
            // rather than through a loop, and the stack doesn't grow.
            sendPiece(task, data, offset + length);
        });
    }

    /** Sends one step; the next runs when the watch answers 1, while the push is still on. */
    private void send(PushTask task, Packet packet, Runnable next) {
        // Not splittable, so each step travels as one packet, and a reply is expected so that
        // onSuccess receives it.
        connection.postRequest(ConnectionRequest.newBuilder(packet).setExpectResponse(true).setSplittable(false)
                .setCallback(new ConnectionRequest.Callback() {
                    @Override
                    public void onFailure(LeConnection conn, ConnectionRequest req, Throwable e) {
                        runOnWorker(() -> notifyError(task, e));
                    }

                    @Override
                    public void onSuccess(LeConnection conn, ConnectionRequest req, List<Packet> responses) {
                        // Only the first reply's payload is used, and only its first byte decides:
                        // 1 goes on, while any other value or an empty payload ends the push with
                        // an error.
                        byte[] reply = ((LePacket) responses.get(0)).getPayload();
                        runOnWorker(() -> {
                            // Checked again on the worker, because the push may have been
                            // cancelled while the reply was on its way.
                            if (!isActive(task)) return;
                            if (reply.length > 0 && reply[0] == 1) {
                                next.run();
                            } else {
                                notifyError(task, new IOException("the watch refused the watch face"));
                            }
                        });
                    }
                }).build());
    }

    private static Packet packet(int command, byte[] payload) {
        // No sequence is set, so each packet takes the next shared LePacket sequence, and its
        // reply is matched on that sequence and group 0x0A.
        return LePacket.newBuilder().setGroup(GROUP).setCommand(command).setPayload(payload).build();
    }
}
