/*
 * Drives a firmware update over one BLE characteristic: commands are written without response, and
 * replies come back as notifications on that same characteristic. prepareFiles loads initData and
 * up to five image slots. onIntent sets MTU and connection priority, enables notifications, then
 * runs enterDfuMode followed by transferImages. enterDfuMode negotiates init, resume or force
 * init, and may close the link and restart the service, passing the resume position and attempt
 * count in intent extras. sendCommand splits each command into MTU-sized writes through
 * writePacket, which blocks on a lock that GattCallback releases from write and notification
 * callbacks.
 */
package app.ota.microdfu;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cqkct.fundo.dfu.DfuBaseService;
import com.valbelia.bluetooth.utils.IoUtils;
import com.valbelia.bluetooth.utils.Log;

import app.util.AppHelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeoutException;

/**
 * Holds per-session state: the found characteristic, the loaded image slots, and the handshake
 * fields writePacket resets and GattCallback sets (response, received, errorCode, ignoreErrors).
 */
public class SifliDfuController extends BaseDfuController {

    /**
     * Service that must hold the update characteristic; findDfuCharacteristic returns false
     * without it.
     */
    public final static UUID SERVICE_UUID = UUID.fromString("00000000-0000-0000-6473-5f696c666973");
    /**
     * The single characteristic used both for writes and for notifications; GattCallback ignores
     * events from every other characteristic.
     */
    public final static UUID CHARACTERISTIC_UUID = UUID.fromString("00000000-0000-0200-6473-5f696c666973");

    /**
     * Set only after findDfuCharacteristic has confirmed notify and write-without-response
     * support; every command fragment is written to it.
     */
    public BluetoothGattCharacteristic dfuCharacteristic;
    /**
     * True when the other protocol's service is also present; onIntent then skips the high
     * connection priority request and its 500 ms sleep.
     */
    public boolean hasDfuService;

    /**
     * One callback instance, handed out by getGattCallback so this connection's GATT events reach
     * the handlers below.
     */
    public final GattCallback callback = new GattCallback();
    @Override
    public DfuCallback.DfuGattCallback getGattCallback() {
        return callback;
    }

    /**
     * Parameter bytes of the init, resume and force-init commands; assigned only on the
     * FirmwareStream path of prepareFiles.
     */
    public byte[] initData;
    /**
     * Packets sent before the device must acknowledge a body packet. onIntent replaces the default
     * 5 with a value derived from the MTU and clamped to 1–10, and the value is sent in each
     * start-transmit command.
     */
    public int prnCount = 5;

    /**
     * Five slots addressed 0–4 through getImage; a null slot is skipped during transfer, and a
     * resume point that names one is rejected.
     */
    public byte[] image0;
    public byte[] image1;
    public byte[] image2;
    public byte[] image3;
    public byte[] image4;
    /**
     * Lengths of the present images in slot order, used to size each progress part; entries are
     * appended here and never removed.
     */
    public List<Integer> imageLengths = new ArrayList<>();

    public SifliDfuController(@NonNull final Intent intent, @NonNull final DfuBaseService context) {
        super(context);
    }

    /**
     * Returns false when the service, the characteristic, or either required property is missing,
     * leaving both fields unchanged; returns true otherwise. Notify is needed because replies
     * arrive as notifications, and write-without-response because writePacket uses that write
     * type.
     */
    public boolean findDfuCharacteristic(@NonNull final Intent intent, @NonNull final BluetoothGatt gatt) throws DfuStreams.Errors.DfuCommandErrorException, DfuStreams.Errors.DeviceDisconnectedException, DfuStreams.Errors.DfuAbortedException {
        final BluetoothGattService service = gatt.getService(SERVICE_UUID);
        if (service == null)
            return false;

        final BluetoothGattCharacteristic dfuCharacteristic = service.getCharacteristic(CHARACTERISTIC_UUID);
        if (dfuCharacteristic == null)
            return false;

        final int properties = dfuCharacteristic.getProperties();
        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0 || (properties & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) == 0)
            return false;

