/*
 * Switches a connected device into its DFU bootloader. enterDfuMode needs prepare and
 * selectService to have run first, so that hardwarePlatform, gatt and notifyCharacteristic are
 * set. It enables notifications and sends the mark-DFU command through markDfu and the inherited
 * sendCommand, then branches on hardwarePlatform. A recognized platform gets at most a flash erase
 * and a false result. An unrecognized one (0 or -1) waits for the link to drop, closes the GATT,
 * writes the attempt count and device addresses into the intent and restarts the service so it
 * reconnects to the bootloader.
 */
package app.ota.microdfu;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import app.ota.microdfu.internal.exception.DeviceDisconnectedException;
import app.ota.microdfu.internal.exception.DfuException;
import app.ota.microdfu.internal.exception.UploadAbortedException;
import app.util.AppHelper;
import app.util.address.DeviceAddressUtils;

import com.cqkct.fundo.dfu.DfuBaseService;
import com.valbelia.bluetooth.pkt.FunDo.LePacket;
import com.valbelia.bluetooth.pkt.FunDo.DfuModePacket;
import com.valbelia.bluetooth.pkt.FunDo.FlashPacket;
import com.valbelia.bluetooth.utils.Log;

import java.util.concurrent.TimeoutException;

public class CommandDfuEntry extends CommandDfuProtocol {

	public CommandDfuEntry(@NonNull Intent intent, @NonNull DfuBaseService service) {
		super(intent, service);
	}

	@Override
	public void onIntent(@NonNull Intent intent) throws DfuException, DeviceDisconnectedException, UploadAbortedException {

	}

