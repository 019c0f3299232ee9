/*
 * Handles a tap on a scanned device row by stopping the scan, releasing the shared
 * BleConnectionManager and then choosing one of several outcomes for the tapped device. If the
 * device type is unknown, a toast is shown. If the normalized name is a key in the activity's
 * company JSON, the shield screen opens with two values from that entry. A name containing
 * "DfuTarg" opens firmware update. Otherwise, when a MAC is present, the stored device info is
 * updated and saved under the manager's lock, and a BleConnectTask is posted one second later. The
 * list is then cut down to the chosen device and disabled.
 */
package app.connect

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ViewIds
import app.ble.sync.BleConnectTask
import app.ble.sync.BleConnectionManager
import app.core.main.util.AppLog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dradanor.fitness4kids.R
import com.dradanor.orunningplus.OSportApplciation
import com.dradanor.orunningplus.function.connect.ConnectActivity
import com.dradanor.orunningplus.function.firmware.FirmwareUpdateActivity
import com.dradanor.orunningplus.function.shield.ShieldActivity
import com.vicpin.krealmextensions.save
import org.json.JSONObject
import java.util.Locale

class DeviceConnectClickListener(val activity: ConnectActivity) : BaseQuickAdapter.OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<Any?, BaseViewHolder?>?, view: View?, position: Int) {
        // Scanning is switched off and any earlier connection released before the tap is handled,
        // so this happens even for the unknown or blocked cases that return early.
        activity.scanning = false
        val connectionManager = BleConnectionManager.instance()
        connectionManager.release()
        // position indexes activity.deviceList directly, so that list must be in the same order as
        // the adapter's data.
        val bluetoothDeviceInfo = activity.deviceList[position]
        if (bluetoothDeviceInfo.deviceType == "DEVICE_UNKNOWN") {
            activity.showToast(activity.getString(R.string.unknow_device))
            return
        }

        var upperDevice: String
        var bleName: String? = bluetoothDeviceInfo.scanResult.bleDevice?.name
        var mac: String? = bluetoothDeviceInfo.scanResult.bleDevice?.macAddress
        if (!bleName.isNullOrEmpty()) {
            try {
                // Upper-cases with Locale.ROOT so the result does not depend on the phone's
                // locale, and strips all whitespace, e.g. "Band x 2" becomes "BANDX2".
                upperDevice = bleName.uppercase(Locale.ROOT).replace("\\s".toRegex(), "")
                AppLog.logger.debug("upperDevice $upperDevice")
                // Devices listed in the company rules open the shield screen instead of connecting
                if (activity.companyJson.contains(upperDevice)) {
                    // The contains check above only finds a substring in the raw JSON text; if
                    // upperDevice is not an exact key, getJSONArray throws, the catch logs it and
                    // the tap falls through to the checks below.
                    val jsonObject = JSONObject(activity.companyJson)
                    val data = jsonObject.getJSONArray(upperDevice)
                    // The entry must hold at least two items, used as company name and URL; a
                    // shorter array throws and is caught the same way.
                    AppLog.logger.debug("data[0]  ${data[0]}  data[1] ${data[1]}")
                    val intent = Intent(activity, ShieldActivity::class.java)
                        .putExtra("CompanyName", data[0].toString())
                        .putExtra("CompanyUrl", data[1].toString())
                    // CLEAR_TASK with NEW_TASK starts the shield screen in a fresh task, so the
                    // connect screen is not left behind it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                    AppLog.logger.debug("data intent $intent")
                    activity.startActivity(intent)

                    return
                }
            } catch (e: Exception) {
                // Any parse or launch failure is only logged; the tap then continues as a normal
                // device.
                AppLog.logger.error("屏蔽规则解析失败 $e")
            }
            // Case-sensitive match on the original name, not the normalized one.
            if (bleName.contains("DfuTarg")) {
                Intent(activity, FirmwareUpdateActivity::class.java)
                    .putExtra("IsUnfinished", true).apply { addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK) }
                    .run { activity.startActivity(this) }
                return
            }
        } else
            AppLog.logger.error("当前连接设备名为空  $bleName $bluetoothDeviceInfo")

        // Without a MAC nothing is connected; the scan has still been stopped and the manager
        // released.
        if (!mac.isNullOrEmpty()) {
            activity.showProgress(OSportApplciation.getContext().resources.getString(R.string.device_state_connecting), true, R.mipmap.ic_launcher, false)
            AppLog.logger.debug("发送连接对象")
            BleConnectionManager.instance().run {
                // Locks the manager instance so the device info update, release and state change
                // run as one step for any other code that locks the same instance.
                synchronized(this) {
                    var name: String? = bluetoothDeviceInfo.scanResult.bleDevice?.bluetoothDevice?.name
                    var address: String? = bluetoothDeviceInfo.scanResult.bleDevice?.bluetoothDevice?.address
                    AppLog.logger.debug("connBle  ${bluetoothDeviceInfo}")
                    // Falls back to the scanned deviceName when the platform device reports no
                    // name.
                    if (name.isNullOrEmpty()) {
                        name = bluetoothDeviceInfo.deviceName
                    }

                    AppLog.logger.debug("连接设备 name $name  address $address")
                    deviceInfo = loadDeviceInfo()
                    // For DEVICE_FITCLOUD, a leading "H" is dropped, e.g. "H12AB" is stored as
                    // "12AB"; other types keep the name as is.
                    if (name.isNotEmpty() && name.substring(0, 1) == "H" && bluetoothDeviceInfo.deviceType == "DEVICE_FITCLOUD")
                        deviceInfo?.bleName = name.substring(1)
                    else
                        deviceInfo?.bleName = name
                    // A null address leaves the previously stored address unchanged.
                    if (address != null)
                        deviceInfo?.bleAddress = address
                    deviceInfo?.handDisConnect = false
                    deviceInfo?.deviceType = bluetoothDeviceInfo.deviceType

                    // Saves through the Realm extension; if loadDeviceInfo returned null, the safe
                    // calls skip every update and the save.
                    deviceInfo?.save()
                    release()
                    AppLog.logger.debug("连接分发  bluetoothDeviceInfo = $bluetoothDeviceInfo")
                    updateState("CONNECTIONNTING")
                    // The task runs on the main thread 1000 ms later, after the lock has been left
                    // and the state set to connecting.
                    Handler(Looper.getMainLooper()).postDelayed(BleConnectTask(this, bluetoothDeviceInfo), 1000)
                }
            }
            // Disables the device list and shows only the chosen device while the connection is in
            // progress.
            val devicesView: ViewGroup = activity.findViewById<RecyclerView>(ViewIds.rv_devices)
            devicesView.isEnabled = false
            activity.deviceList.clear()
            activity.deviceList.add(bluetoothDeviceInfo)
            activity.adapter().setNewData(activity.deviceList)
        } else
            AppLog.logger.error("当前连接设备地址为空  $bleName $bluetoothDeviceInfo")
    }
}
