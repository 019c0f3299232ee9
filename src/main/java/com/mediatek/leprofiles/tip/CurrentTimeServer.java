/*
 * Serves the Current Time service to a connected watch. getHardCodeProfileServices builds the
 * service and keeps its Current Time characteristic. The update methods fill a given
 * characteristic's value when it is read, and handleTimeChanged rewrites the kept characteristic
 * and notifies the stored device. Time events come from the DefaultTimeChangeObserver made in the
 * constructor. The static accessors let helper objects that hold the instance read and set its
 * private server, device, notify flag and handler. Before a notification goes out, the service
 * must have been built and both the server and a connected device must be set.
 */
package com.mediatek.leprofiles.tip;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;

import com.mediatek.leprofiles.BleGattUuid;
import com.mediatek.leprofiles.LeServer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * The phone's Current Time service: the watch reads the time (Exact Time 256 with the adjust
 * reason), the local time info and the reference time info, and is notified when the time, the
 * time zone or daylight saving changes.
 */
public class CurrentTimeServer implements LeServer {
    /**
     * These field initialisers run before the constructor body, so the callback and handler
     * receive this before the observer exists.
     */
    private final CurrentTimeGattCallback callback = new CurrentTimeGattCallback(this);
    private final Handler handler = new TimeChangeHandler(this);
    private final DefaultTimeChangeObserver observer;
    private BluetoothGattServer gattServer;
    private BluetoothGattCharacteristic currentTime;
    private BluetoothDevice connectedDevice;
    private boolean notifiable;

    /**
     * Package-private, so instances are made inside the package, as CtsGattServerProxy does.
     */
    CurrentTimeServer(Context context) {
        observer = new DefaultTimeChangeObserver(context, new TimeChangeDispatcher(this));
    }

    public static BluetoothGattServer getGattServer(CurrentTimeServer s) {
        return s.gattServer;
    }

    public static void setConnectedDevice(CurrentTimeServer s, BluetoothDevice device) {
        s.connectedDevice = device;
    }

    public static void setNotifiable(CurrentTimeServer s, boolean notifiable) {
        s.notifiable = notifiable;
    }

    public static boolean isNotifiable(CurrentTimeServer s) {
        return s.notifiable;
    }

    public static Handler getHandler(CurrentTimeServer s) {
        return s.handler;
    }

    /** The time changed: the value is set and the watch notified. */
    public static void handleTimeChanged(CurrentTimeServer s, long time, int reason) {
        // Until getHardCodeProfileServices has run there is no characteristic, and the change is
        // dropped.
        if (s.currentTime == null) return;
        s.currentTime.setValue(exactTime(time, reason));
        // The value is updated even with no device or server, so a later read returns the new
        // time.
        if (s.gattServer != null && s.connectedDevice != null) {
            // false asks for a notification rather than an indication, so no confirmation comes
            // back from the watch.
            s.gattServer.notifyCharacteristicChanged(s.connectedDevice, s.currentTime, false);
        }
    }

    private static byte[] exactTime(long time, int reason) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        int year = c.get(Calendar.YEAR);
        // Calendar counts Sunday as 1 to Saturday as 7; this maps Monday (2) to (2+5)%7+1 = 1 and
        // Sunday (1) to (1+5)%7+1 = 7.
        int weekday = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
        // The year goes low byte first. The month gets +1 because Calendar months start at 0. The
        // fraction is in 1/256 s: 500 ms gives 500*256/1000 = 128, and 999 ms gives 255. Fields
        // come from the default time zone, so this is local time.
        return new byte[]{(byte) year, (byte) (year >> 8), (byte) (c.get(Calendar.MONTH) + 1), (byte) c.get(Calendar.DAY_OF_MONTH),
                (byte) c.get(Calendar.HOUR_OF_DAY), (byte) c.get(Calendar.MINUTE), (byte) c.get(Calendar.SECOND), (byte) weekday,
                (byte) (c.get(Calendar.MILLISECOND) * 256 / 1000), (byte) reason};
    }

    public void updateCurrentTime(BluetoothGattCharacteristic characteristic) {
        // A plain read always reports reason TIME_REASON_0, unlike pushed changes, which pass
        // their own reason.
        characteristic.setValue(exactTime(System.currentTimeMillis(), TipConstants.TIME_REASON_0));
    }

    /** The time zone in quarter hours, and the daylight saving offset (0 standard, 4 one hour). */
    public void updateLocalTimeInfo(BluetoothGattCharacteristic characteristic) {
        TimeZone zone = TimeZone.getDefault();
        long now = System.currentTimeMillis();
        // 900000 ms is 15 minutes; a one-hour saving of 3600000 ms gives 4, and outside daylight
        // time it is 0.
        int dst = zone.inDaylightTime(new java.util.Date(now)) ? zone.getDSTSavings() / 900000 : 0;
        // The raw offset excludes daylight saving: +5:30 is 19800000 / 900000 = 22, and -3:00
        // gives -12, stored as a signed byte.
        characteristic.setValue(new byte[]{(byte) (zone.getRawOffset() / 900000), (byte) dst});
    }

    /** Set by hand, accuracy and time since the update unknown. */
    public void updateRefTimeInfo(BluetoothGattCharacteristic characteristic) {
        characteristic.setValue(new byte[]{(byte) TipConstants.TIME_REASON_4, (byte) TipConstants.TIME_VALUE_255,
                (byte) TipConstants.TIME_VALUE_255, (byte) TipConstants.TIME_VALUE_255});
    }

    @Override
    public BluetoothGattServerCallback getGattServerCallback() {
        return callback;
    }

    @Override
    public List getHardCodeProfileServices() {
        BluetoothGattService service = new BluetoothGattService(BleGattUuid.Service.CURRENT_TIME, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // Each call replaces the kept characteristic, so handleTimeChanged updates the one from
        // the latest build.
        currentTime = new BluetoothGattCharacteristic(BleGattUuid.Char.CURRENT_TIME,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        BluetoothGattDescriptor config = new BluetoothGattDescriptor(BleGattUuid.Desc.CLIENT_CHARACTERISTIC_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE);
        // Notifications start disabled until the client writes this configuration descriptor.
        config.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        currentTime.addDescriptor(config);
        service.addCharacteristic(currentTime);
        service.addCharacteristic(new BluetoothGattCharacteristic(BleGattUuid.Char.LOCAL_TIME_INFO,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ));
        service.addCharacteristic(new BluetoothGattCharacteristic(BleGattUuid.Char.REF_TIME_INFO,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ));
        List<BluetoothGattService> services = new ArrayList<>();
        services.add(service);
        return services;
    }

    @Override
    public void setBluetoothGattServer(BluetoothGattServer server) {
        gattServer = server;
    }
}
