/*
 * Updates an MCU's firmware over a BLE link in one of two ways, chosen by which GATT
 * characteristics the device exposes. When the ISP command pair is present, enterIspMode asks the
 * device for its ISP address and tells it to switch over. It then drops the link, scans for the
 * new device and restarts the transfer service with the attempt count and both addresses in the
 * intent. Otherwise uploadFirmware runs an IspWorker on a background thread; its outgoing commands
 * and data are written in 20-byte packets by DfuMessageHandler, and GATT notifications return
 * through GattCallback into the same handler and then into the worker's byte queues. The calling
 * thread waits on the shared lock until the worker returns a result, progress is complete, or the
 * link fails. It then sends a reset command and maps the worker's result code to an exception.
 */
package app.ota.microdfu;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ota.microdfu.internal.FirmwareStream;
import app.ota.microdfu.internal.error.DeviceDisconnectedException;
import app.ota.microdfu.internal.error.DfuAbortedException;
import app.ota.microdfu.internal.error.DfuCommandErrorException;
import app.ota.microdfu.internal.error.InvalidResponseException;
import app.ota.microdfu.internal.scanner.IspDeviceScanner;

import com.cqkct.fundo.dfu.DfuBaseService;
import com.valbelia.bluetooth.le.scanner.ScanResult;
import com.valbelia.bluetooth.utils.Log;
import com.valbelia.bluetooth.utils.IoUtils;

import ota.isp.board.core.IspChecksum;
import ota.isp.board.core.IspCommandQueue;
import ota.isp.board.core.IspProtocol;
import ota.isp.board.core.IspState;
import ota.isp.board.core.IspWorker;
import ota.isp.cipher.XorCounter;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeoutException;
import java.util.regex.Pattern;

/**
 * 通过ISP方式升级MCU固件的DFU实现
 */
public class MicroDfuUpdater extends BaseDfuController {

	public static final UUID OTA_CMD_TX_UUID = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");    //指令发送特征值（写）
	public static final UUID OTA_DATA_TX_UUID = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb");   //数据发送特征值（写）
	public static final UUID OTA_CMD_RX_UUID = UUID.fromString("0000ff03-0000-1000-8000-00805f9b34fb");    //指令接收特征值（通知、指示）
	public static final UUID OTA_DATA_RX_UUID = UUID.fromString("0000ff04-0000-1000-8000-00805f9b34fb");   //数据接收特征值（通知、指示）
	/**
	 * Written with the inquire and entry commands in enterIspMode; if this and ISP_CMD_RX_UUID are
	 * both found, that path is taken instead of uploadFirmware.
	 */
	public static final UUID ISP_CMD_TX_UUID = UUID.fromString("6e40ff02-b5a3-f393-e0a9-e50e24dcca9e");
	/**
	 * Notifications from this characteristic fall to the last branch of onCharacteristicChanged,
	 * so they are stored in receivedData and signalled with notifyLock rather than sent to the
	 * handler.
	 */
	public static final UUID ISP_CMD_RX_UUID = UUID.fromString("6e40ff03-b5a3-f393-e0a9-e50e24dcca9e");

	/**
	 * Four-byte commands written as they are; enterIspMode sends this one on the ISP command
	 * characteristic and needs a reply of at least six bytes.
	 */
	public static final byte[] INQUIRE_ISP_ADDRESS_COMMAND = new byte[] {0x63, 0x00, 0x00, 0x00};
	/**
	 * Sent once the ISP address is known, after which enterIspMode waits up to 1500 ms for the
	 * link to drop.
	 */
	public static final byte[] ENTRY_ISP_COMMAND = new byte[] {0x64, 0x00, 0x00, 0x00};
	/**
	 * Written to the OTA command characteristic by sendResetCommand, both after uploadFirmware
	 * completes and in the finally block of onIntent.
	 */
	public static final byte[] RESET_TARGET_COMMAND = new byte[] {0x00, 0x00, 0x00, 0x00};

	/**
	 * 用于保存设备GATT中的各种特征值
	 */
	public BluetoothGattCharacteristic dataTxCharacteristic = null, dataRxCharacteristic = null,
		cmdTxCharacteristic = null, cmdRxCharacteristic = null,
		ispCmdTxCharacteristic = null, ispCmdRxCharacteristic = null;

	/**
	 * 每个升级部分的数据大小
	 */
	public List<Integer> packetSizes = new ArrayList<>();

	/**
	 * Created lazily in uploadFirmware and reused on later runs; while it is null,
	 * onCharacteristicChanged drops OTA notifications.
	 */
	public DfuMessageHandler handler;
	/**
	 * Created lazily with the handler, so the worker's messages reach DfuMessageHandler; its
	 * queues, semaphores and encryption flag are reset at the start of each background run.
	 */
	public IspWorker ispWorker;
	/**
	 * Set by writeChunked when a packet write fails, by the ERROR_UNKNOWN message, or by result
	 * mapping in uploadFirmware; uploadFirmware throws it only after the device has disconnected.
	 */
	public Throwable error;
	/**
	 * Progress in the worker's own units, taken from TX_MAX_PROGRESS and TX_PROGRESS messages;
	 * after a zero worker result, current != max is still treated as a failure.
	 */
	public int maxProgress, currentProgress;
	public final GattCallback gattCallback = new GattCallback();

	/**
	 * Routes GATT events: OTA notifications go to the handler thread, while other notifications
	 * and write completions wake threads waiting on the inherited lock.
	 */
	public class GattCallback extends DfuTransferCallback {

		/**
		 * Besides the base reset, closes the worker, clears its resetLink, verify and interval
		 * flags and sets IspState.cancelled, the same teardown writeChunked does after a failed
		 * write.
		 */
		@Override
		public void onTransferReset() {
			super.onTransferReset();

			IspWorker worker = ispWorker;
			if (worker != null) {
				worker.close();
				worker.resetLink = false;
				worker.verify = false;
				worker.interval = false;

				// cancelled is a static field, so setting it affects every worker in the process,
				// not only this updater's.
				IspState.cancelled = true;
			}
		}

