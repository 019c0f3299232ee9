/*
 * Stand-in for the MediaTek Wearable SDK's WearableManager (not served). The phone listens for the
 * watch's SPP link (android.bluetooth's RFCOMM server); messages go both ways as frames, a 4-byte
 * big-endian length then the text, and a message from the watch goes to each controller whose
 * receiver tag is its first or second word. The link is connected once the watch's first message,
 * "wearable version <n>", gives its version. While linked it also keeps a GATT link to the watch for the LE profile
 * clients (WearableClientProfileManager).
 */
package com.mediatek.wearable;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.mediatek.wearableProfiles.WearableClientProfileManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class WearableManager {
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final String ACTION_INCOMING = "com.mediatek.wearable.INCOMING";
    private static WearableManager instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<WearableListener> listeners = new ArrayList<>();
    private final List<Controller> controllers = new ArrayList<>();
    private Context context;
    private BluetoothDevice remoteDevice;
    private BluetoothSocket socket;
    private DataOutputStream out;
    private BluetoothGatt gatt;
    private int state;
    private int remoteVersion;

    public static synchronized WearableManager getInstance() {
        if (instance == null) instance = new WearableManager();
        return instance;
    }

    /** 0: SPP. */
    public int getWorkingMode() {
        return 0;
    }

    public int getRemoteDeviceVersion() {
        return remoteVersion;
    }

    public BluetoothDevice getRemoteDevice() {
        return remoteDevice;
    }

    public int getConnectState() {
        return state;
    }

    public void registerWearableListener(WearableListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void addController(Controller controller) {
        if (!controllers.contains(controller)) {
            controllers.add(controller);
            controller.init();
        }
    }

    /** Listens for the watch's link. */
    public void connect(Context context, BluetoothDevice device) {
        this.context = context.getApplicationContext();
        if (remoteDevice != null && !remoteDevice.equals(device)) close(0);
        if (remoteDevice == null || !remoteDevice.equals(device)) {
            remoteDevice = device;
            for (WearableListener l : new ArrayList<>(listeners)) l.onDeviceChange(device);
        }
        if (state == 1 || state == 3) return;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        this.context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                c.unregisterReceiver(this);
                onIncoming(adapter.retrieveConnectedRfcommSocket(SPP_UUID));
            }
        }, new IntentFilter(ACTION_INCOMING), Context.RECEIVER_NOT_EXPORTED);
        adapter.startRfcommServer("wearable", SPP_UUID, PendingIntent.getBroadcast(this.context, 0,
                new Intent(ACTION_INCOMING).setPackage(this.context.getPackageName()), PendingIntent.FLAG_IMMUTABLE));
        setState(1);
    }

    public void disconnect() {
        close(0);
    }

    private void onIncoming(BluetoothSocket incoming) {
        if (incoming == null) return;
        socket = incoming;
        setState(2);
        try {
            out = new DataOutputStream(socket.getOutputStream());
            DataInputStream in = new DataInputStream(socket.getInputStream());
            Thread reader = new Thread(() -> {
                try {
                    while (true) {
                        byte[] message = new byte[in.readInt()];
                        in.readFully(message);
                        main.post(() -> dispatch(message));
                    }
                } catch (IOException e) {
                    main.post(() -> {
                        if (socket == incoming) close(5);
                    });
                }
            });
            reader.setDaemon(true);
            reader.start();
        } catch (IOException e) {
            close(4);
            return;
        }
    }

    private void dispatch(byte[] message) {
        String[] words = new String(message, StandardCharsets.UTF_8).split(" ", 3);
        if (words.length == 3 && words[0].equals("wearable") && words[1].equals("version")) {
            remoteVersion = Integer.parseInt(words[2].trim());
            gatt = remoteDevice.connectGatt(context, false, WearableClientProfileManager.getWearableClientProfileManager().callback);
            setState(3);
            return;
        }
        for (Controller c : new ArrayList<>(controllers)) {
            if (c.getReceiverTags().contains(words[0]) || words.length > 1 && c.getReceiverTags().contains(words[1])) {
                c.onReceive(message);
            }
        }
    }

    /** Writes one message; false when there is no link. */
    boolean write(String header, byte[] data) {
        if (out == null) return false;
        byte[] head = header.getBytes(StandardCharsets.UTF_8);
        int length = head.length + (data != null ? data.length : 0);
        try {
            out.writeInt(length);
            out.write(head);
            if (data != null) out.write(data);
            out.flush();
            return true;
        } catch (IOException e) {
            close(5);
            return false;
        }
    }

    private void close(int newState) {
        out = null;
        BluetoothAdapter.getDefaultAdapter().stopRfcommServer(SPP_UUID);
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            socket = null;
        }
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
        if (state != 0) setState(newState);
        if (newState != 0) setState(0);
    }

    private void setState(int newState) {
        int old = state;
        state = newState;
        for (WearableListener l : new ArrayList<>(listeners)) l.onConnectChange(old, newState);
        for (Controller c : new ArrayList<>(controllers)) c.onConnectionStateChange(newState);
    }
}
