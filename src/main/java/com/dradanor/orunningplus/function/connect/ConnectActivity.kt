/*
 * Runs the pairing screen. While the screen is resumed a scan runs, each SCAN_RESULT event adds an
 * unseen MAC address to the device list, and a tap hands the row to DeviceConnectClickListener. A
 * second list shows the stored watch's name, address and version when an address is stored. The
 * screen closes when a BLUETOOTH_MESSAGE event carries CONNECTION_SUCCESS.
 */
package com.dradanor.orunningplus.function.connect

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ViewIds
import app.ble.sync.BluetoothStatusListener
import app.ble.sync.DeviceManager
import app.connect.DeviceConnectClickListener
import app.connect.DeviceSelectClickListener
import app.connect.mvp.DeviceDetailData
import app.core.main.event.BusEvent
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dradanor.fitness4kids.R
import com.dradanor.orunningplus.base.BaseActivity
import com.dradanor.orunningplus.bean.BluetoothDeviceInfo
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/** Lists the watches a scan finds; a tap connects and binds one. */
class ConnectActivity : BaseActivity() {
    /**
     * Follows the scan's start and stop; onGetEvent drops results while it is false.
     */
    var scanning = false
    /**
     * Never cleared while the screen exists, so hits from before a pause stay listed after
     * resuming.
     */
    val deviceList = mutableListOf<BluetoothDeviceInfo>()

    /** The names whose watches open the shield screen: name → [company, url]. */
    var companyJson = "{}"

    private val devicesAdapter = object : BaseQuickAdapter<BluetoothDeviceInfo, BaseViewHolder>(R.layout.item_device) {
        override fun convert(helper: BaseViewHolder, item: BluetoothDeviceInfo) {
            // Name and MAC share one line; the default empty name leaves a leading space.
            helper.setText(R.id.tv_device_name, "${item.deviceName} ${item.scanResult.bleDevice.macAddress}")
        }
    }

    /** The stored watch's details; a tap posts the row. */
    private val detailAdapter = object : BaseQuickAdapter<DeviceDetailData, BaseViewHolder>(R.layout.item_device) {
        override fun convert(helper: BaseViewHolder, item: DeviceDetailData) {
            // A null value shows as nothing after the colon.
            helper.setText(R.id.tv_device_name, "${item.title}: ${item.value ?: ""}")
        }
    }

    override fun getLayoutId() = R.layout.activity_connect

    override fun initView() {
        setupToolbar(getString(R.string.settings_connect), true)
        val list = findViewById<RecyclerView>(ViewIds.rv_devices)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = devicesAdapter
        // Taps on found watches go to a listener made here for this screen.
        devicesAdapter.setOnItemClickListener(DeviceConnectClickListener(this))
        val details = findViewById<RecyclerView>(R.id.rv_device_detail)
        details.layoutManager = LinearLayoutManager(this)
        details.adapter = detailAdapter
        // The detail list's tap listener is one shared instance, not constructed here.
        detailAdapter.setOnItemClickListener(DeviceSelectClickListener)
        val device = DeviceManager.instance.device()
        // An empty address means no stored watch, and the detail list stays empty.
        if (device.bleAddress.isNotEmpty()) {
            detailAdapter.setNewData(listOf(DeviceDetailData(getString(R.string.device_name), device.bleName),
                DeviceDetailData(getString(R.string.device_address), device.bleAddress),
                DeviceDetailData(getString(R.string.device_version), device.version)))
        }
    }

    override fun onResume() {
        super.onResume()
        // The flag is set before the scan starts, so the first results already count.
        scanning = true
        BluetoothStatusListener.instance.value.startScan()
    }

    override fun onPause() {
        super.onPause()
        // The flag is cleared in onPause, so results still queued for the main thread are dropped.
        scanning = false
        BluetoothStatusListener.instance.value.stopScan()
    }

    fun adapter(): BaseQuickAdapter<BluetoothDeviceInfo, BaseViewHolder> = devicesAdapter

    /**
     * icon is a drawable resource drawn left of the text, 0 for none.
     */
    fun showProgress(message: String, show: Boolean, icon: Int, cancelable: Boolean) {
        val state = findViewById<TextView>(R.id.tv_connect_state)
        state.text = message
        state.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0)
        state.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Runs on the main thread, so the list and adapter change on one thread only.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGetEvent(event: BusEvent) {
        when (event.type) {
            "SCAN_RESULT" -> {
                // SCAN_RESULT data must be a BluetoothDeviceInfo; anything else throws
                // ClassCastException.
                val device = event.data as BluetoothDeviceInfo
                // Duplicates are found by MAC address: a second result for the same address is
                // ignored, so the first entry and its name stay.
                if (scanning && deviceList.none { it.scanResult.bleDevice.macAddress == device.scanResult.bleDevice.macAddress }) {
                    deviceList.add(device)
                    // The same list object is passed each time, and the adapter shows its current
                    // contents.
                    devicesAdapter.setNewData(deviceList)
                }
            }
            "BLUETOOTH_MESSAGE" -> if (event.data == "CONNECTION_SUCCESS") finish()
        }
    }
}
