/*
 * Drives one BLE watch through the shared BluetoothManager and CommandBuilder singletons. Raw
 * watch frames enter connectListener.onCommand_d2a. That method first releases the next frame of
 * the serial commandQueue, then lets PacketParser decode the frame into commandListener.onResult,
 * where each mainType/type pair is saved as health data, a stored setting or a bus event. A
 * link-up status sends a handshake request, and its reply leads to onConnectSuccess, which queues
 * init frames and two days of history requests. Dial images go out pack by pack as the watch
 * acknowledges each one, while firmware updates pick one of three DFU paths by braceletType.
 */
package app.ble.sync

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import androidx.annotation.RequiresApi
import app.ble.sync.DeviceManager
import app.main.core.data.HealthDataRecorder
import app.constant.Constants
import app.constant.EventKeys
import app.constant.NotificationPackages
import app.core.main.event.BusEvent
import app.event.MessageEvent
import app.health.BloodOxygenHelper
import app.ota.pxi.PxiBleOTAhelper
import app.ota.pxi.PxiOtaError
import app.ota.pxi.PxiOtaManager
import app.ota.realtek.RealtekDfuHelper
import app.core.main.sync.SyncProgressManager
import app.util.CommonHelper
import app.util.Crc32Table
import app.util.DateHelper
import app.util.FileHelper
import app.util.ImageTextUtils
import app.util.LogUtils
import app.util.MusicController
import app.util.PlatformHelper
import app.core.main.util.PreferenceStore
import app.util.TimeHelper
import app.ble.util.TimeoutHelper
import app.bluetooth.ble.BleBluetooth
import com.valbelia.bluetooth.BluetoothHelper
import com.valbelia.command.BLEBluetoothManager
import com.dradanor.orunningplus.OSportApplciation
import com.dradanor.orunningplus.bean.BluetoothDeviceInfo
import com.dradanor.orunningplus.bean.DeviceInfo
import com.dradanor.orunningplus.bean.LocalWeatherBean
import com.dradanor.orunningplus.bean.NotificationDate
import com.dradanor.orunningplus.bean.RemindBean
import com.dradanor.orunningplus.bean.UserInfo
import com.dradanor.orunningplus.function.connect.ConnectActivity
import com.dradanor.orunningplus.function.firmware.FirmwareUpdateActivity
import com.dradanor.orunningplus.function.firmware.nordicota.OplayerDfuService
import com.polidea.rxandroidble2.RxBleDevice
import com.realsil.sdk.dfu.model.DfuProgressInfo
import com.realsil.sdk.dfu.model.Throughput
import com.realsil.sdk.dfu.utils.DfuAdapter
import com.vicpin.krealmextensions.create
import com.vicpin.krealmextensions.deleteAll
import com.vicpin.krealmextensions.save
import com.vicpin.krealmextensions.query
import app.bluetooth.command.BluetoothManager
import app.bluetooth.command.CommandCallback
import app.bluetooth.command.CommandBuilder
import app.bluetooth.command.BluetoothCallback
import app.bluetooth.model.Alarm
import wearable.protocol.PacketParser
import app.bluetooth.util.HexUtils
import app.bluetooth.util.DateUtils
import app.bluetooth.util.Slog
import app.bluetooth.util.PacketUtils
import io.reactivex.Observable
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter
import no.nordicsemi.android.dfu.DfuServiceInitiator
import no.nordicsemi.android.dfu.DfuServiceListenerHelper
import org.greenrobot.eventbus.EventBus
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.math.BigDecimal
import java.nio.ByteBuffer
import java.util.Date
import java.util.Queue
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * Implements DeviceManager on top of the shared BluetoothManager and CommandBuilder. Its public
 * var fields are the state that the connection callback, the reply listener and the dial and
 * firmware senders below read and write.
 */
class WatchManager() : DeviceManager {

    var pendingFlag: Boolean = false
    var bluetoothDevice: BluetoothDeviceInfo? = null
    /**
     * Set by setTakePhoto and cleared by reply types 70 and 72; while it is true, the next type 70
     * from the watch is consumed instead of opening the camera.
     */
    var cameraOpened = false
    /**
     * Set by buildDialFile just before sending; sendFlashData then posts the plain 0–100
     * percentage instead of the value offset by 100.
     */
    var dialPushed = false
    /**
     * Stored by startFirmwareUpdate so that, when the watch reconnects in DFU mode, onStatus can
     * resume the update with the same file for braceletType 0, 10 and 20–22; the other DFU branch
     * uses dfuFilePath from the device info instead.
     */
    var firmwarePath: String? = null
    /**
     * Set to true only when sendNextQueued actually sends a frame; while it is true,
     * sendQueueInstruction only enqueues.
     */
    var sending = false             // 是否正在发送队列中的指令
    /**
     * Snapshot of commandQueue.size taken after onConnectSuccess and syncData enqueue;
     * sendNextQueued subtracts the remaining size from it to report progress.
     */
    var queueTotal: Int = 0
    /**
     * Whole dial file loaded by sendDialFile. The type 2 and type 4 replies slice it into packs,
     * and the last pack sets it back to null, after which sendFlashData returns at once.
     */
    var firmwareBytes: ByteArray? = null
    var packCount: Int = 0//总包数
    /**
     * A value of 0 here means the file divides evenly by packSize; sendFlashData then sends a full
     * packSize last pack.
     */
    var packRemainder: Int = 0//最后一包的有效数据大小
    /**
     * Kept in a field so the onStateChanged callback created in startTelinkDfu can still reach the
     * helper after that method has returned.
     */
    var dfuHelper: RealtekDfuHelper? = null

    /**
     * Same singleton that BluetoothManager.getInstance() returns, which disableConnectFlow reaches
     * directly.
     */
    val bleManager: BluetoothManager = bleManagerLazy.value

    /**
     * Creates the BleBluetooth transport only if the shared manager has none yet; when an earlier
     * instance already installed one, this block does nothing.
     */
    init {
        if (bleManager.ble_bluetooth == null) {
            bleManager.ble_bluetooth = BleBluetooth(OSportApplciation.getContext(), bleManager)
            bleManager.setEnabled(true)
        }
    }

