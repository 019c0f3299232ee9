/*
 * Drives the KCT session end to end through BluetoothHelper against a FundoWatch that logs each
 * app frame it could read. Each test stores and finds a watch through WatchManagerTest, then waits
 * until the helper holds that device and its compat infos. With that in place, the tests check the
 * handshake, dial switching and deletion, face pushes and their listener events, cancellation, and
 * link drops with reconnection. faceFile builds a small face image with a valid CRC, and recorder
 * turns PushListener callbacks into strings that are compared as lists. The last two tests check
 * BitmapConverter and RecordBatch byte handling directly, without a watch.
 */
package app.ble.sync;

import static app.ble.sync.WatchManagerTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.valbelia.bluetooth.BluetoothHelper;
import com.valbelia.bluetooth.bean.BluetoothLeDevice;
import com.valbelia.bluetooth.bean.CustomClockDialCompatInfo;
import com.valbelia.bluetooth.conn.BitmapConverter;
import com.valbelia.bluetooth.conn.ColorMode;
import com.valbelia.bluetooth.conn.LeConnection;
import com.valbelia.command.RecordBatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;

import standin.FundoWatch;
import watchface.push.PushListener;
import watchface.push.WatchFacePusher;

/** The KCT session that the app opens to a watch reporting custom dials, over the stand-in watch. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KctSessionTest {
    /**
     * The helper is a process-wide singleton, so every test relies on setUp to clear what an
     * earlier test left in it.
     */
    private final BluetoothHelper helper = BluetoothHelper.getInstance();

    @Before
    public void setUp() {
        // Runs before each test so that no device or compat info from an earlier test can satisfy
        // the wait in find.
        WatchManagerTest.resetApp();
    }

    /** The watch reports dial support to WatchManager; the session connects and stores the compat info. */
    private FundoWatch connect(String address, boolean keyed) throws Exception {
        FundoWatch watch = new FundoWatch(address, "FW-K", 0xFD01);
        // keyed is set before find so the session sees the watch's handshake setting from its very
        // first frame.
        watch.kct.keyed = keyed;
        return find(watch);
    }

    private FundoWatch find(FundoWatch watch) throws Exception {
        WatchManagerTest.storeAndFind(watch, "DEVICE_FUNDO");
        // Ready means the helper's device has this watch's address and getCompatInfos is non-null,
        // so callers can read getCompatInfos()[0] at once.
        waitFor(() -> helper.getDevice() != null && helper.getDevice().getDevice().getAddress().equals(watch.address) && helper.getCompatInfos() != null);
        return watch;
    }

    @Test
    public void keyedHandshakeThenCompatInfoOverTheCipher() throws Exception {
        FundoWatch watch = connect("11:22:33:44:66:01", true);
        CustomClockDialCompatInfo info = helper.getCompatInfos()[0];
        // A keyed watch reports 240 by 280 pixels, up to four dials, and every dial feature turned
        // on.
        assertTrue(info.customClockDialSupported && info.multiDialSupported && info.customBackgroundSupported);
        assertEquals(240, info.width);
        assertEquals(280, info.height);
        assertEquals(4, info.maxDialCount);
        // The watch reads the app's frames with the session key only.
        assertEquals(Arrays.asList("255/0", "1/1", "10/1", "10/2"), watch.kct.received);
    }

    @Test
    public void watchWithoutHandshakeGoesOnPlainAndBackgroundOnlyCompat() throws Exception {
        FundoWatch watch = new FundoWatch("11:22:33:44:66:02", "FW-K", 0xFD01);
        watch.kct.keyed = false;
        // With multiDial off the watch reports background-only support, and the last frame it read
        // is 10/3 rather than the 10/2 that ends the keyed sequence.
        watch.kct.multiDial = false;
        find(watch);
        CustomClockDialCompatInfo info = helper.getCompatInfos()[0];
        assertFalse(info.multiDialSupported);
        assertTrue(info.customBackgroundSupported);
        assertEquals(280, info.height);
        assertEquals("10/3", watch.kct.received.get(watch.kct.received.size() - 1));
    }

    @Test
    public void switchToIndexOneAndDeleteTheLastLeaveTwoFaces() throws Exception {
        FundoWatch watch = connect("11:22:33:44:66:03", true);
        // The watch's current faces are set after connecting, in order: 11, 22 and 33.
        watch.kct.dialIds.addAll(Arrays.asList(11, 22, 33));
        List<Object> answers = new ArrayList<>();
        // The index is zero-based, so 1 selects the second face, id 22.
        helper.watchFaceSwitchTo(1, answers::add);
        waitFor(() -> answers.size() == 1);
        assertEquals(true, answers.get(0));
        assertEquals(22, watch.kct.currentDial);
        // Index 3 is past the end of three faces and is answered false; delete with -1 then
        // removes the last face, 33, and is answered true.
        helper.watchFaceSwitchTo(3, answers::add);
        helper.watchFaceDelete(-1, answers::add);
        waitFor(() -> answers.size() == 3);
        assertEquals(Arrays.asList(true, false, true), answers);
        assertEquals(Arrays.asList(11, 22), watch.kct.dialIds);
        Object[] status = new Object[1];
        // The status query still reports background support after the switch and the delete.
        helper.customClockDialGetStatus(s -> status[0] = s);
        waitFor(() -> status[0] != null);
        assertTrue(((com.valbelia.bluetooth.bean.CustomClockDialStatus) status[0]).customBackgroundSupported);
    }

    private static byte[] faceFile() {
        return faceFile(0);
    }

    /**
     * A face file: header, preview item (2x2) at 64 and background item (4x4) at 128, images from 192, one feature byte;
     * with slot > 0, a multi-background face whose record at 256 gives extra backgrounds slots of that size.
     */
    private static byte[] faceFile(int slot) {
        // Without a slot the face is 248 bytes; with one it grows to 320 so that the record at 256
        // fits. The buffer holds one byte more, for the feature byte at index size.
        int size = slot > 0 ? 320 : 248;
        ByteBuffer face = ByteBuffer.allocate(size + 1);
        // Offset 8 holds the total size, and 16 and 20 point to the preview and background items
        // at 64 and 128. Offset 40 holds the face id 7 that the push tests expect the watch to
        // store.
        face.putInt(4, slot > 0 ? -469960083 : 0x12345678).putInt(8, size).putInt(16, 64).putInt(20, 128).putInt(40, 7);
        if (slot > 0) face.putShort(256, (short) 2085).putShort(258, (short) 0x16).putInt(256 + 20, slot);
        // Offset 45 holds the colour mode as a ColorMode ordinal; RGB565 makes each pixel two
        // bytes.
        face.put(45, (byte) ColorMode.RGB565.ordinal());
        // Each item's offset 12 points to its image and offset 20 gives the image length. An image
        // is an 8-byte header (width short, height short, data size int) followed by the pixels.
        // The 2x2 preview has 8 bytes of pixels, so its length is 8 + 8 = 16.
        face.putInt(64 + 12, 192).putInt(64 + 20, 16).putShort(192, (short) 2).putShort(194, (short) 2).putInt(196, 8);
        // The 4x4 background has 32 bytes of pixels at 216 to 247, so its length is 8 + 32 = 40,
        // and 208 + 40 = 248 ends exactly at the file size.
        face.putInt(128 + 12, 208).putInt(128 + 20, 40).putShort(208, (short) 4).putShort(210, (short) 4).putInt(212, 32);
        face.put(size, (byte) 1);
        // The CRC covers bytes 4 to size-1, which is 244 bytes for a 248-byte file, and is written
        // at offset 0 after every other field so that it matches them.
        CRC32 crc = new CRC32();
        crc.update(face.array(), 4, size - 4);
        face.putInt(0, (int) crc.getValue());
        return face.array();
    }

    /** Records the push, which runs on the session's threads; cancel: it cancels the push once it has begun. */
    private static PushListener recorder(List<String> events, boolean cancel) {
        // The callbacks arrive on the session's threads, so callers pass a CopyOnWriteArrayList.
        return new PushListener() {
            public void onValidating(WatchFacePusher.PushTask task) {
                // Cancelling here, before onPushPreparing, means a cancelled push records only
                // "cancelled".
                if (cancel) task.cancel();
            }

            public void onPushPreparing(WatchFacePusher.PushTask task) {
                events.add("preparing");
            }

            public void onProgress(WatchFacePusher.PushTask task, int progress) {
                events.add("progress " + progress);
            }

            public void onSuccess(WatchFacePusher.PushTask task) {
                events.add("success");
            }

            public void onError(WatchFacePusher.PushTask task, Throwable error) {
                events.add("error " + error);
            }

            public void onCancelled(WatchFacePusher.PushTask task) {
                events.add("cancelled");
            }
        };
    }

    @Test
    public void faceWithBackgroundArrivesWholeAndACancelledPushSendsNothing() throws Exception {
        FundoWatch watch = connect("11:22:33:44:66:04", true);
        Bitmap red = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        Bitmap preview = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        List<String> events = new CopyOnWriteArrayList<>();
        helper.pushWatchFace(null, new ByteArrayInputStream(faceFile()), new Bitmap[]{red}, preview, recorder(events, false));
        waitFor(() -> events.contains("success") || events.stream().anyMatch(e -> e.startsWith("error")));
        assertEquals(Arrays.asList("preparing", "progress 69", "progress 100", "success"), events);
        byte[] face = watch.kct.face;
        // The stored face is the 248-byte file without its trailing feature byte, and its id is
        // the 7 written at offset 40.
        assertEquals(248, face.length);
        assertEquals(7, watch.kct.faceId);
        // The background went in as RGB565 red, and the CRC was written again over it.
        for (int i = 216; i < 248; i += 2) {
            assertEquals((byte) 0xF8, face[i]);
            assertEquals(0, face[i + 1]);
        }
        CRC32 crc = new CRC32();
        // 244 is 248 minus the 4 CRC bytes at the start.
        crc.update(face, 4, 244);
        assertEquals((int) crc.getValue(), ByteBuffer.wrap(face).getInt(0));

        // An extra background larger than its slot ends the push.
        events.clear();
        // A 16-byte slot cannot hold the second red background, which needs 4x4x2 = 32 bytes. The
        // push therefore stops with ResourceTooLargeException right after preparing, before any
        // progress.
        helper.pushWatchFace(null, new ByteArrayInputStream(faceFile(16)), new Bitmap[]{red, red}, preview, recorder(events, false));
        waitFor(() -> events.stream().anyMatch(e -> e.startsWith("error")));
        assertEquals(Arrays.asList("preparing", "error com.valbelia.bluetooth.ResourceTooLargeException: background data too large"), events);

        // The watch's stored face and frame log are cleared so the checks below see only what the
        // cancelled push sent.
        watch.kct.face = null;
        watch.kct.received.clear();
        events.clear();
        helper.pushWatchFace(null, new ByteArrayInputStream(faceFile()), null, null, recorder(events, true));
        // The cancelled push still reaches frame 10/7, and the wait covers that too, so the
        // asserts run after the watch has seen it.
        waitFor(() -> events.contains("cancelled") && watch.kct.received.contains("10/7"));
        waitFor(() -> true);
        assertEquals(Arrays.asList("cancelled"), events);
        assertNull(watch.kct.face);
        // No 10/9 frame and a null face show that no face data reached the watch.
        assertFalse(watch.kct.received.contains("10/9"));
    }

    @Test
    public void aLinkDropWhileTheFaceIsCheckedEndsThePushAndTheSessionComesBackWithTheWatch() throws Exception {
        FundoWatch watch = connect("11:22:33:44:66:07", true);
        java.util.concurrent.CountDownLatch checked = new java.util.concurrent.CountDownLatch(1);
        // Every read blocks until the latch opens, which holds the first push in its checking
        // stage while the second push and the disconnect happen.
        java.io.InputStream slowFace = new java.io.FilterInputStream(new ByteArrayInputStream(faceFile())) {
            @Override
            public int read(byte[] b, int off, int len) throws java.io.IOException {
                try {
                    checked.await();
                } catch (InterruptedException e) {
                    // An interrupt becomes InterruptedIOException because read may only throw
                    // IOException.
                    throw new java.io.InterruptedIOException();
                }
                return super.read(b, off, len);
            }
        };
        List<String> events = new CopyOnWriteArrayList<>();
        helper.pushWatchFace(null, slowFace, null, null, recorder(events, false));
        // A second push while this one runs is refused to its own listener.
        List<String> second = new CopyOnWriteArrayList<>();
        helper.pushWatchFace(null, new ByteArrayInputStream(faceFile()), null, null, recorder(second, false));
        waitFor(() -> !second.isEmpty());
        // The refusal goes only to the second listener; the first push keeps running.
        assertEquals(Arrays.asList("error java.lang.IllegalStateException: already an other watch face push task, please wait complete or cancel it."), second);
        // The frame log is cleared so the handshake check after reconnecting sees only new frames.
        watch.kct.received.clear();
        watch.disconnect();
        waitFor(() -> !events.isEmpty());
        // The latch opens only after the error has arrived, so the blocked read cannot let the
        // push finish before the drop is reported.
        checked.countDown();
        assertEquals(Arrays.asList("error java.io.IOException: disconnected"), events);

        // The app reconnects the watch; its session shakes hands again and takes the next push.
        WatchManagerTest.advertiseWhenScanned(watch);
        // 255/0 is the first frame of a keyed session, so seeing it again shows the handshake was
        // redone.
        waitFor(() -> watch.kct.received.contains("255/0") && helper.getCompatInfos() != null);
        events.clear();
        helper.pushWatchFace(null, new ByteArrayInputStream(faceFile()), null, null, recorder(events, false));
        waitFor(() -> events.contains("success"));
    }

    @Test
    public void aDroppedLinkConnectsAgainOnConnect() throws Exception {
        FundoWatch watch = new FundoWatch("11:22:33:44:66:08", "FW-K", 0xFD01);
        // The connection is built directly on a main-looper handler rather than through the
        // helper, so only LeConnection's own connect is exercised.
        LeConnection connection = new LeConnection(RuntimeEnvironment.getApplication(),
                new BluetoothLeDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(watch.address), false),
                new Handler(Looper.getMainLooper()), null, true);
        connection.connect();
        waitFor(() -> connection.getConnectionState() == LeConnection.ConnectionState.CONNECTED);
        watch.disconnect();
        waitFor(() -> connection.getConnectionState() == LeConnection.ConnectionState.DISCONNECTED);
        // A second connect on the same object after DISCONNECTED must bring the link back, and the
        // watch must also see itself connected.
        connection.connect();
        waitFor(() -> connection.getConnectionState() == LeConnection.ConnectionState.CONNECTED && watch.connected);
    }

    @Test
    public void watchSizesWidenThePiecesAndItsQuestionIsAnswered() throws Exception {
        FundoWatch watch = connect("11:22:33:44:66:05", true);
        // The watch sends its sizes and then a question; the phone's one-byte answer, 0, is
        // checked before the push.
        watch.kct.send(1, 21, 1, new byte[]{0, 1, (byte) 244, 0, 0, 0, 0, 1, 44});
        watch.kct.send(0xFD, 1, 2, new byte[0]);
        waitFor(() -> watch.kct.phoneReply != null);
        assertArrayEquals(new byte[]{0}, watch.kct.phoneReply);
        List<String> events = new CopyOnWriteArrayList<>();
        helper.pushWatchFace(null, new ByteArrayInputStream(faceFile()), null, null, recorder(events, false));
        waitFor(() -> events.contains("success"));
        // After the watch's sizes, this push reports only progress 100 between preparing and
        // success.
        assertEquals(Arrays.asList("preparing", "progress 100", "success"), events);
    }

    @Test
    public void faceIsDownloadedFromTheDialServerByItsId() throws Exception {
        FundoWatch watch = connect("11:22:33:44:66:06", true);
        java.io.File server = java.nio.file.Files.createTempDirectory("dials").toFile();
        // The file sits at dial/<name>/<address>/<id> under the server root, using the watch's
        // name, FW-K, and the id 7 that the push asks for.
        java.io.File file = new java.io.File(server, "dial/FW-K/" + watch.address + "/7");
        file.getParentFile().mkdirs();
        java.nio.file.Files.write(file.toPath(), faceFile());
        // The trailing slash is stripped from the file URI so the stored server root does not end
        // in one.
        app.core.main.util.PreferenceStore.INSTANCE.put("DIAL_SERVER", server.toURI().toString().replaceAll("/$", ""));
        List<String> events = new CopyOnWriteArrayList<>();
        // A face id with no stream makes the push fetch the face file from DIAL_SERVER.
        helper.pushWatchFace(7, null, null, null, recorder(events, false));
        waitFor(() -> events.contains("success") || events.stream().anyMatch(e -> e.startsWith("error")));
        assertTrue(events.contains("success"));
        assertEquals(7, watch.kct.faceId);
        assertEquals(248, watch.kct.face.length);
    }

    @Test
    public void aPushCancelledWhileItsPreviewDownloadsClosesTheFaceStream() throws Exception {
        connect("11:22:33:44:66:09", true);
        java.util.concurrent.CountDownLatch cancelled = new java.util.concurrent.CountDownLatch(1);
        // The handler holds every preview request until the latch opens, so the push is still
        // downloading when its listener cancels it; on interrupt it answers null.
        com.sun.net.httpserver.HttpServer server = WatchManagerTest.serve("/transPreview/", new CopyOnWriteArrayList<>(), address -> {
            try {
                cancelled.await();
            } catch (InterruptedException e) {
                return null;
            }
            return new byte[0];
        });
        app.core.main.util.PreferenceStore.INSTANCE.put("DIAL_SERVER", "http://localhost:" + server.getAddress().getPort());
        boolean[] closed = new boolean[1];
        ByteArrayInputStream face = new ByteArrayInputStream(faceFile()) {
            @Override
            public void close() {
                closed[0] = true;
            }
        };
        List<String> events = new CopyOnWriteArrayList<>();
        try {
            helper.pushWatchFace(7, face, new Bitmap[]{Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)}, null, recorder(events, true));
            waitFor(() -> events.contains("cancelled"));
            // The latch opens only after "cancelled" is recorded; the test then waits for the push
            // to close the face stream it was handed.
            cancelled.countDown();
            waitFor(() -> closed[0]);
        } finally {
            // Stopping in finally keeps the server from staying bound when a wait fails.
            server.stop(0);
        }
    }

    @Test
    public void bitmapConverterModesByHand() {
        Bitmap bitmap = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        bitmap.setPixel(0, 0, 0xFF123456);
        bitmap.setPixel(1, 0, 0xFFABCDEF);
        // The two pixels are 0x123456 and 0xABCDEF, both opaque.
        BitmapConverter plain = new BitmapConverter(bitmap, false, 0);
        // RGB565 keeps the top 5, 6 and 5 bits, high byte first. For the first pixel, 0x12>>3=2,
        // 0x34>>2=13 and 0x56>>3=10 give 2<<11|13<<5|10 = 0x11AA; the second pixel gives 0xAE7D.
        assertArrayEquals(new byte[]{0x11, (byte) 0xAA, (byte) 0xAE, 0x7D}, plain.encode(ColorMode.RGB565));
        // BGR565 swaps red and blue: 10<<11|13<<5|2 = 0x51A2.
        assertArrayEquals(new byte[]{0x51, (byte) 0xA2, (byte) 0xEE, 0x75}, plain.encode(ColorMode.BGR565));
        // RGBX4444 keeps the top nibble of each channel, 12 bits per pixel, packed together: 1,3,5
        // and A,C,E become 0x13 0x5A 0xCE.
        assertArrayEquals(new byte[]{0x13, 0x5A, (byte) 0xCE}, plain.encode(ColorMode.RGBX4444));
        assertArrayEquals(new byte[]{0x12, 0x34, 0x56, (byte) 0xFF, (byte) 0xAB, (byte) 0xCD, (byte) 0xEF, (byte) 0xFF}, plain.encode(ColorMode.RGBA));
        // RGB111 is one byte per pixel with one bit per channel. Every channel of the first pixel
        // is below 0x80, giving 0; every channel of the second is at or above 0x80, giving 7.
        assertArrayEquals(new byte[]{0x00, 0x07}, plain.encode(ColorMode.RGB111));
        // With the header: width, height and the data size, then the pixels.
        assertArrayEquals(new byte[]{0, 2, 0, 1, 0, 0, 0, 8, (byte) 0xFF, 0x12, 0x34, 0x56, (byte) 0xFF, (byte) 0xAB, (byte) 0xCD, (byte) 0xEF},
                new BitmapConverter(bitmap, true, 0).encode(ColorMode.ARGB));
    }

    @Test
    public void recordTakesTypeSubtypeAndLengthFromItsFirstPacket() {
        RecordBatch batch = new RecordBatch();
        RecordBatch.ActivityRecord record = batch.new ActivityRecord(9, 0, new Date());
        byte[] first = new byte[12];
        // Bytes 6 and 7 of the first packet hold the length, high byte first: 0x0190 = 400. Byte 8
        // holds the type and byte 10 the subtype.
        first[6] = 0x01;
        first[7] = (byte) 0x90;
        first[8] = 3;
        first[10] = (byte) 0x85;
        byte[] second = new byte[12];
        // The second packet's type byte 4 is ignored, since type comes from the first packet only,
        // but the packet is still kept, making two.
        second[8] = 4;
        record.addPacket(first);
        record.addPacket(second);
        assertEquals(3, record.getType());
        assertEquals(0x85, record.getSubtype());
        assertEquals(400, record.getLength());
        assertEquals(2, record.getPackets().size());
    }
}
