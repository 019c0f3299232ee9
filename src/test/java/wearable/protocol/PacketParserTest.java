/*
 * These tests feed frames from PacketUtils.buildFrame to PacketParser.decodeFrame. The first
 * splits a 300-byte body across two calls to one parser instance, which must return null for the
 * incomplete first part and the whole body once the rest arrives. The second alters one byte of a
 * short frame's checksum and expects the frame to be dropped as null.
 */
package wearable.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import app.bluetooth.util.PacketUtils;

@RunWith(RobolectricTestRunner.class)
public class PacketParserTest {

    /**
     * A body of 256 bytes or more needs both length bytes, high first, to be put back together. The
     * builder leaves long frames without a checksum, as the watch takes them; the watch's own carry one.
     */
    @Test
    public void aLongFrameInTwoChunksIsReassembled() {
        // Values 0..299 are cast to byte, so they wrap (256 becomes 0). The body still has
        // distinct, checkable contents throughout.
        byte[] body = new byte[300];
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) i;
        }
        byte[] frame = PacketUtils.buildFrame(body, 300);
        // Index 5 is the checksum slot; the wrong-checksum test below alters the same byte.
        frame[5] = (byte) PacketParser.crc8(body);
        PacketParser parser = new PacketParser(RuntimeEnvironment.getApplication());
        // The same parser must receive both chunks, because it keeps the first 100 bytes buffered
        // until the rest of the frame arrives.
        assertNull(parser.decodeFrame(Arrays.copyOfRange(frame, 0, 100)));
        assertArrayEquals(body, parser.decodeFrame(Arrays.copyOfRange(frame, 100, frame.length)));
    }

    @Test
    public void aFrameWithAWrongChecksumIsDropped() {
        byte[] frame = PacketUtils.buildFrame(new byte[]{4, 0, 0x41, 0, 2, 80, 0}, 1);
        // Adding one to the checksum byte makes it differ from the value the builder stored,
        // whatever that value was.
        frame[5]++;
        assertNull(new PacketParser(RuntimeEnvironment.getApplication()).decodeFrame(frame));
    }
}
