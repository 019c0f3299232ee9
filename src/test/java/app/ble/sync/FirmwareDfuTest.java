/*
 * Robolectric tests that resume an unfinished firmware update on a watch found in DFU mode. resume
 * stores a DFU-flagged DeviceInfo and the firmware path, connects, advertises the watch at its
 * normal address, then runs KctDfuService by hand and waits for a FIRMWARE_UPDATE_END event, whose
 * data the tests read as success. Each test tunes DfuWatch before the run and then checks what it
 * received.
 */
package app.ble.sync;

import static app.ble.sync.WatchManagerTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dradanor.orunningplus.bean.DeviceInfo;
import com.dradanor.orunningplus.function.firmware.KctDfuService;
import com.vicpin.krealmextensions.RealmExtensionsKt;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import app.core.main.event.BusEvent;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;
import standin.DfuWatch;
import standin.FundoWatch;

/** Updates of a Nordic-platform watch that came back in DFU mode, on the vendor's DFU host. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareDfuTest {
    /**
     * ends collects each FIRMWARE_UPDATE_END payload and errors collects the DFU listener's error
     * codes; both start empty for each test instance.
     */
    private final List<Object> ends = new ArrayList<>();
    private final List<Integer> errors = new ArrayList<>();

    @Subscribe
    public void onEvent(BusEvent event) {
        if (event.getType().equals("FIRMWARE_UPDATE_END")) ends.add(event.getData());
    }

    @Before
    public void setUp() {
        WatchManagerTest.resetApp();
        // Registered after the reset so this instance hears the update events; tearDown
        // unregisters so a finished test stops collecting.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    private static void runStartedService() {
        // Robolectric only records started services, so the next started Intent is taken and the
        // service is created and started with startId 1.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(KctDfuService.class, started).create().startCommand(0, 1);
    }

    /** The stored update is unfinished; the watch reconnects and the app resumes it on the DFU-mode watch. */
    private File resume(DfuWatch dfu, byte[] image) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "firmware.bin");
        Files.write(file.toPath(), image);
        return resume(dfu, file);
    }

    private File resume(DfuWatch dfu, File file) throws Exception {
        // The normal address is the DFU address with its last byte set to 10, e.g.
        // 11:22:33:44:61:20 gives 11:22:33:44:61:10.
        FundoWatch watch = new FundoWatch(dfu.address.substring(0, 15) + "10", "FW-D", 0xFD01);
        DeviceInfo info = new DeviceInfo();
        info.setBleAddress(watch.address);
        info.setDeviceType("DEVICE_FUNDO");
        info.setDFU(true);
        info.setBraceletType("0");
        info.setDfuBleAddress(dfu.address);
        RealmExtensionsKt.save(info);
        DeviceManager.Managers.WATCH.setFirmwarePath(file.getPath());
        BleConnectionManager.instance().connect();
        WatchManagerTest.advertiseWhenScanned(watch);
        // The scan must find the advertised watch and make the app start the DFU service on its
        // own before the service can be run.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        runStartedService();
        waitFor(() -> !ends.isEmpty());
        return file;
    }

    private static byte[] image(int size) {
        byte[] image = new byte[size];
        // Seeded with the size, so each size always yields the same bytes.
        new Random(size).nextBytes(image);
        return image;
    }

    @Test
    public void sifliUpdateBrokenOffAfterTheFirstImageResumesAndFinishes() throws Exception {
        DfuWatch dfu = new DfuWatch("11:22:33:44:61:20", "DFU-9", 9);
        // breakAfterImage 0 makes the transfer stop after image 0, so the first run must end
        // false.
        dfu.breakAfterImage = 0;
        byte[] first = image(1200);
        byte[] second = image(900);
        File set = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sifli.zip");
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(set))) {
            // The set holds an init file and two images, stored in this order.
            for (Object[] entry : new Object[][]{{"init.bin", new byte[]{1, 2, 3}}, {"image0.bin", first}, {"image1.bin", second}}) {
                zip.putNextEntry(new java.util.zip.ZipEntry((String) entry[0]));
                zip.write((byte[]) entry[1]);
            }
        }
        resume(dfu, set);
        assertEquals(false, ends.get(0));
        // Cleared so that ends.get(0) below is the second run's result.
        ends.clear();
        List<Integer> parts = new ArrayList<>();
        DfuServiceListenerHelper.registerProgressListener(RuntimeEnvironment.getApplication(), new DfuProgressListenerAdapter() {
            @Override
            public void onProgressChanged(String address, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
                parts.add(currentPart);
            }
        }, dfu.address);
        // The second run starts directly on the DFU address and should pick up at image 1.
        KctDeviceManager.getInstance().upgrade_DFU(set.getPath(), dfu.address);
        runStartedService();
        waitFor(() -> !ends.isEmpty());
        assertEquals(true, ends.get(0));
        assertEquals(1, dfu.resumedAtImage);
        assertArrayEquals(first, dfu.images[0]);
        assertArrayEquals(second, dfu.images[1]);
        // The last progress report must name part 2 of the two images.
        assertEquals(Integer.valueOf(2), parts.get(parts.size() - 1));
        assertTrue(dfu.ended);
    }

    @Test
    public void microDfuWatchWithoutHandshakeTakesTheImagePlain() throws Exception {
        DfuWatch dfu = new DfuWatch("11:22:33:44:62:20", "DFU-7", 7);
        // keyed false leaves the command service without the key handshake; the plain image must
        // still arrive and "1/16" must appear among the received commands.
        dfu.commands.keyed = false;
        byte[] image = image(700);
        resume(dfu, image);
        assertEquals(true, ends.get(0));
        assertArrayEquals(image, dfu.firmware);
        assertTrue(dfu.commands.received.contains("1/16"));
    }

    @Test
    public void aCommandServiceThatNeverAnswersIsGivenUpAndTheImageStillGoes() throws Exception {
        DfuWatch dfu = new DfuWatch("11:22:33:44:62:21", "DFU-7", 7);
        // A silent command service never answers; the update must give up on it and still deliver
        // the image.
        dfu.commands.silent = true;
        byte[] image = image(500);
        resume(dfu, image);
        assertEquals(true, ends.get(0));
        assertArrayEquals(image, dfu.firmware);
    }

    @Test
    public void platform8RunsThroughTheGattTaskQueue() throws Exception {
        // Platform 8 must take the same image unchanged.
        DfuWatch dfu = new DfuWatch("11:22:33:44:63:20", "DFU-8", 8);
        byte[] image = image(300);
        resume(dfu, image);
        assertEquals(true, ends.get(0));
        assertArrayEquals(image, dfu.firmware);
    }

    @Test
    public void handshakeWithKeyTypeZeroFails() throws Exception {
        DfuWatch dfu = new DfuWatch("11:22:33:44:64:20", "DFU-9", 9);
        // keyType 0 must fail the handshake: the end is false and the DFU listener's first error
        // code is 4104.
        dfu.commands.keyType = 0;
        DfuServiceListenerHelper.registerProgressListener(RuntimeEnvironment.getApplication(), new DfuProgressListenerAdapter() {
            @Override
            public void onError(String address, int error, int type, String message) {
                errors.add(error);
            }
        }, dfu.address);
        resume(dfu, image(100));
        assertEquals(false, ends.get(0));
        assertEquals(Integer.valueOf(4104), errors.get(0));
    }
}
