/*
 * Drives one BLE device connection on top of BleManager. connect(), disconnect() and close() hop
 * onto the callback looper, which owns all mutable state, while GATT operations are issued on the
 * main looper and user callbacks are posted there. After service discovery picks a write/notify
 * characteristic pair, initialize() requests a larger MTU and enables notifications, and
 * onDeviceReady() either runs the FF00 key handshake or reports CONNECTED straight away.
 * ConnectionRequests wait in a priority queue and run one at a time as currentRequest: each is
 * split into sub-packets, encrypted after a successful handshake, cut into MTU-sized chunks and
 * written one chunk per onFrameSent confirmation. Incoming notifications are decrypted,
 * reassembled by LePacket.Assembler and then matched to currentRequest or handed to the callback,
 * while timeouts, retries and disconnect cleanup end every request.
 */
package com.valbelia.bluetooth.conn;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.os.OperationCanceledException;

import com.cqkct.android.ble.BleManager;
import com.cqkct.android.ble.ConnectRequest;
import com.cqkct.android.ble.DisconnectRequest;
import com.cqkct.android.ble.MtuRequest;
import com.cqkct.android.ble.WriteRequest;
import com.cqkct.android.ble.callback.BeforeCallback;
import com.cqkct.android.ble.callback.DataReceivedCallback;
import com.cqkct.android.ble.callback.DataSentCallback;
import com.cqkct.android.ble.callback.FailCallback;
import com.cqkct.android.ble.callback.InvalidRequestCallback;
import com.cqkct.android.ble.callback.MtuCallback;
import com.cqkct.android.ble.callback.SuccessCallback;
import com.cqkct.android.ble.data.Data;
import com.cqkct.android.ble.error.GattError;
import com.cqkct.android.ble.observer.BondingObserver;
import com.cqkct.android.ble.observer.ConnectionObserver;
import com.cqkct.fundo.dfu.LegacyDfuImpl;
import com.valbelia.bluetooth.OwnerHandler;
import com.valbelia.bluetooth.bean.BluetoothLeDevice;
import com.valbelia.bluetooth.callback.ClockDialPushCallback;
import com.valbelia.bluetooth.callback.PushFlashDataCallback;
import com.valbelia.bluetooth.pkt.FunDo.HandshakePacket;
import com.valbelia.bluetooth.pkt.FunDo.LePacket;
import com.valbelia.bluetooth.pkt.FunDo.ReplyPacket;
import com.valbelia.bluetooth.pkt.Packet;
import com.valbelia.bluetooth.utils.BondUtils;
import com.valbelia.bluetooth.utils.HexUtils;
import com.valbelia.bluetooth.utils.Log;
import com.valbelia.bluetooth.utils.Utils;
import com.valbelia.bluetooth.utils.bytes.ByteArrayWriter;

import ble.sdk.core.Connection;
import ble.sdk.core.GattUuids;
import ble.sdk.core.Request;
import ble.sdk.core.crypto.SessionCipher;
import watchface.push.PushHandle;
import watchface.push.PushListener;

import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * LE联接实例.
 */
public class LeConnection extends BleManager implements Connection {
    private static final String TAG = "Conn";
    private static final String LE_TAG = "LE";

    /**
     * Value passed to requestMtu in initialize(); the mtu field itself is never raised by the MTU
     * callback, only by the group 1 command 21 packet or setMtu.
     */
    public static final int MAX_MTU = 514;

    public static final int MIN_PACKET_LENGTH = 176;

    /**
     * Same value as the literal 190 that getPacketLength() returns when no packet length is known
     * and that handleDeviceInfoPacket uses as a floor.
     */
    public static final int DEFAULT_PACKET_LENGTH = 190;

    public static final int MAX_PACKET_LENGTH = 0xFFFF;

    // bond events reported through ConnectionCallback.onBondEvent
    public static final int BOND_EVENT_BONDING = -1;

    public static final int BOND_EVENT_PAIRING_REQUEST = -2;

    public static final int BOND_EVENT_BONDED = -3;

    public static final int BOND_EVENT_BOND_NONE = -4;

    /**
     * Usable payload of the default ATT MTU: 23 minus the 3-byte ATT header gives 20, or 16 when
     * one specific device model runs API 21 and the start value is 19. resetState restores mtu to
     * this on every connection and setMtu never goes below it.
     */
    public static final int DEFAULT_MTU;

    static {
        int x = 23;
        if (("Redmi Note 3".equals(Build.MODEL) && Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP)) {
            x = 19;
        }
        DEFAULT_MTU = x - 3;
    }

    /**
     * The target device; its flags (pair before GATT, handshake support, DFU mode, device type)
     * decide which connect and setup paths run.
     */
    private final BluetoothLeDevice bleDevice;

    /**
     * Main-looper handler used for BleManager calls and for every user-facing callback.
     */
    private final Handler mainHandler;

    /**
     * Looper that owns connection state, queues and handshake data; runOnCallbackThread runs
     * inline when already on it, otherwise posts.
     */
    private final Handler callbackHandler;

    /**
     * When null, events are not reported and a DISCONNECTED update also closes the base connection
     * itself (see updateStateWithReason).
     */
    @Nullable
    private final ConnectionCallback callback;

    /**
     * Enables the single reconnect attempt in onDeviceFailedToConnect when the connect fails with
     * status 133.
     */
    private final boolean retryOnGatt133;

    /**
     * Remembers whether the last doConnectLe used autoConnect; the 133 retry flips it to try the
     * other mode.
     */
    private boolean useLegacyConnect;

    /**
     * Set while the one 133 retry is in progress so a second 133 ends the attempt; cleared by
     * internalConnect before the first connectLe.
     */
    private boolean retryingConnect;

    /**
     * Set when service discovery finds the data service; sendRequest treats null as "not connected
     * yet", which failRequest maps to no retry.
     */
    private BluetoothGattService gattService;

    /**
     * Non-null only while a usable write characteristic is known; cleared on disconnecting and
     * disconnected, so it doubles as the "link is usable" test in sendChunk, retries and
     * isCommandAvailable.
     */
    private BluetoothGattCharacteristic writeCharacteristic;

    private BluetoothGattCharacteristic notifyCharacteristic;

    /**
     * Tri-state: TRUE when only the DFU service was found, null when unknown or reset;
     * isUpgradeRequired reads null as false.
     */
    private Boolean upgradeRequired;

    /**
     * Starts true so observer events arriving before connect() are ignored; connect() clears it
     * and disconnect() sets it back with compareAndSet so only the first disconnect call acts.
     */
    private final AtomicBoolean disconnectRequested = new AtomicBoolean(true);

    /**
     * Only written on the callback looper; bond receiver actions and the 500 ms ready delay check
     * it before acting.
     */
    @NonNull
    private ConnectionState connectionState = ConnectionState.DISCONNECTED;

    /**
     * 传输单元.
     */
    private int mtu = DEFAULT_MTU;

    /**
     * 传输包长度.
     */
    private Integer packetLength = null;

    /**
     * Goes NONE -> HANDSHAKING when the handshake request frame is sent, then to SUCCESS,
     * UNSUPPORTED or FAILURE; resetState returns it to NONE on every new connection.
     */
    public enum HandshakeState {
        /**
         * 未开始握手
         */
        NONE,
        /**
         * 握手中
         */
        HANDSHAKING,
        /**
         * 设备不支持握手
         */
        UNSUPPORTED,
        /**
         * 握手及认证成功
         */
        SUCCESS,
        /**
         * 认证失败
         */
        FAILURE,
    }

    public enum ConnectionState {
        CONNECTING,
        CONNECTED,
        DISCONNECTING,
        DISCONNECTED
    }

    /**
     * Live only between sending the handshake request and its outcome; while non-null, every
     * received notification goes to onHandshakeFrame instead of the normal decrypt path.
     */
    private HandshakeSession handshake;

    /**
     * 握手加密器
     */
    private SessionCipher cipher;

    /**
     * isEncryptionActive() is true for UNSUPPORTED, SUCCESS and FAILURE, so unsolicited packets
     * are dispatched only after the handshake outcome is known.
     */
    private HandshakeState handshakeState = HandshakeState.NONE;

    /**
     * The one request in flight; responses, sent confirmations, timeouts and failures are matched
     * against it by identity, and a new one is polled only when this is null or finished.
     */
    private ConnectionRequest currentRequest;

    /**
     * Orders by descending priority, then by ascending sequence so equal priorities keep enqueue
     * order: priority 5 with sequence 9 runs before priority 0 with sequence 1, and priority 0
     * with sequence 3 before priority 0 with sequence 4.
     */
    private final Queue<ConnectionRequest> requestQueue = new PriorityQueue<>(8, new Comparator<ConnectionRequest>() {
        @Override
        public int compare(ConnectionRequest lhs, ConnectionRequest rhs) {
            int subtract = rhs.getPriority() - lhs.getPriority();
            if (subtract != 0) return subtract;
            if (lhs.getSequence() > rhs.getSequence()) return 1;
            if (lhs.getSequence() == rhs.getSequence()) return 0;
            return -1;
        }
    });

    /**
     * Sub-packets of the current request still to be encrypted and chunked; drained by onFrameSent
     * after all chunks of the previous one are confirmed, cleared on disconnect.
     */
    private final Queue<Packet> outgoingPackets = new LinkedList<>();

    /**
     * Write-sized pieces of the packet being sent; exactly one is in flight (pendingChunk) and the
     * next is written only after its sent confirmation arrives.
     */
    private final Queue<WriteChunk> outgoingChunks = new LinkedList<>();

    /**
     * Chunk currently handed to BleManager; onFrameSent compares the confirmed bytes against its
     * sent array to advance the pipeline.
     */
    private WriteChunk pendingChunk;

    /**
     * Keeps partial-packet state across notifications; reset on each new connection and drained
     * again on request timeout.
     */
    private final LePacket.Assembler packetAssembler = new LePacket.Assembler();

    /**
     * Set while the base manager reports bonding is required; no new request is polled and the
     * current request's timeout is cancelled until bonding ends.
     */
    private boolean paused;

    /**
     * Identity token for disconnectDelayed: connect, disconnect and internalDisconnect null it,
     * which makes a scheduled DisconnectTask do nothing.
     */
    private DisconnectTask disconnectTask;