		@Override
		public void onCharacteristicChanged(@NonNull BluetoothGatt gatt, @NonNull BluetoothGattCharacteristic characteristic) {
			final UUID characteristicUuid = characteristic.getUuid();
			final byte[] data = characteristic.getValue();

			logVerbose("Notification received from " + characteristic.getUuid() + ", value 0x" + valueToHex(characteristic));
			service.sendLogBroadcast(1, "Notification received from " + characteristic.getUuid() + ", value 0x" + valueToHex(characteristic));

			 // arg1 tells handleMessage which queue gets the bytes: 2 here means firmware data, 1
			 // below means command responses. Null or empty values are dropped. The array goes
			 // into the message by reference, and data bytes may be XOR-decrypted in place on the
			 // handler thread.
			 if (characteristicUuid.equals(OTA_DATA_RX_UUID)) {
				if (handler != null && data != null && data.length > 0) {
					Message m=handler.obtainMessage(ON_CMD_NOTIFICATION, 2, 0, data);
					m.sendToTarget();
				}
			}
			 else if (characteristicUuid.equals(OTA_CMD_RX_UUID)) {
				if (handler != null && data != null && data.length > 0) {
					Message m=handler.obtainMessage(ON_CMD_NOTIFICATION, 1, 0, data);
					m.sendToTarget();
				}
			 }
			else{
				// Any other UUID, including the ISP command RX characteristic, is handed to a
				// waiting reader through receivedData instead of going through the handler.
				receivedData = data;
				notifyLock();
			}
		}