    /** 连接状态监听 */
    var connectListener: BluetoothCallback = object : BluetoothCallback {

        // Two state machines share these codes. When the stored device is flagged isDFU, only
        // states 1 and 2 are handled, and state 2 resumes the firmware update. Otherwise states 0
        // and 3 tear the connection flow down, 1 reports that connecting is in progress, and 2
        // begins the handshake. State 2 is the same value isConnected compares against.
        override fun onStatus(state: Int) {
            LogUtils.d("  onConnectState    $state")
            val info = DeviceInfoManager.getInstance().getDeviceInfo()
            if (info.isDFU) {
                LogUtils.d("" + state)
                when (state) {
                    1 -> {
                        LogUtils.d("deviceDFUStateConnect: 正在连接中")
                    }
                    2 -> {
                        // Stops the reconnect loop before an update path takes over the link.
                        ConnectStateNotifier.getInstance().cancelReconnect()
                        LogUtils.d("DFU设备连接成功  准备开始升级")
                        val dfuInfo = DeviceInfoManager.getInstance().getDeviceInfo()
                        val dfuAddress = dfuInfo.dfuBleAddress

                        // The dispatch mirrors startFirmwareUpdate, with two differences:
                        // braceletType 0 goes to KctDeviceManager.upgrade_DFU with the DFU
                        // address, and unknown types fall back to startNordicDfu with dfuFilePath
                        // and bleAddress. In the first three branches nothing happens while
                        // firmwarePath is null.
                        when (dfuInfo.braceletType) {
                            "0" -> {    //nordic平台
                                firmwarePath?.let {
                                    LogUtils.d("nordic 平台开始升级  $it")
                                    LogUtils.d("nordic 文件是否存在  ${File(it).exists()}")
                                    KctDeviceManager.getInstance().upgrade_DFU(it, dfuAddress)
                                }
                            }
                            "10" -> {   // 原相平台
                                firmwarePath?.let {
                                    // The update screen is reopened only if it is not already on
                                    // top. NEW_TASK is required because the context is the
                                    // application context, and CLEAR_TASK drops the existing task
                                    // stack before the screen starts.
                                    if (!isFirmwareActivityTop()) {
                                        val context = OSportApplciation.getContext()
                                        val intent = Intent(context, FirmwareUpdateActivity::class.java)
                                        intent.putExtra("IsUnfinished", true)
                                        intent.addFlags(
                                                Intent.FLAG_ACTIVITY_NEW_TASK or
                                                        Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                        context.startActivity(intent)
                                    }
                                    // startPxiOta is annotated for API 23 and later, so older
                                    // devices get the update screen but no update is started.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        startPxiOta(it)
                                    }
                                }
                            }

                            "20", "21", "22" -> {  // 锐域平台
                                LogUtils.d("启动 锐域平台 升级方法 filePath ${firmwarePath.isNullOrEmpty()} ")
                                firmwarePath?.let {
                                    if (!isFirmwareActivityTop()) {
                                        val context = OSportApplciation.getContext()
                                        val intent = Intent(context, FirmwareUpdateActivity::class.java)
                                        intent.putExtra("IsUnfinished", true)
                                        intent.addFlags(
                                                Intent.FLAG_ACTIVITY_NEW_TASK or
                                                        Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                        context.startActivity(intent)
                                    }
                                    startTelinkDfu(it)
                                }
                            }
                            else -> {
                                LogUtils.d("nordic 平台开始升级  ${dfuInfo.dfuFilePath}")
                                LogUtils.d("nordic 文件是否存在  ${File(dfuInfo.dfuFilePath).exists()}")
                                startNordicDfu(dfuInfo.dfuFilePath, dfuInfo.bleAddress)
                            }
                        }
                    }
                }
            } else {
                when (state) {
                    0 -> {
                        LogUtils.d("")
                        // Drops the frames still pending in the manager's connection queue before
                        // reporting the failure, so frames queued for this attempt are not sent
                        // after it failed.
                        disableConnectFlow()
                        ConnectStateNotifier.getInstance().notifyState("CONNECTION_FAILED_RECONNECT")
                    }
                    1 -> {
                        LogUtils.d("")
                        ConnectStateNotifier.getInstance().notifyState("CONNECTIONNTING")
                    }
                    2 -> {
                        val bleAddress = info.bleAddress
                        // Derives the DFU-mode address from the normal address and persists it,
                        // because the DFU branch above reads dfuBleAddress after the watch reboots
                        // into DFU mode. An empty address skips this step.
                        if (bleAddress.length > 0) {
                            info.dfuBleAddress = CommonHelper.getDfuAddress(bleAddress)
                            DeviceInfoManager.getInstance().updateDeviceInfo(info)
                        }
                        LogUtils.d("" + info)
                        // One second after the link comes up, sends request (-125, 1). Its reply
                        // arrives in commandListener under mainType -125 and decides between a
                        // direct connect, binding, or rejecting the device.
                        Handler(Looper.getMainLooper()).postDelayed({
                            val command: ByteArray = CommandBuilder.getInstance().buildEmptyRequest(-125, 1)
                            bleManager.sendCommand(command)
                        }, 1000)
                    }
                    3 -> {
                        LogUtils.d("")
                        disableConnectFlow()
                        ConnectStateNotifier.getInstance().notifyState("CONNECTION_FAILED_RECONNECT")
                    }
                }
            }
        }

        // Every notification from the watch passes through here in two steps: queue pacing, then
        // parsing. Pacing runs first, so the next queued frame is released whether or not parsing
        // the same bytes later throws.
        override fun onCommand_d2a(value: ByteArray) {
            val receive = " Receive " + HexUtils.bytesToHex(value)
            LogUtils.log(Log.WARN, "KestrelCOMMAND", receive)
            // 收到队列中指令的回应后发送下一条
            if (commandQueue.isNotEmpty() && value.size >= 12) {
                val mainType = value[8]
                val type = value[10]
                LogUtils.d("mainType = " + HexUtils.toHexString(byteArrayOf(mainType)) + ", type = "
                        + HexUtils.toHexString(byteArrayOf(type)))
                val subType = type.toInt()
                when (mainType.toInt()) {
                    1 -> if (subType == 19) sendNextQueued()
                    2 -> if (subType == 32 || subType == 39 || subType == 47) sendNextQueued()
                    4 -> if (subType == 65) sendNextQueued()
                    // Type bytes are signed, so codes of 0x80 and above appear negative here.
                    // Among them, -81, -94, -93, -92 and -91 are also handled as history payloads
                    // in commandListener.
                    10 -> when (subType) {
                        -89, -83, -81, -94, -93, -92, -91 -> sendNextQueued()
                    }
                    18 -> if (subType == 2 || subType == 9) sendNextQueued()
                    22 -> if (subType == 2 || subType == 6) sendNextQueued()
                }
            }
            val commandManager = commandManagerLazy.value
            val context = OSportApplciation.getContext()
            val listener = commandListener
            if (context != null && listener != null) {
                // The parser is created lazily on the shared CommandBuilder and reused afterwards.
                // Without a context or a listener, the bytes are only logged.
                if (commandManager.connection == null) {
                    commandManager.connection = PacketParser(context)
                }
                try {
                    // dispatchPacket ends in commandListener.onResult. Any exception from parsing
                    // or from the handlers, including failed payload casts, is caught here and
                    // logged with the raw hex, so one bad packet does not escape the BLE callback.
                    commandManager.connection.dispatchPacket(value, listener)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Slog.logError("" + e + "\n" + HexUtils.bytesToHex(value))
                }
            }
        }

        override fun onConnectDevice(device: BluetoothDevice?) {
            LogUtils.d("  onConnectDevice    ${device?.name}")
        }
    }

    /**
     * Receives decoded replies. mainType selects the group, type selects the message, and objects
     * carries a payload whose runtime class each branch casts to: Boolean, Int, Double, HashMap,
     * List or Array. Any mainType without its own branch falls into the final else block, which
     * switches on type alone.
     */
    val commandListener: CommandCallback = object : CommandCallback {
        override fun onResult(mainType: Byte, type: Byte, objects: Any) {
            when (mainType.toInt()) {
                -125 -> {
                    // Reply to the (-125, 1) request sent from onStatus. Type 1 falls through to
                    // onConnectSuccess without binding, type 2 carries isNeedPair, mac and uuid,
                    // and any other type returns without connecting.
                    when (type.toInt()) {
                        1 -> LogUtils.d("不支持配对 直接链接")
                        2 -> {
                            val map = objects as HashMap<*, *>
                            val isNeedPair = map["isNeedPair"] as Boolean
                            val mac = map["mac"] as String
                            val uuid = map["uuid"] as String
                            LogUtils.d("" + map)
                            val deviceAddress = DeviceInfoManager.getInstance().getDeviceInfo().bleAddress
                            // When the watch asks for binding, the bind frame is sent only while
                            // ConnectActivity is in front. The bind result arrives later as type
                            // 69, which is why this path returns before onConnectSuccess.
                            // Otherwise the stored device is deleted and unpaired, and reset and
                            // reconnect events are posted.
                            if (isNeedPair) {
                                val activityManager = OSportApplciation.getContext().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                                // Same getRunningTasks check as isFirmwareActivityTop, here
                                // compared against ConnectActivity; a null top activity throws on
                                // the !! assertion.
                                val topActivity = activityManager.getRunningTasks(1)[0].topActivity!!
                                val className = topActivity.className
                                val isConnTop = className == ConnectActivity::class.java.name
                                LogUtils.d("isConnTop   $isConnTop")
                                if (isConnTop) {
                                    val bytes = BLEBluetoothManager.BLE_COMMAND_a2d_setBindDevice_pack(
                                            HexUtils.hexStringToBytes(PreferenceStore.getString("DEVICE_MAC", "000000000000")), deviceAddress)
                                    LogUtils.d("发送配对指令   " + HexUtils.bytesToSpacedHex(bytes))
                                    sendInstruction(bytes)
                                    return
                                }
                                LogUtils.d("")
                                EventBus.getDefault().post(BusEvent("BLUETOOTH_MESSAGE", "CONNECTION_FAILED_RESET"))
                                val bleAddress = DeviceInfoManager.getInstance().getDeviceInfo().bleAddress
                                DeviceInfo().deleteAll()
                                unPairDevice(bleAddress)
                                EventBus.getDefault().post(BusEvent("BLUETOOTH_MESSAGE", "CONNECTION_FAILED_RECONNECT"))
                                return
                            }
                            LogUtils.d("" + deviceAddress + "  " + PreferenceStore.getString("DEVICE_MAC", "000000000000"))
                            // Accepts the watch only if two checks pass. The reported mac must
                            // equal the stored bleAddress with its colons removed, compared
                            // ignoring case. The reported uuid must equal the stored DEVICE_MAC. A
                            // mismatch in either deletes and unpairs the device before the
                            // reconnect state is announced.
                            if (!deviceAddress.replace(":", "").equals(mac, ignoreCase = true)
                                    || !uuid.equals(PreferenceStore.getString("DEVICE_MAC", "000000000000"), ignoreCase = true)) {
                                LogUtils.d("被其他设备连接")
                                val bleAddress = DeviceInfoManager.getInstance().getDeviceInfo().bleAddress
                                DeviceInfo().deleteAll()
                                unPairDevice(bleAddress)
                                ConnectStateNotifier.getInstance().notifyState("CONNECTION_FAILED_RECONNECT")
                                EventBus.getDefault().post(BusEvent("BLUETOOTH_MESSAGE", "CONNECTION_FAILED_RECONNECT"))
                                return
                            }
                            // The bind frame goes out through sendInstruction, 80 ms later.
                            // onConnectSuccess below starts queueing at once and sends the first
                            // init frame immediately, so that frame leaves ahead of this one.
                            val bytes = BLEBluetoothManager.BLE_COMMAND_a2d_setBindDevice_pack(
                                    HexUtils.hexStringToBytes(PreferenceStore.getString("DEVICE_MAC", "000000000000")), deviceAddress)
                            LogUtils.d("发送配对指令   " + HexUtils.bytesToSpacedHex(bytes))
                            sendInstruction(bytes)
                            LogUtils.d("")
                        }
                        else -> return
                    }
                    onConnectSuccess()
                    ConnectStateNotifier.getInstance().notifyState("CONNECTION_SUCCESS")
                }
                22 -> {
                    LogUtils.d("是否支持表盘 $mainType $type $objects")
                    when (type.toInt()) {
                        2 -> {
                            // Only a positive answer is stored and announced, as a sticky event; a
                            // false answer leaves any earlier stored flag unchanged.
                            val isSupport = objects as Boolean
                            if (isSupport) {
                                EventBus.getDefault().postSticky(BusEvent("DIAL_KCT_SUPPORT"))
                                PreferenceStore.put("device_support_dial", isSupport)
                            }
                        }
                        6 -> {
                            // The stored dial type is read by buildDialFile, where the value 1
                            // selects the round-cropped background and preview.
                            val dialType = objects as Int
                            PreferenceStore.put("device_dial_type", dialType)
                        }
                    }
                }
                18 -> {
                    when (type.toInt()) {
                        2 -> {
                            val list = objects as List<*>
                            LogUtils.d("历史体温 history  temp return  $list")
                            LogUtils.d("saveTemp  $list")
                            for (item in list) {
                                val map = item as HashMap<*, *>
                                val temperature = map["temperature"] as Double
                                // Readings below 1 are dropped. Timestamps with fewer than 13
                                // digits are taken as seconds and multiplied by 1000, so a
                                // 10-digit value becomes a 13-digit millisecond value. An update
                                // event is posted for each saved reading, not once per list.
                                if (temperature < 1) {
                                    continue
                                }
                                var timestamp = map["timestamp"] as Long
                                if (timestamp.toString().length < 13) {
                                    timestamp *= 1000L
                                }
                                val date = Date(timestamp)
                                LogUtils.d("$temperature $date")
                                HealthDataRecorder.saveHistoryTemp(temperature.toFloat(), date)
                                EventBus.getDefault().post(BusEvent("UPDATE_TYPE_TEMP"))
                            }
                        }
                        3 -> {
                            val currTemp = objects as Double
                            LogUtils.d("curr temp return  $currTemp")
                            HealthDataRecorder.saveCurrTemp(currTemp.toFloat())
                        }
                        9 -> {
                            val map = objects as HashMap<*, *>
                            LogUtils.d("众动体温定时返回  $map")
                            HealthDataRecorder.saveTempRemind(map)
                        }
                    }
                }
                13 -> {
                    when (type.toInt()) {
                        // Watch-side controls: type 2 runs the find-phone handler, 4 and 5 both
                        // toggle play or pause, and 6 and 7 skip to the next and previous track.
                        2 -> CommonHelper.handleFindPhone()
                        4, 5 -> MusicController.getInstance().playOrPause()
                        6 -> MusicController.getInstance().nextTrack()
                        7 -> MusicController.getInstance().previousTrack()
                    }
                }
                -127 -> {
                    when (type.toInt()) {
                        2, 7 -> {
                            // Types 2 and 7 forward their Boolean payload as MessageEvent 4. Types
                            // 4, 6 and 8 post MessageEvent 2, 3 and 1 with no payload.
                            val isOpen = objects as Boolean
                            LogUtils.d("" + isOpen)
                            EventBus.getDefault().post(MessageEvent(4, isOpen))
                        }
                        4 -> EventBus.getDefault().post(MessageEvent(2))
                        6 -> EventBus.getDefault().post(MessageEvent(3))
                        8 -> EventBus.getDefault().post(MessageEvent(1))
                    }
                }
                else -> {
                    // This block matches every mainType not handled above, so the type codes below
                    // are interpreted the same way whatever group byte the parser reported.
                    when (type.toInt()) {
                        -85 -> {//心跳数据回调
                            LogUtils.d("实时心率返回  $objects")
                            val bpm = objects as Int
                            // Zero or negative heart rates are not stored.
                            if (bpm > 0) {
                                HealthDataRecorder.saveCurrHeartRate(bpm)
                            }
                        }
                        -84 -> {
                            val uintSteps = objects as HashMap<*, *>
                            val steps = uintSteps["DATA_STEP"] as Int
                            val sportDistance = uintSteps["DATA_DISTANCE"] as Float
                            val sportCalorie = uintSteps["DATA_CALORIE"] as Float
                            HealthDataRecorder.saveCurrStep(Date(), steps, sportDistance, sportCalorie)
                            LogUtils.d("实时步数返回  $objects")
                        }
                        -81 -> {
                            LogUtils.d("" + objects)
                            // Each entry carries its own Date, and only positive oxygen values are
                            // saved.
                            for (item in objects as List<*>) {
                                val map = item as HashMap<*, *>
                                LogUtils.d("" + map)
                                val date = map["date"] as Date
                                val historyValue = map["bo"] as Int
                                if (historyValue > 0) {
                                    HealthDataRecorder.saveHistoryBO(historyValue, date)
                                }
                            }
                        }
                        -78 -> {
                            //开始测试返回"",结束返回血氧值
                            if (objects is String && objects == "") {
                                return
                            }
                            LogUtils.d("  实时血氧返回     $objects")
                            HealthDataRecorder.saveCurrBO(objects as Int)
                        }
                        // Reply to the start frame sent by sendDialFile. Elements 0 and 1 are only
                        // cast; element 2 says whether the watch accepts the transfer. The pack
                        // count is the file size divided by packSize, rounded up: 1000 bytes with
                        // packSize 150 gives 7 packs, and 1000 % 150 leaves 100 bytes for the last
                        // pack. Sending then starts at pack 0. A null firmwareBytes sends nothing.
                        2 -> {
                            val array = objects as Array<*>
                            array[0] as Int
                            array[1] as Int
                            if (array[2] as Boolean) {
                                val bytes = firmwareBytes
                                if (bytes != null) {
                                    val decimal = BigDecimal(bytes.size.toDouble().toString())
                                    val packSizeDecimal = BigDecimal(packSize.toDouble().toString())
                                    var packs = 0.0
                                    try {
                                        packs = decimal.divide(packSizeDecimal, 0, BigDecimal.ROUND_UP).toDouble()
                                    } catch (e: ArithmeticException) {
                                    }
                                    packCount = packs.toInt()
                                    packRemainder = bytes.size % packSize
                                    LogUtils.d("" + bytes.size + "  pack_Sum  " + packCount + "  pack_remainder  " + packRemainder)
                                    sendFlashData(packCount, 0)
                                }
                            } else {
                                EventBus.getDefault().post(BusEvent("DIAL_SEND_END", false))
                            }
                        }
                        // Each acknowledgement triggers the next sendFlashData call, with element
                        // 0 passed as packSum and element 1 as packIndex, plus one when element 2
                        // is true. A reply with fewer than three elements sends nothing further.
                        4 -> {//发送数据回应
                            val array = objects as Array<*>
                            LogUtils.d("发送数据回应  $array")
                            if (array.size >= 3) {
                                val mIndex = array[0] as Int
                                val mSize = array[1] as Int
                                val mIsLastPack = array[2] as Boolean
                                LogUtils.d("" + mIndex)
                                LogUtils.d("" + mSize)
                                LogUtils.d("" + mIsLastPack)
                                sendFlashData(mIndex, if (mIsLastPack) {
                                    mSize + 1
                                } else {
                                    mSize
                                })
                            }
                        }
                        // Saves version, braceletType and platformCode on the stored device info.
                        // startFirmwareUpdate and the DFU branch of onStatus later switch on
                        // braceletType. The heart-rate support flag is derived from platformCode,
                        // and a version-check event follows.
                        19 -> {//设备的固件版本\平台类型
                            LogUtils.d("")
                            if (objects is String && objects == "") {
                                return
                            }
                            val oVersion = objects as Array<*>
                            val ver = oVersion[0] as String
                            val braceletType = oVersion[1] as Int
                            val platFormCode = oVersion[2] as Int

                            val info = DeviceInfoManager.getInstance().getDeviceInfo()
                            info.platformCode = platFormCode.toString()
                            info.braceletType = braceletType.toString()
                            info.version = ver
                            info.save()

                            LogUtils.d("$ver  braceletType $braceletType  platformCode $platFormCode")
                            val supportHr = PlatformHelper.isSupportHeartRate(platFormCode.toString())
                            LogUtils.d("$supportHr ")
                            PreferenceStore.put("device_support_hr", supportHr)

                            EventBus.getDefault().post(BusEvent("FIRMWARE_CHECK_VERSION_AUTO"))
                        }
                        47 -> {
                            LogUtils.d("$objects")
                            // Settings are saved in GlobalScope off the callback thread. Nothing
                            // waits for the save, so it can finish after later replies have been
                            // handled.
                            GlobalScope.launch {
                                DeviceSettingsSaver.save(objects)
                            }
                        }
                        65 -> {//电量
                            val map = objects as HashMap<*, *>
                            LogUtils.d("$map")
                            val info = DeviceInfoManager.getInstance().getDeviceInfo()
                            // The battery value may be any object whose toString parses as an
                            // integer; anything else throws NumberFormatException, which
                            // onCommand_d2a catches. The event is sticky, so screens subscribing
                            // later still receive the latest battery update.
                            info.battery = Integer.parseInt(map["DATA_BATTERY"].toString())
                            info.create()
                            EventBus.getDefault().postSticky(BusEvent("UPDATE_TYPE_BATTERY"))
                        }
                        81 -> {
                            LogUtils.d("")
                            val context = OSportApplciation.getContext()
                            BloodOxygenHelper.getInstance(context)?.startSync()
                        }
                        -94 -> {
                            LogUtils.d("" + objects)
                            val array = objects as Array<*>
                            // Observable.just without a scheduler emits during subscribe, so
                            // ArrayDataObserver processes the array on this callback thread before
                            // onResult returns.
                            Observable.just(array).subscribe(ArrayDataObserver())
                        }
                        -93 -> {
                            if (objects is String && objects == "") {
                                return
                            }
                            val list = objects as List<*>
                            LogUtils.d("" + list.size)
                            Observable.create(HistoryStepSource(list))
                                    .doOnSubscribe(SubscribeLogConsumer)
                                    .subscribe(ListDataObserver())
                        }
                        -92 -> {//历史心率
                            LogUtils.d("历史心率返回  $objects")
                            if (objects is String && objects == "") {
                                return
                            }
                            // Each heart-rate entry is saved with its own date, and one refresh
                            // event follows the whole list.
                            for (mo in objects as List<*>) {
                                mo as HashMap<*, *>
                                val mtime = mo["date"] as Date
                                val heartvalue = mo["heart"] as Int
                                HealthDataRecorder.saveHistoryHeartRate(
                                        heartvalue,
                                        mtime
                                )
                            }
                            EventBus.getDefault().post(BusEvent("UPDATE_TYPE_HR"))
                        }
                        -91 -> {//历史运动
                            // Payloads that are not a List are ignored. Each record builds its
                            // start time from separate date and time fields and maps the watch
                            // sport code to the app code. Distance and calories are scaled by
                            // 1/1000, so 5230 becomes 5.23.
                            if (objects is List<*>) {
                                LogUtils.d("历史运动返回  $objects")
                                for (oSport in objects) {
                                    oSport as HashMap<*, *>
                                    val year = oSport["year"] as Int
                                    val month = oSport["month"] as Int
                                    val day = oSport["day"] as Int
                                    val hour = oSport["hour"] as Int
                                    val minute = oSport["minute"] as Int
                                    val second = oSport["second"] as Int
                                    var sportType = oSport["type"] as Int
                                    val sportTime = oSport["sportTime"] as Int
                                    val sportDistance = oSport["sportDistance"] as Int
                                    val sportCalorie = oSport["sportCalorie"] as Int
                                    val sportStep = oSport["sportStep"] as Int
                                    val maxHeart = oSport["maxHeart"] as Int
                                    val avgHeart = oSport["avgHeart"] as Int
                                    val minHeart = oSport["minHeart"] as Int
                                    //步频  最大、平均和最小
                                    val maxFrequency = oSport["maxFrequency"] as Int
                                    val avgFrequency = oSport["avgFrequency"] as Int
                                    val minFrequency = oSport["minFrequency"] as Int
                                    //配速  最大、平均和最小
                                    val maxPace = oSport["maxPace"] as Int
                                    val avgPace = oSport["avgPace"] as Int
                                    val minPace = oSport["minPace"] as Int
                                    oSport["gpsNumber"] as Int
                                    val gpsList = oSport["gpsList"] as List<*>?
                                    val startTime = DateUtils.parseDate(DateUtils.normalizeDate("$year-$month-$day")
                                            + " " + hour + ":" + minute + ":" + second, "yyyy-MM-dd HH:mm:ss")
                                    LogUtils.d("运动数据接收  $oSport")

                                    // 手表运动类型转换为 App 运动类型
                                    sportType = when (sportType) {
                                        1 -> 1
                                        2 -> 2
                                        3 -> 3
                                        4 -> 4
                                        5 -> 5
                                        50 -> 14
                                        51 -> 9
                                        8 -> 12
                                        9 -> 8
                                        10 -> 10
                                        11 -> 6
                                        14 -> 15
                                        15 -> 16
                                        16 -> 13
                                        17 -> 11
                                        18 -> 7
                                        else -> sportType
                                    }
                                    val distanceData = sportDistance / 1000f
                                    val sportCalorieSport = sportCalorie / 1000f
                                    HealthDataRecorder.saveSport(startTime, sportType, sportTime.toLong(), sportStep, sportCalorieSport,
                                            distanceData, maxHeart, minHeart, avgHeart, maxFrequency, minFrequency,
                                            avgFrequency, maxPace, minPace, avgPace, null, null, null, gpsList, 2)
                                }
                            }
                        }
                        // Result of the bind frame sent while ConnectActivity was on top. true
                        // completes the connection the same way the direct path of the -125 branch
                        // does; false unbinds the device.
                        69 -> {//是否配对成功返回值
                            LogUtils.d("配对是否成功 $objects")
                            if (objects as Boolean) {
                                onConnectSuccess()
                                ConnectStateNotifier.getInstance().notifyState("CONNECTION_SUCCESS")
                                return
                            }
                            unbindDevice()
                            LogUtils.d("配对不成功，已经被其他设备配对")
                        }
                        70 -> {
                            LogUtils.d("手表打开相机 $cameraOpened")
                            // The first type 70 after setTakePhoto only clears cameraOpened. After
                            // that, the camera opens only if isCameraOpen reports it closed. Type
                            // 71 opens it without either check.
                            if (cameraOpened) {
                                cameraOpened = false
                                return
                            }
                            if (isCameraOpen()) {
                                return
                            }
                            openCamera()
                        }
                        71 -> {
                            LogUtils.d("")
                            openCamera()
                        }
                        72 -> {
                            LogUtils.d("手表退出拍照")
                            cameraOpened = false
                            EventBus.getDefault().post(BusEvent(EventKeys.CAMERA, "END_CAMERA"))
                        }
                    }
                }
            }
        }
    }

    // 发送指令队列, 同一时间只能发送一条指令
    val commandQueue: Queue<ByteArray> = ConcurrentLinkedQueue()
    /**
     * Timeout for the queue: each frame sent by sendNextQueued schedules NoDataNextRunnable 2000
     * ms later, and finding the queue empty cancels it.
     */
    val scheduler = TimeoutHelper()
    /**
     * Used both for the pack count and for the copy offsets in sendFlashData, so changing it
     * changes how many acknowledgements a dial transfer needs.
     */
    var packSize = 150//每一包的大小

    /**
     * Progress listener for the DFU service started in startNordicDfu. Completion clears isDFU on
     * the stored device, saves it and unregisters the listener. An error only posts a failed end
     * event and leaves the listener registered and isDFU set. Progress is posted as percent + 100,
     * the same offset the other update paths use, so 0–100 % appears as 100–200.
     */
    val dfuListener: DfuProgressListenerAdapter = object : DfuProgressListenerAdapter() {
        override fun onDfuCompleted(s: String) {
            super.onDfuCompleted(s)
            LogUtils.d("nordic 升级监听  onDfuCompleted")
            val info = DeviceInfoManager.getInstance().getDeviceInfo()
            info.isDFU = false
            info.save()
            DfuServiceListenerHelper.unregisterProgressListener(OSportApplciation.getContext(), dfuListener)

            EventBus.getDefault().post(BusEvent("FIRMWARE_UPDATE_END", true))
        }

        override fun onDeviceConnected(s: String) {
            LogUtils.d("")
        }

        override fun onDeviceConnecting(s: String) {
            super.onDeviceConnecting(s)
            LogUtils.d("nordic 升级监听 onDeviceConnecting  $s")
        }

        override fun onDeviceDisconnected(s: String) {
            LogUtils.d("nordic 升级监听 固件设备已断开")
        }

        override fun onDeviceDisconnecting(s: String) {
            LogUtils.d("nordic 升级监听 固件设备断开中")
        }

        override fun onDfuAborted(s: String) {
            LogUtils.d("")
        }

        override fun onDfuProcessStarted(s: String) {
            LogUtils.d("")
        }

        override fun onDfuProcessStarting(s: String) {
            LogUtils.d("nordic 升级监听 开始固件升级中  ")
        }

        override fun onEnablingDfuMode(s: String) {
            LogUtils.d("$s")
        }

        override fun onError(deviceAddress: String, error: Int, errorType: Int, message: String?) {
            super.onError(deviceAddress, error, errorType, message)
            LogUtils.e("${deviceAddress}  ${error}   ${errorType}  ${message}")
            EventBus.getDefault().post(BusEvent("FIRMWARE_UPDATE_END", false))
        }

        override fun onFirmwareValidating(s: String) {
            LogUtils.d("")
        }

        override fun onProgressChanged(deviceAddress: String, percent: Int, speed: Float, avgSpeed: Float, currentPart: Int, partsTotal: Int) {
            super.onProgressChanged(deviceAddress, percent, speed, avgSpeed, currentPart, partsTotal)
            LogUtils.d("" + percent)
            EventBus.getDefault().post(BusEvent("FIRMWARE_UPDATE_PROGRESS", percent + 100))
        }
    }

    /**
     * Receives PxiOtaManager messages. It is built with the no-argument Handler constructor, so it
     * runs on the Looper of the thread that constructs this WatchManager.
     */
    @SuppressLint("HandlerLeak")
    val handler: Handler = PxiOtaHandler()

    /**
     * Sends the distance unit and the temperature unit preferences as one byte each in frame (2,
     * 1).
     */
    override fun syncUnit(refresh: Boolean) {
        val unit = PreferenceStore.getInt("CURR_UNIT", 0)
        val tempUnit = PreferenceStore.getInt("CURR_UNIT_TEMP", 0)
        val commandManager = commandManagerLazy.value
        Slog.log("" + unit + "" + tempUnit)
        val bytes = commandManager.buildFrame(2, 1, byteArrayOf(unit.toByte(), tempUnit.toByte()))
        sendInstruction(bytes)
    }

    /**
     * Runs once the handshake accepts the watch. If nothing is in flight, the first
     * sendQueueInstruction sends at once, so after the seven offers queueTotal is 6 when no reply
     * has arrived yet. Each syncData call adds 11 frames and resets queueTotal, so without replies
     * in between it ends at 6 + 11 + 11 = 28.
     */
    fun onConnectSuccess() {
        LogUtils.d("deviceConnectedSuccess ")
        disableConnectFlow()

        //连接完成发送指令
        commandQueue.clear()
        commandManagerLazy.value.run {
            sendQueueInstruction(buildEmptyRequest(1, 18))
            sendQueueInstruction(packUserSettings(languageCode(TimeHelper.getTimeZone()).toByte(), PreferenceStore.getBoolean("", true)))
            sendQueueInstruction(packTimeSync(PreferenceStore.getBoolean("", true)))
            sendQueueInstruction(buildEmptyRequest(18, 8))
            sendQueueInstruction(buildEmptyRequest(2, 46))
            sendQueueInstruction(buildEmptyRequest(22, 5))
            sendQueueInstruction(buildFrame(22, 1, byteArrayOf(0, 0)))
        }
        queueTotal = commandQueue.size
        // The history of today and the day before follows the init queue.
        syncData(Date())
        // 24 * 3600 * 1000 ms is 86,400,000 ms, so the second sync covers the day before.
        syncData(Date(System.currentTimeMillis() - 24 * 3600 * 1000L))
    }

    /**
     * Works on the connection queue of the shared BluetoothManager, not on this class's
     * commandQueue. When that manager has no queue, the call does nothing.
     */
    fun disableConnectFlow() {
        BluetoothManager.getInstance().commandQueue?.run {
            //先设置连接状态，不再接收连接队列
            sending = false
            //在丢掉之前连接队列中请求
            commands.clear()
        }
    }

    /**
     * 判断固件升级界面是否在前台
     * @return
     */
    fun isFirmwareActivityTop(): Boolean {
        // Inspects the top activity of the first running task. topActivity is asserted non-null,
        // so a task without one throws NullPointerException.
        val activityManager = OSportApplciation.getContext().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val componentName = activityManager.getRunningTasks(1)[0].topActivity
        val className = componentName!!.className
        return className == FirmwareUpdateActivity::class.java.name
    }

    /**
     * Called when a queued frame is answered, and by sendQueueInstruction to start an idle queue.
     * currentIndex is taken before polling: with queueTotal 28 and 28 frames waiting it reports 0
     * of 28, and the call that finds the queue empty reports 28 of 28. It is synchronized together
     * with sendQueueInstruction, so the idle check and the send do not interleave on this
     * instance.
     */
    @Synchronized
    fun sendNextQueued() {
        sending = false
        LogUtils.d("")

        val currentIndex = queueTotal - commandQueue.size

        if (commandQueue.isNotEmpty()) {
            sending = true
            val byteArray = commandQueue.poll()
            bleManager.sendCommand(byteArray)
            LogUtils.d("" + HexUtils.bytesToHex(byteArray))
            scheduler.schedule(2000L, NoDataNextRunnable(this))
        } else {
            LogUtils.d("")
            commandQueue.clear()
            scheduler.cancel()
        }

        SyncProgressManager.get().run {
            listener?.run {
                onChange(currentIndex, queueTotal)
            }
        }
    }

    /**       保存闹钟提醒事项    */
    fun sendRemindAlarms() {
        // Loads the stored reminders through BleRemindOffQuery and converts those with hour,
        // minute and type set; incomplete entries are skipped. With no reminders at all, a frame
        // built from an empty alarm list is still sent.
        val remindBeans = RemindBean().query { BleRemindOffQuery.instance.invoke(this) }
        val alarmBeans = ArrayList<Alarm>()
        if (remindBeans.isNotEmpty()) {
            for (remindBean in remindBeans) {
                if (remindBean.startHour != null && remindBean.startMinute != null && remindBean.type != null) {
                    alarmBeans.add(
                            Alarm(
                                    remindBean.open,
                                    remindBean.startHour!!.toByte(),
                                    remindBean.startMinute!!.toByte(),
                                    remindBean.repeat,
                                    remindBean.type!!.toByte()
                            )
                    )
                }
            }
            LogUtils.d("" + alarmBeans)
            val frame = commandManagerLazy.value.packAlarms(alarmBeans)
            sendInstruction(frame)
        } else {
            val frame = commandManagerLazy.value.packAlarms(ArrayList<Alarm>())
            sendInstruction(frame)
        }
    }

    /**
     * Starts a dial transfer. It stores the file bytes, clears the connection queue and sends
     * start frame (20, 1), framed by PacketUtils. The watch answers with type 2, whose handler
     * splits firmwareBytes into packs. An unreadable file changes nothing; with no underlying
     * manager, firmwareBytes is set but no start frame goes out.
     */
    fun sendDialFile(filePath: String) {
        val bytes = FileHelper.getFileBytes(filePath)
        if (bytes != null) {
            LogUtils.d("表盘文件推送开始")
            firmwareBytes = bytes
            LogUtils.d("發送flash數據 清空方法隊列")
            disableConnectFlow()
            val commandManager = commandManagerLazy.value
            if (commandManager.manager == null) {
                Slog.log("FundoBluetoothManager is null ")
            } else {
                val startPack = PacketUtils.buildFrame(PacketUtils.buildSimpleFrame(20, 1, byteArrayOf()), 0)
                Slog.log("发送开始推送指令  " + HexUtils.bytesToHex(startPack))
                commandManager.manager.sendCommand(startPack)
            }
        }
    }

    /**
     * Builds a dial file from a template and a user picture, then sends it. The template for the
     * chosen direction is copied from assets to SDPATH. The picture is scaled to 240×240 for the
     * background and 160×160 for the preview, and both are round-cropped when device_dial_type is
     * 1. Both images are byte-swapped in pairs and written into the template's tail, and a CRC is
     * stored in the first four bytes.
     */
    @Throws(IOException::class)
    fun buildDialFile(bgFilePath: String, direction: Int) {
        // direction indexes this array, so only 0–3 are valid; any other value throws
        // ArrayIndexOutOfBoundsException before a file is created.
        val bgNames = arrayOf("time_top.bin", "time_right.bin", "time_bottom.bin", "time_left.bin")
        val circleType: Int = PreferenceStore.getInt("device_dial_type", 0)
        val backgroundFile = FileHelper.createFile(Constants.SDPATH.absolutePath, bgNames[direction])
        val inputStream: InputStream = OSportApplciation.getContext().assets.open("bin/" + bgNames[direction])
        // 把 assets 中的表盘模板写入文件
        var fos: FileOutputStream? = null
        // A copy failure posts a failed DIAL_SEND_END and returns; the finally block still closes
        // both the asset stream and the output file.
        try {
            val copyBuffer = ByteArray(2048)
            fos = FileOutputStream(backgroundFile)
            while (true) {
                val read = inputStream.read(copyBuffer)
                if (read <= -1) {
                    break
                }
                fos.write(copyBuffer, 0, read)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("writeBytesToFile", "writeBytesToFile: $e")
            EventBus.getDefault().post(BusEvent("DIAL_SEND_END", false))
            return
        } finally {
            inputStream.close()
            fos?.close()
        }
        val backgroundBytes: ByteArray = backgroundFile.readBytes()

        // A picture that does not decode ends the dial as a failed one.
        val picture = BitmapFactory.decodeFile(bgFilePath, CommonHelper.getBitmapOptions(bgFilePath, 240, 240))
        // A picture that cannot be decoded stops here, before the template copy is modified.
        if (picture == null) {
            EventBus.getDefault().post(BusEvent("DIAL_SEND_END", false))
            return
        }
        var scaledBitmap = CommonHelper.scaleBitmap(picture, 240, 240)
        if (circleType == 1) {
            scaledBitmap = ImageTextUtils.toRound(ImageTextUtils.cropSquare(scaledBitmap))
        }
        // Copies the raw pixel bytes of the scaled bitmap; only the first 115200 bytes, 240 × 240
        // × 2, are used below.
        val buffer = ByteBuffer.allocate(scaledBitmap.byteCount)
        scaledBitmap.copyPixelsToBuffer(buffer)
        val backgroundPixels = buffer.array()
        // 每两个字节交换高低位
        for (index in backgroundPixels.indices step 2) {
            // Swaps each byte with its neighbour, so the pair 0x12 0x34 becomes 0x34 0x12.
            val b = backgroundPixels[index]
            backgroundPixels[index] = backgroundPixels[index + 1]
            backgroundPixels[index + 1] = b
        }
        // 背景图和预览图位于文件末尾
        val bgOffset = backgroundBytes.size - 166408
        System.arraycopy(backgroundPixels, 0, backgroundBytes, bgOffset, 115200)

        // Decodes the picture a second time with options for 160×160, instead of reusing the
        // 240×240 bitmap.
        var previewBitmap = CommonHelper.scaleBitmap(BitmapFactory.decodeFile(bgFilePath, CommonHelper.getBitmapOptions(bgFilePath, 160, 160)), 160, 160)
        if (circleType == 1) {
            previewBitmap = ImageTextUtils.toRound(ImageTextUtils.cropSquare(previewBitmap))
        }
        val previewBuffer = ByteBuffer.allocate(previewBitmap.byteCount)
        previewBitmap.copyPixelsToBuffer(previewBuffer)
        val previewPixels = previewBuffer.array()
        for (index in previewPixels.indices step 2) {
            val b = previewPixels[index]
            previewPixels[index] = previewPixels[index + 1]
            previewPixels[index + 1] = b
        }
        System.arraycopy(previewPixels, 0, backgroundBytes, bgOffset + 115208, 51200)

        // Table-driven CRC-32 over byte 4 to the end. The register starts at -1 (all ones), each
        // byte is folded in with an 8-bit table lookup and an unsigned right shift by 8, and the
        // result is inverted. Bytes 0–3 are left out because they receive the checksum.
        var crc = -1 //校验码
        val crcSize = backgroundBytes.size - 4
        val toCRCByte = ByteArray(crcSize)
        System.arraycopy(backgroundBytes, 4, toCRCByte, 0, crcSize) //选取需要校验的内容
        for (index in 0 until crcSize) {
            val b = toCRCByte[index]
            crc = Crc32Table.TABLE[(crc xor b.toInt()) and 0xff] xor (crc ushr 8)
        }
        val crcValue = crc.inv()
        // 文件前 4 个字节写入 CRC32
        System.arraycopy(byteArrayOf(crcValue.toByte(), (crcValue shr 8).toByte(), (crcValue shr 16).toByte(), (crcValue shr 24).toByte()),
                0, backgroundBytes, 0, 4)
        // The checksum is now stored least significant byte first, so 0x11223344 is written as 44
        // 33 22 11. The whole file is rewritten before sendDialFile reads it back.
        backgroundFile.writeBytes(backgroundBytes)

        // Marks the transfer as a dial, so sendFlashData reports 0–100 progress instead of the
        // offset values.
        dialPushed = true
        sendDialFile(backgroundFile.absolutePath)
    }

    /**
     * Registers dfuListener before starting, so no progress or completion callback is missed. It
     * then starts OplayerDfuService with the zip at filePath for the given address, under the
     * stored device name. On Android O and later the service is started without foreground mode
     * and without a notification.
     */
    fun startNordicDfu(filePath: String, bleAddress: String) {
        LogUtils.e("startFirmware : DfuServiceListener")
        DfuServiceListenerHelper.registerProgressListener(OSportApplciation.getContext(), dfuListener)
        DfuServiceInitiator(bleAddress)
                .setDeviceName(DeviceInfoManager.getInstance().getDeviceInfo().bleName)
                .setZip(filePath)
                .apply {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        setForeground(false)
                        setDisableNotification(true)
                    }
                }
                .setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true)
                .start(OSportApplciation.getContext(), OplayerDfuService::class.java)
        LogUtils.d("开始nodic 升级  filePath $filePath   $bleAddress ")
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    fun startPxiOta(filePathOta: String) {
        val param = PxiBleOTAhelper.getInstance()
        param.deviceVersion = ""
        param.targetVersion = ""
        param.timeSyncInterval = 20
        param.cmdTimeout = 10
        param.timeout = 10
        param.flashAddress = 0
        param.needErase = false
        LogUtils.d("PXI 开始固件升级     $filePathOta   mConnectionState   ${isConnected()}")
        if (isConnected()) {
            val fileOta = File(filePathOta)
            Date(fileOta.lastModified())
            val firminfo = filePathOta.substring(filePathOta.indexOf("/") + 1)
            var os: ByteArrayOutputStream? = null
            param.fileName = null

            var indexFrom = firminfo.indexOf("")
            val indexTo = firminfo.indexOf(".bin")
            if (indexFrom != -1 && indexTo != -1) {
                indexFrom += 2
                if (indexTo > indexFrom) {
                    val tmpName = firminfo.substring(indexFrom, indexTo)
                    LogUtils.d("File name $tmpName")
                    param.fileName = tmpName
                }
            }

            try {
                val fs = FileInputStream(File(filePathOta))
                os = ByteArrayOutputStream()
                val readBuffer = ByteArray(1024)
                while (true) {
                    val len = fs.read(readBuffer, 0, 1024)
                    if (len < 0) {
                        break
                    }
                    os.write(readBuffer, 0, len)
                }
                fs.close()
            } catch (e: IOException) {
                e.printStackTrace()
                EventBus.getDefault().post(BusEvent("FIRMWARE_UPDATE_END", false))
                return
            }
            val opBuf = os!!.toByteArray()
            // 文件长度补齐为 128 的整数倍
            val newFileSize = if (opBuf.size % 128 != 0) 128 - opBuf.size % 128 + opBuf.size else opBuf.size
            val opNew = ByteArray(newFileSize)
            for (i in opBuf.indices) {
                opNew[i] = opBuf[i]
            }
            param.firmwareData = opNew

            val mFirmwareUpgradeManager = PxiOtaManager()
            OSportApplciation.getContext()
            mFirmwareUpgradeManager.handler = handler
            val info = DeviceInfoManager.getInstance().getDeviceInfo()
            val remoteDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(info.bleAddress)

            // The normal connection is closed here; the posted PxiConnectRunnable calls initiate
            // 2000 ms after this disconnect.
            bleManager.disconnect(false)

            LogUtils.d("当前连接设备  name ${remoteDevice.name}  address   ${remoteDevice.address}")

            Handler(Looper.getMainLooper()).postDelayed(PxiConnectRunnable(remoteDevice, mFirmwareUpgradeManager), 2000)
        } else {
            LogUtils.d("")
        }
    }

    /**
     * Runs the update through RealtekDfuHelper. The device info is captured before unbindDevice,
     * whose timer deletes the stored records 500 ms later, so the callback still holds the
     * address. State 258 connects to that address, and state 1024 reads the device, loads the
     * file, applies the config and starts the OTA. Process flag 258 posts success, errors post
     * failure, and progress carries the +100 offset.
     */
    fun startTelinkDfu(firmwareFilePath: String) {
        if (firmwareFilePath.isEmpty()) {
            LogUtils.e("固件地址爲空")
            return
        }
        val connDevice = DeviceInfoManager.getInstance().getDeviceInfo()
        unbindDevice()
        val helper = RealtekDfuHelper(OSportApplciation.getContext())
        dfuHelper = helper
        val dfuHelperCallback = object : DfuAdapter.DfuHelperCallback() {
            override fun onProgressChanged(progressInfo: DfuProgressInfo?) {
                super.onProgressChanged(progressInfo)
                val progress = progressInfo!!.c + 100
                EventBus.getDefault().post(BusEvent("FIRMWARE_UPDATE_PROGRESS", progress))
            }

            override fun onStateChanged(state: Int) {
                super.onStateChanged(state)
                when (state) {
                    258 -> {
                        LogUtils.d("-- DfuAdapter.STATE_INIT_OK  connDevice ${connDevice.bleAddress}")
                        dfuHelper!!.connectDevice(connDevice.bleAddress!!)
                    }
                    1024 -> {
                        dfuHelper!!.readDeviceInfo()
                        dfuHelper!!.loadFirmware(OSportApplciation.getContext(), firmwareFilePath)
                        dfuHelper!!.applyConfig()
                        dfuHelper!!.startOta()
                        LogUtils.d("-- DfuAdapter.STATE_PREPARED")
                    }
                    2049, 2050 -> {
                        LogUtils.d("-- DfuAdapter.STATE_DISCONNECTED")
                    }
                    else -> {
                        LogUtils.d("onStateChanged  state $state")
                    }
                }
            }

            override fun onError(errorCode: Int, subErrorCode: Int) {
                super.onError(errorCode, subErrorCode)
                EventBus.getDefault().post(BusEvent("FIRMWARE_UPDATE_END", false))
            }

            override fun onProcessStateChanged(processFlag: Int, throughput: Throughput?) {
                super.onProcessStateChanged(processFlag, throughput)
                LogUtils.d("DfuHelperCallback  onProcessStateChanged  ")
                when (processFlag) {
                    258 -> {
                        LogUtils.d("PROGRESS_IMAGE_ACTIVE_SUCCESS ")
                        // 升级成功
                        EventBus.getDefault().post(BusEvent("FIRMWARE_UPDATE_END", true))
                    }
                    523 -> {
                        LogUtils.d("DfuHelperCallback  PROGRESS_PENDING_ACTIVE_IMAGE ")
                    }
                    514 -> {
                        LogUtils.d("DfuHelperCallback  PROGRESS_STARTED ")
                    }
                    521 -> {
                        LogUtils.d("DfuHelperCallback   PROGRESS_START_DFU_PROCESS ")
                    }
                    else -> {
                        LogUtils.d("${processFlag}")
                    }
                }
            }
        }
        helper.getDfuAdapter()!!.initialize(dfuHelperCallback)
    }

    /**
     * Adds connectListener to the shared manager's listener list only if it is not already there,
     * then pushes the whole list to BleBluetooth; repeated calls leave a single entry. Without a
     * BleBluetooth, only a log line is written.
     */
    override fun registerConnectListener() {
        val manager = bleManager
        val listener = connectListener
        val message: String
        if (listener == null) {
            message = "FundoConnectListener is null"
        } else {
            if (manager.ble_bluetooth != null) {
                if (!manager.listeners.contains(listener)) {
                    manager.listeners.add(listener)
                    manager.ble_bluetooth.setConnectListeners(manager.listeners)
                }
                return
            }
            message = "BLEBluetooth is null"
        }
        Log.d("[FundoBluetoothManager]", message)
    }

    /**
     * Packs six bytes into frame (18, 6): enable flag, start hour and minute, end hour and minute,
     * and interval. Each !! throws NullPointerException for a missing field before anything is
     * sent. toByte keeps only the low 8 bits, so an interval of 300 goes out as 44.
     */
    override fun setTemperatureRemind(reminds: RemindBean) {
        val map = HashMap<String, Any?>()
        map["enable"] = reminds.open
        map["startHour"] = reminds.startHour!!
        map["startMin"] = reminds.startMinute!!
        map["endHour"] = reminds.endHour!!
        map["endMin"] = reminds.endMinute!!
        map["interval"] = reminds.interval!!
        val commandManager = commandManagerLazy.value
        val bytes = ByteArray(6)
        val enable = if (map["enable"] as Boolean) 1 else 0
        val startHour = map["startHour"] as Int
        val startMin = map["startMin"] as Int
        val endHour = map["endHour"] as Int
        val endMin = map["endMin"] as Int
        val interval = map["interval"] as Int
        bytes[0] = enable.toByte()
        bytes[1] = startHour.toByte()
        bytes[2] = startMin.toByte()
        bytes[3] = endHour.toByte()
        bytes[4] = endMin.toByte()
        bytes[5] = interval.toByte()
        Slog.log("发送体温定时设置  " + map.toString())
        val sendMessage = commandManager.buildFrame(18, 6, bytes)
        sendInstruction(sendMessage)
    }

    /**
     * Maps the source package to a one-byte type. Calls send only the title with type 0, SMS uses
     * type 1, the listed apps get fixed codes, and any other package gets 10. The text is
     * shortened, passed through fullToHalf and encoded behind the type byte in frame (6, 96). An
     * empty result throws IllegalArgumentException instead of sending.
     */
    override fun sendNotification(notification: NotificationDate) {
        var message = "${notification.contentTitle} : ${notification.contentText}"
        val pkg = notification.pkg
        val type: Int
        when (pkg) {
            NotificationPackages.CALL -> {
                message = notification.contentTitle.toString()
                type = 0
            }
            NotificationPackages.SMS -> type = 1
            "com.tencent.mobileqq" -> type = 2
            "com.tencent.mm" -> type = 3
            "com.whatsapp" -> type = 7
            "com.facebook.orca" -> type = 5
            "com.twitter.android" -> type = 6
            "com.linkedin.android" -> type = 9
            "com.instagram.android" -> type = 8
            "com.facebook.katana" -> type = 4
            "jp.naver.line.android" -> type = 18
            "com.viber.voip" -> type = 17
            "com.skype.raider" -> type = 19
            "com.microsoft.office.outlook" -> type = 10
            else -> type = 10
        }

        // Texts longer than 64 chars are cut to the first 60 chars plus three dots, 63 in total;
        // an 80-char text becomes 63 chars, while a text of exactly 64 chars is kept.
        if (message.length > 64) { //消息内容过长，需要截取一下
            message = message.substring(0, 60) + "..."
        }
        val halfMessage = ImageTextUtils.fullToHalf(message)
        val commandManager = commandManagerLazy.value
        if (TextUtils.isEmpty(halfMessage)) {
            Slog.log("COMMAND_a2d_sendNotification_pack: 消息内容为空")
            throw IllegalArgumentException("COMMAND_a2d_sendNotification_pack message isEmpty")
        }
        // 每个字符按低字节在前编码
        val chars = halfMessage.toCharArray()
        val length = chars.size * 2
        val bytes = ByteArray(length)
        // Each UTF-16 unit is written low byte first, so 'A' (0x0041) becomes 41 00 and U+4E2D
        // becomes 2D 4E.
        for (index in chars.indices) {
            val ch = chars[index].toInt()
            val pair = byteArrayOf(((0xff00 and ch) shr 8).toByte(), (ch and 0xff).toByte())
            val offset = index * 2
            bytes[offset] = pair[1]
            bytes[offset + 1] = pair[0]
        }
        // The content length is one type byte plus twice the char count, so a 10-char text gives
        // 21 bytes.
        val content = ByteArray(length + 1)
        content[0] = type.toByte()
        System.arraycopy(bytes, 0, content, 1, length)
        Slog.log("" + HexUtils.bytesToHex(content))
        sendInstruction(commandManager.buildFrame(6, 96, content))
    }

    override fun resetDevice() {
        //恢复出厂设置
        val frame = commandManagerLazy.value.buildEmptyRequest(12, -57)
        sendInstruction(frame)
    }

    /**
     * Builds eight bytes for frame (2, 40). They hold the enable flag, start and end hour and
     * minute, the repeat days folded into one bit byte, and the interval. The interval is narrowed
     * to a Byte first, so, for example, 60 becomes hex 3C and is sent as 3C 00.
     */
    override fun setDrinkRemind(reminds: RemindBean) {
        val map = HashMap<String, Any?>()
        map["enable"] = reminds.open
        map["startHour"] = reminds.startHour!!.toByte()
        map["startMin"] = reminds.startMinute!!.toByte()
        map["endHour"] = reminds.endHour!!.toByte()
        map["endMin"] = reminds.endMinute!!.toByte()
        map["repeat"] = reminds.repeat!!
        map["interval"] = reminds.interval!!.toByte()
        LogUtils.d("saveDrinkRemidns " + map)
        val commandManager = commandManagerLazy.value

        val enable = if (map["enable"] as Boolean) 1 else 0
        val startHour = map["startHour"] as Byte
        val startMin = map["startMin"] as Byte
        val endHour = map["endHour"] as Byte
        val endMin = map["endMin"] as Byte
        val repeat = map["repeat"] as String
        val interval = map["interval"] as Byte
        val bytesBefore = ByteArray(8)
        bytesBefore[0] = enable.toByte()
        bytesBefore[1] = startHour
        bytesBefore[2] = startMin
        bytesBefore[3] = endHour
        bytesBefore[4] = endMin

        bytesBefore[5] = HexUtils.bitsToByte(CommandBuilder.daysBits(repeat))

        // Splits the interval through a hex-string round trip. A single byte goes to index 6 with
        // 0 in index 7. Two bytes are swapped so the low byte leads. An empty array puts the raw
        // value in index 7, and any other length leaves both positions at 0.
        val array = HexUtils.hexStringToBytes(Integer.toHexString(interval.toInt()))
        when (array.size) {
            0 -> {
                bytesBefore[6] = 0
                bytesBefore[7] = interval
            }
            1 -> {
                bytesBefore[6] = array[0]
                bytesBefore[7] = 0
            }
            2 -> {
                bytesBefore[6] = array[1]
                bytesBefore[7] = array[0]
            }
        }

        Slog.log("" + map.toString())
        val bytes = commandManager.buildFrame(2, 40, bytesBefore)
        sendInstruction(bytes)
    }

    override fun findDevice() {
        //寻找设备
        val frame = commandManagerLazy.value.buildEmptyRequest(5, 80)
        sendInstruction(frame)
    }

    /**
     * Queues eleven requests for one day. The battery request comes first, then history requests
     * built by packDateCommand for the date, with kind 1 sent twice, the second time for the sleep
     * date from DateHelper. A temperature request carrying the date comes last. queueTotal is then
     * reset to the queue size, which sendNextQueued reports as the total. Frames are dropped while
     * not connected.
     */
    override fun syncData(date: Date) {
        val commandManager = getCommandManagerStatic()
        Slog.log("发送指令请求电量")
        sendQueueInstruction(commandManager.buildEmptyRequest(4, 64))
        val sleepDate = DateHelper.getSleepDate(date)
        sendQueueInstruction(getCommandManagerStatic().buildFrame(10, -90, byteArrayOf(3)))
        sendQueueInstruction(getCommandManagerStatic().packDateCommand(4, date))
        sendQueueInstruction(getCommandManagerStatic().buildFrame(10, -90, byteArrayOf(3)))
        sendQueueInstruction(getCommandManagerStatic().packDateCommand(3, date))
        sendQueueInstruction(getCommandManagerStatic().packDateCommand(1, date))
        sendQueueInstruction(getCommandManagerStatic().packDateCommand(1, sleepDate))
        sendQueueInstruction(getCommandManagerStatic().packDateCommand(2, date))
        sendQueueInstruction(getCommandManagerStatic().packDateCommand(5, date))
        sendQueueInstruction(getCommandManagerStatic().packDateCommand(6, date))
        val tempManager = getCommandManagerStatic()
        val second = DateUtils.getSecond(date).toByte()
        // Seven bytes: the year as an offset from 2000, month, day, hour, minute, then the seconds
        // byte twice.
        val tempDate = byteArrayOf((DateUtils.getYear(date) - 2000).toByte(), DateUtils.getMonth(date).toByte(),
                DateUtils.getDay(date).toByte(), DateUtils.getHour(date).toByte(), DateUtils.getMinute(date).toByte(),
                second, second)
        sendQueueInstruction(tempManager.buildFrame(18, 1, tempDate))
        queueTotal = commandQueue.size
    }

    /**
     * A missing BleBluetooth counts as state 0. Only state 2 counts as connected, the same code
     * onStatus treats as the link being up.
     */
    override fun isConnected(): Boolean {
        val bleBluetooth = bleManager.ble_bluetooth
        return (if (bleBluetooth == null) 0 else bleBluetooth.connectionState) == 2
    }

    override fun setGesture(isRaiseBrightnessOpen: Boolean, isWristOpen: Boolean) {
        // The gesture pack from BLEBluetoothManager carries the raise-to-wake and wrist flags. It
        // goes out through sendInstruction, so nothing is sent while disconnected.
        val bytes = BLEBluetoothManager.BLE_COMMAND_a2d_setGesture_pack(0, isRaiseBrightnessOpen, isWristOpen)
        sendInstruction(bytes)
        val commandManager = commandManagerLazy.value
        Slog.log("发送抬手亮屏  isWristOpen $isWristOpen")
        LogUtils.d("kestrel  " + HexUtils.bytesToHex(commandManager.buildFrame(13, 1, byteArrayOf(0,
                (if (isRaiseBrightnessOpen) 1 else 0).toByte(), (if (isWristOpen) 1 else 0).toByte()))))
        LogUtils.d("" + HexUtils.bytesToHex(BLEBluetoothManager.BLE_COMMAND_a2d_setGesture_pack(0, isRaiseBrightnessOpen, isWristOpen)))
    }

    /**
     * After the DeviceManager default runs, the alarm frame is built from the reminders stored in
     * the database, which sendRemindAlarms queries, not from the reminds argument.
     */
    override fun saveAlarms(reminds: List<RemindBean>) {
        super.saveAlarms(reminds)

        sendRemindAlarms()
    }

    /**
     * Mirror of registerConnectListener: removes the listener if present and pushes the shorter
     * list to BleBluetooth.
     */
    override fun unregisterConnectListener() {
        val manager = bleManager
        val listener = connectListener
        val message: String
        if (listener == null) {
            message = "FundoConnectListener is null"
        } else {
            if (manager.ble_bluetooth != null) {
                if (manager.listeners.contains(listener)) {
                    manager.listeners.remove(listener)
                    manager.ble_bluetooth.setConnectListeners(manager.listeners)
                }
                return
            }
            message = "BLEBluetooth is null"
        }
        Log.d("[FundoBluetoothManager]", message)
    }

    /**
     * Sends two frames: the stride lengths in frame (2, 52), then the twelve-byte goal frame (2,
     * 34). The step goal fills bytes 0–2, low byte first, taken from its hex string, and byte 3 is
     * zero. Calories fill bytes 4–7 and distance bytes 8–11, in the order intToBytes returns them.
     * A goal of 10000 is 2710 in hex, so bytes 0–2 become 10 27 00.
     */
    override fun setUserGoal(userinfo: UserInfo) {
        val commandManager = CommandBuilder.getInstance()
        val stepgoal = userinfo.stepGoal
        val intCal = userinfo.caloriesGoal.toInt()
        val intDis = userinfo.distanceGoal.toInt()

        val intStepHex = Integer.toHexString(stepgoal)
        val intStepHexByte = HexUtils.hexStringToBytes(intStepHex)
        Slog.log("command_a2d_setStepGoal_pack $intStepHex")

        val bytes = ByteArray(12)
        // A step goal needing four bytes, 16,777,216 or more, only logs and leaves bytes 0–2 at
        // zero.
        when (intStepHexByte.size) {
            0 -> {
                bytes[0] = 0//步数目标int（4个字节）小端模式
                bytes[1] = 0
                bytes[2] = 0
            }
            1 -> {
                bytes[0] = intStepHexByte[0]
                bytes[1] = 0
                bytes[2] = 0
            }
            2 -> {
                bytes[0] = intStepHexByte[1]
                bytes[1] = intStepHexByte[0]
                bytes[2] = 0
            }
            3 -> {
                bytes[0] = intStepHexByte[2]
                bytes[1] = intStepHexByte[1]
                bytes[2] = intStepHexByte[0]
            }
            else -> {
                Slog.log("" + intStepHexByte.toString())
            }
        }

        bytes[3] = 0
        val intStepHexCal = HexUtils.intToBytes(intCal)
        bytes[7] = intStepHexCal[3]//卡路里（4个字节）
        bytes[6] = intStepHexCal[2]
        bytes[5] = intStepHexCal[1]
        bytes[4] = intStepHexCal[0]
        val intStepHexDis = HexUtils.intToBytes(intDis)
        bytes[11] = intStepHexDis[3]
        bytes[10] = intStepHexDis[2]
        bytes[9] = intStepHexDis[1]
        bytes[8] = intStepHexDis[0]

        val bytesRun = commandManager.buildFrame(2, 34, bytes)
        val strideManager = CommandBuilder.getInstance()
        val intStrideW = userinfo.walkingStride.toInt()
        val intStrideR = userinfo.runningStride.toInt()
        // Each stride is masked to its low byte, so a stride of 300 goes out as 44.
        val strideStepHex = strideManager.buildFrame(2, 52, byteArrayOf((intStrideW and 0xFF).toByte(), (intStrideR and 0xFF).toByte()))

        LogUtils.d("发送目标步数  ${HexUtils.bytesToHex(bytesRun)}")
        LogUtils.d("" + HexUtils.bytesToHex(strideStepHex))
        sendInstruction(strideStepHex)
        sendInstruction(bytesRun)
    }

    /**
     * Resends the user-settings frame, built with the language code that languageCode derives from
     * the current time zone; onConnectSuccess queues the same kind of frame second.
     */
    override fun syncTime() {
        val commandManager = commandManagerLazy.value
        val bytes = commandManager.packUserSettings(commandManager.languageCode(TimeHelper.getTimeZone()).toByte(), PreferenceStore.getBoolean("", true))
        sendInstruction(bytes)
    }

    /**
     * Rounds the three temperatures with Math.rint, which sends halves to the even neighbour: 22.5
     * gives 22 and 23.5 gives 24. When low and high round to the same value, low is sent one
     * lower, so 20/20 becomes 19/20. Frame (3, 48) carries low, high, weather code and current
     * temperature, one byte each; a negative value keeps its two's-complement byte, so -5 is sent
     * as FB.
     */
    override fun setWeather(
            date: String,
            currTemp: Double,
            highTemp: Double,
            lowTemp: Double,
            weatherCode: Int,
            forecasList: List<LocalWeatherBean>
    ) {
        val highTempInt = Math.rint(highTemp).toInt()
        val lowTempInt = Math.rint(lowTemp).toInt()
        val curTempInt = Math.rint(currTemp).toInt()

        val map = HashMap<String, Any?>()
        map[""] = if (lowTempInt == highTempInt) lowTempInt - 1 else lowTempInt
        map["highTemp"] = highTempInt
        map["code"] = weatherCode
        map["temp"] = curTempInt
        val commandManager = commandManagerLazy.value
        val code = if (map.containsKey("code") && map["code"] != null) map["code"] as Int else 0
        val temp = if (map.containsKey("temp") && map["temp"] != null) map["temp"] as Int else 0
        val bytes = commandManager.buildFrame(3, 48, byteArrayOf(
                (if (map.containsKey("") && map[""] != null) map[""] as Int else 0).toByte(),
                (if (map.containsKey("highTemp") && map["highTemp"] != null) map["highTemp"] as Int else 0).toByte(),
                code.toByte(),
                temp.toByte()))
        sendInstruction(bytes)
    }

    override fun setTimeFormat(isTwelveOpen: Boolean) {
        LogUtils.d("$isTwelveOpen")
        val frame = commandManagerLazy.value.packTimeSync(isTwelveOpen)
        sendInstruction(frame)
    }

    override fun requestBattery() {
        //发送指令请求电量
        val commandManager = commandManagerLazy.value
        Slog.log("发送指令请求电量")
        sendInstruction(commandManager.buildEmptyRequest(4, 64))
    }

    /**
     * Builds eight bytes for frame (2, 37): enable, start and end hour, repeat bits, the interval
     * in bytes 4–5 and the threshold in bytes 6–7, each low byte first. An interval of 90 becomes
     * 5A 00, and a threshold of 4096 (hex 1000) becomes 00 10. Values needing more than two bytes
     * leave their positions at zero.
     */
    override fun setSedentaryRemind(reminds: RemindBean) {
        val map = HashMap<String, Any?>()
        map["enable"] = reminds.open
        map["start"] = reminds.startHour!!.toByte()
        map["end"] = reminds.endHour!!.toByte()
        map["repeat"] = reminds.repeat!!
        map["time"] = reminds.interval!!
        map["threshold"] = reminds.threshold!!

        val commandBuilder = commandManagerLazy.value
        val enable = (if (map["enable"] as Boolean) 1 else 0).toByte()
        val start = map["start"] as Byte
        val end = map["end"] as Byte
        val repeat = map["repeat"] as String
        val time = map["time"] as Int
        val threshold = map["threshold"] as Int
        val bytes = ByteArray(8)
        bytes[0] = enable
        bytes[1] = start
        bytes[2] = end

        bytes[3] = HexUtils.bitsToByte(CommandBuilder.daysBits(repeat))

        val array = HexUtils.hexStringToBytes(Integer.toHexString(time))
        Slog.log("久坐时间数组  ${array.size}")
        when (array.size) {
            0 -> {
                bytes[4] = time.toByte()
                bytes[5] = 0
            }
            1 -> {
                bytes[4] = array[0]
                bytes[5] = 0
            }
            2 -> {
                bytes[4] = array[1]
                bytes[5] = array[0]
            }
        }

        val thresholdBytes = HexUtils.hexStringToBytes(Integer.toHexString(threshold))
        Slog.log("" + thresholdBytes.size)
        when (thresholdBytes.size) {
            0 -> {
                bytes[7] = 0
                bytes[6] = threshold.toByte()
            }
            1 -> {
                bytes[7] = 0
                bytes[6] = thresholdBytes[0]
            }
            2 -> {
                bytes[7] = thresholdBytes[0]
                bytes[6] = thresholdBytes[1]
            }
        }
        val sendMessage = commandBuilder.buildFrame(2, 37, bytes)
        sendInstruction(sendMessage)
    }

    /**
     * Remembers the chosen device, whose isPair later decides how unPairDevice disconnects. One
     * second later, ConnectDeviceTask is posted on the main looper with the device's MAC and pair
     * flag.
     */
    override fun connectDevice(bluetoothLeDevice: BluetoothDeviceInfo) {
        LogUtils.d(" Kestrel Manager 连接设备    $bluetoothLeDevice ")
        bluetoothDevice = bluetoothLeDevice
        val bleDevice: RxBleDevice = bluetoothLeDevice.scanResult.bleDevice
        val macAddress = bleDevice.macAddress
        val pair = bluetoothLeDevice.isPair
        Handler(Looper.getMainLooper()).postDelayed(ConnectDeviceTask(this, macAddress, pair), 1000)
    }

    /**
     * Five bytes in frame (6, 100): the enable flag, then start and end hour and minute. A null
     * field throws before anything is sent.
     */
    override fun setDoNotDisturb(reminds: RemindBean) {
        val map = HashMap<String, Any?>()
        map["enable"] = reminds.open
        map["startHour"] = reminds.startHour!!.toByte()
        map["startMin"] = reminds.startMinute!!.toByte()
        map["endHour"] = reminds.endHour!!.toByte()
        map["endMin"] = reminds.endMinute!!.toByte()
        val commandManager = commandManagerLazy.value
        val bytes = ByteArray(5)
        val enable = if (map["enable"] as Boolean) 1 else 0
        val startHour = map["startHour"] as Byte
        val startMin = map["startMin"] as Byte
        val endHour = map["endHour"] as Byte
        val endMin = map["endMin"] as Byte
        bytes[0] = enable.toByte()
        bytes[1] = startHour
        bytes[2] = startMin
        bytes[3] = endHour
        bytes[4] = endMin
        Slog.log("勿扰模式下发    \n " + map.toString())
        val sendMessage = commandManager.buildFrame(6, 100, bytes)
        sendInstruction(sendMessage)
    }

    /**
     * Removes the system bond when an address is known and Bluetooth is on, then always
     * disconnects and clears the connection queue. disconnect receives whether the device chosen
     * in connectDevice was paired, and false when none was chosen.
     */
    fun unPairDevice(address: String) {
        LogUtils.d("address $address")
        if (address.length > 0) {
            val remoteDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
            val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
            if (bluetoothAdapter.isEnabled) {
                BluetoothHelper.getInstance().unPair(remoteDevice)
            }
        }
        bleManager.disconnect(bluetoothDevice?.isPair == true)
        disableConnectFlow()
    }

    /**
     * 发送flash数据
     * @param packSum int类型， 总得包数
     * @param packIndex int类型， 当前发送的是第几包数据,0-n
     */
    fun sendFlashData(packSum: Int, packIndex: Int) {
        if (firmwareBytes == null) {
            LogUtils.d("")
            return
        }
        if (packSum - 1 > packIndex) {
            val size = packSize
            val packBuffer = ByteArray(size)
            LogUtils.d(" pack_index $packIndex pack_flash_size $packSize")
            System.arraycopy(firmwareBytes!!, size * packIndex, packBuffer, 0, packSize)

            val pack = BLEBluetoothManager.BLE_COMMAND_a2d_sendFlashData_pack(packSum, packIndex, packBuffer)
            LogUtils.d("sendFlash_data:   ${HexUtils.bytesToHex(pack)}   ")
            bleManager.sendCommand(pack)
            LogUtils.d("sendFlash_data:   $packIndex/$packSum   ")
            // Progress is truncated, not rounded, so 3 of 7 gives 42; the offset value adds 100,
            // giving 142.
            val progress = (packIndex.toFloat() / packSum * 100).toInt()
            val progressOffset = progress + 100
            LogUtils.d("" + progressOffset)
            if (dialPushed) {
                EventBus.getDefault().post(BusEvent("DIAL_SEND_PROGRESS", progress))
            } else {
                EventBus.getDefault().post(BusEvent("DIAL_SEND_PROGRESS", progressOffset))
            }
        } else {
            LogUtils.d("发送最后一包 数据大小   pack_Sum  $packSum  pack_remainder  $packRemainder")
            LogUtils.d("发送最后一包 $packIndex/$packSum ")
            // A remainder of 0 means the size is an exact multiple of packSize; for 900 bytes = 6
            // × 150, the last pack is a full 150 bytes taken from offset 750.
            if (packRemainder <= 0) {
                packRemainder = packSize
            }
            val packBuffer = ByteArray(packRemainder)
            System.arraycopy(firmwareBytes!!, packSize * packIndex, packBuffer, 0, packRemainder)
            val pack = BLEBluetoothManager.BLE_COMMAND_a2d_sendFlashData_pack(packSum, packIndex, packBuffer)
            LogUtils.d("" + HexUtils.bytesToHex(pack))
            bleManager.sendCommand(pack)
            // The end event is posted right after the last pack is handed to the BLE manager,
            // without waiting for the watch to acknowledge it.
            EventBus.getDefault().post(BusEvent("DIAL_SEND_END", true))
            firmwareBytes = null
        }
    }

    /**
     * Sends a frame outside the queue, 80 ms later on a new Timer. When no watch is connected, the
     * frame is dropped silently. Replies to these frames release the queue only if their type pair
     * is one that onCommand_d2a counts.
     */
    fun sendInstruction(b: ByteArray) {
        if (!isConnected()) {
            return
        }
        val task = object : TimerTask() {
            override fun run() {
                bleManager.sendCommand(b)
                LogUtils.d("sendInstruction 发送数据 " + HexUtils.bytesToHex(b))
            }
        }
        Timer().schedule(task, 80)
    }

    @Synchronized
    fun sendQueueInstruction(array: ByteArray) {
        if (!isConnected()) {
            return
        }
        if (commandQueue.isEmpty() && !sending) {
            commandQueue.offer(array)
            sendNextQueued()
        } else {
            LogUtils.d(" sendQueueInstruction 队列添加")
            commandQueue.offer(array)
        }
    }

    override fun saveAlarm(reminds: RemindBean) {
        sendRemindAlarms()
    }

    /**
     * Remembers the file for a later DFU-mode reconnect and starts the path that matches
     * braceletType. Type 0 uses the Nordic DFU path, 10 the PxiOta path (API 23 and later only),
     * and 20–22 RealtekDfuHelper. Any other value, including one the type 19 version reply has not
     * yet filled in, only logs.
     */
    override fun startFirmwareUpdate(filePath: String) {
        firmwarePath = filePath
        val info = DeviceInfoManager.getInstance().getDeviceInfo()
        val dfuAddress = info.dfuBleAddress

        when (info.braceletType) {
            "0" -> {
                LogUtils.d("启动 nordic平台 升级方法")
                startNordicDfu(filePath, info.bleAddress)
            }

            "10" -> {
                LogUtils.d("启动 原相平台 升级方法")
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    startPxiOta(filePath)
                }
            }

            "20", "21", "22" -> {
                LogUtils.d("启动 锐域平台 升级方法")
                startTelinkDfu(filePath)
            }

            else -> {
                LogUtils.d("未知主板类型  ${info.toString()}")
            }
        }
    }

