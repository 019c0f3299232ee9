/*
 * Runs a request/response command channel over one write characteristic and one notify
 * characteristic during DFU. prepare stores the GATT and the streams and classifies the hardware
 * platform, and selectService picks the primary or legacy characteristic pair. The first
 * sendCommand runs handshake, which exchanges random data with the device to build a
 * SessionCipher; after that, commands are encrypted and written in 16-byte pieces. Replies arrive
 * as notifications that GattCallback queues and waitForResponse takes off under the lock.
 * awaitPlainResponse reassembles ordinary replies and awaitCipheredResponse reads the handshake
 * reply, while handshakeState, cipher and the queue carry state from one call to the next.
 */
package app.ota.microdfu;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ble.sdk.core.crypto.SessionCipher;
import app.ota.microdfu.internal.exception.DeviceDisconnectedException;
import app.ota.microdfu.internal.exception.DfuException;
import app.ota.microdfu.internal.exception.UploadAbortedException;

import com.cqkct.fundo.dfu.DfuBaseService;
import com.valbelia.bluetooth.pkt.FunDo.LePacket;
import com.valbelia.bluetooth.pkt.FunDo.ConfigPacket;
import com.valbelia.bluetooth.pkt.FunDo.HandshakePacket;
import com.valbelia.bluetooth.utils.Log;

import java.io.InputStream;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeoutException;

/**
 * DFU命令协议
 */
public abstract class CommandDfuProtocol extends BaseDfuController {
	/** DFU模式服务 UUID */
	public static final UUID PRIMARY_SERVICE_UUID = UUID.fromString("c3e6fea0-e966-1000-8000-be99c223df6a");
	/** DFU模式RX特性 UUID */
	public static final UUID PRIMARY_COMMAND_RX_UUID = UUID.fromString("c3e6fea1-e966-1000-8000-be99c223df6a");
	/** DFU模式TX特性 UUID */
	public static final UUID PRIMARY_COMMAND_TX_UUID = UUID.fromString("c3e6fea2-e966-1000-8000-be99c223df6a");
	/** 备用DFU模式服务 UUID */
	public static final UUID LEGACY_SERVICE_UUID = UUID.fromString("00004859-0000-1000-8000-00805f9b34fb");
	/** 备用DFU模式RX特性 UUID */
	public static final UUID LEGACY_COMMAND_RX_UUID = UUID.fromString("000072FF-0000-1000-8000-00805f9b34fb");
	/** 备用DFU模式TX特性 UUID */
	public static final UUID LEGACY_COMMAND_TX_UUID = UUID.fromString("000065FF-0000-1000-8000-00805f9b34fb");

	/**
	 * One callback instance, returned by getGattCallback, so the notifications and write results
	 * it records belong to this controller.
	 */
	public final DfuCallback.DfuGattCallback gattCallback = new GattCallback();
	/**
	 * Stays -1 until prepare runs or when detection finds nothing. It is 0 for a detected strategy
	 * outside the mapped classes and 4, 7, 8 or 9 otherwise; enterDfuMode treats 0 and -1 alike as
	 * unrecognized.
	 */
	public int hardwarePlatform = -1;
	/**
	 * NONE makes the next sendCommand run the handshake first. HANDSHAKING makes sendCommand skip
	 * encryption and read the reply with awaitCipheredResponse.
	 */
	public HandshakeState handshakeState = HandshakeState.NONE;
	/** 握手中建立的加解密对象 */
	@Nullable
	public SessionCipher cipher;
	/**
	 * Set by findCharacteristics: commands are written to this one, and replies come as
	 * notifications on notifyCharacteristic.
	 */
	public BluetoothGattCharacteristic writeCharacteristic;
	public BluetoothGattCharacteristic notifyCharacteristic;

	public enum HandshakeState {
		NONE, HANDSHAKING, UNSUPPORTED, SUCCESS, FAILURE
	}

	/**
	 * GattCallback fills this on the GATT callback thread and waitForResponse drains it on the
	 * worker, hence a concurrent queue.
	 */
	private final Queue<byte[]> notifications = new ConcurrentLinkedQueue<>();