	/**
	 * 进入 DFU bootloader 模式
	 *
	 * @param intent 意图
	 * @return 是否重启成功
	 * @throws DfuException 异常
	 * @throws DeviceDisconnectedException 异常
	 * @throws UploadAbortedException 异常
	 */
	public boolean enterDfuMode(@NonNull Intent intent) throws DfuException, DeviceDisconnectedException, UploadAbortedException {
		final BluetoothGatt gatt = this.gatt;
		final String deviceAddress = gatt.getDevice().getAddress();
		// Number of earlier restarts into the bootloader, carried in the intent and raised by one
		// at each restart below; when the extra is absent it counts as 0.
		final int attemptNumber = intent.getIntExtra("com.cqkct.fundo.dfu.EXTRA_ENABLE_DFU_MODE_ATTEMPT", 0);

		// 未识别平台时最多尝试3次进入DFU模式
		if ((hardwarePlatform == 0 || hardwarePlatform == -1) && attemptNumber >= 3) {
			Log.w(TAG, "Enter DFU mode failure");
			throw AppHelper.createDfuCommandError(service, 0xF, "Enter DFU mode failure", "Unable enter DFU mode", 7936);
		}

		progressInfo.setProgress(-2);
		// Replies to every command arrive as notifications on this characteristic, so they must be
		// enabled before markDfu sends anything.
		enableNotifications(notifyCharacteristic, 1);
		logInfo("Command RX Characteristic " + notifyCharacteristic.getUuid() + " Notifications enabled");


		try {
			// Only unrecognized platforms pass true, which markDfu forwards as sendCommand's
			// resend flag. The boolean markDfu returns is ignored; only whether it throws changes
			// the flow.
			if (hardwarePlatform == 0 || hardwarePlatform == -1) {
				progressInfo.setProgress(-3);
				markDfu(true);
			} else {
				markDfu(false);
			}
		} catch (final TimeoutException | UnsupportedOperationException e) {
			if (hardwarePlatform == -1) {
				Log.e(TAG, e.getMessage());
				service.sendLogBroadcast(1, e.getMessage());
				service.terminateConnection(gatt, 4104);
			}
		}

		if (hardwarePlatform != 0 && hardwarePlatform != -1) {
			// Platform 4 sends an erase command with a 5000 ms reply window. The logged result is
			// false only for a 0xF2 reply whose first payload byte is nonzero, and errors are only
			// logged, so the method returns false either way.
			if (hardwarePlatform == 4) {
				try {
					Log.i(TAG, "Erase flash...");
					final LePacket rsp = sendCommand(FlashPacket.newBuilder().setCommand(0xF1).setTimeout(5000L).build(), false);
					boolean result = true;
					if (rsp.getCommand() == 0xF2) {
						final byte[] data = rsp.getPayload();
						if (data.length > 0 && data[0] != 0) {
							result = false;
						}
					}
					Log.i(TAG, "Erase flash done: " + result);
				} catch (final TimeoutException | UnsupportedOperationException e) {
					final String msg = "Erase flash: " + e.getMessage();
					Log.i(TAG, msg);
				}
			}
			return false;
		}

		// 重启升级
		Log.i(TAG, "Disconnecting the remote device...");
		service.sendLogBroadcast(5, "Disconnecting the remote device...");
		// A true result is handled as the 1500 ms wait running out: the link is then dropped from
		// this side and the method blocks until the disconnect is confirmed.
		if (service.waitForDisconnect(SystemClock.elapsedRealtime() + 1500L)) {
			final String warning = "Wait device disconnect timeout (" + 1500L + "ms), force gatt.disconnect()";
			Log.i(TAG, warning);
			service.sendLogBroadcast(5, warning);
			gatt.disconnect();
			service.waitUntilDisconnected();
		}
		Log.i(TAG, "Disconnected by the remote device");
		service.sendLogBroadcast(1, "Disconnected by the remote device");

		final BluetoothGattService primaryService = gatt.getService(PRIMARY_SERVICE_UUID);
		boolean success = true;
		// When the primary DFU service or its command characteristic is absent, the cache refresh
		// is requested with a true flag before the GATT is closed.
		if (primaryService == null || primaryService.getCharacteristic(PRIMARY_COMMAND_RX_UUID) == null) {
			success = false;
		}
		service.refreshDeviceCache(gatt, !success);
		service.close(gatt);

		// Only unrecognized platforms store the next attempt count, the app address and its ISP
		// form for the restarted service.
		if (hardwarePlatform == 0 || hardwarePlatform == -1) {
			intent.putExtra("com.cqkct.fundo.dfu.EXTRA_ENABLE_DFU_MODE_ATTEMPT", attemptNumber + 1);
			intent.putExtra("com.cqkct.fundo.dfu.extra.EXTRA_APP_DEVICE_ADDRESS", deviceAddress);
			intent.putExtra("com.cqkct.fundo.dfu.extra.EXTRA_ISP_DEVICE_ADDRESS", DeviceAddressUtils.toIspAddress(deviceAddress));
		}
		Log.i(TAG, "Starting service that will connect to the DFU bootloader");
		service.sendLogBroadcast(1, "Starting service that will connect to the DFU bootloader");
		final Intent newIntent = new Intent();
		// fillIn copies the original's action, data and extras, and, because of these flags, its
		// component and package too, so the new intent starts the same service.
		newIntent.fillIn(intent, Intent.FILL_IN_COMPONENT | Intent.FILL_IN_PACKAGE);
		restartService(newIntent, true);
		return true;
	}

	/**
	 * Sends DFU-mode command 0x10 with no payload and requires reply command 0x11; any other reply
	 * throws UnsupportedOperationException. The result is false only when the payload's first byte
	 * is 0, so {0x00} gives false while an empty payload or {0x05} gives true. Timeouts and
	 * unsupported replies are logged and rethrown.
	 */
	public final boolean markDfu(final boolean write) throws DfuException, DeviceDisconnectedException, UploadAbortedException, TimeoutException {
		try {
			Log.i(TAG, "Mark DFU...");
			final LePacket cmd = DfuModePacket.newBuilder().setCommand(0x10).setPayload(null).build();
			final LePacket rsp = sendCommand(cmd, write);
			if (rsp.getCommand() != 0x11) {
				throw new UnsupportedOperationException("unsupported Norvale cmd: 0x01 0x10");
			}
			final byte[] data = rsp.getPayload();
			final boolean result = !(data.length > 0 && data[0] == 0);
			Log.i(TAG, "Mark DFU done: " + result);
			return result;
		} catch (final TimeoutException | UnsupportedOperationException e) {
			final String msg = "Mark DFU: " + e.getMessage();
			Log.i(TAG, msg);
			throw e;
		}
	}
}