    override fun syncDebugInfo() {}

    override fun refreshDevice() {}

    override fun onDestroy() {

    }

    /**
     * Unlike startFirmwareUpdate, this skips the braceletType check and does not store
     * firmwarePath, so a DFU-mode reconnect does not reuse this file.
     */
    override fun startNordicFirmwareUpdate(filePath: String) {
        val info = DeviceInfoManager.getInstance().getDeviceInfo()
        startNordicDfu(filePath, info.bleAddress)
    }

    /**
     * Sends photo mode on (1) or off (0) and sets cameraOpened, so the next type 70 from the watch
     * is consumed instead of reopening the camera.
     */
    override fun setTakePhoto(takePhoto: Boolean) {
        cameraOpened = true
        LogUtils.d("$takePhoto")
        val message: String
        if (takePhoto) {
            sendInstruction(BLEBluetoothManager.BLE_COMMAND_a2d_setTakePhoto_pack(1))
            message = "" + HexUtils.bytesToHex(BLEBluetoothManager.BLE_COMMAND_a2d_setTakePhoto_pack(1))
        } else {
            sendInstruction(BLEBluetoothManager.BLE_COMMAND_a2d_setTakePhoto_pack(0))
            message = "" + HexUtils.bytesToHex(BLEBluetoothManager.BLE_COMMAND_a2d_setTakePhoto_pack(0))
        }
        LogUtils.d(message)
    }

