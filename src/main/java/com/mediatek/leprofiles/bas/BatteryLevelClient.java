package com.mediatek.leprofiles.bas;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.mediatek.leprofiles.BleGattUuid;
import com.mediatek.wearableProfiles.GattRequestManager;
import com.mediatek.wearableProfiles.WearableClientProfileManager;

import java.util.TreeSet;
import java.util.UUID;

/**
 * Bluetooth GATT Client, implementation of Battery Service,
 *      with the addition of querying and subscribing for notification of Battery Level.
 */
public class BatteryLevelClient {
	
	private static final String TAG = "BasGattClient";
	
	/* Field */
	// interface to handle Battery Value Changed event
	private BatteryChangeListener batteryListener = null;
	// interface to interact with Gatt
	private BluetoothGatt gatt = null;
	// the BATTERY_LEVEL characteristic
	private BluetoothGattCharacteristic levelCharacteristic = null;
	// enable notification descriptor, within BATTERY_LEVEL characteristic
	private BluetoothGattDescriptor configDescriptor = null;
	// the BATTERY_LEVEL value, -1 means uninitialized
	private int batteryLevel = -1;
	// read by the profile callback through isEnabled
	private boolean enabled = true;
	// value of configDescriptor to enable notification
	private byte[] notifyValue = { BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE[0],
			BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE[1] };
	
	private GattProfileCallback profileCallback;
	
	/* Singleton */
	private static BatteryLevelClient instance = null;
	/**
	 * Created lazily on first call. Creating it also registers the profile callback with the
	 * wearable profile manager, so the first getInstance has that side effect.
	 */
	public static BatteryLevelClient getInstance() {
		if(instance == null) {
			instance = new BatteryLevelClient();
		}
		return instance;
	}
	
	private BatteryLevelClient() {
		// GATT profile callback
		profileCallback = new GattProfileCallback(this, null);
		// uuids of interest for callback
		TreeSet<UUID> uuids = new TreeSet<UUID>();
		// The callback is only given the Battery Level characteristic and its client config
		// descriptor as UUIDs of interest.
		uuids.add(BleGattUuid.Char.BATTERY_LEVEL);
		uuids.add(BleGattUuid.Desc.CLIENT_CHARACTERISTIC_CONFIG);
		profileCallback.addUuids(uuids);
		
		// register gatt with system
		WearableClientProfileManager.getWearableClientProfileManager()
				.registerWearableClientProfile(profileCallback, null);
	}
	
	/**
	 * Request to read onto the BATTERY_LEVEL characteristic
	 */
	private void requestBatteryRead() {
		// Does nothing until the profile callback has supplied both the GATT and the
		// characteristic through setGatt and setCharacteristic.
		if(gatt != null && levelCharacteristic != null) {
			GattRequestManager.getInstance().readCharacteristic(gatt, levelCharacteristic);
		}
	}
	
	/**
	 * Request to write onto the BATTERY_LEVEL characteristic's client config descriptor
	 */
	private void enableNotifications() {
		if(gatt != null && configDescriptor != null) {
			// The value is set on the descriptor before the write is queued, so the write carries
			// the enable-notification bytes.
			configDescriptor.setValue(notifyValue);
			GattRequestManager.getInstance().writeDescriptor(gatt, configDescriptor);
		}
	}
	
	/**
	 * Ignores null input, characteristics outside the Battery Service, and null or empty values.
	 * Only the first byte is used: a first byte of 0x55 gives level 85.
	 */
	private void onCharacteristicUpdate(BluetoothGattCharacteristic characteristic) {
		if(characteristic == null) {
			return;
		}
		BluetoothGattService service = characteristic.getService();
		
		if(service != null && service.getUuid().equals(BleGattUuid.Service.BATTERY_SERVICE)) { 
			if(characteristic.getUuid().equals(BleGattUuid.Char.BATTERY_LEVEL)) {
				byte[] value = characteristic.getValue();
				if(value != null && value.length > 0) {
					int battery = (int) value[0];
					updateBatteryLevel(battery, true);
				}
			}
		}
	}
	
	//------------------- Wrapper -----------------------
	
	public static boolean isEnabled(BatteryLevelClient client) {
		return client.enabled;
	}
	
	/**
	 * Register an interface for handling Battery Changed event
	 */
	public void registerBatteryChangeListener(BatteryChangeListener listener) {
		batteryListener = listener;
	}
	
	/**
	 * Remove the interface for handling Battery Changed event
	 */
	public void unregisterBatteryChangeListener() {
		batteryListener = null;
	}
	
	//--------------- Interface with the profile callback ------------------
	
	public static void dispatchBatteryLevel(BatteryLevelClient client, int level, boolean isOn) {
		client.updateBatteryLevel(level, isOn);
	}
	
	/**
	 * These static accessors take the client explicitly so the profile callback can reach its
	 * private state.
	 */
	public static void setGatt(BatteryLevelClient client, BluetoothGatt gatt) {
		client.gatt = gatt;
	}
	
	public static BluetoothGatt getGatt(BatteryLevelClient client) {
		return client.gatt;
	}
	
	public static void setCharacteristic(BatteryLevelClient client, BluetoothGattCharacteristic characteristic) {
		client.levelCharacteristic = characteristic;
	}
	
	public static BluetoothGattCharacteristic getCharacteristic(BatteryLevelClient client) {
		return client.levelCharacteristic;
	}
	
	public static void dispatchCharacteristic(BatteryLevelClient client, BluetoothGattCharacteristic characteristic) {
		client.onCharacteristicUpdate(characteristic);
	}
	
	public static void setDescriptor(BatteryLevelClient client, BluetoothGattDescriptor descriptor) {
		client.configDescriptor = descriptor;
	}
	
	public static BluetoothGattDescriptor getDescriptor(BatteryLevelClient client) {
		return client.configDescriptor;
	}
	
	public static void readBatteryLevel(BatteryLevelClient client) {
		client.requestBatteryRead();
	}
	
	public static void enableBatteryNotifications(BatteryLevelClient client) {
		client.enableNotifications();
	}
	
	/**
	 * With no listener registered, nothing is stored, so batteryLevel keeps the last value seen
	 * while a listener was present, or -1. A repeat of the same level, such as 85 then 85, still
	 * reaches the listener but with alert forced to false.
	 */
	private void updateBatteryLevel(int level, boolean alert) {
		if(batteryListener != null) {
			alert = batteryLevel == level ? false: alert;
			batteryLevel = level;
			batteryListener.onBatteryValueChanged(level, alert);
		}
	}

}