    /**
     * Non-null while bondStateReceiver is registered, so register and unregister each happen only
     * once.
     */
    private BroadcastReceiver registeredBondReceiver;

    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        }
    };

    /**
     * Only registered when the device must pair before GATT connect; it drives that pre-connect
     * bonding and ignores every other device's broadcasts.
     */
    private final BroadcastReceiver bondStateReceiver = new BroadcastReceiver() {
        // Values 10, 11 and 12 are BluetoothDevice.BOND_NONE, BOND_BONDING and BOND_BONDED; the
        // names are only used for logging.
        private String bondStateName(int bondState) {
            switch (bondState) {
                case 10:
                    return "BOND_NONE";
                case 11:
                    return "BOND_BONDING";
                case 12:
                    return "BOND_BONDED";
                default:
                    return "BOND_unknown";
            }
        }

        // Log-only names for the pairing variant extra; unknown values fall through to
        // VARIANT_unknown.
        private String pairingVariantName(int pairingVariant) {
            String VARIANT_unknown = "VARIANT_unknown";
            switch (pairingVariant) {
                case 0:
                    return "VARIANT_PIN";
                case 1:
                    return "VARIANT_PASSKEY";
                case 2:
                    return "VARIANT_PASSKEY_CONFIRMATION";
                case 3:
                    return "VARIANT_CONSENT";
                case 4:
                    return "VARIANT_DISPLAY_PASSKEY";
                case 5:
                    return "VARIANT_DISPLAY_PIN";
                case 6:
                    return "VARIANT_OOB_CONSENT";
                case 7:
                    return "VARIANT_PIN_16_DIGITS";
            }
            return VARIANT_unknown;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) return;

            switch (action) {
                case BluetoothDevice.ACTION_BOND_STATE_CHANGED: {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    final int prev = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, -1);
                    final int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                    // Broadcasts are system-wide, so events for any other device return before
                    // logging or posting.
                    if (!bleDevice.getDevice().equals(device)) return;
                    Log.d(TAG, "BOND_STATE: " + device + " [" + prev + "]" + bondStateName(prev) + " -> [" + bondState + "]" + bondStateName(bondState));

                    runOnCallbackThread(new Runnable() {
                        @Override
                        public void run() {
                            // Bond changes matter only during connect: after CONNECTED or after a
                            // disconnect they are ignored.
                            if (connectionState != ConnectionState.CONNECTING) return;

                            switch (bondState) {
                                // Losing the bond while connecting abandons the connect; becoming
                                // bonded starts the GATT connect that internalConnect held back.
                                case BluetoothDevice.BOND_NONE:
                                    notifyBondEvent(BOND_EVENT_BOND_NONE);
                                    internalDisconnect();
                                    break;
                                case BluetoothDevice.BOND_BONDED:
                                    notifyBondEvent(BOND_EVENT_BONDED);
                                    retryConnectLe();
                                    break;
                            }
                        }
                    });
                    break;
                }
                case BluetoothDevice.ACTION_PAIRING_REQUEST: {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    final int variant = intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, 0);
                    if (!bleDevice.getDevice().equals(device)) return;
                    Log.d(TAG, "PAIRING_REQUEST: " + device + " variant=[" + variant + "]" + pairingVariantName(variant) + " passkey=***");

                    runOnCallbackThread(new Runnable() {
                        @Override
                        public void run() {
                            // Pairing requests are only reported to the callback; the passkey is
                            // never read or logged.
                            if (connectionState != ConnectionState.CONNECTING) return;
                            notifyBondEvent(BOND_EVENT_PAIRING_REQUEST);
                        }
                    });
                    break;
                }
            }
        }
    };

    /**
     * Every BleManager listener below just hops to the callback looper so state is touched on one
     * thread only.
     */
    private final MtuCallback mtuListener = new MtuCallback() {
        @Override
        public void onMtuChanged(@NonNull final BluetoothDevice device, final int mtu) {
            runOnCallbackThread(new Runnable() {
                @Override
                public void run() {
                    LeConnection.this.onMtuChanged(device, mtu);
                }
            });
        }
    };
    /**
     * Copies the notified bytes and feeds them into the decrypt, handshake and assembly path.
     */
    private final DataReceivedCallback dataListener = new DataReceivedCallback() {
        @Override
        public void onDataReceived(@NonNull final BluetoothDevice device, @NonNull final Data data) {
            runOnCallbackThread(new Runnable() {
                @Override
                public void run() {
                    byte[] b = data.value;
                    decryptAndDispatch(device, b);
                }
            });
        }
    };
    /**
     * Fires when BleManager actually starts a write, so the current request's send timeout is
     * counted from that moment rather than from enqueue.
     */
    private final BeforeCallback beforeWriteListener = new BeforeCallback() {
        @Override
        public void onRequestStarted(@NonNull BluetoothDevice device) {
            runOnCallbackThread(new Runnable() {
                @Override
                public void run() {
                    rescheduleRequest(currentRequest);
                }
            });
        }
    };
    /**
     * Sent confirmations drive the chunk pipeline in onFrameSent, one write at a time.
     */
    private final DataSentCallback dataSentListener = new DataSentCallback() {
        @Override
        public void onDataSent(@NonNull final BluetoothDevice device, @NonNull final Data data) {
            runOnCallbackThread(new Runnable() {
                @Override
                public void run() {
                    byte[] b = data.value;
                    onFrameSent(device, b);
                }
            });
        }
    };
    /**
     * A failed write fails the current request with "write failed <status>", which failRequest
     * retries after 500 ms while attempts remain.
     */
    private final FailCallback sendFailedListener = new FailCallback() {
        @Override
        public void onRequestFailed(@NonNull final BluetoothDevice device, final int status) {
            runOnCallbackThread(new Runnable() {
                @Override
                public void run() {
                    onDataSendFailed(device, status);
                }
            });
        }
    };
    private final InvalidRequestCallback invalidListener = new InvalidRequestCallback() {
        @Override
        public void onInvalidRequest() {
            runOnCallbackThread(new Runnable() {
                @Override
                public void run() {
                    // -4 is the status onDataSendFailed turns into IOException("disconnected"), so
                    // an invalid write request is handled as a lost link and not retried.
                    onDataSendFailed(getDevice(), -4);
                }
            });
        }
    };

    /**
     * Created lazily by the start*Push methods with double-checked locking; volatile makes the
     * published instance visible to other threads.
     */
    private volatile DialPushController dialPushController;
    private volatile FlashDataController flashDataController;
    private volatile ClockDialController clockDialController;

    /**
     * Static, so sequences grow across all connections; only their order within one queue matters
     * for the comparator.
     */
    private static final AtomicLong requestSequence = new AtomicLong();

    /**
     * Observers registered here are called by BleManager off the callback looper; each one checks
     * disconnectRequested first and forwards the event with runOnCallbackThread.
     */
    public LeConnection(@NonNull Context app, @NonNull BluetoothLeDevice bleDevice, @NonNull Handler callbackHandler, @Nullable ConnectionCallback callback, boolean retryOnGatt133) {
        super(app);
        this.bleDevice = bleDevice;
        this.mainHandler = new OwnerHandler<>(Looper.getMainLooper(), this);
        this.callbackHandler = callbackHandler;
        this.callback = callback;
        this.retryOnGatt133 = retryOnGatt133;

        setConnectionObserver(new ConnectionObserver() {
            @Override
            public void onDeviceReady(@NonNull final BluetoothDevice device) {
                // Ready events after disconnect() are dropped so a closing link is not reported as
                // connected.
                if (disconnectRequested.get()) {
                    Log.i(TAG, device + " onDeviceReady: disconnect() called");
                    return;
                }
                Log.d(TAG, device + " onDeviceReady: delay 500 for wait connection parameters updated finish");
                // Waits 500 ms before handshake or CONNECTED, then checks state and
                // disconnectRequested again because either may have changed during the wait.
                postToCallbackDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (connectionState != ConnectionState.CONNECTING && connectionState != ConnectionState.CONNECTED) {
                            Log.i(TAG, device + " onDeviceReady after delay 500: state=" + connectionState);
                            return;
                        }
                        if (disconnectRequested.get()) {
                            Log.i(TAG, device + " onDeviceReady after delay 500: disconnect() called");
                            return;
                        }
                        LeConnection.this.onDeviceReady(device);
                    }
                }, 500);
            }

            @Override
            public void onDeviceDisconnected(@NonNull final BluetoothDevice device, final int reason, final int status) {
                Log.i(TAG, device + " onDeviceDisconnected: reason=" + reason + "(" + GattError.parseReason(reason) + ") and status=" + status + "(" + GattError.parse(status) + ")");
                runOnCallbackThread(new Runnable() {
                    @Override
                    public void run() {
                        LeConnection.this.onDeviceDisconnected(device, reason, status);
                    }
                });
            }

            @Override
            public void onDeviceFailedToConnect(@NonNull final BluetoothDevice device, final int reason, final int status) {
                Log.i(TAG, device + " onDeviceFailedToConnect: reason=" + reason + "(" + GattError.parseReason(reason) + ") and status=" + status + "(" + GattError.parse(status) + ")");
                runOnCallbackThread(new Runnable() {
                    @Override
                    public void run() {
                        LeConnection.this.onDeviceFailedToConnect(device, reason, status);
                    }
                });
            }

            @Override
            public void onDeviceConnecting(@NonNull final BluetoothDevice device) {
                if (disconnectRequested.get()) {
                    Log.i(TAG, device + " onDeviceConnecting: disconnect() called");
                    return;
                }
                Log.i(TAG, device + " onDeviceConnecting");
                runOnCallbackThread(new Runnable() {
                    @Override
                    public void run() {
                        LeConnection.this.onDeviceConnecting(device);
                    }
                });
            }

            @Override
            public void onDeviceConnected(@NonNull final BluetoothDevice device) {
                if (disconnectRequested.get()) {
                    Log.i(TAG, device + " onDeviceConnected: disconnect() called");
                    return;
                }
                Log.i(TAG, device + " onDeviceConnected");
                runOnCallbackThread(new Runnable() {
                    @Override
                    public void run() {
                        // A fresh link resets MTU, packet length, handshake, cipher and assembler
                        // before any data can arrive on it.
                        resetState(device);
                    }
                });
            }

            @Override
            public void onDeviceDisconnecting(@NonNull final BluetoothDevice device) {
                Log.i(TAG, device + " onDeviceDisconnecting");
                runOnCallbackThread(new Runnable() {
                    @Override
                    public void run() {
                        LeConnection.this.onDeviceDisconnecting(device);
                    }
                });
            }
        });
        // Bonding pauses command execution when the base manager needs a bond and resumes it on
        // success or failure, so requests wait rather than fail during pairing.
        setBondingObserver(new BondingObserver() {
            @Override
            public void onBondingFailed(@NonNull final BluetoothDevice device) {
                if (disconnectRequested.get()) {
                    Log.i(TAG, device + " onBondingFailed: disconnect() called");
                    return;
                }
                Log.i(TAG, device + " onBondingFailed");
                runOnCallbackThread(new Runnable() {
                    @Override
                    public void run() {
                        resumeCommands(device);
                    }
                });
            }

            @Override
            public void onBondingRequired(@NonNull final BluetoothDevice device) {
                if (disconnectRequested.get()) {
                    Log.i(TAG, device + " onBondingRequired: disconnect() called");
                    return;
                }
                Log.i(TAG, device + " onBondingRequired");
                runOnCallbackThread(new Runnable() {
                    @Override
                    public void run() {
                        pauseCommands(device);
                    }
                });
            }

            @Override
            public void onBonded(@NonNull final BluetoothDevice device) {
                if (disconnectRequested.get()) {
                    Log.i(TAG, device + " onBonded: disconnect() called");
                    return;
                }
                Log.i(TAG, device + " onBonded");
                runOnCallbackThread(new Runnable() {
                    @Override
                    public void run() {
                        resumeCommandsOnBonded(device);
                    }
                });
            }
        });
    }

    /**
     * Always starts with autoConnect off for normal device types; the 133 retry in
     * onDeviceFailedToConnect may then try the other mode.
     */
    private void retryConnectLe() {
        connectLe(false);
    }

    /**
     * Order matters: prepareExecute sets up the attempt, the flash controller sees the request,
     * start is reported, then the packet is written; any throw (for example "not connected yet")
     * goes to failRequest, which decides on retry.
     */
    private void executeCurrentRequest() {
        try {
            currentRequest.prepareExecute();
            offerRequestToFlash(currentRequest);
            notifyRequestStarted(currentRequest);
            sendRequest(currentRequest);
        } catch (Throwable e) {
            failRequest(currentRequest, e);
        }
    }

    /**
     * Starts a request only when the base manager reports ready and nothing is in flight, so
     * enqueueing during an active request just waits in the queue.
     */
    private void startNextRequestIfIdle() {
        if (isReady() && currentRequest == null) {
            pollNextRequest();
        }
    }

    /**
     * While paused, the queue is left untouched; resumeCommandExecution calls back here or into
     * startNextRequestIfIdle.
     */
    private void pollNextRequest() {
        if (paused) return;

        currentRequest = requestQueue.poll();
        if (currentRequest == null) {
            return;
        }
        executeCurrentRequest();
    }

    /**
     * Sends 32 fresh random bytes as the command 0 handshake payload; onFrameSent later sees this
     * frame leave and opens the HandshakeSession whose first 16 bytes become the local key and
     * last 16 the expected token.
     */
    private void startHandshake() {
        SecureRandom random = new SecureRandom();
        byte[] passwordPart1 = new byte[16];
        byte[] passwordPart2 = new byte[16];
        random.nextBytes(passwordPart1);
        random.nextBytes(passwordPart2);
        byte[] password = new byte[32];
        System.arraycopy(passwordPart1, 0, password, 0, passwordPart1.length);
        System.arraycopy(passwordPart2, 0, password, passwordPart1.length, passwordPart2.length);
        // One retry at most and never split, so the 32-byte payload always travels as one packet
        // that onFrameSent can recognise.
        enqueueRequest(ConnectionRequest.newBuilder(HandshakePacket.newBuilder().setCommand(0).setPayload(password)).setMaxRetries(1)
                .setExpectResponse(true).setSplittable(false)
                .setCallback(new ConnectionRequest.Callback() {
                    @Override
                    public void onFailure(LeConnection conn, ConnectionRequest req, Throwable e) {
                        String reason;
                        Boolean notSupported;
                        if (e instanceof TimeoutException) {
                            notSupported = true;
                            reason = "timeout";
                        } else if (e instanceof IOException) {
                            String msg = e.getMessage();
                            notSupported = "disconnected".equals(msg) || "not connected yet".equals(msg) ? null : false;
                            reason = "onFailure: " + Utils.getMessage(e);
                        } else {
                            notSupported = true;
                            reason = "onFailure: " + Utils.getMessage(e);
                        }
                        Log.w(TAG, conn.getDevice() + " FF00: " + reason);

                        // Clears handshake and cipher in every failure case so later traffic goes
                        // in plain form.
                        markUnsupported();

                        if (notSupported == null) {
                            return;
                        } else if (notSupported) {
                            connectionState = ConnectionState.CONNECTED;
                            updateState(ConnectionState.CONNECTED, 0);
                        } else {
                            internalDisconnect();
                        }
                    }

                    @Override
                    public void onSuccess(LeConnection conn, ConnectionRequest req, List<Packet> list) {
                        if (isEncryptionActive() && !isHandshakeFailed()) {
                            connectionState = ConnectionState.CONNECTED;
                            updateState(ConnectionState.CONNECTED, 0);
                        }
                    }
                }).build());
    }

    /**
     * Closes the BleManager on the main looper; it does not update connectionState or notify the
     * callback.
     */
    private void internalClose() {
        Log.d(TAG, "internalClose " + bleDevice.getDevice());
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                closeBaseConnection();
            }
        });
    }

    /**
     * Repeated connect calls while connecting or connected only re-send the current state to the
     * callback.
     */
    private void internalConnect() {
        if (connectionState == ConnectionState.CONNECTING) {
            Log.i(TAG, "connect " + bleDevice.getDevice() + " already in connecting");
            updateState(ConnectionState.CONNECTING, 0);
            return;
        }
        if (connectionState == ConnectionState.CONNECTED) {
            Log.i(TAG, "connect " + bleDevice.getDevice() + " already connected");
            updateState(ConnectionState.CONNECTED, 0);
            return;
        }

        Log.i(TAG, "connect " + bleDevice.getDevice() + " connecting");
        connectionState = ConnectionState.CONNECTING;
        updateState(ConnectionState.CONNECTING, 0);

        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                boolean bondStarted = false;
                // For devices that must pair first, the GATT connect waits for the BOND_BONDED
                // broadcast; already bonded devices connect at once, but the receiver stays
                // registered for later bond changes during CONNECTING.
                if (bleDevice.shouldPairBeforeConnectGatt()) {
                    registerBondReceiver();
                    if (bleDevice.getDevice().getBondState() != BluetoothDevice.BOND_BONDED) {
                        bondStarted = true;
                        notifyBondEvent(BOND_EVENT_BONDING);
                        BondUtils.createBond(bleDevice.getDevice());
                    }
                }
                if (!bondStarted) {
                    runOnCallbackThread(new Runnable() {
                        @Override
                        public void run() {
                            retryingConnect = false;
                            retryConnectLe();
                        }
                    });
                }
            }
        });
    }

    /**
     * Nulling disconnectTask here cancels any pending disconnectDelayed. Success, failure and
     * invalid request all end in DISCONNECTED, once only, with reason -6 when the handshake
     * failed.
     */
    private void internalDisconnect() {
        Log.d(TAG, "internalDisconnect " + bleDevice.getDevice());
        disconnectTask = null;

        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                DisconnectRequest conn = disconnectRequest();
                if (conn.started != null) {
                    throw new IllegalStateException("Request already started");
                }
                // If the disconnect does not finish within 3000 ms, BleManager reports it through
                // failCallback, which still moves the state to DISCONNECTED.
                conn.timeout = 3000L;
                conn.successCallback = new SuccessCallback() {
                    @Override
                    public void onRequestCompleted(@NonNull final BluetoothDevice device) {
                        runOnCallbackThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.v(TAG, device + " internalDisconnect: done");
                                if (connectionState != ConnectionState.DISCONNECTED) {
                                    connectionState = ConnectionState.DISCONNECTED;
                                    // -6: handshake failed
                                    int reason = handshakeState == HandshakeState.FAILURE ? -6 : 0;
                                    updateState(ConnectionState.DISCONNECTED, reason);
                                }
                            }
                        });
                    }
                };
                conn.failCallback = new FailCallback() {
                    @Override
                    public void onRequestFailed(@NonNull final BluetoothDevice device, final int status) {
                        runOnCallbackThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(TAG, device + " internalDisconnect: fail" + " status=" + status);
                                if (connectionState != ConnectionState.DISCONNECTED) {
                                    connectionState = ConnectionState.DISCONNECTED;
                                    int reason = handshakeState == HandshakeState.FAILURE ? -6 : 0;
                                    updateState(ConnectionState.DISCONNECTED, reason);
                                }
                            }
                        });
                    }
                };
                conn.invalidRequestCallback = new InvalidRequestCallback() {
                    @Override
                    public void onInvalidRequest() {
                        runOnCallbackThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(TAG, getDevice() + " internalDisconnect: invalid");
                                if (connectionState != ConnectionState.DISCONNECTED) {
                                    connectionState = ConnectionState.DISCONNECTED;
                                    int reason = handshakeState == HandshakeState.FAILURE ? -6 : 0;
                                    updateState(ConnectionState.DISCONNECTED, reason);
                                }
                            }
                        });
                    }
                };
                conn.manager.enqueue(conn);
            }
        });
    }

    private boolean hasWriteCharacteristic() {
        return writeCharacteristic != null;
    }

    /**
     * True once the handshake outcome is known, including UNSUPPORTED and FAILURE; it gates
     * encryption in sendPacket and unsolicited dispatch in dispatchPacket.
     */
    private boolean isEncryptionActive() {
        return handshakeState != HandshakeState.NONE && handshakeState != HandshakeState.HANDSHAKING;
    }

    private boolean isHandshakeFailed() {
        return handshakeState == HandshakeState.FAILURE;
    }

    /**
     * While a handshake is live, frames go to its own decryptor; afterwards the session cipher is
     * tried first, a throwing decrypt falls back to the raw bytes, and a null decrypt result
     * dispatches nothing.
     */
    private void decryptAndDispatch(@NonNull BluetoothDevice device, byte[] payload) {
        if (handshake != null) {
            onHandshakeFrame(device, payload);
        } else {
            if (cipher != null) {
                try {
                    byte[] data = cipher.decrypt(payload);
                    if (data != null) dispatchReceivedBytes(device, data, true);
                    return;
                } catch (Throwable e) {
                    Log.v(TAG, device + " Cipher.decrypt", e);
                }
            }
            dispatchReceivedBytes(device, payload, false);
        }
    }

    /**
     * Feeds the notification once, then keeps calling feed(null) to drain every packet or raw blob
     * the assembler can produce from what it buffered.
     */
    private void dispatchReceivedBytes(@NonNull BluetoothDevice device, byte[] data, boolean decrypted) {
        Log.v(TAG, device + " recv: " + (decrypted ? "x: " : "") + HexUtils.toHex(data));

        for (; ; ) {
            LePacket.Assembler.Result result = packetAssembler.feed(data);
            // Nulling data stops the same bytes from being fed twice on the next pass.
            data = null;

            if (result == null)
                break;

            // Raw data that does not form a packet goes straight to onRawData and the loop
            // continues.
            if (result.rawData != null) {
                dispatchRawData(result.rawData);
                continue;
            }

            LePacket packet = result.completePacket;
            if (packet != null || result.packet != null) {
                onPacketReceived(device, packet != null ? packet : result.packet);
            }
        }
        // A packet still being assembled counts as progress for currentRequest, so its timeout is
        // pushed back while a long response streams in.
        onResponseReceived(device, packetAssembler.getPending());
    }

    /**
     * Ignored once the request has ended; otherwise the timeout restarts, the response is stored,
     * and the request's listener runs on the main or callback looper as the request chose.
     */
    private void onRequestResponse(final ConnectionRequest req, final Packet packet) {
        if (req.state == Request.State.END)
            return;

        rescheduleTimeout(req);
        req.addResponse(packet);
        if (req.isCallbackOnMain()) {
            postOnMain(new Runnable() {
                @Override
                public void run() {
                    req.notifyResponse(LeConnection.this, packet);
                }
            });
        } else {
            postToCallbackHandler(new Runnable() {
                @Override
                public void run() {
                    req.notifyResponse(LeConnection.this, packet);
                }
            });
        }
    }

    /**
     * A timeout on a request that expects no response counts as success; any other failure ends
     * the request once, cancels its timer and then picks retry, next request or plain failure.
     */
    private void failRequest(@NonNull final ConnectionRequest req, final Throwable e) {
        boolean timeout = e instanceof TimeoutException;
        if (timeout && !req.expectsResponse()) {
            // 无需响应的请求超时, 视为完成
            completeRequest(req);
            return;
        }
        if (req.state == Request.State.END)
            return;

        // State becomes END before anything else so later responses, sent events and repeat
        // failures for this request are ignored.
        req.state = Request.State.END;
        cancelTimeout(req);
        // While bonding pauses execution, the failure is only recorded; resumeCommandExecution
        // sees END and polls the next request, and no failure callback is sent.
        if (paused) return;

        String pre;
        Packet packet = req.getPacket();
        if (packet instanceof LePacket) {
            LePacket lePacket = (LePacket) packet;
            pre = String.format(getDevice() + " failure: 0x%02X 0x%02X 0x%04X: " + e.getMessage(), lePacket.getGroup(), lePacket.getCommand(), lePacket.getSequence());
        } else {
            pre = getDevice() + " failure: : " + e.getMessage();
        }
        Log.d(TAG, pre);

        // Delay choice: timeout 0 ms, ordinary IOException 500 ms, other exceptions 0 ms;
        // "disconnected" or "not connected yet" gives null (no retry), and "invalid send data" or
        // cancellation gives null plus moving to the next request.
        if (req == currentRequest) {
            // null: no retry
            Long delay = 0L;
            boolean pollNext = false;
            if (!(e instanceof OperationCanceledException)) {
                if (timeout) {
                    delay = 0L;
                } else if (e instanceof IOException) {
                    String msg = e.getMessage();
                    if (!"disconnected".equals(msg) && !"not connected yet".equals(msg)) {
                        delay = 500L;
                    } else {
                        delay = null;
                    }
                } else if (e instanceof Exception && "invalid send data".equals(e.getMessage())) {
                    delay = null;
                    pollNext = true;
                }
            } else {
                delay = null;
                pollNext = true;
            }

            Long retryDelay = null;
            boolean finish = true;
            // A retry runs only with a non-null delay, retries enabled and attempts not above
            // getMaxRetries(). A null delay never retries and moves on only when pollNext is set;
            // once retries are used up, finish stays true and the next request starts.
            if (delay == null || !req.isRetryDisabled() && req.getAttempts() <= req.getMaxRetries()) {
                retryDelay = delay;
                finish = pollNext;
            }
            if (retryDelay != null) {
                // A retry skips the failure callback and re-executes later, but only if the link
                // still has a write characteristic and the request is still current.
                postToCallbackDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!hasWriteCharacteristic()) return;

                        if (req == currentRequest) {
                            executeCurrentRequest();
                        }
                    }
                }, retryDelay);
                return;
            }
            // Starts the next request before notifying, so the failure callback of a finished
            // request runs while the queue has already moved on.
            if (finish) {
                pollNextRequest();
            }
        }

        if (req.isCallbackOnMain()) {
            postOnMain(new Runnable() {
                @Override
                public void run() {
                    req.notifyFailure(LeConnection.this, e);
                }
            });
        } else {
            postToCallbackHandler(new Runnable() {
                @Override
                public void run() {
                    req.notifyFailure(LeConnection.this, e);
                }
            });
        }
    }

    /**
     * Uses reason as both reason and status for callbacks that take a status.
     */
    private void updateState(ConnectionState state, int reason) {
        updateStateWithReason(state, reason, reason);
    }

    /**
     * For DISCONNECTED, unregistering the bond receiver happens on the main looper, and without a
     * callback the base connection is also closed there. State callbacks are always posted to the
     * main looper.
     */
    private void updateStateWithReason(final ConnectionState state, final int reason, final int status) {
        if (state == ConnectionState.DISCONNECTED) {
            final boolean closeBase = callback == null;
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    unregisterBondReceiver();
                    if (closeBase) {
                        closeBaseConnection();
                    }
                }
            });
        }
        if (callback != null) {
            postOnMain(new Runnable() {
                @Override
                public void run() {
                    switch (state) {
                        case CONNECTING:
                            callback.onConnecting(LeConnection.this, status);
                            break;
                        case CONNECTED:
                            callback.onConnected(LeConnection.this, status);
                            break;
                        case DISCONNECTING:
                            callback.onDisconnecting(LeConnection.this, status);
                            break;
                        case DISCONNECTED:
                            callback.onDisconnected(LeConnection.this, reason, status);
                            break;
                    }
                }
            });
        }
    }

    /**
     * raw is kept for logging; sent is what goes to the GATT write and what onFrameSent compares
     * confirmations against. Both are the same array when nothing was encrypted.
     */
    public static class WriteChunk {
        // 原始字节
        public byte[] raw;
        // 发送的, 可能是加密过的
        public byte[] sent;

        public WriteChunk(byte[] raw, byte[] sent) {
            this.raw = raw;
            this.sent = sent;
        }
    }

    /**
     * Only queues the write on the main looper; completion comes back through dataSentListener,
     * and a missing write characteristic throws IOException("disconnected"), which failRequest
     * does not retry.
     */
    private void sendChunk(final WriteChunk chunk) throws IOException {
        if (!hasWriteCharacteristic()) {
            Log.w(TAG, getDevice() + " send: LE already disconnected");
            throw new IOException("disconnected");
        }

        Log.v(TAG, getDevice() + " send: " + (chunk.sent == chunk.raw ? "" : "x: ") + HexUtils.toHex(chunk.raw));
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                WriteRequest v = writeCharacteristic(writeCharacteristic, chunk.sent);
                v.beforeCallback = beforeWriteListener;
                v.dataSentCallback = dataSentListener;
                v.failCallback = sendFailedListener;
                v.invalidRequestCallback = invalidListener;
                v.manager.enqueue(v);
            }
        });
    }

    /**
     * Encrypts the whole packet once, then cuts both plain and encrypted bytes at the same offsets
     * into chunkSize pieces and starts the first write. If encryption throws, the plain bytes are
     * sent.
     */
    private void sendPacket(final Packet packet) throws Throwable {
        int chunkSize;

        byte[] raw = packet.toBytes();

        byte[] encrypted = null;
        if (cipher != null && isEncryptionActive()) {
            try {
                encrypted = cipher.encrypt(raw, 0, raw.length);
            } catch (Exception e) {
                Log.v(TAG, getDevice() + " send: Cipher.encrypt: " + Utils.getMessage(e), e);
            }
        }

        // Example with chunkSize 20, 50 plain and 64 encrypted bytes: offsets 0, 20, 40 and 60
        // give plain pieces of 20, 20, 10 and 0 bytes paired with encrypted pieces of 20, 20, 20
        // and 4.
        chunkSize = getChunkSize();
        if ((encrypted == null ? raw.length : encrypted.length) > chunkSize) {
            // 需要分包发送
            for (int offset = 0; offset < (encrypted == null ? raw.length : encrypted.length); offset += chunkSize) {
                byte[] rawChunk;
                // Encryption can make the ciphertext longer than the plain text, so late offsets
                // past raw.length get an empty plain piece only for logging.
                if (offset >= raw.length) {
                    rawChunk = new byte[0];
                } else {
                    int decChunkLen = Math.min(chunkSize, raw.length - offset);
                    rawChunk = new byte[decChunkLen];
                    System.arraycopy(raw, offset, rawChunk, 0, rawChunk.length);
                }

                byte[] encChunk;
                if (encrypted == null) {
                    encChunk = rawChunk;
                } else {
                    int encChunkLen = Math.min(chunkSize, encrypted.length - offset);
                    encChunk = new byte[encChunkLen];
                    System.arraycopy(encrypted, offset, encChunk, 0, encChunk.length);
                }

                outgoingChunks.offer(new WriteChunk(rawChunk, encChunk));
            }
        } else {
            byte[] b = raw;
            if (encrypted != null) b = encrypted;
            outgoingChunks.offer(new WriteChunk(raw, b));
        }

        // Only the first chunk is written here; the rest follow one by one from onFrameSent.
        WriteChunk chunk;
        chunk = outgoingChunks.poll();
        pendingChunk = chunk;
        if (chunk != null) {
            sendChunk(chunk);
        }
    }

    /**
     * 仅用于将本地消息加入执行队列中.
     *
     * @param req
     */
    public void enqueueLeRequest(Request req) {
        // Requests of other types are silently ignored.
        if (req instanceof ConnectionRequest) {
            postRequest((ConnectionRequest) req);
        }
    }

    /**
     * Clears link fields, then ends every outstanding request: a current request that was already
     * SENT and needs no response counts as done, the rest receive IOException("disconnected") on
     * their chosen looper.
     */
    private void onDeviceDisconnected(@NonNull BluetoothDevice device, int reason, int status) {
        Log.i(TAG, device + " disconnected");

        disconnectTask = null;
        writeCharacteristic = null;
        notifyCharacteristic = null;
        upgradeRequired = null;
        connectionState = ConnectionState.DISCONNECTED;

        // A clean link loss after a failed handshake is reported as status -6, the same code
        // internalDisconnect uses.
        if (reason == 0 && status == 0 && handshakeState == HandshakeState.FAILURE) {
            // -6: handshake failed
            status = -6;
        }

        List<ConnectionRequest> disconnectedRequests = new ArrayList<>();
        // currentRequest is cleared first so completeRequest does not poll the queue that is
        // drained right after.
        ConnectionRequest request = currentRequest;
        if (request != null) {
            currentRequest = null;
            // 已发送且无需响应的请求视为完成
            if (!request.expectsResponse() && request.state == Request.State.SENT) {
                completeRequest(request);
            } else {
                cancelTimeout(request);
                disconnectedRequests.add(request);
            }
        }

        // Pending sub-packets and chunks belong to the dead link and are discarded without
        // sending.
        outgoingPackets.clear();
        outgoingChunks.clear();

        disconnectedRequests.addAll(requestQueue);
        requestQueue.clear();

        for (final ConnectionRequest req : disconnectedRequests) {
            if (req.isCallbackOnMain()) {
                postOnMain(new Runnable() {
                    @Override
                    public void run() {
                        req.notifyFailure(LeConnection.this, new IOException("disconnected"));
                    }
                });
            } else {
                postToCallbackHandler(new Runnable() {
                    @Override
                    public void run() {
                        req.notifyFailure(LeConnection.this, new IOException("disconnected"));
                    }
                });
            }
        }

        // The callback sees DISCONNECTED only after all request failures have been posted; flash
        // and dial push controllers are then told about the loss.
        updateStateWithReason(ConnectionState.DISCONNECTED, reason, status);
        closeFlashController();
        if (dialPushController != null) {
            dialPushController.onDisconnected();
        }
    }

    /**
     * Only pushes the current request's timeout back; the partial packet is not stored as a
     * response here.
     */
    private void onResponseReceived(@NonNull BluetoothDevice device, final LePacket packet) {
        if (currentRequest != null && packet != null && currentRequest.isResponse(packet)) {
            // response to current
            currentRequest.onResponseProgress(packet);
            rescheduleTimeout(currentRequest);
        }
    }

    /**
     * Tracks one handshake: the sent request (which may need continuation frames), the key and
     * token taken from its payload, and the response being assembled.
     */
    public static class HandshakeSession {
        private byte[] localKey;
        private byte[] expectedToken;
        private SessionCipher cipher;
        private LePacket pendingResponse;
        private final LePacket handshakeRequest;
        private final byte[] requestBytes;

        /**
         * requestBytes is the exact frame array that opened the session; processHandshakeBytes
         * uses identity with it to skip that first frame.
         */
        public HandshakeSession(LePacket handshakeRequest, byte[] requestBytes) {
            this.handshakeRequest = handshakeRequest;
            this.requestBytes = requestBytes;
            Log.v(TAG, "Handshake: FF00...");
        }

        // @return the complete response packet, true while more response data is expected,
        //         false on a decrypt failure, or the data itself when it is no handshake response
        private Object decryptResponse(byte[] data) {
            // Example path: first frame decrypts or already starts with 0xBA, parses as a response
            // matching the request, and is returned at once if its payload is complete, else true;
            // later frames are decrypted and appended until the declared payload length is
            // reached.
            SessionCipher cipher = this.cipher;
            if (cipher == null) return data;
            byte[] decrypted = null;
            try {
                decrypted = cipher.decrypt(data);
            } catch (Throwable e) {
                // A decrypt error ends the handshake only on a continuation frame; on the first
                // frame the plain bytes are tested next.
                if (pendingResponse != null) {
                    Log.w(TAG, "Handshake: FF00 recv: Cipher.decrypt: " + Utils.getMessage(e), e);
                    return false;
                }
            }
            // A first frame that is neither decrypted nor plain 0xBA is returned unchanged and
            // onHandshakeFrame dispatches it as normal data.
            if (pendingResponse == null) {
                if (decrypted == null || decrypted[0] != (byte) 0xBA) {
                    if (data[0] != (byte) 0xBA) {
                        return data;
                    }
                    decrypted = data;
                }

                // Parse errors and non-matching packets also return the input bytes, so unrelated
                // traffic during the handshake still reaches the assembler.
                Object result = data;
                try {
                    LePacket response = (HandshakePacket) LePacket.Parser.parse(decrypted);
                    if (handshakeRequest.matches(response)) {
                        pendingResponse = response;
                        if (response.getPayload().length >= pendingResponse.getPayloadLength()) {
                            return pendingResponse;
                        }
                        result = true;
                    }
                } catch (Throwable ignore) {
                }
                return result;
            } else {
                pendingResponse.appendPayload(decrypted);
                if (pendingResponse.getPayload().length >= pendingResponse.getPayloadLength()) {
                    return pendingResponse;
                }
                return true;
            }
        }

        /**
         * The opening frame was parsed into handshakeRequest already; any other sent frame while
         * the session lives is appended whole as more request payload.
         */
        private boolean processHandshakeBytes(byte[] data) {
            if (data == requestBytes) {
                return prepareKeys();
            }
            handshakeRequest.appendPayload(data);
            return prepareKeys();
        }

        /**
         * Returns true to keep waiting while the request payload is short of its declared length,
         * false when the full payload has fewer than 32 bytes, which makes onFrameSent drop the
         * session.
         */
        private boolean prepareKeys() {
            // handshake request not received complete
            if (handshakeRequest.getPayload().length < handshakeRequest.getPayloadLength()) {
                return true;
            }
            byte[] requestData = handshakeRequest.getPayload();
            if (requestData.length < 32) {
                // invalid handshake
                return false;
            }
            // Bytes 0..15 are the local key and 16..31 the token the device must send back
            // encrypted under the session key.
            localKey = new byte[16];
            expectedToken = new byte[16];
            System.arraycopy(requestData, 0, localKey, 0, 16);
            System.arraycopy(requestData, 16, expectedToken, 0, expectedToken.length);
            try {
                // The local-key cipher created here is what decryptResponse uses for the response
                // frames; if creation throws, cipher stays null and response frames pass through
                // unchanged.
                cipher = SessionCipher.newInstance(1, localKey);
            } catch (Exception e) {
                Log.v(TAG, "Handshake: FF00 send: Cipher.newInstance(1): " + Utils.getMessage(e), e);
            }
            return true;
        }

        // @return null: not a handshake response
        public HandshakeState handleResponse(LePacket response) {
            // Returns null for non-0xFF groups. Command 0x01 is a full reply, command 0x00 means
            // the device does not support the handshake, and any other command is a failure.
            if (response.getGroup() != 0xFF)
                return null;

            HandshakeState fail;
            if (response.getCommand() == 0x01) {
                byte[] data = response.getPayload();
                // Needs 33 bytes: remote key at 0..15, cipher type at 16, encrypted token from 17;
                // shorter replies fail the handshake.
                if (data.length < 33) {
                    Log.e(TAG, "Handshake: FF00 end: invalid response");
                    return HandshakeState.FAILURE;
                }

                byte[] remoteKey = new byte[16];
                System.arraycopy(data, 0, remoteKey, 0, 16);
                // The session key comes from both keys, and the cipher type byte chosen by the
                // device picks the session cipher that onHandshakeSuccess later adopts.
                byte[] sessionKey = SessionCipher.deriveKey(localKey, remoteKey);

                try {
                    cipher = SessionCipher.newInstance(data[16] & 0xFF, sessionKey);
                } catch (Exception e) {
                    Log.v(TAG, "Handshake: FF00 end: Cipher.newInstance(" + ((int) data[16] & 0xFF) + "): " + Utils.getMessage(e), e);
                }

                // The token copy length follows expectedToken (16), so bytes 17..32 are read; a
                // decrypt error leaves an empty token that cannot match.
                byte[] encryptedToken = new byte[expectedToken.length];
                System.arraycopy(data, 17, encryptedToken, 0, encryptedToken.length);
                byte[] token = new byte[0];
                try {
                    if (cipher != null) {
                        token = cipher.decrypt(encryptedToken);
                    }
                } catch (Exception e) {
                    Log.v(TAG, "Handshake: FF00 end: Cipher.decrypt: " + Utils.getMessage(e), e);
                }
                if (Arrays.equals(expectedToken, token)) {
                    Log.v(TAG, "Handshake: FF00 end: success");
                    return HandshakeState.SUCCESS;
                }
                Log.e(TAG, "Handshake: FF00 end: token error");
                fail = HandshakeState.FAILURE;
            } else if (response.getCommand() == 0x00) {
                Log.v(TAG, "Handshake: FF00 end: unsupported");
                return HandshakeState.UNSUPPORTED;
            } else {
                Log.e(TAG, "Handshake: FF00 end: invalid response");
                fail = HandshakeState.FAILURE;
            }
            return fail;
        }
    }

    /**
     * Runs for every confirmed write: first it opens or feeds the handshake session, then it
     * advances the chunk and packet pipeline of the current request.
     */
    private void onFrameSent(@NonNull BluetoothDevice device, byte[] data) {
        // an outgoing handshake request (0xFF 0x00) opens a handshake session
        if (data[0] == (byte) 0xBA && data.length > 13 && (data[8] & 0xFF) == 0xFF && (data[10] & 0xFF) == 0x00) {
            // The byte checks at offsets 0, 8 and 10 and the minimum length of 14 are a quick
            // pre-filter; only a parse confirming group 0xFF command 0x00 replaces the session,
            // and parse errors are ignored.
            try {
                LePacket request = LePacket.Parser.parse(data);
                if (request.getGroup() == 0xFF && request.getCommand() == 0x00) {
                    handshake = new HandshakeSession(request, data);
                    handshakeState = HandshakeState.HANDSHAKING;
                }
            } catch (Throwable ignore) {
            }
        }
        // A malformed request payload abandons the session and returns handshakeState to NONE; any
        // handshake request callback is not told.
        if (handshake != null) {
            if (!handshake.processHandshakeBytes(data)) {
                handshake = null;
                handshakeState = HandshakeState.NONE;
            }
        }

        // Matching is by content, so only the confirmation of the chunk in flight advances the
        // pipeline and refreshes the current request's timeout.
        WriteChunk chunk = pendingChunk;
        if (chunk != null && Arrays.equals(chunk.sent, data)) {
            if (currentRequest != null) {
                rescheduleTimeout(currentRequest);
            }
            // Remaining chunks go first, then the next sub-packet; a send error fails the current
            // request, and only when both queues are empty is the request marked SENT.
            WriteChunk nextChunk = outgoingChunks.poll();
            pendingChunk = nextChunk;
            if (nextChunk != null) {
                try {
                    sendChunk(nextChunk);
                } catch (Throwable e) {
                    if (currentRequest != null) {
                        failRequest(currentRequest, e);
                    }
                }
                return;
            }
            Packet nextPacket = outgoingPackets.poll();
            if (nextPacket != null) {
                try {
                    sendPacket(nextPacket);
                } catch (Throwable e) {
                    if (currentRequest != null) {
                        failRequest(currentRequest, e);
                    }
                }
                return;
            }
            if (currentRequest != null) {
                markSent(currentRequest);
            }
        }
    }

    /**
     * A finished response sets the handshake outcome before onPacketReceived, so the handshake
     * request's callback already sees SUCCESS, UNSUPPORTED or FAILURE when it completes.
     */
    private void onHandshakeFrame(@NonNull BluetoothDevice device, byte[] data) {
        Log.v(TAG, device + " recv: ? " + HexUtils.toHex(data));

        Object r = handshake.decryptResponse(data);
        if (r instanceof LePacket) {
            final LePacket response = (LePacket) r;

            HandshakeState handshakeState = handshake.handleResponse(response);
            if (handshakeState == HandshakeState.UNSUPPORTED) {
                markUnsupported();
                Log.i(TAG, getDevice() + " FF00 end");
            } else if (handshakeState == HandshakeState.SUCCESS) {
                onHandshakeSuccess(handshake.cipher);
                Log.i(TAG, getDevice() + " FF00 end");
            } else if (handshakeState == HandshakeState.FAILURE) {
                Log.i(TAG, getDevice() + " FF00 end");
                failHandshake();
            }

            // The response is also passed on as a normal packet so it completes the handshake
            // request waiting as currentRequest.
            onPacketReceived(device, response);
        } else if (r instanceof byte[]) {
            // Frames that are not part of the handshake response keep their original bytes and go
            // through normal assembly.
            dispatchReceivedBytes(device, data, false);
        } else if (r instanceof Boolean) {
            // true means more response frames are expected and nothing happens yet; false means a
            // continuation frame failed to decrypt.
            if (!(Boolean) r) {
                Log.i(TAG, getDevice() + " FF00 end");
                failHandshake();
            }
        }
    }

    /**
     * From here on sendPacket encrypts and decryptAndDispatch decrypts with the derived session
     * cipher.
     */
    private void onHandshakeSuccess(SessionCipher sessionCipher) {
        handshakeState = HandshakeState.SUCCESS;
        cipher = sessionCipher;
        handshake = null;
    }

    /**
     * Device info packets are applied first, so a response that changes MTU or packet length takes
     * effect before the request's listener runs.
     */
    private void onPacketReceived(@NonNull BluetoothDevice device, final LePacket packet) {
        handleDeviceInfoPacket(packet);

        // Completes only when nothing is left to send and the request is flagged to complete on
        // response; otherwise it stays current and collects more responses until completion or
        // timeout.
        if (currentRequest != null && currentRequest.isResponse(packet)) {
            onRequestResponse(currentRequest, packet);

            // request finish
            if (outgoingChunks.isEmpty() && outgoingPackets.isEmpty() && currentRequest.isCompleteOnResponse()) {
                completeRequest(currentRequest);
            }
        } else {
            dispatchPacket(packet);
        }
    }

    /**
     * Group 1 command 21 carries MTU and packet length limits; group 1 command 19 carries a value
     * forwarded through onDeviceValue.
     */
    private void handleDeviceInfoPacket(LePacket packet) {
        if (packet.getGroup() == 1) {
            int command = packet.getCommand();
            if (command != 19) {
                if (command == 21) {
                    byte[] payload = packet.getPayload();
                    int linkLayerMtu = getLinkMtu();
                    int appMtu = 0;
                    Integer lenOfPkt = null;
                    Integer appLayerMtu;
                    if (payload.length >= 3) {
                        // The app MTU at offset 1 is capped to the link MTU minus 3, and mtu only
                        // ever grows here: link 247 with app 300 gives 244, while app 100 leaves
                        // an mtu of 244 unchanged.
                        appLayerMtu = ByteArrayWriter.readUInt16(payload, 1);
                        appMtu = appLayerMtu;
                        if (appMtu >= linkLayerMtu) {
                            appMtu = linkLayerMtu - 3;
                        }
                        if (mtu < appMtu) {
                            mtu = appMtu;
                        }
                    } else {
                        appLayerMtu = null;
                    }
                    Integer newPacketLength;
                    // Packet length from offset 7 is floored at 190 (512 stays 512, 100 becomes
                    // 190); without it the capped app MTU is used, also floored at 190, so a
                    // payload shorter than 3 bytes gives 190.
                    if (payload.length >= 9) {
                        lenOfPkt = ByteArrayWriter.readUInt16(payload, 7);
                        newPacketLength = lenOfPkt >= 190 ? lenOfPkt : 190;
                    } else {
                        newPacketLength = Math.max(appMtu, 190);
                    }
                    packetLength = newPacketLength;
                    Log.i(TAG, "COMPAT_INFO: linkLayerMtu=" + linkLayerMtu + " appLayerMtu=" + appLayerMtu + " lenOfPkt=" + lenOfPkt
                            + " --> mtu=" + mtu + " lenOfPkt=" + packetLength);
                }
            } else {
                // Payloads shorter than 7 bytes are ignored; the value is read as 24 bits from
                // offset 4 and passed to the callback directly on the callback looper.
                byte[] payload = packet.getPayload();
                if (payload.length >= 7) {
                    notifyDeviceValue(ByteArrayWriter.readUInt24(payload, 4));
                }
            }
        }
    }

    private void dispatchPacket(final Packet packet) {
        LePacket lePacket;
        if (packet instanceof LePacket) {
            lePacket = (LePacket) packet;
        } else {
            lePacket = null;
        }
        boolean dispatch = true;
        // Group 253 command 1 is answered at once with a command 2 reply carrying one zero byte at
        // top priority, and is never passed to the callback.
        if (lePacket != null && lePacket.getGroup() == 253 && lePacket.getCommand() == 1) {
            enqueueRequest(ConnectionRequest.newBuilder(ReplyPacket.newBuilder().setCommand(2).setPayload(new byte[1]))
                    .setPriority(Integer.MAX_VALUE).setExpectResponse(false).build());
            return;
        }
        // Unsolicited packets before the handshake outcome are logged and dropped, not delivered
        // to the flash controller or the callback.
        if (!isEncryptionActive()) {
            Log.v(TAG, lePacket != null
                    ? String.format(getDevice() + " data: 0x%02X 0x%02X 0x%04X, handshaking, dispatch: " + false,
                    lePacket.getGroup(), lePacket.getCommand(), lePacket.getSequence())
                    : getDevice() + " data: xxx x, handshaking, dispatch: " + false);
            return;
        }
        if (lePacket != null) {
            // A packet the flash controller accepts is kept from the general callback.
            dispatch = !offerToFlashController(lePacket);
            Log.v(TAG, String.format(getDevice() + " data: 0x%02X 0x%02X 0x%04X, dispatch: " + dispatch,
                    lePacket.getGroup(), lePacket.getCommand(), lePacket.getSequence()));
        } else {
            Log.v(TAG, getDevice() + " data: xxx x, dispatch: true");
        }
        if (dispatch) {
            final ConnectionCallback cb = callback;
            postOnMain(new Runnable() {
                @Override
                public void run() {
                    if (cb != null) {
                        cb.onPacket(LeConnection.this, packet);
                    }
                }
            });
        }
    }

    /**
     * Idempotent through the END state: cancels the timer, polls the next request when this one
     * was current, then posts notifyDone on the chosen looper.
     */
    private void completeRequest(final ConnectionRequest req) {
        if (req.state == Request.State.END) return;
        req.state = Request.State.END;

        cancelTimeout(req);
        String pre;
        Packet packet = req.getPacket();
        if (packet instanceof LePacket) {
            LePacket lePacket = (LePacket) packet;
            pre = String.format(getDevice() + " done: 0x%02X 0x%02X 0x%04X: " + req.getResponses().size(), lePacket.getGroup(), lePacket.getCommand(), lePacket.getSequence());
        } else {
            pre = getDevice() + " done: : " + req.getResponses().size();
        }
        Log.v(TAG, pre);

        if (req == currentRequest) {
            pollNextRequest();
        }
        if (req.isCallbackOnMain()) {
            postOnMain(new Runnable() {
                @Override
                public void run() {
                    req.notifyDone(LeConnection.this);
                }
            });
        } else {
            postToCallbackHandler(new Runnable() {
                @Override
                public void run() {
                    req.notifyDone(LeConnection.this);
                }
            });
        }
    }

    /**
     * One 133 retry per connect: it needs CONNECTING, no disconnect requested or scheduled,
     * retryOnGatt133 set and no retry under way; a second 133 or any other failure is handled as a
     * disconnect.
     */
    private void onDeviceFailedToConnect(@NonNull BluetoothDevice device, int reason, int status) {
        if (status == 133 && connectionState == ConnectionState.CONNECTING && !disconnectRequested.get() && disconnectTask == null && retryOnGatt133 && !retryingConnect) {
            Log.w(TAG, device + " onDeviceFailedToConnect with GATT_ERROR[133 0x85]! retry connect");
            retryingConnect = true;
            doConnectLe(!useLegacyConnect);
            return;
        }
        onDeviceDisconnected(device, reason, status);
    }

    /**
     * Stores the mode for the 133 retry, then queues the connect on the main looper.
     */
    private void doConnectLe(final boolean useLegacyConnectGatt) {
        Log.v(TAG, "doConnectLe LE" + " useLegacyConnectGatt=" + useLegacyConnectGatt);
        this.useLegacyConnect = useLegacyConnectGatt;

        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ConnectRequest conn = connect(bleDevice.getDevice());
                // autoConnect is used for device type 3 or on the legacy path; other devices first
                // try a direct connect.
                conn.autoConnect = bleDevice.getDeviceType() == 3 || useLegacyConnectGatt;
                conn.preferredPhy = 1;
                if (conn.started != null) {
                    throw new IllegalStateException("Request already started");
                }
                // The fail and invalid callbacks only log; the ConnectionObserver handlers change
                // the state instead.
                conn.timeout = 60000L;
                conn.failCallback = new FailCallback() {
                    @Override
                    public void onRequestFailed(@NonNull BluetoothDevice device, final int status) {
                        Log.d(TAG, device + " internalConnectLe: fail" + " status=" + status);
                    }
                };
                conn.invalidRequestCallback = new InvalidRequestCallback() {
                    @Override
                    public void onInvalidRequest() {
                        Log.d(TAG, getDevice() + " internalConnectLe: invalid");
                    }
                };
                conn.manager.enqueue(conn);
            }
        });
    }

    private void connectLe(boolean useLegacyConnectGatt) {
        doConnectLe(useLegacyConnectGatt);
    }

    private void onDeviceConnecting(@NonNull BluetoothDevice device) {
    }

    /**
     * Runs 500 ms after BleManager reports ready. Without a write characteristic (DFU mode or a
     * DFU-only device) the link is reported CONNECTED in plain mode.
     */
    private void onDeviceReady(@NonNull BluetoothDevice device) {
        if (writeCharacteristic == null) {
            markUnsupported();
            connectionState = ConnectionState.CONNECTED;
            updateState(ConnectionState.CONNECTED, 0);
            return;
        }
        // Device type 3 and devices without handshake support skip the handshake; otherwise
        // CONNECTED waits for the handshake request's callback.
        if (bleDevice.getDeviceType() != 3 && bleDevice.isHandshakeSupported()) {
            startHandshake();
        } else {
            markUnsupported();
            connectionState = ConnectionState.CONNECTED;
            updateState(ConnectionState.CONNECTED, 0);
        }
    }

    /**
     * Clearing the write characteristic here makes pending retries and new sends fail with
     * "disconnected" while the link goes down.
     */
    private void onDeviceDisconnecting(@NonNull BluetoothDevice device) {
        writeCharacteristic = null;
        notifyCharacteristic = null;
        upgradeRequired = null;
        connectionState = ConnectionState.DISCONNECTING;
        updateState(ConnectionState.DISCONNECTING, 0);
    }

    /**
     * Clearing cipher and session before disconnecting means no more frames are encrypted; the
     * FAILURE state later turns into reason -6.
     */
    private void failHandshake() {
        handshakeState = HandshakeState.FAILURE;
        cipher = null;
        handshake = null;

        internalDisconnect();
    }

    private void resumeCommands(@NonNull BluetoothDevice device) {
        resumeCommandExecution();
    }

    private void resumeCommandsOnBonded(@NonNull BluetoothDevice device) {
        resumeCommandExecution();
    }

    private void pauseCommands(@NonNull BluetoothDevice device) {
        pauseCommandExecution();
    }

    /**
     * Write status -4 becomes "disconnected", which failRequest never retries; other statuses
     * become "write failed N", retried after 500 ms.
     */
    private void onDataSendFailed(@NonNull BluetoothDevice device, int status) {
        if (currentRequest != null) {
            failRequest(currentRequest, new IOException(status == -4 ? "disconnected" : "write failed " + status));
        }
    }

    /**
     * A failed enable is only logged; the link still proceeds and no data will arrive.
     */
    private void onNotificationFailed(@NonNull BluetoothDevice device, int status) {
        Log.w(TAG, device + " enable characteristic notifications failed: " + status);
    }

    /**
     * Skipped for requests already ended, for example by cancellation before their send started.
     */
    private void notifyRequestStarted(final ConnectionRequest req) {
        if (req.state == Request.State.END)
            return;

        if (req.isCallbackOnMain()) {
            postOnMain(new Runnable() {
                @Override
                public void run() {
                    req.notifyStart(LeConnection.this);
                }
            });
        } else {
            postToCallbackHandler(new Runnable() {
                @Override
                public void run() {
                    req.notifyStart(LeConnection.this);
                }
            });
        }
    }

    /**
     * Bond events are dropped when there is no callback.
     */
    private void notifyBondEvent(final int event) {
        if (callback != null) {
            postOnMain(new Runnable() {
                @Override
                public void run() {
                    callback.onBondEvent(LeConnection.this, event);
                }
            });
        }
    }

    private void onMtuChanged(BluetoothDevice device, int mtu) {
        Log.i(TAG, device + " onMtuChanged: " + mtu);
    }

    /**
     * Called on each new link before data flows; the assembler reset drops partial packets left
     * from the previous connection.
     */
    private void resetState(@NonNull final BluetoothDevice device) {
        mtu = DEFAULT_MTU;
        packetLength = null;

        handshake = null;
        cipher = null;
        handshakeState = HandshakeState.NONE;
        packetAssembler.reset();

        upgradeRequired = null;
    }

    /**
     * SENT switches the timer from send timeout to response timeout, or to 150 ms for requests
     * without a response.
     */
    private void markSent(final ConnectionRequest currentRequest) {
        if (currentRequest.state == Request.State.END) return;

        currentRequest.state = Request.State.SENT;

        rescheduleTimeout(currentRequest);

        if (currentRequest.isCallbackOnMain()) {
            postOnMain(new Runnable() {
                @Override
                public void run() {
                    currentRequest.notifySent(LeConnection.this);
                }
            });
        } else {
            postToCallbackHandler(new Runnable() {
                @Override
                public void run() {
                    currentRequest.notifySent(LeConnection.this);
                }
            });
        }
    }

    private void notifyDeviceValue(int value) {
        ConnectionCallback cb = callback;
        if (cb != null) {
            cb.onDeviceValue(LeConnection.this, value);
        }
    }

    private void closeFlashController() {
        if (flashDataController != null) {
            flashDataController.close();
        }
    }

    /**
     * Only the current request gets a timer: INIT uses sendTimeout, later states use
     * responseTimeout, or 150 ms when no response is expected. The old timer is always cancelled
     * first so at most one TimeoutTask is pending.
     */
    private void rescheduleTimeout(final ConnectionRequest req) {
        if (req == null) return;
        cancelTimeout(req);

        if (req == currentRequest) {
            long delay;
            if (req.state == Request.State.INIT) {
                delay = req.sendTimeout;
            } else {
                if (currentRequest.expectsResponse()) {
                    // has timeout
                    delay = req.responseTimeout;
                } else {
                    // no response expected, use default
                    delay = 150;
                }
            }
            postToCallbackDelayed(req.getTimeoutTask(), delay);
        }
    }

    /**
     * Empty packets fail with "invalid send data", which failRequest never retries; a missing
     * service or write characteristic fails with IOException without retry.
     */
    private void sendRequest(ConnectionRequest req) throws Throwable {
        Packet packet = req.getPacket();
        byte[] raw = packet.toBytes();
        if (raw.length == 0) {
            throw new Exception("invalid send data");
        }

        if (gattService == null) {
            Log.w(TAG, getDevice() + " send: LE not connected yet");
            throw new IOException("not connected yet");
        }
        if (!hasWriteCharacteristic()) {
            Log.w(TAG, getDevice() + " send: LE already disconnected");
            throw new IOException("disconnected");
        }
        // Splitting applies only to LePackets marked splittable; others go out as one packet and
        // are only cut into chunks.
        int maxPacketLen = getPacketLength();
        if (raw.length > maxPacketLen && packet instanceof LePacket && req.isSplittable()) {
            // 数据包过大, 分包发送
            Log.v(TAG, getDevice() + " exec: " + HexUtils.toHex(raw));

            LePacket lePacket = (LePacket) req.getPacket();
            byte[] payload = lePacket.getPayload();
            // 13 bytes per sub-packet are reserved for the header. With packet length 190 and a
            // 400-byte payload: 177 bytes each, count (400+176)/177 = 3, sizes 177, 177 and 46;
            // the first two set hasMore and only the third sets last.
            maxPacketLen = maxPacketLen - 13;
            int count = (payload.length + maxPacketLen - 1) / maxPacketLen;
            for (int i = 0; i < count; ++i) {
                int dataLen = Math.min(maxPacketLen, payload.length - i * maxPacketLen);
                byte[] data = new byte[dataLen];
                System.arraycopy(payload, i * maxPacketLen, data, 0, data.length);

                LePacket.Builder b = LePacket.newBuilder()
                        .setGroup(lePacket.getGroup()).setCommand(lePacket.getCommand()).setSequence(lePacket.getSequence())
                        .setType(lePacket.getType());
                // Every sub-packet keeps the original group, command, sequence, type, encoding and
                // reply mode so the device can join them.
                LePacket subPacket = b
                        .setHasMore(i != count - 1)
                        .setLast(i == count - 1)
                        .setEncoding(lePacket.getEncoding()).setReplyMode(lePacket.getReplyMode())
                        .setPayload(data).build();
                outgoingPackets.offer(subPacket);
            }
        } else {
            outgoingPackets.offer(packet);
        }

        // Only the first sub-packet is sent here; the rest are taken from outgoingPackets in
        // onFrameSent once each one's chunks are confirmed.
        packet = outgoingPackets.poll();
        if (packet != null)
            sendPacket(packet);
    }

    @IntRange(from = 20, to = 514)
    public int getMtu() {
        return mtu;
    }

    // 传输单元
    @IntRange(from = 16, to = 514)
    public int getChunkSize() {
        // With a cipher, the chunk is rounded down to whole cipher blocks: mtu 20 with 16-byte
        // blocks gives 16, mtu 244 gives 240; a block size of 0 or less counts as 1.
        int chunkSize = getMtu();
        if (cipher != null) {
            int cipherBlock = cipher.getBlockSize();
            if (cipherBlock <= 0) cipherBlock = 1;
            chunkSize = chunkSize / cipherBlock * cipherBlock;
        }
        return chunkSize;
    }

    @NonNull
    public BluetoothDevice getDevice() {
        return bleDevice.getDevice();
    }

    @NonNull
    public BluetoothLeDevice getBleDevice() {
        return bleDevice;
    }

    @IntRange(from = 1, to = 512)
    public int getCipherBlockSize() {
        // Returns 1 in plain mode or when the cipher reports no positive block size.
        int cipherBlock = 1;
        if (cipher != null) {
            int blockSize = cipher.getBlockSize();
            if (blockSize > 0) cipherBlock = blockSize;
        }
        return cipherBlock;
    }

    // 传输包长度
    @IntRange(from = 190, to = 65535)
    public int getPacketLength() {
        // 190 until a group 1 command 21 packet sets the length; resetState clears it on each
        // connection.
        return packetLength != null ? packetLength : 190;
    }

    public ConnectionState getConnectionState() {
        return connectionState;
    }

    /**
     * Only the first delayed disconnect is scheduled; a later connect or disconnect nulls
     * disconnectTask so the scheduled task does nothing.
     */
    public void disconnectDelayed(final long delay) {
        Log.i(TAG, "disconnect " + bleDevice.getDevice() + " delay" + " " + delay);
        runOnCallbackThread(new Runnable() {
            @Override
            public void run() {
                if (disconnectTask == null) {
                    disconnectTask = new DisconnectTask();
                    runOnCallbackDelayed(disconnectTask, delay);
                }
            }
        });
    }

    /**
     * Clearing disconnectRequested re-enables the ConnectionObserver and bonding callbacks before
     * the connect starts.
     */
    public void connect() {
        Log.i(TAG, "connect " + bleDevice.getDevice());
        runOnCallbackThread(new Runnable() {
            @Override
            public void run() {
                disconnectTask = null;
                disconnectRequested.set(false);
                internalConnect();
            }
        });
    }

    /**
     * compareAndSet makes repeated disconnect calls no-ops until connect() is called again.
     */
    public void disconnect() {
        Log.i(TAG, "disconnect " + bleDevice.getDevice());
        runOnCallbackThread(new Runnable() {
            @Override
            public void run() {
                disconnectTask = null;
                if (!disconnectRequested.compareAndSet(false, true)) return;
                internalDisconnect();
            }
        });
    }

    /**
     * Hops to the callback looper and then closes the base manager on the main looper.
     */
    @Override
    public void close() {
        Log.i(TAG, "close " + bleDevice.getDevice());
        runOnCallbackThread(new Runnable() {
            @Override
            public void run() {
                internalClose();
            }
        });
    }

    @Override
    public void log(int priority, @NonNull String message) {
        Log.println(priority, LE_TAG, getDevice() + " " + message);
    }

    /**
     * Asks BleManager to clear the cached GATT table on disconnect so each connect discovers
     * services again.
     */
    @Override
    public boolean shouldClearCacheWhenDisconnected() {
        return true;
    }

    @NonNull
    @Override
    public BleManagerGattCallback getGattCallback() {
        // isRequiredServiceSupported picks the characteristics and initialize wires notifications;
        // both refuse to act once disconnect() was called.
        return new BleManagerGattCallback() {

            @Override
            public boolean isRequiredServiceSupported(@NonNull BluetoothGatt gatt) {
                List<BluetoothGattService> gattServices = gatt.getServices();
                Integer serviceCount = gattServices != null ? gattServices.size() : null;
                if (disconnectRequested.get()) {
                    Log.i(TAG, getDevice() + " isRequiredServiceSupported: gattServices.size=" + serviceCount + ", disconnect() called");
                    return false;
                }
                Log.i(TAG, getDevice() + " isRequiredServiceSupported: gattServices.size=" + serviceCount);

                // In DFU mode no data characteristics are looked for, so writeCharacteristic stays
                // null and onDeviceReady skips the handshake.
                boolean dfuMode = bleDevice.isDfuMode();
                if (dfuMode) {
                    return true;
                }

                BluetoothGattService primaryGattService = null;
                BluetoothGattCharacteristic firstWriteCharacteristic = null;
                BluetoothGattCharacteristic firstNotifyCharacteristic = null;
                if (gattServices != null) {
                    for (BluetoothGattService service : gattServices) {
                        UUID serviceUuid = service.getUuid();
                        // Only the four data service UUIDs are searched, in the order the GATT
                        // list gives them.
                        if (!serviceUuid.equals(GattUuids.DATA_SERVICE.getUuid())
                                && !serviceUuid.equals(GattUuids.DATA_SERVICE_SECOND.getUuid())
                                && !serviceUuid.equals(GattUuids.DATA_SERVICE_THIRD.getUuid())
                                && !serviceUuid.equals(GattUuids.DATA_SERVICE_FOURTH.getUuid())) {
                            continue;
                        }
                        for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                            UUID characteristicUuid = characteristic.getUuid();
                            BluetoothGattCharacteristic writeChar;
                            // A notify characteristic counts only when its matching write
                            // characteristic exists in the same service; the first such pair wins.
                            if (characteristicUuid.equals(GattUuids.NOTIFY_CHARACTERISTIC.getUuid())) {
                                writeChar = service.getCharacteristic(GattUuids.WRITE_CHARACTERISTIC.getUuid());
                            } else if (characteristicUuid.equals(GattUuids.NOTIFY_CHARACTERISTIC_SECOND.getUuid())) {
                                writeChar = service.getCharacteristic(GattUuids.WRITE_CHARACTERISTIC_SECOND.getUuid());
                            } else if (characteristicUuid.equals(GattUuids.NOTIFY_CHARACTERISTIC_THIRD.getUuid())) {
                                writeChar = service.getCharacteristic(GattUuids.WRITE_CHARACTERISTIC_THIRD.getUuid());
                            } else {
                                writeChar = null;
                            }
                            if (writeChar != null) {
                                primaryGattService = service;
                                firstNotifyCharacteristic = characteristic;
                                firstWriteCharacteristic = writeChar;
                                break;
                            }
                        }
                        if (primaryGattService != null) break;
                    }
                }

                boolean requiredServiceFound = primaryGattService != null;
                if (requiredServiceFound) {
                    final BluetoothGattService foundService = primaryGattService;
                    final BluetoothGattCharacteristic writeChar = firstWriteCharacteristic;
                    final BluetoothGattCharacteristic notifyChar = firstNotifyCharacteristic;
                    // Fields are assigned on the callback looper because this method runs on the
                    // BleManager thread.
                    runOnCallbackThread(new Runnable() {
                        @Override
                        public void run() {
                            gattService = foundService;
                            writeCharacteristic = writeChar;
                            notifyCharacteristic = notifyChar;
                        }
                    });
                } else {
                    // only the DFU service (besides the skipped ones) is present
                    boolean dfuOnly = false;
                    List<BluetoothGattService> services = gatt.getServices();
                    if (services != null) {
                        Iterator<BluetoothGattService> iterator = services.iterator();
                        boolean dfuFound = false;
                        // dfuOnly becomes true when a DFU service with control point, packet and
                        // version characteristics is found and no other service except generic
                        // access and generic attribute follows it in the list.
                        while (true) {
                            if (!iterator.hasNext()) {
                                dfuOnly = dfuFound;
                                break;
                            }
                            BluetoothGattService service = iterator.next();
                            UUID serviceUuid = service.getUuid();
                            if (!serviceUuid.equals(GattUuids.GENERIC_ACCESS_SERVICE) && !serviceUuid.equals(GattUuids.GENERIC_ATTRIBUTE_SERVICE)) {
                                if (serviceUuid.equals(GattUuids.DFU_SERVICE.getUuid())
                                        && service.getCharacteristic(LegacyDfuImpl.DFU_CONTROL_POINT_UUID) != null
                                        && service.getCharacteristic(LegacyDfuImpl.DFU_PACKET_UUID) != null
                                        && service.getCharacteristic(LegacyDfuImpl.DFU_VERSION_UUID) != null) {
                                    dfuFound = true;
                                    continue;
                                }
                                if (dfuFound) break;
                            }
                        }
                    }
                    if (dfuOnly) {
                        runOnCallbackThread(new Runnable() {
                            @Override
                            public void run() {
                                upgradeRequired = Boolean.TRUE;
                            }
                        });
                        // A DFU-only device is accepted as supported with upgradeRequired set, so
                        // the connection still completes without data characteristics.
                        return true;
                    }
                }
                return requiredServiceFound;
            }

            @Override
            public void initialize() {
                if (disconnectRequested.get()) {
                    Log.i(TAG, getDevice() + ": initialize: disconnect() called");
                    return;
                }
                Log.i(TAG, getDevice() + " initialize");
                runOnCallbackThread(new Runnable() {
                    @Override
                    public void run() {
                        // Without a notify characteristic nothing is enabled; only a non-DFU
                        // device logs a warning.
                        if (notifyCharacteristic == null) {
                            if (!bleDevice.isDfuMode()) {
                                Log.w(TAG, getDevice() + " initialize: tx is null");
                            }
                            return;
                        }
                        final BluetoothGattCharacteristic tx = notifyCharacteristic;
                        runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // The MTU request result is only logged by onMtuChanged; the
                                // usable mtu comes from device info or setMtu.
                                MtuRequest mtuRequest = LeConnection.this.requestMtu(MAX_MTU);
                                mtuRequest.mtuCallback = mtuListener;
                                mtuRequest.manager.enqueue(mtuRequest);
                                // The data callback is set before notifications are enabled so the
                                // first notification already reaches dataListener.
                                LeConnection.this.setNotificationCallback(tx).callback = dataListener;
                                com.cqkct.android.ble.Request enable = LeConnection.this.enableNotifications(tx);
                                enable.failCallback = new FailCallback() {
                                    @Override
                                    public void onRequestFailed(@NonNull final BluetoothDevice device, final int status) {
                                        runOnCallbackThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                onNotificationFailed(device, status);
                                            }
                                        });
                                    }
                                };
                                enable.manager.enqueue(enable);
                            }
                        });
                    }
                });
            }

            @Override
            public void onDeviceDisconnected() {
            }
        };
    }

    /**
     * Reuses one controller per connection, running on the callback looper; start() may throw
     * IllegalStateException.
     */
    public PushFlashDataController startFlashDataPush(int subFunc, int op, InputStream inputStream, boolean needGps, long totalLengthOfResource, Integer orderId, Long resourceAddress, PushFlashDataCallback callback, boolean forced) throws IllegalStateException {
        if (flashDataController == null) {
            synchronized (LeConnection.this) {
                if (flashDataController == null) {
                    flashDataController = new FlashDataController(this, callbackHandler.getLooper());
                }
            }
        }
        return flashDataController.start(subFunc, op, inputStream, needGps, totalLengthOfResource, orderId, resourceAddress, callback, forced);
    }

    /**
     * Same lazy single controller pattern as the flash push, one per connection.
     */
    public ClockDialPushController startClockDialPush(@Nullable Integer id, @Nullable InputStream zipInputStream, boolean clearWhenFail, @Nullable Bitmap projInLowSideA, @Nullable Bitmap projInHiSideB, boolean fixProjClipArea, boolean clipProjInLowSideA, ClockDialPushCallback callback, boolean forced, String product, String variant) throws IllegalStateException {
        if (clockDialController == null) {
            synchronized (LeConnection.this) {
                if (clockDialController == null) {
                    clockDialController = new ClockDialController(this, callbackHandler.getLooper());
                }
            }
        }
        return clockDialController.start(id, zipInputStream, clearWhenFail, projInLowSideA, projInHiSideB, fixProjClipArea, clipProjInLowSideA, callback, forced, product, variant);
    }

    /**
     * The product and variant given on the first call are fixed into the controller; later calls
     * pass theirs only to nothing else.
     */
    public PushHandle startDialPush(@Nullable Integer id, @Nullable InputStream zipInputStream, boolean clearWhenFail, @Nullable Bitmap[] projInLowSideA, @Nullable Bitmap projInHiSideB, boolean fixProjClipArea, boolean clipProjInLowSideA, PushListener callback, boolean forced, String product, String variant) throws IllegalStateException {
        if (dialPushController == null) {
            synchronized (DialPushController.class) {
                if (dialPushController == null) {
                    dialPushController = new DialPushController(this, product, variant, callbackHandler.getLooper());
                }
            }
        }
        return dialPushController.pushFace(id, zipInputStream, clearWhenFail, projInLowSideA, projInHiSideB, fixProjClipArea, clipProjInLowSideA, callback, forced);
    }

    /**
     * All methods are called on the main looper except onDeviceValue, which runs on the callback
     * looper from handleDeviceInfoPacket.
     */
    public interface ConnectionCallback {
        void onDeviceValue(LeConnection conn, int value);

        void onDisconnected(LeConnection conn, int reason, int status);

        void onBondEvent(LeConnection conn, int event);

        void onDisconnecting(LeConnection conn, int status);

        void onConnecting(LeConnection conn, int status);

        void onConnected(LeConnection conn, int status);

        void onPacket(LeConnection conn, Packet packet);

        void onRawData(LeConnection conn, byte[] rawData);
    }

    /**
     * Non-LePacket input makes the cast throw and returns null; a valid packet is queued as a
     * request that expects a response.
     */
    public Request createRequest(Packet packet) {
        LePacket lePacket;
        try {
            lePacket = (LePacket) packet;
        } catch (Throwable ignore) {
            return null;
        }
        if (lePacket == null)
            return null;

        ConnectionRequest req = ConnectionRequest.newBuilder(lePacket).setExpectResponse(true).build();
        postRequest(req);

        return req;
    }

    /**
     * Bytes that LePacket.Parser rejects return null and send nothing.
     */
    public Request sendBytesRequest(byte[] bytes) {
        LePacket packet;
        try {
            packet = LePacket.Parser.parse(bytes, true);
        } catch (Throwable ignore) {
            return null;
        }
        return createRequest(packet);
    }

    /**
     * Safe to call from any thread: the queue is touched only on the callback handler.
     */
    public void postRequest(final ConnectionRequest req) {
        postToCallbackHandler(new Runnable() {
            @Override
            public void run() {
                enqueueRequest(req);
            }
        });
    }

    /**
     * Touches requestQueue without locking, so callers must already be on the callback looper. The
     * timeout task and sequence are set before offer so the comparator and timers see them.
     */
    public void enqueueRequest(ConnectionRequest req) {
        req.setConnection(this);

        req.setTimeoutTask(new TimeoutTask(req));

        req.onQueued();

        req.setSequence(requestSequence.getAndIncrement());

        requestQueue.offer(req);
        startNextRequestIfIdle();
    }

    /**
     * Posts cancelRequest with current=true so an in-flight request is failed as well.
     */
    public void cancelRequestAsync(final ConnectionRequest req) {
        runOnCallbackThread(new Runnable() {
            @Override
            public void run() {
                cancelRequest(req, true);
            }
        });
    }

    /**
     * A current request is failed with OperationCanceledException, which moves the queue on; a
     * queued one is just removed with no callback.
     */
    public void cancelRequest(ConnectionRequest req, boolean current) {
        String s;
        if (current) {
            if (currentRequest == req) {
                if (req.state == Request.State.END) {
                    s = "already end";
                } else {
                    failRequest(currentRequest, new OperationCanceledException());
                    s = "called onFailure";
                }
                s = getDevice() + " cancel: " + req + ": " + s;
                Log.v(TAG, s);
                return;
            }
        }

        if (requestQueue.remove(req)) {
            s = "removed";
        } else {
            s = "not fond";
        }
        s = getDevice() + " cancel: " + req + ": " + s;
        Log.v(TAG, s);
    }

    /**
     * Removing and re-offering makes the priority queue read the request's priority again while
     * keeping its sequence; unqueued requests are not added.
     */
    public void requeueRequest(final ConnectionRequest req) {
        runOnCallbackThread(new Runnable() {
            @Override
            public void run() {
                if (requestQueue.remove(req)) {
                    requestQueue.offer(req);
                }
            }
        });
    }

    public void setMtu(@IntRange(from = 20, to = 514) final int mtu) {
        // Values below DEFAULT_MTU are raised to it: 10 becomes 20 on most devices.
        final int mtu2 = mtu < DEFAULT_MTU ? DEFAULT_MTU : mtu;
        runOnCallbackThread(new Runnable() {
            @Override
            public void run() {
                LeConnection.this.mtu = mtu2;
            }
        });
    }

    private void postDelayedOnMain(Runnable runnable, long delay) {
        if (runnable != null) {
            mainHandler.postDelayed(runnable, delay);
        }
    }

    private void removeFromMain(Runnable runnable) {
        if (runnable != null) {
            mainHandler.removeCallbacks(runnable);
        }
    }

    /**
     * All timers and retries share the callback handler so cancelTimeout can remove them by
     * identity.
     */
    private void postToCallbackDelayed(Runnable runnable, long delay) {
        if (runnable != null) {
            callbackHandler.postDelayed(runnable, delay);
        }
    }

    private void removeFromCallbacks(Runnable runnable) {
        if (runnable != null) {
            callbackHandler.removeCallbacks(runnable);
        }
    }

    /**
     * Called when BleManager starts a write so the send timeout restarts at the real start.
     */
    private void rescheduleRequest(final ConnectionRequest req) {
        rescheduleTimeout(req);
    }

    /**
     * The callback reference is read before posting, so a null callback makes this a no-op.
     */
    private void dispatchRawData(final byte[] data) {
        Log.v(TAG, getDevice() + " data: " + "xxx");
        final ConnectionCallback cb = callback;
        postOnMain(new Runnable() {
            @Override
            public void run() {
                if (cb != null) {
                    cb.onRawData(LeConnection.this, data);
                }
            }
        });
    }

    /**
     * If the assembler holds a partial packet that is the request's own partial response, buffered
     * frames are replayed before failing; otherwise the request just fails with a timeout.
     */
    private void onRequestTimeout(@NonNull ConnectionRequest req) {
        LePacket pending = packetAssembler.getPending();
        // Buffered frames polled from the assembler are kept in chunks and attached as payload to
        // the packet they follow.
        if (pending != null && req.getPartialResponse() == pending) {
            // flush the bytes buffered for the pending response before failing the request
            List chunks = new ArrayList<>();
            while (true) {
                byte[] buffered = packetAssembler.pollBuffered();
                if (buffered == null) {
                    break;
                }
                if (pending != null) {
                    chunks.add(buffered);
                }
                // With nothing else buffered, the collected frames go to the request's partial
                // response below and the request fails.
                if (packetAssembler.bufferedCount() == 0) {
                    break;
                }
                while (true) {
                    // Re-feeds what is still buffered: the first outcome finishes the timed-out
                    // request with the frames gathered so far, later outcomes deliver complete
                    // packets, raw data or the next pending packet normally.
                    LePacket.Assembler.Result result = packetAssembler.feed(null);
                    if (result == null) {
                        LePacket nextPending = packetAssembler.getPending();
                        if (req != null) {
                            ((LePacket) req.getPartialResponse()).appendPayloads(chunks);
                            failRequest(req, new TimeoutException("timeout"));
                            chunks = new ArrayList<>();
                            req = null;
                            pending = null;
                        }
                        if (pending != null) {
                            pending.appendPayloads(chunks);
                            onPacketReceived(getDevice(), pending);
                            chunks = new ArrayList<>();
                            pending = null;
                        }
                        // No new partial packet means the last buffered frame was not a packet
                        // start, so it is passed on as raw data.
                        if (nextPending == null) {
                            dispatchRawData(buffered);
                            break;
                        }
                        pending = nextPending;
                        break;
                    }
                    if (result.rawData != null) {
                        if (req != null) {
                            ((LePacket) req.getPartialResponse()).appendPayloads(chunks);
                            failRequest(req, new TimeoutException("timeout"));
                            chunks = new ArrayList<>();
                            req = null;
                            pending = null;
                        }
                        if (pending != null) {
                            pending.appendPayloads(chunks);
                            onPacketReceived(getDevice(), pending);
                            chunks = new ArrayList<>();
                            pending = null;
                        }
                        dispatchRawData(result.rawData);
                        continue;
                    }
                    LePacket packet = result.completePacket;
                    if (packet == null && result.packet == null) {
                        continue;
                    }
                    if (packet == null) {
                        packet = result.packet;
                    }
                    if (req != null) {
                        ((LePacket) req.getPartialResponse()).appendPayloads(chunks);
                        failRequest(req, new TimeoutException("timeout"));
                        chunks = new ArrayList<>();
                        req = null;
                        pending = null;
                    }
                    if (pending != null) {
                        pending.appendPayloads(chunks);
                        onPacketReceived(getDevice(), pending);
                        chunks = new ArrayList<>();
                        pending = null;
                    }
                    onPacketReceived(getDevice(), packet);
                }
            }
            // Whatever frames are left after the loop go to the request's partial response before
            // the timeout failure, or else to the pending packet, which is then delivered.
            if (req != null) {
                ((LePacket) req.getPartialResponse()).appendPayloads(chunks);
                failRequest(req, new TimeoutException("timeout"));
                chunks = new ArrayList<>();
                pending = null;
            }
            if (pending != null) {
                pending.appendPayloads(chunks);
                onPacketReceived(getDevice(), pending);
            }
            return;
        }
        failRequest(req, new TimeoutException("timeout"));
    }

    /**
     * One instance per request, created at enqueue, so cancelTimeout can remove exactly that
     * request's timer.
     */
    public class TimeoutTask implements Runnable {
        @NonNull
        private final ConnectionRequest request;

        private TimeoutTask(@NonNull ConnectionRequest request) {
            this.request = request;
        }

        @Override
        public void run() {
            onRequestTimeout(request);
        }
    }

    private void runOnMainThread(Runnable runnable) {
        postOnMainThread(runnable);
    }

    private void cancelTimeout(final ConnectionRequest req) {
        if (req == null) return;
        removeFromCallbacks(req.getTimeoutTask());
    }

    /**
     * Synchronized with unregisterBondReceiver so register and unregister cannot interleave across
     * the main and callback loopers.
     */
    private synchronized void registerBondReceiver() {
        if (registeredBondReceiver != null) return;

        registeredBondReceiver = bondStateReceiver;

        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        getContext().registerReceiver(registeredBondReceiver, filter);
    }

    /**
     * A private constructor means only disconnectDelayed creates it; run() acts only if it is
     * still the current disconnectTask.
     */
    public class DisconnectTask implements Runnable {
        private DisconnectTask() {
        }

        @Override
        public void run() {
            if (this != disconnectTask) return;
            disconnect();
        }
    }

    /**
     * Without a flash controller nothing is consumed and every packet is dispatched.
     */
    private boolean offerToFlashController(LePacket packet) {
        if (flashDataController == null) return false;
        return flashDataController.offerPacket(packet);
    }

    private synchronized void unregisterBondReceiver() {
        if (registeredBondReceiver == null) return;
        getContext().unregisterReceiver(registeredBondReceiver);
        registeredBondReceiver = null;
    }

    /**
     * Lets an active flash push see each request as it starts executing.
     */
    private void offerRequestToFlash(@NonNull ConnectionRequest req) {
        if (flashDataController == null) return;
        flashDataController.offerRequest(req);
    }

    /**
     * Bypasses this class's close(), which would only post back here.
     */
    private void closeBaseConnection() {
        super.close();
    }

    /**
     * Plain mode from now on: no cipher and no session, and isEncryptionActive becomes true so
     * packets are dispatched.
     */
    private void markUnsupported() {
        handshakeState = HandshakeState.UNSUPPORTED;
        cipher = null;
        handshake = null;
    }

    private void postOnMain(Runnable runnable) {
        if (runnable != null) {
            mainHandler.post(runnable);
        }
    }

    private void runOrPostOnMainDelayed(Runnable runnable, long delay) {
        if (runnable != null) {
            if (delay > 0 || Looper.myLooper() != mainHandler.getLooper()) {
                mainHandler.postDelayed(runnable, delay);
            } else {
                runnable.run();
            }
        }
    }

    private void postOnMainThread(Runnable task) {
        if (task != null) {
            mainHandler.post(task);
        }
    }

    /**
     * Runs inline only when called with no delay on the callback looper; otherwise the task is
     * posted.
     */
    private void runOnCallbackDelayed(Runnable runnable, long wait) {
        if (runnable != null) {
            if (wait > 0 || Looper.myLooper() != callbackHandler.getLooper()) {
                callbackHandler.postDelayed(runnable, wait);
            } else {
                runnable.run();
            }
        }
    }

    /**
     * Only the timer is stopped; the request stays current so it can resume or end after bonding.
     */
    private void pauseCommandExecution() {
        if (paused) return;
        Log.i(TAG, getDevice() + " pause cmd exec");
        paused = true;

        if (currentRequest != null) {
            cancelTimeout(currentRequest);
        }
    }

    private void postToCallbackHandler(Runnable runnable) {
        if (runnable != null) {
            callbackHandler.post(runnable);
        }
    }

    /**
     * A request that ended while paused gets no callback and the next request starts; one still
     * running gets a fresh timer.
     */
    private void resumeCommandExecution() {
        if (!paused) return;
        Log.i(TAG, getDevice() + " resume cmd exec");
        paused = false;

        if (currentRequest != null) {
            if (currentRequest.state == Request.State.END) {
                pollNextRequest();
            } else {
                rescheduleTimeout(currentRequest);
            }
        } else {
            startNextRequestIfIdle();
        }
    }

    /**
     * Running inline when already on the callback looper keeps event order; from any other thread
     * the task is posted.
     */
    private void runOnCallbackThread(Runnable task) {
        if (task != null) {
            if (Looper.myLooper() != callbackHandler.getLooper()) {
                callbackHandler.post(task);
            } else {
                task.run();
            }
        }
    }

    /**
     * DFU mode always counts as needing an upgrade; otherwise only a DFU-only service layout does.
     */
    public boolean isUpgradeRequired() {
        if (bleDevice.isDfuMode()) return true;
        return upgradeRequired == null ? false : upgradeRequired;
    }

    /**
     * Needs a write characteristic, a device type other than 3, and the device's own command
     * support flag.
     */
    public boolean isCommandAvailable() {
        if (!hasWriteCharacteristic())
            return false;

        if (bleDevice.getDeviceType() == 3)
            return false;

        return bleDevice.isCommandSupported();
    }

    // 数据区大小
    @IntRange(from = 176, to = 65535)
    public int getPacketDataLength() {
        // With a cipher, the length is aligned to the MTU rounded down to whole blocks. Packet
        // length 190, mtu 244, 16-byte blocks: 240 > 190, so 190 rounds to 176. Packet length 512
        // with the same mtu gives 512/240*240 = 480.
        int packetLength = getPacketLength();
        if (cipher != null) {
            int i = getMtu();

            int cipherBlock = cipher.getBlockSize();
            if (cipherBlock <= 0) cipherBlock = 1;
            int alignedMtu = i / cipherBlock * cipherBlock;
            if (alignedMtu > packetLength) {
                packetLength = packetLength / cipherBlock * cipherBlock;
            } else {
                packetLength = packetLength / alignedMtu * alignedMtu;
            }
        }
        return packetLength;
    }

    /**
     * False until a group 1 command 21 packet sets the length on this connection.
     */
    public boolean hasPacketLength() {
        return packetLength != null;
    }

    /**
     * UNSUPPORTED is not counted as done even though isEncryptionActive treats it as settled.
     */
    public boolean isHandshakeDone() {
        return handshakeState == HandshakeState.SUCCESS || handshakeState == HandshakeState.FAILURE;
    }
}