    /**
     * Sends the unbind frame after sendInstruction's 80 ms delay. 500 ms later it deletes every
     * stored DeviceInfo and unpairs the address it read just before the delete. Because
     * sendInstruction checks the connection, a disconnected watch gets no frame but is still
     * removed locally.
     */
    override fun unbindDevice() {
        LogUtils.d("")
        val frame = BLEBluetoothManager.BLE_COMMAND_a2d_setUnBindDevice_pack()
        sendInstruction(frame)
        Timer().schedule(object : TimerTask() {
            override fun run() {
                val bleAddress = DeviceInfoManager.getInstance().getDeviceInfo().bleAddress
                DeviceInfo().deleteAll()
                unPairDevice(bleAddress)
            }
        }, 500)
    }

    /**
     * Passes the enable flag, time window and interval to the BLEBluetoothManager packer as a map;
     * each !! throws for a missing field.
     */
    override fun setHeartRateTimer(reminds: RemindBean) {
        //定时心率数据同步
        val map = HashMap<String, Any?>()
        map["enable"] = reminds.open
        map["startHour"] = reminds.startHour!!
        map["startMin"] = reminds.startMinute!!
        map["endHour"] = reminds.endHour!!
        map["endMin"] = reminds.endMinute!!
        map["interval"] = reminds.interval!!
        val bytes = BLEBluetoothManager.BLE_COMMAND_a2d_setAutoHeartData_pack(map)
        LogUtils.d("心率定时检测 ")
        sendInstruction(bytes)
    }

