/*
 * Serves a time-format GATT service whose single read/notify characteristic holds one unsigned
 * byte, mirrored from the system TIME_12_24 setting: 0 for 12-hour and 1 for 24-hour. Construction
 * registers a content observer on that setting and caches its current value. The observer
 * refreshes the cache and notifies the connected device when notifications are on.
 * TimeFormatServerCallback answers client requests and records the connected device and
 * notification flag through the setters here. getHardCodeProfileServices must create the
 * characteristic, and setBluetoothGattServer must supply the server, before reads are answered or
 * notifications sent.
 */
package com.mediatek.leprofiles.timeformat;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.provider.Settings;
import android.util.Log;

import com.mediatek.leprofiles.BleGattUuid;
import com.mediatek.leprofiles.LeServer;

import java.util.ArrayList;
import java.util.List;

public class TimeFormatGattServer implements LeServer {
     private static final int FORMAT_12H = 0;
     private static final int FORMAT_24H = 1;
     /**
      * Used whenever the setting cannot be read or holds neither "12" nor "24".
      */
     private static final int FORMAT_DEFAULT = FORMAT_12H;

     /**
      * String values of Settings.System.TIME_12_24, mapped to the byte codes above.
      */
     private static final String FORMAT_12H_VALUE = "12";
     private static final String FORMAT_24H_VALUE = "24";

     private static final String TAG = "TimeFormatGattServer";

     private static TimeFormatGattServer INSTANCE;

     private Context mContext = null;
     private ContentObserver formatObserver = null;

     /**
      * Cached format, filled at init and replaced by the observer on a change; reads are answered
      * from it.
      */
     private int timeFormat = FORMAT_DEFAULT;
     /**
      * Set by client writes to the configuration descriptor and cleared on disconnect.
      */
     private boolean notifyEnabled = false;
     private BluetoothGattServer gattServer;
     /**
      * Holds one device: a later connection replaces it, and any disconnect clears it.
      */
     private BluetoothDevice connectedDevice = null;
     /**
      * Null until getHardCodeProfileServices runs; the observer skips notifying while it is null.
      */
     private BluetoothGattCharacteristic timeFormatCharacteristic = null;

     private final BluetoothGattServerCallback serverCallback =
             new TimeFormatServerCallback(this);

     private TimeFormatGattServer(Context context) {
         mContext = context;
         // The handler binds to the Looper of the thread that first calls getInstance, so observer
         // callbacks run on that thread.
         formatObserver = new TimeFormatObserver(this, new TimeFormatHandler(this));
         init();
     }

     public int getTimeFormat() {
         return currentTimeFormat();
     }

     public void setTimeFormat(int format) {
         timeFormat = format;
     }

     public void setConnectedDevice(BluetoothDevice device) {
         connectedDevice = device;
     }

     public void setNotifyEnabled(boolean enabled) {
         notifyEnabled = enabled;
     }

     public BluetoothGattServer getGattServer() {
         return gattServer;
     }

     /**
      * Reads the setting on each call: "24" gives 1 and "12" gives 0. A null value, as for an
      * unset setting, or a missing context gives the 12-hour default.
      */
     private int readSystemTimeFormat() {
         ContentResolver resolver = null;
         if (mContext != null) {
             resolver = mContext.getContentResolver();
             if (resolver != null) {
                 String systemFormat = null;
                 systemFormat = Settings.System.getString(resolver,
                         Settings.System.TIME_12_24);
                 if (FORMAT_12H_VALUE.equals(systemFormat)) {
                     return FORMAT_12H;
                 } else if (FORMAT_24H_VALUE.equals(systemFormat)) {
                     return FORMAT_24H;
                 }
             }
         }
         return FORMAT_DEFAULT;
     }

     private int currentTimeFormat() {
         return timeFormat;
     }

     public boolean isNotifyEnabled() {
         return notifyEnabled;
     }

     public int getSystemTimeFormat() {
         return readSystemTimeFormat();
     }

     public int getCachedTimeFormat() {
         return timeFormat;
     }

     public BluetoothDevice getConnectedDevice() {
         return connectedDevice;
     }

     public BluetoothGattCharacteristic getTimeFormatCharacteristic() {
         return timeFormatCharacteristic;
     }

     /**
      * The observer is registered before the initial value is read, so a change made between the
      * two steps still reaches onChange.
      */
     private void init() {
         if (mContext != null) {
             mContext.getContentResolver().registerContentObserver(
                     Settings.System.getUriFor(Settings.System.TIME_12_24), true, formatObserver);
         }
         timeFormat = readSystemTimeFormat();
         Log.d(TAG, "init time format is " + timeFormat);
     }

     /**
      * Only the context from the first call is kept; later calls return the same instance whatever
      * context they pass.
      */
     public static final TimeFormatGattServer getInstance(Context context) {
         if (INSTANCE == null) {
             INSTANCE = new TimeFormatGattServer(context);
         }
         return INSTANCE;
     }

    /**
     * Stops following the setting; the instance stays cached in INSTANCE.
     */
    public void release() {
        mContext.getContentResolver().unregisterContentObserver(formatObserver);
    }

    @Override
    public BluetoothGattServerCallback getGattServerCallback() {
        return serverCallback;
    }

    /**
     * Each call builds a fresh service and replaces timeFormatCharacteristic. The value starts at
     * the 12-hour default, and the read callback rewrites it from the cache before every response.
     * The configuration descriptor starts with notifications disabled.
     */
    @Override
    public List getHardCodeProfileServices() {
        List<BluetoothGattService> services = new ArrayList<BluetoothGattService>();
        BluetoothGattService service = new BluetoothGattService(
                BleGattUuid.Service.TIME_FORMAT_SERVICE,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        timeFormatCharacteristic = new BluetoothGattCharacteristic(
                BleGattUuid.Char.TIME_FORMAT,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        timeFormatCharacteristic.setValue(FORMAT_DEFAULT,
                BluetoothGattCharacteristic.FORMAT_UINT8, 0);
        BluetoothGattDescriptor descriptor = new BluetoothGattDescriptor(
                BleGattUuid.Desc.CLIENT_CHARACTERISTIC_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE);
        descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        timeFormatCharacteristic.addDescriptor(descriptor);
        service.addCharacteristic(timeFormatCharacteristic);
        services.add(service);
        return services;
    }

    @Override
    public void setBluetoothGattServer(BluetoothGattServer gattServer) {
        this.gattServer = gattServer;
    }

}