        this.dfuCharacteristic = dfuCharacteristic;
        // Checked only after the characteristic is accepted, so hasDfuService keeps its old value
        // on every false return.
        this.hasDfuService = gatt.getService(FunDoDfuProtocol.FUNDO_SERVICE_UUID) != null;
        return true;
    }

    /**
     * Fills initData and the image slots and sets up the progress parts. Throws error 4098 when
     * the required init data or stream is absent, or when reading a stream fails.
     */
    @Override
    public boolean prepareFiles(final @NonNull Intent intent, final @NonNull BluetoothGatt gatt, final int fileType, final @NonNull InputStream firmwareStream, @Nullable final InputStream extraFirmwareStream) throws DfuStreams.Errors.DfuCommandErrorException, DfuStreams.Errors.DeviceDisconnectedException, DfuStreams.Errors.DfuAbortedException {
        // The else branch below reads this.firmwareStream and progressInfo.imageSizeInBytes;
        // neither is assigned in this method.
        super.prepareFiles(intent, gatt, fileType, firmwareStream, extraFirmwareStream);

        int imageCount = 1;
        // A FirmwareStream carries the init data and each image as separate byte arrays, with a
        // fallback only for the init data and slot 0.
        if (firmwareStream instanceof DfuStreams.FirmwareStream) {
            DfuStreams.FirmwareStream factoryStream = (DfuStreams.FirmwareStream) firmwareStream;
            // The explicit init file wins over the fallback; when both are null the update cannot
            // start.
            this.initData = factoryStream.initFile != null ? factoryStream.initFile : factoryStream.initFallback;
            if (this.initData == null)
                throw new DfuStreams.Errors.DfuCommandErrorException("Error while reading init file. Did you set the init file?", 4098);

            // Slot 0 may come from its fallback. Slots 1–4 have no fallback and stay null when
            // absent.
            this.image0 = factoryStream.image0File != null ? factoryStream.image0File : factoryStream.image0Fallback;

            this.image1 = factoryStream.image1File;
            this.image2 = factoryStream.image2File;
            this.image3 = factoryStream.image3File;
            this.image4 = factoryStream.image4File;

            // Counted again from zero so that only present slots count. For example, with slots 0
            // and 3 present, imageCount is 2 and imageLengths is [len0, len3].
            imageCount = 0;
            if (this.image0 != null) {
                this.imageLengths.add(this.image0.length);
                imageCount++;
            }
            if (this.image1 != null) {
                this.imageLengths.add(this.image1.length);
                imageCount++;
            }
            if (this.image2 != null) {
                this.imageLengths.add(this.image2.length);
                imageCount++;
            }
            if (this.image3 != null) {
                this.imageLengths.add(this.image3.length);
                imageCount++;
            }
            if (this.image4 != null) {
                this.imageLengths.add(this.image4.length);
                imageCount++;
            }
        } else {
            // Plain stream path: flag bits in fileType choose which slot receives the whole
            // stream's bytes.
            if (this.firmwareStream == null)
                throw new DfuStreams.Errors.DfuCommandErrorException("Error while reading init file. Did you set the init file?", 4098);

            // Bit 0x40000 or bit 4 loads slot 0. A read failure is logged and turned into error
            // 4098, and the same handling applies to each slot below.
            if ((fileType & 0x40000) != 0 || (fileType & 4) != 0) {
                try {
                    this.image0 = IoUtils.readBytes(this.firmwareStream);
                } catch (Throwable e) {
                    Log.w(TAG, "Error while reading file: " + e);
                    throw new DfuStreams.Errors.DfuCommandErrorException("Error while reading file. Did you set the file?", 4098);
                }
            }
            // 0x80000 loads slot 1, 0x20000 slot 2, 0x100000 slot 3 and 0x200000 slot 4.
            if ((fileType & 0x80000) != 0) {
                try {
                    this.image1 = IoUtils.readBytes(this.firmwareStream);
                } catch (Throwable e) {
                    Log.w(TAG, "Error while reading file: " + e);
                    throw new DfuStreams.Errors.DfuCommandErrorException("Error while reading file. Did you set the file?", 4098);
                }
            }
            if ((fileType & 0x20000) != 0) {
                try {
                    this.image2 = IoUtils.readBytes(this.firmwareStream);
                } catch (Throwable e) {
                    Log.w(TAG, "Error while reading file: " + e);
                    throw new DfuStreams.Errors.DfuCommandErrorException("Error while reading file. Did you set the file?", 4098);
                }
            }
            if ((fileType & 0x100000) != 0) {
                try {
                    this.image3 = IoUtils.readBytes(this.firmwareStream);
                } catch (Throwable e) {
                    Log.w(TAG, "Error while reading file: " + e);
                    throw new DfuStreams.Errors.DfuCommandErrorException("Error while reading file. Did you set the file?", 4098);
                }
            }
            if ((fileType & 0x200000) != 0) {
                try {
                    this.image4 = IoUtils.readBytes(this.firmwareStream);
                } catch (Throwable e) {
                    Log.w(TAG, "Error while reading file: " + e);
                    throw new DfuStreams.Errors.DfuCommandErrorException("Error while reading file. Did you set the file?", 4098);
                }
            }

            // This path uses a single progress part sized from progressInfo.imageSizeInBytes,
            // however many slot bits were set.
            this.imageLengths.add(this.progressInfo.imageSizeInBytes);
            imageCount = 1;
        }
        // The first part is sized from imageLengths.get(0), so the list needs at least one entry;
        // if it is empty, this call throws IndexOutOfBoundsException.
        this.progressInfo.init(this.imageLengths.get(0), 1, imageCount);

        return true;
    }

    /**
     * Maps a slot number 0–4 to its bytes. Any other number, including the -1 resume sentinel,
     * gives null, which callers treat as a missing image.
     */
    public final byte[] getImage(final int imageId) {
        switch (imageId) {
            case 0:
                return this.image0;
            case 1:
                return this.image1;
            case 2:
                return this.image2;
            case 3:
                return this.image3;
            case 4:
                return this.image4;
            default:
                return null;
        }
    }

    /**
     * Runs one update pass on the current gatt. If the resume-body extra is present, DFU mode
     * entry is skipped and transfer starts from the stored position. Every normal return of
     * enterDfuMode stores that extra, so a service restarted with this intent goes straight to
     * transfer. Without the extra, transfer runs on this connection only when enterDfuMode returns
     * false, because true means the link was closed and the service restarted.
     */
    @Override
    public void onIntent(@NonNull final Intent intent) throws DfuStreams.Errors.DfuCommandErrorException, DfuStreams.Errors.DeviceDisconnectedException, DfuStreams.Errors.DfuAbortedException {
        logInfo("performDfu");
        this.progressInfo.setProgress(-2);

        final BluetoothGatt gatt = this.gatt;

        // 设置最大传输单元大小
        if (intent.hasExtra("com.cqkct.fundo.dfu.extra.EXTRA_MTU")) {
            // 517 is used only when the extra exists but holds no int; without the extra no MTU
            // request is made.
            final int mtu = intent.getIntExtra("com.cqkct.fundo.dfu.extra.EXTRA_MTU", 517);
            Log.i(TAG, AppHelper.concatStringInt("Requesting MTU = ", mtu));
            requestMtu(mtu);
        }

        // Connection priority is raised, followed by a 500 ms sleep, only when the other
        // protocol's service is absent.
        if (!this.hasDfuService) {
            Log.i(TAG, "gatt.requestConnectionPriority(CONNECTION_PRIORITY_HIGH)");
            this.service.log(0, "gatt.requestConnectionPriority(CONNECTION_PRIORITY_HIGH)");
            gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
            this.service.sleep(500);
        }

        // Notifications must be on before any command, since every reply sendCommand waits for
        // arrives as a notification on this characteristic.
        enableNotifications(dfuCharacteristic, 1);
        logInfo("Characteristic " + dfuCharacteristic.getUuid() + " Notifications enabled");
        this.service.log(10, AppHelper.newBuilderFrom("Characteristic ").append(dfuCharacteristic.getUuid()).append(" Notifications enabled").toString());

        // mtuBuffer holds the usable bytes per write, three fewer than the MTU, as the log line
        // below adds back. For example, mtuBuffer 244 gives 1220/244 = 5; 20 gives 61, clamped to
        // 10; 514 gives 2.
        int prn = 1220 / this.mtuBuffer.length;
        this.prnCount = prn < 1 ? 1 : (prn > 10 ? 10 : prn);
        Log.i(TAG, AppHelper.newBuilderFrom("MTU: ").append(this.mtuBuffer.length + 3).append(", PRNs (Packet Receipt Notification): ").append(this.prnCount).toString());

        // 需要恢复升级
        boolean resume = intent.hasExtra("EXTRA_SiFli_DFU_RESUME_BODY_IDX");
        // Only InvalidResponseException is handled here, reported as error 4104; every other
        // exception propagates to the caller.
        try {
            // 进入升级模式
            if (resume || !enterDfuMode(intent, gatt)) {
                // 向设备传输每个升级镜像的数据
                transferImages(intent, gatt);
            }
        } catch (DfuStreams.Errors.InvalidResponseException e) {
            String message = e.getMessage();
            Log.e(TAG, message);
            this.service.log(20, e.getMessage());
            this.service.reportError(gatt, 4104);
        }
    }

    /**
     * Returns true when the device asked to reboot: this connection is then closed and the service
     * restarted. Returns false when transfer can continue on this connection. Before either normal
     * return, the resume image and body extras are written for transferImages.
     */
    public final boolean enterDfuMode(@NonNull final Intent intent, final BluetoothGatt gatt) throws DfuStreams.Errors.DeviceDisconnectedException, DfuStreams.Errors.DfuCommandErrorException, DfuStreams.Errors.DfuAbortedException, DfuStreams.Errors.InvalidResponseException {
        // retry attempt
        final int attempt = intent.getIntExtra("com.cqkct.fundo.dfu.EXTRA_ENABLE_DFU_MODE_ATTEMPT", 0);
        // Each reboot-and-restart below stores the count one higher, and a value of 3 or more ends
        // the update with error 7936.
        if (attempt >= 3) {
            final String message = "Enter DFU mode failure";
            Log.w(TAG, message);
            throw AppHelper.createDfuCommandError(this.service, 15, message, "Unable enter DFU mode", 7936);
        }

        this.progressInfo.setProgress(-3);

        // send init data
        final byte[] data = this.initData;
        Response response;
        String message;

        Log.i(TAG, "Init DFU parameters...");
        // Every command in this method is tried at most twice. A TimeoutException, or an
        // IndexOutOfBoundsException from a reply too short for sendCommand's index reads, triggers
        // one retry. A second failure becomes error 7939 for a timeout or 4104 otherwise.
        try {
            response = sendCommand(0, data, 1500, false);
        } catch (TimeoutException | IndexOutOfBoundsException e) {
            try {
                response = sendCommand(0, data, 1500, false);
            } catch (TimeoutException tex) {
                message = "Timeout while sending init DFU parameters";
                Log.i(TAG, message);
                throw AppHelper.createDfuCommandError(this.service, 10, message, "Unable to send init DFU parameters", 7939);
            } catch (IndexOutOfBoundsException ioe) {
                message = "Error while sending init DFU parameters";
                Log.i(TAG, message);
                throw AppHelper.createDfuCommandError(this.service, 10, message, "Unable to send init DFU parameters", 4104);
            }
        }

        // The init reply must parse as control event 1; any other type ends in
        // InvalidResponseException, which onIntent reports.
        if (!(response instanceof InitResponse))
            throw new DfuStreams.Errors.InvalidResponseException("Invalid response received", response.data, 0);

        InitResponse resp = (InitResponse) response;

        message = AppHelper.newBuilderFrom("Init DFU parameters response result=").append(resp.status).append("(").append(resp.getErrorName()).append("), reboot=").append(resp.rebootFlag).toString();
        Log.i(TAG, message);

        // 固件已存在，则尝试恢复升级
        if (resp.status != 0 && resp.status == 10) {
            // Status 10 (OTA_ONGOING) leads to opcode 3, sent with the same init data, to ask the
            // device where an earlier transfer stopped.
            Log.i(TAG, "Init DFU response ongoing, then resume");
            Response resumeResponse;
            Log.i(TAG, "Resume DFU parameters...");
            try {
                resumeResponse = sendCommand(3, initData, 1500, false);
            } catch (TimeoutException | IndexOutOfBoundsException e) {
                try {
                    resumeResponse = sendCommand(3, initData, 1500, false);
                } catch (TimeoutException tex) {
                    message = "Timeout while sending resume DFU parameters";
                    Log.i(TAG, message);
                    throw AppHelper.createDfuCommandError(this.service, 10, message, "Unable to send resume DFU parameters", 7939);
                } catch (IndexOutOfBoundsException ioe) {
                    message = "Error while sending resume DFU parameters";
                    Log.i(TAG, message);
                    throw AppHelper.createDfuCommandError(this.service, 10, message, "Unable to send resume DFU parameters", 4104);
                }
            }

            // The resume reply must parse as control event 4, which adds restartFromFirst,
            // bodyIndex and imageId to the init layout.
            if (!(resumeResponse instanceof ResumeResponse))
                throw new DfuStreams.Errors.InvalidResponseException("Invalid response received", resumeResponse.data, 3);

            final ResumeResponse resumeResp = (ResumeResponse) resumeResponse;
            // resp now refers to the ResumeResponse, and the instanceof check further down uses
            // that to choose the resume completion. A force init replaces it with an InitResponse.
            resp = resumeResp;
            message = AppHelper.newBuilderFrom("Resume DFU parameters response result=").append(resp.status).append("(").append(resp.getErrorName()).append("), reboot=").append(resp.rebootFlag).append(", restartFromFirst=").append(resumeResp.restartFromFirst).append(", imageId=").append(resumeResp.imageId).append(", bodyIdx=").append(resumeResp.bodyIndex).toString();
            Log.i(TAG, message);

            if (resp.status == 0) {
                if (resumeResp.restartFromFirst == 1) { // 是否需要重启
                    // Restarting from the first image is marked -1/-1 here; the intent later
                    // receives 0/0 for this case.
                    resumeResp.imageId = -1;
                    resumeResp.bodyIndex = -1;
                } else {
                    // A resume point is kept only if its slot is loaded and bodyIndex does not
                    // exceed that image's packet count. For example, a 1200-byte image has 3
                    // packets, so bodyIndex 4 is rejected. Setting status to -1 leads to force
                    // init.
                    final byte[] imageData = getImage(resumeResp.imageId);
                    if (imageData == null) {
                        Log.w(TAG, "Resume image not exists, will force init.");
                        resp.status = -1;
                    } else if (countBodyPackets(imageData) < resumeResp.bodyIndex) {
                        Log.w(TAG, "Resume image body index not valid, will force init.");
                        resp.status = -1;
                    }
                }
            }
        }

        // 需要强制升级
        if (resp.status != 0) {
            // Reached when init returned a status other than 0 or 10, or when resume failed or was
            // rejected above. Opcode 14 re-sends the init data, and the reply must again be an
            // InitResponse.
            Response forceResponse;
            Log.i(TAG, "Force init DFU parameters...");
            try {
                forceResponse = sendCommand(14, initData, 1500, false);
            } catch (TimeoutException | IndexOutOfBoundsException e) {
                try {
                    forceResponse = sendCommand(14, initData, 1500, false);
                } catch (TimeoutException tex) {
                    message = "Timeout while sending force init DFU parameters";
                    Log.i(TAG, message);
                    throw AppHelper.createDfuCommandError(this.service, 10, message, "Unable to send force init DFU parameters", 7939);
                } catch (IndexOutOfBoundsException ioe) {
                    message = "Error while sending force init DFU parameters";
                    Log.i(TAG, message);
                    throw AppHelper.createDfuCommandError(this.service, 10, message, "Unable to send force init DFU parameters", 4104);
                }
            }

            if (!(forceResponse instanceof InitResponse))
                throw new DfuStreams.Errors.InvalidResponseException("Invalid response received", forceResponse.data, 14);

            resp = (InitResponse) forceResponse;
            message = AppHelper.newBuilderFrom("Force init DFU parameters response result=").append(resp.status).append("(").append(resp.getErrorName()).append("), reboot=").append(resp.rebootFlag).toString();
            Log.i(TAG, message);
        }

        // 检测返回的状态是否是错误
        if (resp.status != 0)
            throw new DfuStreams.Errors.DfuCommandErrorException(AppHelper.newBuilderFrom("Unable enter DFU mode (").append(resp.getErrorName()).append(")").toString(), 8191);

        // 判断设备升级完是否需要重启
        final boolean reboot = resp.rebootFlag == 1;

        // A ResumeResponse is still here only when resume succeeded without force init; it
        // completes with opcode 5. A fresh or forced init completes with opcode 2.
        if (resp instanceof ResumeResponse) {
            final ResumeResponse resumeResp = (ResumeResponse) resp;
            int status = resumeResp.status;
            Log.i(TAG, "Sending resume DFU complete...");
            try {
                // status is 0 at this point, so the single parameter byte is 1. A zero timeout
                // makes sendCommand throw TimeoutException right after writing, and that is
                // ignored because no reply is awaited. reboot is passed as ignoreErrors, so a
                // disconnect during a rebooting write does not throw.
                sendCommand(5, new byte[]{(byte) ((byte) status == 0 ? 1 : 0)}, 0, reboot);
            } catch (TimeoutException ignored) {
            }
            Log.i(TAG, "Resume DFU complete sent");

            // transferImages starts at the packet after bodyIndex in slot imageId.
            intent.putExtra("EXTRA_SiFli_DFU_RESUME_IMAGE_ID", resumeResp.imageId);
            intent.putExtra("EXTRA_SiFli_DFU_RESUME_BODY_IDX", resumeResp.bodyIndex);

            if (resumeResp.restartFromFirst == 1) {
                // Both 0/0 and -1/-1 make transferImages begin at slot 0, packet 1.
                intent.putExtra("EXTRA_SiFli_DFU_RESUME_IMAGE_ID", 0);
                intent.putExtra("EXTRA_SiFli_DFU_RESUME_BODY_IDX", 0);
            }
        } else {
            int status = resp.status;
            Log.i(TAG, "Sending init DFU complete...");
            try {
                sendCommand(2, new byte[]{(byte) ((byte) status == 0 ? 1 : 0)}, 0, reboot);
            } catch (TimeoutException ignored) {
            }
            Log.i(TAG, "Init DFU complete sent");

            // -1/-1 selects a full transfer from slot 0, packet 1.
            intent.putExtra("EXTRA_SiFli_DFU_RESUME_IMAGE_ID", -1);
            intent.putExtra("EXTRA_SiFli_DFU_RESUME_BODY_IDX", -1);
        }

        // 设备重启，则等待连接断开或者10秒超时，然后断开连接、启动DFU服务去升级APP
        if (reboot) {
            Log.i(TAG, "Wait disconnect or 10000ms...");
            this.service.log(5, "Wait disconnect or 10000ms...");
            // Waits at most 10 s from now. A true result is logged as a wait timeout; the phone
            // then disconnects itself and tells the service the device is gone.
            final boolean isManualDisconnect = this.service.waitForDisconnect(SystemClock.elapsedRealtime() + 10000);
            if (isManualDisconnect) {
                Log.i(TAG, "Wait disconnect timeout (" + 10000 + "ms), disconnecting the remote device...");
                this.service.log(5, "Wait disconnect timeout, disconnecting the remote device...");
                gatt.disconnect();
                this.service.onDeviceDisconnected();
                Log.i(TAG, "Disconnected by the remote device");
                this.service.log(1, "Disconnected by the remote device");
            }
            // The gatt is closed on both outcomes before the service is restarted.
            this.service.closeGatt(gatt);

            // Each restart carries the count one higher, and the check at the top of this method
            // reads it.
            intent.putExtra("com.cqkct.fundo.dfu.EXTRA_ENABLE_DFU_MODE_ATTEMPT", attempt + 1);

            final String address = gatt.getDevice().getAddress();
            // Both the app and ISP address extras receive the current device's address.
            intent.putExtra("com.cqkct.fundo.dfu.extra.EXTRA_APP_DEVICE_ADDRESS", address);
            intent.putExtra("com.cqkct.fundo.dfu.extra.EXTRA_ISP_DEVICE_ADDRESS", address);

            Log.i(TAG, "Restarting service that will upload application");
            this.service.log(1, "Restarting service that will upload application");
            final Intent startServiceIntent = new Intent();
            // fillIn with these flags copies the component and package, so the restart targets the
            // same service. Extras are merged too, carrying the resume position and attempt count
            // set above.
            startServiceIntent.fillIn(intent, Intent.FILL_IN_COMPONENT | Intent.FILL_IN_PACKAGE);
            // The DFU attempt counter restarts at 0 for the new run, while the DFU-mode attempt
            // count keeps growing.
            startServiceIntent.putExtra("com.cqkct.fundo.dfu.extra.EXTRA_DFU_ATTEMPT", 0);
            this.service.startService(startServiceIntent);
            return true;
        }
        return false;
    }

    /**
     * Number of 548-byte body packets, rounded up. For example, 1200 bytes gives (1200 + 547) /
     * 548 = 3, with the last packet holding 104 bytes; an empty image gives 0.
     */
    public final int countBodyPackets(byte[] imageData) {
        return (imageData.length + 548 - 1) / 548;
    }

    /**
     * Sends every loaded slot from the resume position onward, then the end-DFU command, and
     * finally disconnects and closes the gatt. Body packets are numbered from 1, and any timeout
     * or non-zero start or end status throws.
     */
    public final void transferImages(@NonNull final Intent intent, final BluetoothGatt gatt) throws DfuStreams.Errors.DeviceDisconnectedException, DfuStreams.Errors.DfuAbortedException, DfuStreams.Errors.DfuCommandErrorException, DfuStreams.Errors.InvalidResponseException {
        final int imageId = intent.getIntExtra("EXTRA_SiFli_DFU_RESUME_IMAGE_ID", -1);
        final int bodyIdx = intent.getIntExtra("EXTRA_SiFli_DFU_RESUME_BODY_IDX", -1);
        // Missing or negative extras become slot 0 and packet 1. A stored bodyIdx of 2 resumes at
        // packet 3.
        int imageIdx = imageId < 0 ? 0 : imageId;
        int startBodyIdx = bodyIdx < 0 ? 1 : bodyIdx + 1;

        // 告知进度
        for (int i = 0; i < imageIdx; i++) {
            // Each loaded slot before the resume slot counts as finished and moves progress on by
            // one part, sized from imageLengths at the current part.
            if (getImage(i) != null)
                this.progressInfo.setPart(this.imageLengths.get(this.progressInfo.currentPart), this.progressInfo.currentPart + 1);
        }
        // Packets before the resume point count as sent; for example, startBodyIdx 3 adds 2 × 548
        // = 1096 bytes.
        if (startBodyIdx > 1)
            this.progressInfo.addBytes((startBodyIdx - 1) * 548);

        // 遍历所有的镜像
        for (; imageIdx < 5; imageIdx++, startBodyIdx = 1) {
            // startBodyIdx is reset to 1 after each slot, so only the first image sent can start
            // part-way.
            final byte[] imageData = getImage(imageIdx);
            if (imageData == null)
                continue;

            // Sent in the end-transmit command; only slots above the current one are scanned.
            boolean hasNextImage = false;
            for (int i = imageIdx + 1; i < 5; i++) {
                if (getImage(i) != null) {
                    hasNextImage = true;
                    break;
                }
            }

            Log.i(TAG, AppHelper.newBuilderFrom("Transmitting image... (imageId=").append(imageIdx).append(", length=").append(imageData.length).append(", bodyIdx=").append(startBodyIdx).append(")").toString());

            Log.i(TAG, AppHelper.appendIntAndString(AppHelper.newBuilderFrom("Start transmit image parameters: imageId=").append(imageIdx).append(", length="), imageData.length, " ..."));

            // send image start data
            final byte[] startData = new byte[10];
            // Start parameters, 10 bytes, little-endian: image length in bytes 0–3, packet count
            // in 4–7, prnCount in 8 and slot number in 9. For example, 1200 bytes gives length
            // bytes B0 04 00 00 and count 03 00 00 00.
            startData[0] = (byte) imageData.length;
            startData[1] = (byte) (imageData.length >>> 8);
            startData[2] = (byte) (imageData.length >>> 16);
            startData[3] = (byte) (imageData.length >>> 24);
            final int totalPacketCount = countBodyPackets(imageData);
            startData[4] = (byte) (totalPacketCount);
            startData[5] = (byte) (totalPacketCount >>> 8);
            startData[6] = (byte) (totalPacketCount >>> 16);
            startData[7] = (byte) (totalPacketCount >>> 24);

            startData[8] = (byte) this.prnCount;
            startData[9] = (byte) imageIdx;
            Response response;
            try {
                response = sendCommand(6, startData, 1500, false);
            } catch (TimeoutException | IndexOutOfBoundsException e) {
                try {
                    response = sendCommand(6, startData, 1500, false);
                } catch (TimeoutException tex) {
                    final String message = "Timeout while sending start transmit parameters";
                    Log.i(TAG, message);
                    throw AppHelper.createDfuCommandError(this.service, 10, message, "Unable to send start transmit parameters", 7939);
                } catch (IndexOutOfBoundsException ioe) {
                    final String message = "Error while sending start transmit parameters";
                    Log.i(TAG, message);
                    throw AppHelper.createDfuCommandError(this.service, 10, message, "Unable to send start transmit parameters", 4104);
                }
            }

            // The start reply must parse as control event 7 and carry status 0 before any body
            // packet is sent.
            if (!(response instanceof StartTransmitResponse))
                throw new DfuStreams.Errors.InvalidResponseException("Invalid response received", response.data, 6);

            final StartTransmitResponse imageStartResponse = (StartTransmitResponse) response;

            Log.i(TAG, AppHelper.newBuilderFrom("Start transmit image parameters complete, response result=").append(imageStartResponse.status).append("(").append(imageStartResponse.getErrorName()).append(")").toString());

            if (imageStartResponse.status != 0)
                throw new DfuStreams.Errors.DfuCommandErrorException(AppHelper.newBuilderFrom("Unable transmit image (").append(imageStartResponse.getErrorName()).append(")").toString(), 8191);

            // send image body
            final int packetCount = countBodyPackets(imageData);
            // A body packet is a 6-byte header plus up to 548 image bytes. The full-size array is
            // reused across packets; only a short final block gets an array of its exact size.
            byte[] packetData = new byte[548 + 6];
            for (int x = startBodyIdx; x <= packetCount; x++) {
                // Packet x starts at byte (x − 1) × 548; for a 1200-byte image, packet 3 starts at
                // 1096 and holds 104 bytes.
                final int position = (x - 1) * 548;
                final int blockSize = Math.min(548, imageData.length - position);
                if (blockSize < 548)
                    packetData = new byte[blockSize + 6];

                // build message
                packetData[0] = (byte) imageIdx;
                // Header fields, each little-endian 16-bit: slot number, 1-based packet number,
                // block size.
                packetData[1] = (byte) (imageIdx >>> 8);
                packetData[2] = (byte) x;
                packetData[3] = (byte) (x >>> 8);
                packetData[4] = (byte) blockSize;
                packetData[5] = (byte) (blockSize >>> 8);
                System.arraycopy(imageData, position, packetData, 6, blockSize);
                try {
                    // A reply is awaited, for up to 3 s, only on every prnCount-th packet and on
                    // the last one. For example, with prnCount 5 and 12 packets, replies are
                    // awaited after packets 5, 10 and 12.
                    final long timeout = (x % this.prnCount == 0 || x == packetCount) ? 3000 : 0; // 每prnCount个包等待响应
                    this.sendImageBodyPacket(gatt, packetData, packetCount, x, timeout);
                    // Progress counts a packet's bytes only after sendImageBodyPacket returns
                    // without throwing.
                    this.progressInfo.addBytes(blockSize);
                } catch (TimeoutException e) {
                    final String message = "Timeout while sending image body packet " + x;
                    Log.i(TAG, message);
                    throw AppHelper.createDfuCommandError(this.service, 10, message, "Unable to send image body packet", 7939);
                }
            }

            // send end data
            final String message = "Sending end transmit image parameters: imageId=" + imageIdx + ", hasNextImage=" + hasNextImage;
            Log.i(TAG, message);

            // End parameters: the slot number and a 1/0 flag for whether another image follows.
            final byte[] data = new byte[]{(byte) imageIdx, (byte) (hasNextImage ? 1 : 0)};
            Response endResponse;
            try {
                endResponse = sendCommand(8, data, 3000, false);
            } catch (TimeoutException | IndexOutOfBoundsException e) {
                try {
                    endResponse = sendCommand(8, data, 3000, false);
                } catch (TimeoutException tex) {
                    final String errorMessage = "Timeout while sending end transmit parameters";
                    Log.i(TAG, errorMessage);
                    throw AppHelper.createDfuCommandError(this.service, 10, errorMessage, "Unable to send end transmit parameters", 7939);
                } catch (IndexOutOfBoundsException ioe) {
                    final String errorMessage = "Error while sending end transmit parameters";
                    Log.i(TAG, errorMessage);
                    throw AppHelper.createDfuCommandError(this.service, 10, errorMessage, "Unable to send end transmit parameters", 4104);
                }
            }

            // The end reply must parse as control event 9 with status 0; otherwise the update
            // stops with error 8191.
            if (!(endResponse instanceof EndTransmitResponse))
                throw new DfuStreams.Errors.InvalidResponseException("Invalid response received", endResponse.data, 8);

            final EndTransmitResponse endTransmitResponse = (EndTransmitResponse) endResponse;

            Log.i(TAG, AppHelper.newBuilderFrom("Send end transmit image parameters, response result=").append(endTransmitResponse.status).append("(").append(endTransmitResponse.getErrorName()).append(")").toString());

            if (endTransmitResponse.status != 0)
                throw new DfuStreams.Errors.DfuCommandErrorException(AppHelper.newBuilderFrom("Unable transmit image (").append(endTransmitResponse.getErrorName()).append(")").toString(), 8191);

            Log.i(TAG, AppHelper.appendIntAndString(AppHelper.newBuilderFrom("Transmit image (imageId=").append(imageIdx).append(", length="), imageData.length, ") complete"));

            // 告知升级APP进度
            if (hasNextImage)
                this.progressInfo.setPart(this.imageLengths.get(this.progressInfo.currentPart), this.progressInfo.currentPart + 1);
        }
        // send end data
        Log.i(TAG, "Sending end DFU...");
        try {
            // Opcode 12 with timeout 0 is sent without waiting: the TimeoutException thrown after
            // the write is ignored, and ignoreErrors true keeps a disconnect or write error from
            // throwing.
            sendCommand(12, new byte[]{0}, 0, true);
        } catch (TimeoutException ignored) {
        }
        Log.i(TAG, "Send end DFU complete");

        // The second argument to disconnectGatt is the inverse of the keep-bond extra, which
        // defaults to false.
        final boolean keepBond = intent.getBooleanExtra("com.cqkct.fundo.dfu.extra.EXTRA_KEEP_BOND", false);
        this.service.disconnectGatt(this.gatt, !keepBond);
        this.service.closeGatt(this.gatt);
        // Wait 1400 millis
        this.service.sleep(1400);

        this.progressInfo.setProgress(-6);
    }

    /**
     * Writes one packet without response and blocks until GattCallback marks it written, reports
     * an error, or the link drops; it keeps waiting while paused. If the session is aborted, it
     * throws DfuAbortedException before writing.
     */
    public final void writePacket(final BluetoothGattCharacteristic characteristic, final byte[] packet, final boolean ignoreErrors) throws DfuStreams.Errors.DeviceDisconnectedException, DfuStreams.Errors.DfuCommandErrorException, DfuStreams.Errors.DfuAbortedException {
        if (this.aborted)
            throw new DfuStreams.Errors.DfuAbortedException();

        // Reset before the write so flags left over from an earlier packet cannot end this wait
        // early; clearing response also drops any unread notification.
        this.response = null;
        this.errorCode = 0;
        this.received = false;
        this.ignoreErrors = ignoreErrors;

        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        characteristic.setValue(packet);
        logDebug("Sending packet (Value = " + toHex(packet) + ")");
        this.service.log(1, AppHelper.newBuilderFrom("Writing to characteristic ").append(characteristic.getUuid()).toString());
        this.service.log(0, AppHelper.newBuilderFrom("gatt.writeCharacteristic(").append(characteristic.getUuid()).append(")").toString());
        this.gatt.writeCharacteristic(characteristic);

        // 等待写入完成、出错、断开连接
        try {
            synchronized (this.lock) {
                // Java precedence groups this as (not received and connected and no error) or
                // paused, so a pause holds the thread even after the write has completed.
                while (!this.received && this.connected && this.errorCode == 0 || this.paused)
                    this.lock.wait();
            }
        } catch (InterruptedException e) {
            // An interrupt is only logged and ends the wait; the checks below then run on whatever
            // state had been reached.
            Log.e(TAG, "Sleeping interrupted", e);
        }

        // With ignoreErrors set, neither a disconnect nor a write error throws, and the caller
        // continues as after a successful write.
        final boolean ignore = this.ignoreErrors;
        if (!ignore && !this.connected)
            throw new DfuStreams.Errors.DeviceDisconnectedException("Unable to write packet: device disconnected");
        if (!ignore && this.errorCode != 0)
            throw new DfuStreams.Errors.DfuCommandErrorException("Unable to write packet", this.errorCode);
    }

    /**
     * Sends opcode and parameters as one message split across MTU-sized writes. With a positive
     * timeout, it then waits that many ms for the reply and types it by control event. A zero or
     * negative timeout always ends in TimeoutException after sending, which callers use for
     * commands that have no reply.
     */
    public final Response sendCommand(final int opcode, final byte[] data, long timeout, boolean ignoreErrors) throws DfuStreams.Errors.DfuCommandErrorException, DfuStreams.Errors.DeviceDisconnectedException, DfuStreams.Errors.DfuAbortedException, TimeoutException, DfuStreams.Errors.InvalidResponseException {
        final int paramLen = data == null ? 0 : data.length;

        String msg = String.format(Locale.ENGLISH, "Sending command 0x%04x (paramLen=%d)", opcode, paramLen);
        Log.i(TAG, msg);
        this.service.log(5, msg);

        // 构建控制包
        final byte[] controlData = new byte[4];
        // Control block: opcode then parameter length, both little-endian 16-bit; it comes before
        // the parameters in the message payload.
        controlData[0] = (byte) opcode;
        controlData[1] = (byte) (opcode >>> 8);
        controlData[2] = (byte) paramLen;
        controlData[3] = (byte) (paramLen >>> 8);

        // 构建数据包头部
        int headerEndIdx = ((data == null ? 0 : data.length) + 4) + 4;
        // headerEndIdx is the full message size: 4-byte message header, 4-byte control block, then
        // the parameters. A message that fits gets an exact-size array; otherwise the shared
        // mtuBuffer holds the first fragment.
        byte[] header = headerEndIdx < this.mtuBuffer.length ? new byte[headerEndIdx] : this.mtuBuffer;
        header[0] = 1; // messageid
        header[1] = headerEndIdx <= this.mtuBuffer.length ? (byte) 0 : (byte) 1; // 0: single packet, 1: first fragment
        // Bytes 2–3 give the payload length, control block plus parameters, which is headerEndIdx
        // − 4.
        header[2] = (byte) (headerEndIdx - 4);
        header[3] = (byte) ((headerEndIdx - 4) >>> 8);

        // Counts the control bytes that fit after the 4-byte header. srcIdx then counts payload
        // bytes already placed, control bytes first, so payload offset p maps to data[p − 4].
        int first = Math.min(4, header.length - 4);
        System.arraycopy(controlData, 0, header, 4, first);
        int dstIdx = first + 4;
        int srcIdx = first + 0;

        // 头部剩余空间放入参数数据
        if (data != null && dstIdx < header.length) {
            // Worked case with mtuBuffer 20 and 30 parameter bytes: headerEndIdx is 38, and the
            // first write is mtuBuffer with flag 1, holding the 4 control bytes and data[0..11].
            // That leaves srcIdx at 16 of a 34-byte payload.
            int copyLen = Math.min(data.length, header.length - dstIdx);
            System.arraycopy(data, 0, header, dstIdx, copyLen);
            srcIdx += copyLen;
        }

        // 向设备发送控制头部和第一个升级数据包
        writePacket(dfuCharacteristic, header, ignoreErrors);

        // 发送后续升级数据包
        for (; srcIdx < headerEndIdx - 4; srcIdx += (header.length - 2)) {
            // Follow-up fragments carry a 2-byte header and up to mtuBuffer.length − 2 payload
            // bytes. The loop runs only when the first write used mtuBuffer, so the step
            // header.length − 2 equals this limit. Continuing the case: remaining 18, length 18,
            // flag 3, copying data[12..29]; srcIdx becomes 34 and the loop ends.
            final int limit = this.mtuBuffer.length - 2;
            final int remaining = headerEndIdx - 4 - srcIdx;
            final int length = Math.min(limit, remaining);

            final int packetLen = length + 2;
            // A full-size fragment reuses mtuBuffer; writePacket waits for each write's callback
            // before the next fragment overwrites it.
            byte[] packet = packetLen < this.mtuBuffer.length ? new byte[packetLen] : this.mtuBuffer;
            packet[0] = 1; // messageid
            packet[1] = remaining <= length ? (byte) 3 : (byte) 2; // 2: middle fragment, 3: last fragment

            dstIdx = 2;
            // Control bytes appear in a follow-up fragment only when the first write had room for
            // fewer than all four.
            first = srcIdx < 4 ? Math.min(4 - srcIdx, length) : 0;
            if (srcIdx < 4) {
                System.arraycopy(controlData, srcIdx, packet, 2, first);
                dstIdx = first + 2;
            }
            if (first != length)
                System.arraycopy(data, srcIdx - 4, packet, dstIdx, length - first);
            writePacket(dfuCharacteristic, packet, ignoreErrors);
        }

        msg = String.format(Locale.ENGLISH, "Command 0x%04x (paramLen=%d) sent", opcode, paramLen);
        Log.i(TAG, msg);
        this.service.log(5, msg);

        // Commands sent with timeout 0 end here; the exception means no reply was awaited, not
        // that the write failed.
        if (timeout <= 0) {
            msg = String.format(Locale.ENGLISH, "Command 0x%04x no need response", opcode);
            Log.i(TAG, msg);
            this.service.log(5, msg);
            throw new TimeoutException(AppHelper.newBuilderFrom("Timeout while execute ").append(Integer.toHexString(opcode)).toString());
        }

        msg = String.format(Locale.ENGLISH, "Waiting command 0x%04x response...", opcode);
        Log.i(TAG, msg);
        this.service.log(5, msg);

        // Waits until the deadline, now plus timeout, for the reply bytes.
        final byte[] output = awaitResponse(SystemClock.elapsedRealtime() + timeout);

        msg = String.format(Locale.ENGLISH, AppHelper.newBuilderFrom("Got command 0x%04x response: ").append(toHex(output)).toString(), opcode);
        Log.i(TAG, msg);
        this.service.log(5, msg);

        // Bytes 0–1 read as 1 only when the message id is 1 and the fragment flag is 0 (a
        // single-packet reply); anything else becomes a bare Packet and is rejected below. A reply
        // too short for these reads throws IndexOutOfBoundsException, which the callers retry
        // once.
        int event = (output[0] & 0xff) | ((output[1] & 0xff) << 8);
        Packet packet;
        if (event == 0x0001) {
            // The control event in bytes 4–5 selects the reply type: 1 init, 4 resume, 7 start
            // transmit, 9 end transmit, 11 image body; each caller checks for the type it expects.
            int controlEvent = (output[4] & 0xff) | ((output[5] & 0xff) << 8);
            if (controlEvent == 1)
                packet = new InitResponse(output);
            else if (controlEvent == 7)
                packet = new StartTransmitResponse(output);
            else if (controlEvent == 4)
                packet = new ResumeResponse(output);
            else if (controlEvent == 11)
                packet = new ImageBodyResponse(output);
            else if (controlEvent == 9)
                packet = new EndTransmitResponse(output);
            else
                packet = new Response(output);
        } else
            packet = new Packet(output);

        if (!(packet instanceof Response))
            throw new DfuStreams.Errors.InvalidResponseException("Invalid response received", output, opcode);

        return (Response) packet;
    }

    /**
     * Sends one body packet as opcode 10. With timeout 0, the TimeoutException from sendCommand
     * means no reply was awaited, and null is returned. With a positive timeout it is rethrown,
     * and transferImages turns it into error 7939.
     */
    public final ImageBodyResponse sendImageBodyPacket(final BluetoothGatt gatt, final byte[] data, final int endPacket, final int nPacket, final long timeout) throws DfuStreams.Errors.DeviceDisconnectedException, DfuStreams.Errors.DfuCommandErrorException, DfuStreams.Errors.DfuAbortedException, DfuStreams.Errors.InvalidResponseException, TimeoutException {
        Log.i(TAG, AppHelper.concatFiveMixed("Transmitting image body packet ", nPacket, "/", endPacket, " ..."));

        final Packet packet;
        try {
            packet = sendCommand(10, data, timeout, false);
        } catch (TimeoutException ex) {
            if (timeout != 0)
                throw ex;
            return null;
        }

        // The reply must parse as control event 11; its status is only logged here before it is
        // returned.
        if (!(packet instanceof ImageBodyResponse))
            throw new DfuStreams.Errors.InvalidResponseException("Invalid response received", packet.data, 10);

        final ImageBodyResponse imageBodyResponse = (ImageBodyResponse) packet;

        Log.i(TAG, AppHelper.newBuilderFrom("Transmit image body packet ").append(nPacket).append(" response result=").append(imageBodyResponse.status).append("(").append(imageBodyResponse.getErrorName()).append(")").toString());

        return imageBodyResponse;
    }

    /**
     * Receives this connection's GATT events and sets the handshake fields that writePacket and
     * sendCommand read. Both handlers ignore other characteristics and finish by waking threads
     * waiting on the lock.
     */
    public class GattCallback extends DfuTransferCallback {

        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            final byte[] value = characteristic.getValue();
            final UUID uuid = characteristic.getUuid();
            if (CHARACTERISTIC_UUID.equals(uuid)) {
                SifliDfuController.this.logDebug("Notification received from " + uuid + ", value 0x" + toHex(value));
                SifliDfuController.this.service.log(1, "Notification received from " + uuid + ", value 0x" + toHex(value));
                // The latest notification replaces any unread earlier one; writePacket clears it
                // before each write.
                SifliDfuController.this.response = value;
                SifliDfuController.this.notifyLock();
            }
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
            final byte[] value = characteristic.getValue();
            final UUID uuid = characteristic.getUuid();
            if (CHARACTERISTIC_UUID.equals(uuid)) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    SifliDfuController.this.logDebug("Data written to " + uuid + ", value 0x" + toHex(value));
                    SifliDfuController.this.service.log(1, "Data written to " + uuid + ", value 0x" + toHex(value));
                    SifliDfuController.this.received = true;
                } else {
                    if (!SifliDfuController.this.ignoreErrors) {
                        Log.e(TAG, AppHelper.concatStringInt("Characteristic write error: ", status));
                        SifliDfuController.this.service.log(1, "Characteristic write error: " + status);
                        // 0x4000 is OR-ed into the GATT status (for example, status 1 becomes
                        // 0x4001), and writePacket throws this value as the
                        // DfuCommandErrorException code.
                        SifliDfuController.this.errorCode = status | 0x4000;
                    } else
                        SifliDfuController.this.received = true;
                }

                SifliDfuController.this.notifyLock();
            }
        }
    }

    /**
     * Raw reply bytes. Layout read here: byte 0 message id, byte 1 fragment flag, bytes 2–3
     * little-endian payload length; only data is kept as a field.
     */
    public static class Packet {
        public byte[] data;


        public Packet(byte[] data) {
            this.data = data;

            byte messageId = data[0];
            byte control = data[1];

            int payloadLength = 0;
            if (3 < data.length)
                payloadLength = (data[2] & 0xFF) | ((data[3] & 0xFF) << 8);
        }
    }

    /**
     * A reply with a control block: bytes 4–5 control event, 6 control status, 7 reserved, 8–9
     * little-endian result status.
     */
    public static class Response extends Packet {
        /**
         * Stays -1 when the reply is under 10 bytes; getErrorName then returns UNKNOWN_ERROR, and
         * enterDfuMode treats it as a failure.
         */
        public int status = -1;

        public Response(byte[] data) {
            super(data);

            int controlEvent = 0;
            if (5 < data.length)
                controlEvent = (data[4] & 0xFF) | ((data[5] & 0xFF) << 8);

            byte controlStatus = 0;
            if (7 < data.length) {
                controlStatus = data[6];
                byte controlReserved = data[7];
            }

            if (9 < data.length)
                this.status = (data[8] & 0xFF) | ((data[9] & 0xFF) << 8);
        }

        /**
         * Names known status codes for logs and error messages; unlisted values such as -1 give
         * UNKNOWN_ERROR. enterDfuMode answers code 10, OTA_ONGOING, with a resume request.
         */
        public String getErrorName() {
            switch (this.status) {
                case 0:
                    return "OK";
                case 1:
                    return "GENERAL_ERROR";
                case 2:
                    return "PARAMETER_INVALID";
                case 3:
                    return "SPACE_NOT_ENOUGH";
                case 4:
                    return "NOT_READY";
                case 5:
                    return "HW_VERSION_ERROR";
                case 6:
                    return "SDK_VERSION_ERROR";
                case 7:
                    return "FW_VERSION_ERROR";
                case 8:
                    return "FW_INVALID";
                case 9:
                    return "CONTROL_PACKET_INVALID";
                case 10:
                    return "OTA_ONGOING";
                case 11:
                    return "USER_REJECT";
                case 64:
                    return "ERROR_INTERNAL";
            }
            return "UNKNOWN_ERROR";
        }
    }

    /**
     * Init and force-init reply. rebootFlag in byte 10 is -1 when absent, and only the value 1
     * makes enterDfuMode restart the service.
     */
    public static class InitResponse extends Response {
        public int rebootFlag = -1;

        public InitResponse(byte[] data) {
            super(data);

            if (10 < data.length)
                this.rebootFlag = data[10] & 0xFF;
        }
    }

    /**
     * Resume reply extending the init layout: byte 11 restartFromFirst, bytes 12–13 little-endian
     * bodyIndex, byte 14 imageId. Each stays -1 when the reply is too short; a missing imageId
     * makes getImage return null, which forces init.
     */
    public static class ResumeResponse extends InitResponse {
        public int restartFromFirst = -1;
        public int bodyIndex = -1;
        public int imageId = -1;

        public ResumeResponse(byte[] data) {
            super(data);

            if (11 < data.length)
                this.restartFromFirst = data[11] & 0xFF;

            if (13 < data.length)
                this.bodyIndex = (data[12] & 0xFF) | ((data[13] & 0xFF) << 8);

            if (14 < data.length)
                this.imageId = data[14] & 0xFF;
        }
    }

    /**
     * Reply type for control event 7; it adds no fields, and transferImages checks the type to
     * confirm the start reply arrived.
     */
    public static class StartTransmitResponse extends Response {
        public StartTransmitResponse(byte[] data) {
            super(data);
        }
    }

    /**
     * Reply type for control event 11, checked by sendImageBodyPacket; it adds no fields.
     */
    public static class ImageBodyResponse extends Response {
        public ImageBodyResponse(byte[] data) {
            super(data);
        }
    }

    /**
     * Reply type for control event 9, checked after the end-transmit command; it adds no fields.
     */
    public static class EndTransmitResponse extends Response {
        public EndTransmitResponse(byte[] data) {
            super(data);
        }
    }
}
