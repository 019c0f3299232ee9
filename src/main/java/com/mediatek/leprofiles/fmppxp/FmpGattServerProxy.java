/*
 * Singleton that exposes FmpServerCore through the LeServer interface, forwarding the GATT server
 * callback, the hard-coded service list, the server handle and a custom alerter.
 */
package com.mediatek.leprofiles.fmppxp;

import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.content.Context;

import com.mediatek.leprofiles.LeServer;

import java.util.List;

public class FmpGattServerProxy implements LeServer {

	private static FmpGattServerProxy instance;
	public FmpServerCore serverCore;

	private FmpGattServerProxy(Context context) {
		serverCore = FmpServerCore.getInstance(context);
	}

	/**
	 * Only the first call's context is used; later calls return the same proxy whatever context
	 * they pass.
	 */
	public static final FmpGattServerProxy getInstance(Context context) {
		if (instance == null) {
			instance = new FmpGattServerProxy(context);
		}
		return instance;
	}

	@Override
	public BluetoothGattServerCallback getGattServerCallback() {
		// Each forwarder returns null or does nothing while serverCore is null.
		if (serverCore != null) {
			return serverCore.getGattServerCallback();
		}
		return null;
	}

	@Override
	public List getHardCodeProfileServices() {
		if (serverCore != null) {
			return serverCore.getHardCodeProfileServices();
		}
		return null;
	}

	@Override
	public void setBluetoothGattServer(BluetoothGattServer gattServer) {
		if (serverCore != null) {
			serverCore.setBluetoothGattServer(gattServer);
		}
	}

	public void setCustomizedAlerter(FmpServerAlerter myAlerter) {
		// A null alerter is ignored, and the core is not called.
		if (serverCore != null && myAlerter != null) {
			serverCore.setCustomizedAlerter(myAlerter);
		}
	}
}