    override fun isCameraOpen(): Boolean {
        return super.isCameraOpen()
    }

    /**
     * Maps PxiOtaManager messages to app events. Errors notify a reconnect failure. Progress goes
     * both to ConnectStateNotifier as text and to the bus with the +100 offset. Completion posts a
     * successful end; an error posts no FIRMWARE_UPDATE_END.
     */
    private class PxiOtaHandler : Handler() {

        override fun handleMessage(msg: Message) {
            when (msg.what) {
                PxiOtaManager.MSG_ERROR -> {//升级错误
                    val param = msg.obj as PxiOtaError
                    ConnectStateNotifier.getInstance().notifyState("CONNECTION_FAILED_RECONNECT")
                    LogUtils.d("PXI OTA error " + param.errorCode)
                }
                PxiOtaManager.MSG_PROGRESS -> {//升级进度
                    val progress: Int = msg.arg1
                    ConnectStateNotifier.getInstance().notifyState("" + progress)
                    EventBus.getDefault().post(BusEvent("FIRMWARE_UPDATE_PROGRESS", progress + 100))
                }
                PxiOtaManager.MSG_COMPLETE -> {//升级完成
                    EventBus.getDefault().post(BusEvent("FIRMWARE_UPDATE_END", true))
                }
                PxiOtaManager.MSG_UPDATING -> LogUtils.d("升级中")
                PxiOtaManager.MSG_CRC_FAILED -> LogUtils.d("检查crc地址是: ${msg.arg1}")
            }
        }
    }

    /**
     * Holds the device and the manager so startPxiOta can defer initiate until after its
     * disconnect.
     */
    private class PxiConnectRunnable(val bluetoothDevice: BluetoothDevice, val mFirmwareUpgradeManager: PxiOtaManager) : Runnable {
        override fun run() {
            mFirmwareUpgradeManager.initiate(bluetoothDevice)
        }
    }

    /**
     * Synchronized lazies make every WatchManager share the same BluetoothManager and
     * CommandBuilder instances; getCommandManagerStatic is the accessor that syncData uses.
     */
    companion object {
        val helperLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { PxiBleOTAhelper.getInstance() }
        val bleManagerLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { BluetoothManager.getInstance() }
        val commandManagerLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { CommandBuilder.getInstance() }

        fun getCommandManagerStatic(): CommandBuilder {
            return commandManagerLazy.value
        }
    }
}
