/*
 * Checks a few AppHelper utilities under Robolectric: string building, framing a command packet
 * against a shared sequence counter, building a DFU error, the data-set precondition, and reading
 * the stored BLE address back from the database.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.dradanor.orunningplus.bean.DeviceInfo;
import com.google.android.gms.fitness.data.Application;
import com.google.android.gms.fitness.data.DataType;
import com.vicpin.krealmextensions.RealmExtensionsKt;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ota.microdfu.DfuStreams;

@RunWith(RobolectricTestRunner.class)
public class AppHelperTest {

    @Test
    public void buildersKeepWhatTheyHold() {
        StringBuilder sb = AppHelper.newBuilderFrom("a");
        assertEquals("a87%", AppHelper.appendIntChar(sb, 87, '%'));
        // The leading int 5 does not appear in the expected result; only the string and the
        // trailing int do.
        assertEquals("a7", AppHelper.buildIntStringInt(5, "a", 7));
        assertEquals("x1y", AppHelper.concatStringIntString("x", 1, "y"));
    }

    @Test
    public void commandPacketsTakeTheNextSequence() {
        // Starting at 0x0102, the packet must carry bytes 1 and 2 at offsets 6 and 7 and leave the
        // counter at 0x0103, so the current value is written before the counter is advanced.
        AtomicInteger seq = new AtomicInteger(0x0102);
        byte[] frame = AppHelper.encodeCommand((byte) 1, (byte) 0x13, new byte[]{9});
        byte[] packet = AppHelper.buildCommandPacket(seq, frame, new byte[]{7});
        assertEquals(frame.length + 1, packet.length);
        assertArrayEquals(new byte[]{1, 2}, new byte[]{packet[6], packet[7]});
        assertEquals(7, packet[packet.length - 1]);
        assertEquals(0x0103, seq.get());
    }

    @Test
    public void dfuErrorIsReturnedAndChecksStopDataSets() {
        DfuStreams.DfuCommandErrorException error =
                AppHelper.createDfuCommandError(new com.cqkct.fundo.dfu.DfuBaseService() {
                }, 15, "log", "Unable enter DFU mode", 7936);
        assertEquals(7936, error.errorNumber);
        try {
            // With the first argument false, the call must throw IllegalStateException carrying
            // the given message; fail() runs only if nothing was thrown.
            AppHelper.createDataSet(false, "Must set data type", true, "", DataType.TYPE_STEP_COUNT_DELTA, 0, null, Application.GMS, "s");
            fail();
        } catch (IllegalStateException e) {
            assertEquals("Must set data type", e.getMessage());
        }
        DeviceInfo info = new DeviceInfo();
        info.setBleAddress("AA:BB:CC:DD:EE:01");
        RealmExtensionsKt.save(info);
        assertEquals("AA:BB:CC:DD:EE:01", AppHelper.getBleAddress());
    }
}