		@Override
		public void onCharacteristicWrite(@NonNull BluetoothGatt gatt, @NonNull BluetoothGattCharacteristic characteristic, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				logVerbose("Data written to " + characteristic.getUuid() + ", value 0x" + valueToHex(characteristic));
				service.sendLogBroadcast(1, "Data written to " + characteristic.getUuid() + ", value 0x" + valueToHex(characteristic));

				// Lets the wait loop in writePacket exit; that loop runs until requestCompleted is
				// set, the link drops or errorCode becomes non-zero.
				requestCompleted = true;
				notifyLock();
			} else {
				if (resetRequestSent) {
					// 复位请求已发送，写入错误可忽略
					requestCompleted = true;
				} else {
					Log.e(TAG, "Characteristic write error: " + status);
					service.sendLogBroadcast(1, "Characteristic write error: " + status);
					// OR-ing in 0x4000 tags the GATT status; for example, status 133 (0x85)
					// becomes 0x4085. writePacket then sees the non-zero errorCode and throws
					// DfuCommandErrorException with it.
					errorCode = status | 0x4000;
				}
				// Wakes the waiter in both branches so it can re-check requestCompleted and
				// errorCode.
				notifyLock();
			}
		}
	}

	@Override
	public DfuCallback.DfuGattCallback getGattCallback() {
		return gattCallback;
	}

	/**
	 * 找到蓝牙收发数据使用的GATT特征值
	 */
	public boolean findCharacteristics(@NonNull Intent intent, @NonNull BluetoothGatt gatt) throws DfuCommandErrorException, DeviceDisconnectedException, DfuAbortedException {
		/*
		 * 每一个BluetoothGattCharacteristic都有一个UUID作为实例ID，通过他们可以实现不同的usage，这里找出并保存
		 */
		final List<BluetoothGattService> services = gatt.getServices();
		// Visits every characteristic of every service; if a UUID appears more than once, the last
		// one seen is kept.
		if (services != null && !services.isEmpty()) {
			for (final BluetoothGattService service : services) {
				final List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
				if (characteristics != null && !characteristics.isEmpty()) {
					for (final BluetoothGattCharacteristic characteristic : characteristics) {
						final UUID characteristicUuid = characteristic.getUuid();
						if (characteristicUuid.equals(OTA_DATA_TX_UUID)) {
							logInfo("found OTA Data TX Characteristic: " + characteristicUuid);
							this.service.sendLogBroadcast(1, "found OTA Data TX Characteristic: " + characteristicUuid);
							dataTxCharacteristic = characteristic;
						} else if (characteristicUuid.equals(OTA_DATA_RX_UUID)) {
							logInfo("found OTA Data RX Characteristic: " + characteristicUuid);
							this.service.sendLogBroadcast(1, "found OTA Data RX Characteristic: " + characteristicUuid);
							dataRxCharacteristic = characteristic;
						} else if (characteristicUuid.equals(OTA_CMD_TX_UUID)) {
							logInfo("found OTA CMD TX Characteristic: " + characteristicUuid);
							this.service.sendLogBroadcast(1, "found OTA CMD TX Characteristic: " + characteristicUuid);
							cmdTxCharacteristic = characteristic;
						} else if (characteristicUuid.equals(OTA_CMD_RX_UUID)) {
							logInfo("found OTA CMD RX Characteristic: " + characteristicUuid);
							this.service.sendLogBroadcast(1, "found OTA CMD RX Characteristic: " + characteristicUuid);
							cmdRxCharacteristic = characteristic;
						}
						// A separate if chain, so the ISP UUIDs are checked on their own and not
						// only when no OTA UUID matched.
						if (characteristicUuid.equals(ISP_CMD_TX_UUID)) {
							logInfo("found OTA ISP_CMD TX Characteristic: " + characteristicUuid);
							this.service.sendLogBroadcast(1, "found OTA ISP_CMD TX Characteristic: " + characteristicUuid);
							ispCmdTxCharacteristic = characteristic;
						} else if (characteristicUuid.equals(ISP_CMD_RX_UUID)) {
							logInfo("found OTA ISP_CMD RX Characteristic: " + characteristicUuid);
							this.service.sendLogBroadcast(1, "found OTA ISP_CMD RX Characteristic: " + characteristicUuid);
							ispCmdRxCharacteristic = characteristic;
						}
					}
				}
			}
		}

		// The ISP pair alone is enough; otherwise all four OTA characteristics are required.
		// onIntent uses the same order of preference when choosing a path.
		if (ispCmdTxCharacteristic != null && ispCmdRxCharacteristic != null) {
			return true;
		} else {
			return cmdTxCharacteristic != null && cmdRxCharacteristic != null && dataTxCharacteristic != null && dataRxCharacteristic != null;
		}
	}

	/**
	 * Runs on one shared HandlerThread and holds its updater weakly, so messages queued for an
	 * updater that has been collected are ignored. ON_CMD_NOTIFICATION messages carry device bytes
	 * for the worker; any other what value is a worker request whose action is in arg1.
	 */
	public static class DfuMessageHandler extends Handler {
		public WeakReference<MicroDfuUpdater> owner;
		// 所有实例共用一个处理线程
		public static HandlerThread handlerThread ;

		public DfuMessageHandler(MicroDfuUpdater owner) {
			super(obtainLooper());

			this.owner = new WeakReference<>(owner);
		}

		/**
		 * Synchronizing on the class ensures that concurrent first constructions start only one
		 * thread; HandlerThread.getLooper blocks until that thread's looper is ready.
		 */
		private static Looper obtainLooper() {
			synchronized (DfuMessageHandler.class) {
				if (handlerThread == null) {
					Log.v("OnMicroDfuImpl", "Creating new handler thread");
					handlerThread = new HandlerThread("OnMicroDfuImpl.HandlerOther");
					handlerThread.start();
				}
			}
			return handlerThread.getLooper();
		}

		@Override
		public void handleMessage(Message msg) {
			MicroDfuUpdater updater;
			// Drops the message if the updater has been collected or has no service.
			if (((updater = owner.get()) == null) || updater.service == null) {
				return;
			}
			// Worker requests carry the action in arg1, a byte count or progress value in arg2,
			// and a payload in obj.
			if (msg.what != ON_CMD_NOTIFICATION) {
				if (msg.what == 1005) {
					((Integer) msg.obj).intValue();
				}
				final int notification = msg.arg1;

				switch (notification) {
					case SEND_CMD: { // 发送命令
						byte[] data = (byte[]) msg.obj;
						int byteNum = msg.arg2;
						updater.logInfo("Sending command, size= " + byteNum + ", value 0x" + updater.toHexRange(data, 0, byteNum));
						updater.service.sendLogBroadcast(1, "Sending command, size= " + byteNum + ", value 0x" + updater.toHexRange(data, 0, byteNum));

						// Runs on the handler thread and blocks it until each 20-byte packet
						// completes, so notification messages posted meanwhile wait behind the
						// write.
						updater.writeChunked(updater.cmdTxCharacteristic, data, byteNum);
						break;
					}
					case SEND_DATA: { // 发送数据（实际上也是发送命令，只不过发送到data_tx_char）
						byte[] data = (byte[]) msg.obj;
						int byteNum = msg.arg2;
						updater.logInfo("Sending data, size= " + byteNum + ", value 0x" + updater.toHexRange(data, 0, byteNum));
						updater.service.sendLogBroadcast(1, "Sending data, size= " + byteNum + ", value 0x" + updater.toHexRange(data, 0, byteNum));

						updater.writeChunked(updater.dataTxCharacteristic, data, byteNum);
						break;
					}
					// Only records the error; it is thrown from uploadFirmware after the reset and
					// disconnect.
					case ERROR_UNKNOWN: { // 交换加密密钥失败
						updater.error = new DfuCommandErrorException("Exchange encrypt key failed", 7937);
						break;
					}
					// Starts a new part: current progress and the byte counter go back to zero.
					case TX_MAX_PROGRESS: { // 发送的最大进度是多少，在发送命令获得回调之后
						final int progress = msg.arg2;
						Log.i(updater.TAG, "DFU max progress: " + progress);
						updater.service.sendLogBroadcast(1, "DFU max progress: " + progress);

						updater.maxProgress = progress;
						updater.currentProgress = 0;
						updater.progressInfo.setBytesSent(0);
						break;
					}
					case TX_PROGRESS: { // 批量写到OTA MCU的进度
						final int progress = msg.arg2;
						Log.i(updater.TAG, "DFU progress: " + progress);
						updater.service.sendLogBroadcast(1, "DFU progress: " + progress);

						updater.currentProgress = progress;
						// Scales part progress to bytes; for example, imageSizeInBytes 4096,
						// maxProgress 200 and progress 50 give 4096 * 50 / 200 = 1024. A zero
						// maxProgress would throw ArithmeticException, so TX_MAX_PROGRESS must
						// arrive before any TX_PROGRESS.
						updater.progressInfo.setBytesSent(updater.progressInfo.imageSizeInBytes * progress / updater.maxProgress);

						// A finished part wakes the uploader's wait only if it is the last part.
						// Otherwise progressInfo advances: currentPart is 1-based, so
						// packetSizes.get(currentPart) is the next part's size. For example, part
						// 1 moves to part 2 with packetSizes[1].
						if (updater.currentProgress == updater.maxProgress) {
							if (updater.progressInfo.isLastPart()) {
								updater.notifyLock();
							} else {
								updater.progressInfo.setPart(updater.packetSizes.get(updater.progressInfo.currentPart), updater.progressInfo.currentPart + 1);
							}
						}
						break;
					}
					case TX_SPEED: { // the transfer speed in kB/s
						// obj must be a Float here; any other type throws ClassCastException on
						// the handler thread.
						final float speed = (Float) msg.obj;
						Log.i(updater.TAG, "DFU speed: " + speed + "kB/s");
						updater.service.sendLogBroadcast(1, "DFU speed: " + speed + "kB/s");
						break;
					}
					default:
						break;
				}
				return;
			}

			// arg1 was set in onCharacteristicChanged: 1 for command responses, 2 for firmware
			// data.
			int ispEvent = msg.arg1;
			byte[] ispData = (byte[]) msg.obj;
			IspWorker worker = updater.ispWorker;
			// Bytes are dropped until uploadFirmware's background thread has created the worker's
			// response queue and semaphore.
			if (worker == null || worker.responseQueue == null || worker.responseSemaphore == null) {
				return;
			}
			if (ispEvent == 1) {
				// 指令响应数据放入队列，等待读取
				for (byte b : ispData) {
					try {
						// Releasing one permit per queued byte keeps the semaphore count equal to
						// the number of bytes waiting in the queue.
						worker.responseQueue.put(b);
						worker.responseSemaphore.release(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			} else if (ispEvent == 2) {
				// 收到MCU设备返回的烧录数据，还是先放到队列，等消耗
				if (worker.encrypted) {
					// Decrypts in place using the worker's key, indexed by the static
					// XorCounter.index modulo 32. The index advances once per byte, so the key
					// stream continues across notifications; for example, with index 30, a 4-byte
					// packet uses key bytes 30, 31, 0 and 1.
					int dataLen = ispData.length;

					byte[] key = worker.cipherKey;
					for (int nI = 0; nI < dataLen; nI++) {
						ispData[nI] ^= key[(XorCounter.index++ % 32)];
					}
				}
				for (byte b : ispData) {
					try {
						// Data bytes go to the worker's data queue, which is counted by its own
						// semaphore.
						worker.dataQueue.queue.put(b);
						worker.dataQueue.semaphore.release(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Value of msg.what for device notifications; handleMessage treats every other what value as a
	 * worker request keyed by arg1.
	 */
	final static int ON_CMD_NOTIFICATION = 1;

	/**
	 * Action codes read from arg1 of worker requests.
	 */
	final static int SEND_CMD = 1000;
	final static int ERROR_UNKNOWN = 1001;
	final static int TX_MAX_PROGRESS = 1002;
	final static int TX_PROGRESS = 1003;
	final static int SEND_DATA = 1004;
	final static int TX_SPEED = 1008;

	public MicroDfuUpdater(Intent intent, DfuBaseService service) {
		super(service);

	}

	/**
	 * Runs on the caller's thread but does the transfer on a new thread, then blocks until that
	 * thread posts a result or the link fails. After that it maps the result, resets the target,
	 * waits for the disconnect and throws any stored error.
	 */
	public final void uploadFirmware(Intent intent, BluetoothGatt gatt) throws Throwable {
		if (handler == null) {
			handler = new MicroDfuUpdater.DfuMessageHandler(this);
		}
		if (ispWorker == null) {
			ispWorker = new IspWorker(service.getApplicationContext(), handler);
		}

		byte[] contentApp = null;
		byte[] contentConf = null;
		byte[] contentPatch = null;
		FirmwareStream.FirmwareChunk[] chunk = null;

		// A FirmwareStream already provides user chunks and separate application, configuration
		// and patch images; any other stream is read whole into one slot chosen by fileType bits.
		InputStream is = this.firmwareStream;
		if (is instanceof FirmwareStream) {
			FirmwareStream stream = (FirmwareStream) is;
			chunk = stream.chunks;
			contentApp = stream.applicationData;
			contentConf = stream.configurationData;
			contentPatch = stream.patchData;
		} else {
			byte[] content = IoUtils.readBytes(is);

			// Bit 0x10000 means configuration and 0x20000 means patch, checked in that order; for
			// example, fileType 0x30000 is treated as configuration, and neither bit means
			// application.
			if ((fileType & 0x10000) != 0) {
				contentConf = content;
			} else if ((fileType & 0x20000) != 0) {
				contentPatch = content;
			} else {
				contentApp = content;
			}
		}

		// Reset before the thread starts, so the wait loop and the final progress check see only
		// this run.
		maxProgress = 0;
		currentProgress = 0;
		error = null;

		final byte[] fileBin = contentApp;
		final byte[] fileBinConf = contentConf;
		final byte[] fileBinPatch = contentPatch;
		final FirmwareStream.FirmwareChunk[] fileChunk = chunk;
		// One-element array through which the background thread publishes its result; null means
		// it has not finished.
		final Integer[] ispResp = new Integer[1];
		new Thread(new Runnable() {
			@Override
			public void run() {
				IspWorker worker = ispWorker;
				Objects.requireNonNull(worker);
				// Fresh queues and semaphores for this run, and handleMessage drops notifications
				// until they exist. commandLock starts with one permit, so only one command can be
				// in progress at a time.
				worker.responseQueue = new LinkedBlockingQueue<>();
				worker.responseSemaphore = new Semaphore(0);
				worker.commandLock = new Semaphore(1);
				worker.encrypted = false;

				int ret = 0;
				// User chunks are written first, in array order, each to its own address; the loop
				// stops at the first negative result.
				if (fileChunk != null && fileChunk.length > 0) {
					for(FirmwareStream.FirmwareChunk ck : fileChunk) {
						IspWorker userWorker = ispWorker;
						byte[] userData = ck.data;
						String userAddress = Integer.toHexString(ck.address);
						Objects.requireNonNull(userWorker);
						// 写入用户数据到指定地址
						writeUserData:
						{
							// A null or empty chunk gives -1, which stops all later writes and is
							// reported as an unknown error.
							if (userData == null || userData.length <= 0) {
								ret = -1;
							} else {
								android.util.Log.e("robin", "interval:" + userWorker.interval + "  reset link:" + userWorker.resetLink
										+ "   verify:" + userWorker.verify);
								// The address goes to hex text and is parsed back as unsigned, so
								// addresses with the top bit set keep the same bits; for example,
								// 0x80000000 becomes "80000000" and back.
								int address = Integer.parseUnsignedInt(userAddress, 16);
								// A failed pattern match gives -1404, which uploadFirmware reports
								// as a user address error.
								if (!Pattern.matches("[a-f0-9A-F]{1,12}", userAddress)) {
									ret = -1404;
								} else {
									// A negative result from checkConnection skips this chunk's
									// write and is kept as ret.
									ret = userWorker.checkConnection();
									if (ret >= 0) {
										try {
											// commandLock is held for the whole command and binary
											// transfer and is released on both ways out of this
											// block: the interrupt branch below and after the
											// transfer.
											userWorker.commandLock.acquire();
										} catch (InterruptedException e) {
											e.printStackTrace();
											Semaphore commandLock = userWorker.commandLock;
											if (commandLock != null) {
												commandLock.release();
											}
											ret = -1;
											break writeUserData;
										}
										IspProtocol protocol = userWorker.protocol;
										IspCommandQueue queue = userWorker.dataQueue;
										Handler workerHandler = userWorker.handler;
										Objects.requireNonNull(protocol);
										int length = userData.length;
										byte[] respCode = new byte[1];
										byte[] respValue = new byte[4];
										byte[] command = protocol.commandBuffer;
										// Command layout: byte 12, byte 4, then the address and
										// the length written by putInt. Each putInt returns the
										// next offset, so the second return value is the full
										// command length.
										command[0] = 12;
										command[1] = (byte) 4;
										int offset = protocol.putInt(address, command, 2);
										int commandLength = protocol.putInt(length, protocol.commandBuffer, offset);
										byte[] response = protocol.responseBuffer;
										// Sends the command and reads the reply through the data
										// queue with a timeout argument of 5000; a negative return
										// skips the rest of this chunk.
										ret = protocol.transact(queue, commandLength, protocol.commandBuffer, response.length, response, 5000);
										if (ret >= 0) {
											int respOffset = protocol.getByte(respCode, protocol.responseBuffer, 0);
											// The reply must start with byte 12; any other first
											// byte gives -1205.
											if (respCode[0] != 12) {
												ret = -1205;
											} else {
												protocol.getWord(respValue, protocol.responseBuffer, respOffset);
												// The next four bytes, converted by
												// IspChecksum.toInt, are passed as sendBinary's
												// second argument; a negative value ends the chunk
												// with that value as the result.
												ret = IspChecksum.toInt(respValue);
												if (ret >= 0) {
													ret = protocol.sendBinary(queue, ret, length, userData, workerHandler);
													// sendBinary returns the number of bytes sent: a
													// full count becomes 0, -8 becomes -1402, and any
													// other value is kept as it is.
													if (userData.length == ret) {
														ret = 0;
													} else if (ret == -8) {
														ret = -1402;
													}
												}
											}
										}
										Semaphore commandLock = userWorker.commandLock;
										if (commandLock != null) {
											commandLock.release();
										}
										// On failure the worker's resetLink, verify and interval
										// flags are cleared, as onTransferReset does.
										if (ret < 0) {
											userWorker.resetLink = false;
											userWorker.verify = false;
											userWorker.interval = false;
										}
									}
								}
							}
						}
						Log.i(TAG, String.format(Locale.ENGLISH, "WorkOnBoads.writeUserData to 0x%X return %d", ck.address, ret));

						if (ret < 0) {
							break;
						}
					}
				}
				// Images follow in a fixed order (application, configuration, patch), each with
				// its own type argument to loadBinary and each only if everything before it
				// succeeded.
				if (ret >= 0 && fileBin != null) {
					ret = ispWorker.loadBinary(fileBin, 3);
					Log.i(TAG, String.format(Locale.ENGLISH, "WorkOnBoads.loadBinary for application return %d", ret));
				}
				if (ret >= 0 && fileBinConf != null) {
					ret = ispWorker.loadBinary(fileBinConf, 4);
					Log.i(TAG, String.format(Locale.ENGLISH, "WorkOnBoads.loadBinary for configuration return %d", ret));
				}
				if (ret >= 0 && fileBinPatch != null) {
					ret = ispWorker.loadBinary(fileBinPatch, 5);
					Log.i(TAG, String.format(Locale.ENGLISH, "WorkOnBoads.loadBinary for patch return %d", ret));
				}

				// Publishes the result and wakes the caller waiting on lock.
				ispResp[0] = ret;
				notifyLock();
			}
		}).start();

		try {
			synchronized (lock) {
				// Waits while there is no result yet, or the result is 0 but progress is short of
				// maxProgress, as long as the link is up, errorCode is 0 and there is no abort;
				// paused keeps it waiting in any case. For example, ret 0 at 150 of 200 waits for
				// the last TX_PROGRESS, while ret -1404 ends the wait at once.
				while ((ispResp[0] == null || ispResp[0].intValue() == 0 && currentProgress != maxProgress) && connected && errorCode == 0 && !aborted || paused) {
					lock.wait();
				}
			}
		} catch (final InterruptedException e) {
			Log.e(TAG, "Sleeping interrupted", e);
		}

		// Checked in this order, so an abort takes precedence over a disconnect, and a disconnect
		// over a GATT error.
		if (aborted) {
			throw new DfuAbortedException();
		}
		if (!connected) {
			throw new DeviceDisconnectedException("Unable to write firmware: device disconnected");
		}
		if (errorCode != 0) {
			throw new DfuCommandErrorException("Unable to write write firmware", errorCode);
		}
		// Maps the worker's code to a DfuCommandErrorException with a fixed error number. The
		// exception is stored rather than thrown, so the reset and disconnect below still happen
		// before it surfaces.
		if (ispResp[0] != null) {
			DfuCommandErrorException newError = null;
			String message;
			int ret = ispResp[0];
			if (ret != 0) {
				switch (ret) {
					case -1203:
						message = "Too large a file to send!";
						Log.e(TAG, message);
						service.sendLogBroadcast(1, message);
						newError = new DfuCommandErrorException("Too large a file to send", 7940);
						break;
					case -1202:
						message = "Send parameter error!";
						Log.e(TAG, message);
						service.sendLogBroadcast(1, message);
						newError = new DfuCommandErrorException("Send parameter error", 7938);
						break;
					case -1201:
						message = "OTA is not response!";
						Log.e(TAG, message);
						service.sendLogBroadcast(1, message);
						newError = new DfuCommandErrorException("OTA is not response", 7939);
						break;
					case -1402:
						message = "Send load binary file error!";
						Log.e(TAG, message);
						service.sendLogBroadcast(1, message);
						newError = new DfuCommandErrorException("Send load binary file error", 4098);
						break;
					case -1403:
						message = "Error sending upgrade package format!";
						Log.e(TAG, message);
						service.sendLogBroadcast(1, message);
						newError = new DfuCommandErrorException("Error sending upgrade package format", 7941);
						break;
					case -1404:
						message = "User Addr error!";
						Log.e(TAG, message);
						service.sendLogBroadcast(1, message);
						newError = new DfuCommandErrorException("User Addr error", 7942);
						break;
					default:
						message = "unknown error: " + ret;
						Log.e(TAG, message);

						service.sendLogBroadcast(1, "unknown error: " + ret);
						newError = new DfuCommandErrorException("unknown error: " + ret, 8191);
						break;
				}
			} else {
				String operationOkMessage = "OTA has been successful!";
				Log.i(TAG, operationOkMessage);
				service.sendLogBroadcast(1, operationOkMessage);
			}
			error = newError;
		}

		// The reset comes before the disconnect wait and the throw, so it is attempted whether or
		// not the transfer succeeded.
		sendResetCommand();

		service.waitUntilDisconnected();
		service.sendLogBroadcast(5, "Disconnected by the remote device");
		Throwable currentError = error;
		if (currentError != null) {
			throw currentError;
		}
		if (currentProgress != maxProgress) {
			// 前面没出现错误返回没有问题，但是实际的升级进度没有达到，这就是出错
			throw new DfuCommandErrorException("Unable to write write firmware", 4104);
		}

		// The second argument to refreshDeviceCache is the opposite of the keep-bond extra, which
		// defaults to false, so by default it is true.
		final boolean keepBond = intent.getBooleanExtra("com.cqkct.fundo.dfu.extra.EXTRA_KEEP_BOND", false);
		service.refreshDeviceCache(this.gatt, !keepBond);
		service.close(this.gatt);

		service.waitFor(1400L);

		progressInfo.setProgress(-6);
	}

	/**
	 * 发送复位目标命令
	 */
	public final void sendResetCommand() throws DeviceDisconnectedException, DfuCommandErrorException, DfuAbortedException {
		byte[] command = RESET_TARGET_COMMAND;
		// Returns quietly when disconnected or when the OTA command characteristic is absent, as
		// it can be on the ISP-switch path, where only the ISP pair is required.
		if (!connected) {
			return;
		}
		if (cmdTxCharacteristic == null) {
			return;
		}
		progressInfo.setProgress(-5);

		Log.i(TAG, "Sending reset target command, value 0x" + toHex(command));
		service.sendLogBroadcast(1, "Sending reset target command, value 0x" + toHex(command));

		// Written on the OTA command characteristic, not the ISP one.
		writeCommand(cmdTxCharacteristic, 1, command, true);

		Log.i(TAG, "Reset target command sent, value 0x" + toHex(command));
		service.sendLogBroadcast(1, "reset target command sent, value 0x" + toHex(command));
		Log.i(TAG, "Reset target command sent");
	}

	/**
	 * Splits data[0..length) into 20-byte packets written in order; for example, length 45 gives
	 * writes of 20, 20 and 5 bytes at offsets 0, 20 and 40. On the first failure it stores the
	 * exception in error, stops, and tears down the worker the same way onTransferReset does.
	 */
	public final void writeChunked(BluetoothGattCharacteristic characteristic, byte[] data, int length) {
		int offset = 0;
		while (offset < length) {
			try {
				writePacket(characteristic, data, offset, Math.min(length - offset, 20));
				offset += 20;
			} catch (DfuAbortedException | DfuCommandErrorException | DeviceDisconnectedException e) {
				error = e;
				break;
			}
		}
		if (error != null) {
			IspWorker worker = ispWorker;
			worker.close();
			worker.resetLink = false;
			worker.verify = false;
			worker.interval = false;
			IspState.cancelled = true;
		}
	}

	/**
	 * Writes one packet without response, then waits on lock until onCharacteristicWrite reports
	 * completion, an error is set or the link drops; paused keeps it waiting.
	 */
	public void writePacket(BluetoothGattCharacteristic characteristic, byte[] value, int offset, int length) throws DeviceDisconnectedException,
			DfuCommandErrorException, DfuAbortedException {
		waitIfPaused();
		// Nothing is written once aborted, after a GATT error, or after a reset request. Only an
		// abort throws inside this branch; a reset request with a live link and no error returns
		// without writing.
		if (!aborted && errorCode == 0 && !resetRequestSent) {
			// Per-request state is cleared before the write, so a completion from an earlier
			// packet cannot end this wait.
			receivedData = null;
			errorCode = 0;
			requestCompleted = false;
			byte[] buffer;
			// The caller's array is used directly only when the packet covers all of it; otherwise
			// the slice is copied.
			if (offset == 0 && value.length == length) {
				buffer = value;
			} else {
				buffer = new byte[length];
				System.arraycopy(value, offset, buffer, 0, length);
			}
			characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
			characteristic.setValue(buffer);
			logVerbose("Writing to characteristic " + characteristic.getUuid() + ", value 0x" + toHex(buffer));
			service.sendLogBroadcast(1, "Writing to characteristic " + characteristic.getUuid() + ", value 0x" + toHex(buffer));
			logVerbose("gatt.writeCharacteristic(" + characteristic.getUuid() + ")");
			service.sendLogBroadcast(1, "gatt.writeCharacteristic(" + characteristic.getUuid() + ")");
			this.gatt.writeCharacteristic(characteristic);
			try {
				synchronized (lock) {
					while (!requestCompleted && connected && errorCode == 0 || paused) {
						lock.wait();
					}
				}
			} catch (InterruptedException e) {
				Log.e(TAG, "Sleeping interrupted", e);
			}
		} else {
			Log.w(TAG, "Upload terminated");
			service.sendLogBroadcast(1, "Upload terminated");
			if (aborted) {
				throw new DfuAbortedException();
			}
		}
		// The message shows the whole source array, not only this packet.
		if (errorCode != 0) {
			throw new DfuCommandErrorException("Unable to write 0x" + toHex(value), errorCode);
		}
		if (!connected) {
			throw new DeviceDisconnectedException("Unable to write 0x" + toHex(value) + ": device disconnected");
		}
	}

	/**
	 * Records one size per part in packetSizes, in the order uploadFirmware sends them: user
	 * chunks, then application, configuration and patch; a plain stream counts as one part of
	 * imageSizeInBytes. progressInfo starts at part 1 with the first size; for example, chunks of
	 * 100 and 200 bytes plus a 4096-byte application give [100, 200, 4096] and 3 parts. A
	 * FirmwareStream with no parts makes get(0) throw IndexOutOfBoundsException.
	 */
	@Override
	public boolean onInitialize(@NonNull final Intent intent, @NonNull final BluetoothGatt gatt, final int featureSupport,
	                            @NonNull final InputStream initInputStream,
	                            @Nullable final InputStream binInputStream) throws DfuCommandErrorException, DeviceDisconnectedException, DfuAbortedException {
		super.onInitialize(intent, gatt, featureSupport, initInputStream, binInputStream);

		int num = 0;
		if (initInputStream instanceof FirmwareStream) {
			FirmwareStream exactStream = (FirmwareStream) initInputStream;
			FirmwareStream.FirmwareChunk[] chunk = exactStream.chunks;
			byte[] contentApp = exactStream.applicationData;
			byte[] contentConf = exactStream.configurationData;
			byte[] contentPatch = exactStream.patchData;
			if (chunk != null) {
				for (FirmwareStream.FirmwareChunk ck : chunk) {
					num += 1;
					packetSizes.add(ck.data.length);
				}
			}
			if (contentApp != null) {
				num += 1;
				packetSizes.add(contentApp.length);
			}
			if (contentConf != null) {
				num += 1;
				packetSizes.add(contentConf.length);
			}
			if (contentPatch != null) {
				num += 1;
				packetSizes.add(contentPatch.length);
			}
		} else {
			// get binary file packet size
			num = 1;
			packetSizes.add(progressInfo.imageSizeInBytes);
		}

		progressInfo.init(packetSizes.get(0), 1, num);

		return true;
	}

	/**
	 * Enables notifications on whichever RX characteristics exist. It then takes the ISP-switch
	 * path if both ISP characteristics exist, uploadFirmware if all four OTA ones do, and
	 * otherwise does nothing.
	 */
	@Override
	public void onIntent(@NonNull Intent intent) throws DfuCommandErrorException, DeviceDisconnectedException, DfuAbortedException {
		BluetoothGatt gatt = this.gatt;
		try {
			progressInfo.setProgress(-2);
			if (ispCmdRxCharacteristic != null) {
				enableNotifications(ispCmdRxCharacteristic, 1);
				logInfo("ISP_CMD RX Characteristic " + ispCmdRxCharacteristic.getUuid() + " Notifications enabled");
				service.sendLogBroadcast(1, "ISP_CMD RX Characteristic " + ispCmdRxCharacteristic.getUuid() + " Notifications enabled");
			}
			if (cmdRxCharacteristic != null) {
				enableNotifications(cmdRxCharacteristic, 1);
				logInfo("CMD RX Characteristic " + cmdRxCharacteristic.getUuid() + " Notifications enabled");
				service.sendLogBroadcast(1, "CMD RX Characteristic " + cmdRxCharacteristic.getUuid() + " Notifications enabled");
			}
			if (dataRxCharacteristic != null) {
				enableNotifications(dataRxCharacteristic, 1);
				logInfo("DATA RX Characteristic " + dataRxCharacteristic.getUuid() + " Indications enabled");
				service.sendLogBroadcast(1, "DATA RX Characteristic " + dataRxCharacteristic.getUuid() + " Indications enabled");
			}

			if (ispCmdTxCharacteristic != null && ispCmdRxCharacteristic != null) {
				enterIspMode(intent, gatt);
			} else if (cmdTxCharacteristic != null && cmdRxCharacteristic != null && dataTxCharacteristic != null && dataRxCharacteristic != null) {
				uploadFirmware(intent, gatt);
			}
		} catch (final InvalidResponseException e) {
			final String message = e.getMessage();
			Log.e(TAG, message);
			service.sendLogBroadcast(1, e.getMessage());
			service.terminateConnection(gatt, 4104);
		} catch (final DfuCommandErrorException e) {
			throw e;
		} catch (final DeviceDisconnectedException e) {
			throw e;
		} catch (final DfuAbortedException e) {
			throw e;
		} catch (final Exception e) {
			throw new DfuCommandErrorException(e.getMessage(), 4105);
		} catch (final Throwable t) {
			throw new DfuCommandErrorException(t.getMessage(), 8191);
		} finally {
			// The reset is always attempted; its own failures are only logged, so they never
			// replace the exception already being thrown.
			try {
				sendResetCommand();
			} catch (final Throwable t) {
				Log.e(TAG, "Send reset target command " + t, t);
				service.sendLogBroadcast(15, "Send reset target command " + t);
			}
		}
	}

	/**
	 * Gives up with 7936 once the attempt count in the intent reaches 3; this method raises that
	 * count by one before restarting the service.
	 */
	public final void enterIspMode(@NonNull Intent intent, @NonNull BluetoothGatt gatt) throws DfuCommandErrorException, DeviceDisconnectedException, DfuAbortedException, InvalidResponseException {
		byte[] command;
		final int attempt = intent.getIntExtra("com.cqkct.fundo.dfu.EXTRA_ENABLE_DFU_MODE_ATTEMPT", 0);
		if (attempt >= 3) {
			Log.w(TAG, "Enter DFU mode failure");
			service.sendLogBroadcast(15, "Enter DFU mode failure");
			throw new DfuCommandErrorException("Unable enter DFU mode", 7936);
		}

		String appDeviceAddress = gatt.getDevice().getAddress();
		String ispDeviceAddress;

		// Each counter allows one retry: the first timeout takes it from 1 to 0 and retries, and
		// the second takes it below 0 and throws 7939.
		int sendRetry = 1;
		int readRetry = 1;
		byte[] ispAddress;
		while (true) {
			// 查询ISP地址
			command = INQUIRE_ISP_ADDRESS_COMMAND;
			Log.i(TAG, "Sending inquire ISP address command, value 0x" + toHex(command));
			service.sendLogBroadcast(1, "Sending inquire ISP address command, value 0x" + toHex(command));
			try {
				long deadline = SystemClock.elapsedRealtime() + 1500L;
				// A send timeout that is still within its retry does not restart the loop; it
				// falls through and waits for a response anyway.
				writeCommandWithDeadline(ispCmdTxCharacteristic, 1, command, false, deadline);
			} catch (TimeoutException e) {
				if (--sendRetry < 0) {
					String sMessage = "Sending inquire ISP address response timeout";
					Log.w(TAG, sMessage);
					service.sendLogBroadcast(15, sMessage);
					throw new DfuCommandErrorException("Sending ISP address timeout", 7939);
				}
				String sMessage = "Sending inquire ISP address response timeout, retry";
				Log.i(TAG, sMessage);
				service.sendLogBroadcast(1, sMessage);
			}
			Log.i(TAG, "inquire ISP address command sent, value 0x" + toHex(command));
			service.sendLogBroadcast(1, "inquire ISP address command sent, value 0x" + toHex(command));

			long deadline = SystemClock.elapsedRealtime() + 1500L;

			try {
				ispAddress = readResponse(deadline);
			} catch (TimeoutException e) {
				if (--readRetry < 0) {
					String sMessage = "Waiting inquire ISP address response timeout";
					Log.w(TAG, sMessage);
					service.sendLogBroadcast(15, sMessage);
					throw new DfuCommandErrorException("inquire ISP address timeout", 7939);
				}
				String sMessage = "Waiting inquire ISP address response timeout, retry";
				Log.i(TAG, sMessage);
				service.sendLogBroadcast(1, sMessage);
				// A read timeout sends the inquiry again from the top of the loop.
				continue;
			}
		// 取地址
		if (ispAddress.length < 6) {
			throw new InvalidResponseException("Invalid response received", ispAddress, command);
		}
		// 响应长于6字节时，第一个字节为填充
		int padding = ispAddress.length > 6 ? 1 : 0;
		// Bytes are read in reverse order into a colon-separated address; for example, a reply of
		// 11 22 33 44 55 66 gives 66:55:44:33:22:11, and a 7-byte reply first skips its leading
		// byte.
		ispDeviceAddress = String.format(Locale.US, "%02X:%02X:%02X:%02X:%02X:%02X", ispAddress[padding + 5], ispAddress[padding + 4], ispAddress[padding + 3], ispAddress[padding + 2], ispAddress[padding + 1], ispAddress[padding]);
		Log.i(TAG, "Got ISP address = " + ispDeviceAddress);
		service.sendLogBroadcast(1, "Got ISP address = " + ispDeviceAddress);

		progressInfo.ispAddress = ispDeviceAddress;
		progressInfo.setProgress(-8);
		progressInfo.setProgress(-3);

		// 通知设备进入ISP模式
		command = ENTRY_ISP_COMMAND;
		Log.i(TAG, "Sending ENTRY ISP command, value 0x" + toHex(command));
		service.sendLogBroadcast(1, "Sending ENTRY ISP command, value 0x" + toHex(command));
		writeCommand(ispCmdTxCharacteristic, 1, command, true);
		Log.i(TAG, "ENTRY ISP command sent, value 0x" + toHex(command));
		service.sendLogBroadcast(1, "ENTRY ISP command sent, value 0x" + toHex(command));

		Log.i(TAG, "DFU ISP mode entered");

		Log.i(TAG, "Wait disconnect or " + 1500L + "ms...");
		service.sendLogBroadcast(5, "Wait disconnect or " + 1500L + "ms...");
		// A true return is handled as the wait timing out, after which this side disconnects and
		// waits until the link is down.
		if (service.waitForDisconnect(SystemClock.elapsedRealtime() + 1500L)) {
			Log.i(TAG, "Wait disconnect timeout (" + 1500L + "ms), disconnecting the remote device...");
			service.sendLogBroadcast(5, "Wait disconnect timeout, disconnecting the remote device...");

			gatt.disconnect();
			service.waitUntilDisconnected();
			Log.i(TAG, "Disconnected by the remote device");
			service.sendLogBroadcast(1, "Disconnected by the remote device");
		}

		// The GATT is closed before the scan, so the scan and restart run without this connection.
		service.close(gatt);

		// 记录重试次数与地址，供重启的服务使用
		intent.putExtra("com.cqkct.fundo.dfu.EXTRA_ENABLE_DFU_MODE_ATTEMPT", attempt + 1);
		intent.putExtra("com.cqkct.fundo.dfu.extra.EXTRA_APP_DEVICE_ADDRESS", appDeviceAddress);
		intent.putExtra("com.cqkct.fundo.dfu.extra.EXTRA_ISP_DEVICE_ADDRESS", ispDeviceAddress);

		// Restart transfer service with extras
		Log.i(TAG, "Restarting service that will upload application");
		service.sendLogBroadcast(1, "Restarting service that will upload application");
		final Intent newIntent = new Intent();
		// With these flags, fillIn copies the extras just added along with the component and
		// package, so the restarted service receives the attempt count and both addresses.
		newIntent.fillIn(intent, Intent.FILL_IN_COMPONENT | Intent.FILL_IN_PACKAGE);

		// scan ISP device
		String message = "Scanning for the DFU ISP mode device...";
		Log.i(TAG, message);
		service.sendLogBroadcast(1, message);
		IspDeviceScanner scanner = new IspDeviceScanner();
		// Scans using both addresses; a null result leaves deviceAddress null and no device
		// address extra is put below.
		ScanResult newDevice = scanner.scan(appDeviceAddress, ispDeviceAddress);
		String deviceAddress = (newDevice != null) ? newDevice.getDevice().getAddress() : null;

		message = "Scanning for the DFU ISP mode device finished with: " + deviceAddress;
		Log.i(TAG, message);
		service.sendLogBroadcast(1, message);

		StringBuilder sb = new StringBuilder();
		if (deviceAddress != null) {
			message = sb.append("DFU ISP mode device found with address ").append(deviceAddress).toString();
			Log.i(TAG, message);
			service.sendLogBroadcast(1, "DFU ISP mode device found with address " + deviceAddress);
		} else {
			message = sb.append("DFU ISP mode device not found. Trying directly ").append(ispDeviceAddress).append(" ...").toString();
			Log.i(TAG, message);
			service.sendLogBroadcast(1, "DFU ISP mode device not found. Trying directly " + ispDeviceAddress + " ...");
		}

		if (deviceAddress != null) {
			// Only a found device overrides EXTRA_DEVICE_ADDRESS in the new intent.
			newIntent.putExtra("com.cqkct.fundo.dfu.extra.EXTRA_DEVICE_ADDRESS", deviceAddress);
		}
		// The while loop ends only through this return or a thrown exception.
		service.startService(newIntent);
		return;
		}
	}

}