	public class GattCallback extends DfuTransferCallback {
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			final byte[] data = characteristic.getValue();
			logDebug("Notification received from " + characteristic.getUuid()+ ", value 0x" + valueToHex(characteristic));
			service.sendLogBroadcast(1, "Notification received from " + characteristic.getUuid()+ ", value 0x" + valueToHex(characteristic));
			// Notifications are queued in order, so none arriving before the waiter takes the last
			// one is lost.
			notifications.add(data);
			notifyLock();
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				logDebug("Data written to " + characteristic.getUuid() + ", value 0x" + valueToHex(characteristic));
				service.sendLogBroadcast(1, "Data written to " + characteristic.getUuid() + ", value 0x" + valueToHex(characteristic));
				requestCompleted = true;
			} else if (!resetRequestSent) {
				Log.e(TAG, "Characteristic write error: " + status);
				service.sendLogBroadcast(1, "Characteristic write error: " + status);
				errorCode = status | 0x4000;
			} else {
				requestCompleted = true;
			}
			notifyLock();
		}
	}

	/**
	 * Prefers the primary pair and falls back to the legacy pair. findCharacteristics assigns both
	 * fields even when it then returns false, so they are cleared here when neither pair
	 * qualifies.
	 */
	public boolean selectService(@NonNull final Intent intent, @NonNull final BluetoothGatt gatt)
			throws DfuException, DeviceDisconnectedException, UploadAbortedException {
		if (findCharacteristics(gatt, PRIMARY_SERVICE_UUID, PRIMARY_COMMAND_RX_UUID, PRIMARY_COMMAND_TX_UUID)) {
			return true;
		}
		if (findCharacteristics(gatt, LEGACY_SERVICE_UUID, LEGACY_COMMAND_RX_UUID, LEGACY_COMMAND_TX_UUID)) {
			return true;
		}
		writeCharacteristic = null;
		notifyCharacteristic = null;
		return false;
	}

	/**
	 * Blocks until a notification arrives, the link drops, a GATT error is recorded or the upload
	 * is aborted. endRealtime is an absolute elapsedRealtime deadline, so repeated calls share one
	 * budget. Each call takes the oldest notification off the queue.
	 */
	public byte[] waitForResponse(final byte[] cmd, final long endRealtime)
			throws DeviceDisconnectedException, DfuException, UploadAbortedException, TimeoutException {
		try {
			synchronized (lock) {
				// The condition is checked again after every wake-up, and the remaining wait is
				// recomputed from the absolute deadline, so early or spurious wake-ups do not
				// stretch the budget.
				while (notifications.isEmpty() && connected && errorCode == 0 && !aborted) {
					final long now = SystemClock.elapsedRealtime();
					if (now >= endRealtime) {
						throw new TimeoutException("Exec command " + toHex(cmd) + ": timeout");
					} else {
						lock.wait(endRealtime - now);
					}
				}
			}
		} catch (final InterruptedException e) {
			Log.e(TAG, "Sleeping interrupted", e);
		}
		// These flags are checked before the queue, so an abort, disconnect or GATT error wins
		// even when a notification is already waiting.
		if (aborted) {
			throw new UploadAbortedException();
		}
		if (!connected) {
			throw new DeviceDisconnectedException("Unable to exec command " + toHex(cmd) + ": device disconnected");
		}
		if (errorCode != 0) {
			throw new DfuException("Unable to exec command " + toHex(cmd), errorCode);
		}
		return notifications.poll();
	}

	/**
	 * Feeds notifications into one reassembler under a single deadline and returns the first
	 * packet that matches cmd, dropping any others. When a cipher exists, each notification is
	 * decrypted first, and a decrypt failure ends with code 7944.
	 */
	public final LePacket awaitPlainResponse(final LePacket cmd, final long timeout, final byte[] cmdId)
			throws DfuException, DeviceDisconnectedException, UploadAbortedException, TimeoutException {
		final LePacket.Assembler reassembler = new LePacket.Assembler();
		final long end = SystemClock.elapsedRealtime() + timeout;
		while (true) {
			byte[] bytes = waitForResponse(cmdId, end);
			if (cipher != null) {
				try {
					bytes = cipher.decrypt(bytes);
				} catch (final Throwable e) {
					logDebug("Receiving command " + toHex(cmdId) + " response: Cipher.decrypt " + e);
					throw new DfuException("Error while prepare DFU: receive command " + toHex(cmdId) + " response: " + e, 7944);
				}
			}
			while (true) {
				final LePacket.Assembler.Result it = reassembler.feed(bytes);
				// null means the buffered bytes do not yet form a packet, so the next notification
				// is awaited.
				if (it == null) {
					break;
				}
				if (it.completePacket != null || it.packet != null) {
					final LePacket rsp = ((null != it.completePacket) ? it.completePacket : it.packet);
					if (cmd.matches(rsp)) {
						return rsp;
					}
				}
				// 已送入的数据只处理一次，之后只取缓存中剩余的包
				bytes = null;
			}
		}
	}

	/**
	 * Reads the handshake reply. The first frame accepted must start with 0xBA (decrypted bytes
	 * are tried before raw ones), must parse as a HandshakePacket and must match cmd; frames that
	 * fail any of these are skipped. If its payload is shorter than its declared length, later
	 * notifications are decrypted and appended until it is complete.
	 */
	public final LePacket awaitCipheredResponse(final LePacket cmd, final long timeout, final byte[] cmdId)
			throws DfuException, DeviceDisconnectedException, UploadAbortedException, TimeoutException {
		final long end = SystemClock.elapsedRealtime() + timeout;
		LePacket rsp = null;
		while (true) {
			final byte[] msg = waitForResponse(cmdId, end);
			byte[] pt = null;
			try {
				// Before a header frame is accepted, decrypt failures are ignored, including the
				// one a null cipher causes, so a raw header can still be used. After that they end
				// with code 7944.
				pt = cipher.decrypt(msg);
			} catch (final Throwable e) {
				if (rsp != null) {
					Log.e(TAG, "Receiving command " + toHex(cmdId) + " response: Cipher.decrypt " + e);
					throw new DfuException("Error while prepare DFU: receive command " + toHex(cmdId) + " response: " + e, 7944);
				}
			}
			if (rsp == null) {
				// 首字节须为 0xBA，优先使用解密后的数据
				final byte[] frame;
				if (pt != null && pt[0] == (byte) 0xBA) {
					frame = pt;
				} else if (msg[0] == (byte) 0xBA) {
					frame = msg;
				} else {
					continue;
				}
				LePacket parsed;
				try {
					parsed = (HandshakePacket) LePacket.Parser.parse(frame);
					if (!cmd.matches(parsed)) {
						continue;
					}
				} catch (final Throwable e) {
					continue;
				}
				try {
					if (parsed.getPayload().length >= parsed.getPayloadLength()) {
						return parsed;
					}
				} catch (final Throwable ignored) {
					// 长度无法判断时继续接收后续数据
				}
				rsp = parsed;
			} else {
				rsp.appendPayload(pt);
				if (rsp.getPayload().length >= rsp.getPayloadLength()) {
					return rsp;
				}
			}
		}
	}

	/**
	 * 握手
	 *
	 * @return 是否握手成功
	 */
	public final boolean handshake() throws DfuException, DeviceDisconnectedException, UploadAbortedException, TimeoutException {
		// Set before anything is sent, so the nested sendCommand neither starts another handshake
		// nor encrypts, and reads the reply with awaitCipheredResponse.
		handshakeState = HandshakeState.HANDSHAKING;
		try {

			Log.i(TAG, "Handshake...");

			final SecureRandom random = new SecureRandom();
			final byte[] token = new byte[16];
			final byte[] sendRandomData = new byte[16];
			random.nextBytes(token);
			random.nextBytes(sendRandomData);

			// The request payload is 32 bytes: the random token, then the random challenge.
			final byte[] txValue = new byte[32];
			System.arraycopy(token, 0, txValue, 0, 16);
			System.arraycopy(sendRandomData, 0, txValue, 16, 16);
			try {
				// A provisional type-1 cipher keyed by the token; awaitCipheredResponse tries it
				// on the device's reply frames.
				cipher = SessionCipher.newInstance(1, token);
			} catch (final Throwable th) {
				final String msg = "Handshake Cipher.newInstance(1): " + th;
				Log.w(TAG, msg);
			}
			final LePacket rsp = sendCommand(HandshakePacket.newBuilder().setCommand(0x00).setPayload(txValue).build(), false);
			// Any reply command other than 1 marks the handshake as unsupported; sendCommand then
			// continues without encryption instead of throwing.
			if (rsp.getCommand() != 1) {
				handshakeState = HandshakeState.UNSUPPORTED;
				cipher = null;
				Log.i(TAG, "Handshake done");
				return false;
			}
			final byte[] rspData = rsp.getPayload();
			// The reply needs at least 33 bytes: bytes 0 to 15 are a seed, byte 16 is the key
			// type, and bytes 17 to 32 are the challenge as encrypted by the device.
			if (rspData.length < 33) {
				Log.w(TAG, "Handshake fail: invalid response");
				handshakeState = HandshakeState.FAILURE;
				cipher = null;
				Log.i(TAG, "Handshake done");
				return false;
			}
			final byte[] seed = new byte[16];
			System.arraycopy(rspData, 0, seed, 0, 16);
			final byte[] sessionKey = SessionCipher.deriveKey(token, seed);
			final int keyType = rspData[16] & 0xFF;
			// Key type 0 counts as a failure, which makes the calling sendCommand throw with code
			// 4104.
			if (keyType == 0) {
				cipher = null;
				handshakeState = HandshakeState.FAILURE;
				return false;
			}
			try {
				cipher = SessionCipher.newInstance(keyType, sessionKey);
			} catch (final Exception throwable) {
				final String msg = "Handshake Cipher.newInstance(" + (rspData[16] & 0xFF) + "): " + throwable;
				Log.w(TAG, msg);
			}

			final byte[] receivedRandomData = new byte[16];
			System.arraycopy(rspData, 17, receivedRandomData, 0, 16);
			byte[] decryptedRandom = new byte[0];
			try {
				if (cipher != null) {
					decryptedRandom = cipher.decrypt(receivedRandomData);
				}
			} catch (final Exception throwable) {
				final String msg = "Handshake Cipher.decrypt: " + throwable;
				Log.w(TAG, msg);
			}
			// The device must return our challenge encrypted under the session key. If the cipher
			// is null or decryption throws, the empty array never equals the 16 sent bytes, so the
			// handshake fails.
			if (!Arrays.equals(sendRandomData, decryptedRandom)) {
				Log.w(TAG, "Handshake fail: token error");
				handshakeState = HandshakeState.FAILURE;
				cipher = null;
				return false;
			}

			Log.i(TAG, "Handshake success");
			handshakeState = HandshakeState.SUCCESS;
			return true;
		} catch (final TimeoutException | UnsupportedOperationException e) {
			final String msg = "Handshake: " + e.getMessage();
			Log.i(TAG, msg);
			throw e;
		}
	}

	public CommandDfuProtocol(@NonNull Intent intent, @NonNull DfuBaseService service) {
		super(service);
	}

	/**
	 * Both fields are assigned before any check, so after a false return they may hold partial
	 * results. true needs a first characteristic that supports writing, with or without response,
	 * and a second that supports notify.
	 */
	public final boolean findCharacteristics(BluetoothGatt gatt, UUID service, UUID rx, UUID tx) {
		final BluetoothGattService fx = gatt.getService(service);
		if (fx == null) {
			return false;
		}
		writeCharacteristic = fx.getCharacteristic(rx);
		notifyCharacteristic = fx.getCharacteristic(tx);
		if (writeCharacteristic == null || notifyCharacteristic == null) {
			return false;
		}
		if ((writeCharacteristic.getProperties()
				& (BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) == 0) {
			return false;
		}
		return (notifyCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0;
	}

	@Override
	public boolean prepare(@NonNull Intent intent, @NonNull BluetoothGatt gatt, int fileType, @NonNull InputStream is,
	                       @Nullable InputStream dat) throws DfuException, DeviceDisconnectedException, UploadAbortedException {
		this.gatt = gatt;
		this.fileType = fileType;
		firmwareStream = is;
		initPacketStream = dat;
		final PlatformStrategy platform = new PlatformDetector().detect(intent, service, gatt);
		// A null detection result gives -1 and an unmapped strategy class gives 0; the code is
		// also stored in the intent as an extra.
		hardwarePlatform = platform == null ? -1
				: (platform instanceof Platform4 ? 4
				: platform instanceof MicroDfuUpdater ? 7
				: platform instanceof Platform8 ? 8
				: platform instanceof SifliDfuController ? 9
				: 0);
		Log.i(TAG, "HW plat: " + hardwarePlatform);
		service.sendLogBroadcast(5, "HW plat: " + hardwarePlatform);
		intent.putExtra("com.cqkct.fundo.dfu.EXTRA_KCT_HW_PLAT", hardwarePlatform);
		return true;
	}

	@Override
	public DfuCallback.DfuGattCallback getGattCallback() {
		return gattCallback;
	}

	/**
	 * Sends one command and returns its matching reply, or null when the command's timeout is 0 or
	 * less. After a successful handshake, config command 0x55 {0x01} goes out with timeout 0, so
	 * no reply is awaited for it; a failed handshake throws with code 4104.
	 */
	public LePacket sendCommand(final LePacket cmd, final boolean resend)
			throws DfuException, DeviceDisconnectedException, UploadAbortedException, TimeoutException {
		if (handshakeState == HandshakeState.NONE) {
			handshake();
			if (handshakeState == HandshakeState.SUCCESS) {
				sendCommand(ConfigPacket.newBuilder().setCommand(0x55).setPayload(new byte[] {0x01}).setTimeout(0L).build(), false);
			} else if (handshakeState == HandshakeState.FAILURE) {
				Log.e(TAG, "Handshake failed");
				throw new DfuException("Error while prepare DFU: Handshake failed", 4104);
			}
		}

		// A two-byte group and command id, used in logs and in timeout and error messages.
		final byte[] cmdId = new byte[] { (byte) cmd.getGroup(), (byte) cmd.getCommand() };
		logDebug("Sending command " + toHex(cmdId)
				+ ", value 0x" + toHex(cmd.toBytes()));
		service.sendLogBroadcast(1, "Sending command " + toHex(cmdId)
				+ ", value 0x" + toHex(cmd.toBytes()));
		// Captured before sending, so the reply is read according to the state at send time, not
		// the state handshake sets afterwards.
		final boolean handshaking = HandshakeState.HANDSHAKING == handshakeState;

		byte[] data = cmd.toBytes();
		// Only once the handshake has finished is the whole packet encrypted, before it is split;
		// an encryption failure throws with code 7943.
		if (cipher != null && handshakeState != HandshakeState.NONE && handshakeState != HandshakeState.HANDSHAKING) {
			try {
				data = cipher.encrypt(data, 0, data.length);
			} catch (final Throwable throwable) {
				logDebug("Sending command " + toHex(cmdId)
						+ ", value 0x" + toHex(data)
						+ ": Cipher.encrypt: " + throwable);
				throw new DfuException("Error while prepare DFU: send command " + toHex(cmdId)
						+ ": " + throwable, 7943);
			}
		}
		// An unanswered command is sent once more; a second timeout goes to the caller.
		boolean resent = false;
		while (true) {
			try {
				int offset = 0;
				// Writes 16-byte pieces, so 40 bytes go out as 16, 16 and 8. The resend flag
				// reaches every piece except the last, giving true, true, false when resend is
				// true.
				while (offset < data.length) {
					int chunkSize = data.length - offset;
					if (chunkSize > 0x10) {
						chunkSize = 0x10;
					}
					final byte[] chunk = new byte[chunkSize];
					System.arraycopy(data, offset, chunk, 0, chunk.length);
					writeCommand(writeCharacteristic, 1, chunk,
							offset + chunkSize < data.length && resend);
					offset += 0x10;
				}
				logDebug("Command " + toHex(cmdId) + " sent, value 0x" + toHex(data));
				service.sendLogBroadcast(1, "Command " + toHex(cmdId) + " sent, value 0x" + toHex(data));

				Long timeout = cmd.getTimeout();
				if (timeout == null) {
					// The default reply window is 3000 ms. Each await starts its own deadline, so
					// with the single retry a command can wait about twice its timeout.
					timeout = 3000L;
				}
				if (timeout <= 0) {
					return null;
				}
				return handshaking ?
						awaitCipheredResponse(cmd, timeout, cmdId) : awaitPlainResponse(cmd, timeout, cmdId);
			} catch (final TimeoutException e) {
				if (resent) {
					throw e;
				}
				// The retry writes the same already-encrypted bytes again without encrypting them
				// a second time.
				resent = true;
				logDebug("Executing command " + toHex(cmdId)
						+ ", value 0x" + toHex(data) + ": timeout, retry");
			}
		}
	}
}
