/*
 * Hosts the main screen: a view pager of fragment pages whose set and order depend on the stored
 * TODAY_TYPE and the bound device's type, kept in step with a bottom navigation menu. initViews
 * builds the pages, applies the remote-config app status and may ask the user to accept a newer
 * privacy policy version. onResume may store the last network location, then starts either a
 * firmware check or a reconnect. EventBus events handled on the main thread swap the first page,
 * rebuild pages when the device type changes, reshape the menu and show firmware or rebinding
 * dialogs. The fragments list is shared by the pager adapter and the menu lookup, and each change
 * to it is followed by a new adapter or notifyDataSetChanged.
 */
package com.dradanor.orunningplus.function.main

import android.Manifest
import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import android.view.KeyEvent
import android.view.View

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.PagerAdapter

import com.dradanor.fitness4kids.R
import com.dradanor.orunningplus.OSportApplciation
import com.dradanor.orunningplus.base.BaseActivity
import com.dradanor.orunningplus.bean.FirmVersionBean
import com.dradanor.orunningplus.function.main.clockface.ClockFaceFragment
import com.dradanor.orunningplus.function.main.health.HealthFragment
import com.dradanor.orunningplus.function.main.remind.RemindFragment
import com.dradanor.orunningplus.function.main.settings.SettingsFragment
import com.dradanor.orunningplus.function.main.startSport.StartSportFragment
import com.dradanor.orunningplus.function.main.today.SportFragment
import com.dradanor.orunningplus.function.main.today.TodayFragment
import com.dradanor.orunningplus.function.main.todayCircle.TodayCircleFragment
import com.dradanor.orunningplus.view.CommonDialog

import app.core.main.config.PermissionList
import app.ble.sync.BleConnectionManager
import app.ble.sync.DeviceManager
import app.core.main.event.BusEvent
import app.core.main.sync.SyncProgressManager
import app.core.main.util.AppLog
import app.core.main.util.AppStatus
import app.core.main.util.PreferenceStore
import app.core.main.util.ResourceHelper
import app.core.main.util.fetchAppStatus

import com.tbruyelle.rxpermissions2.RxPermissions

import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.ThreadMode

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class MainActivity : BaseActivity() {

    /**
     * Maps a menu item title to a page by comparing it with each fragment's simple class name; the
     * last match wins and no match gives 0. Example: with pages [TodayFragment, SportFragment,
     * RemindFragment, SettingsFragment], "SportFragment" gives 1, and any other title selects the
     * first page.
     */
    private fun findFragmentIndex(name: String): Int {
        var index = 0
        fragments.forEach {
            if (it::class.java.simpleName == name) {
                index = fragments.indexOf(it)
            }
        }
        return index
    }

    /**
     * Set in onPause and cleared only in onRestart, so the notification dialog can appear on the
     * first check but not after the activity has been paused.
     */
    private var isPaused: Boolean = false
    override fun getLayoutResId(): Int = R.layout.activity_main

    override fun initData() {
    }
    /**
     * Shows the notification dialog only when notifications are off, the activity has not been
     * paused and it is not finishing. It then asks for the required permissions plus the ones that
     * exist from P and from O onward.
     */
    override fun checkPermissions() {
        beforeCheckPermissions()
        //权限检测
        val isNotify = isNotificationEnabled()
        AppLog.info("checkNotification $isNotify  $isPaused ")
        //校验 通知是否被打开
        if(!isNotify&&!isPaused){
            if(isFinishing.not()){
                showNotificationDialog()
            }

        }
        // Copied into a mutable list so the version-dependent permissions can be appended without
        // changing PermissionList.required.
        val list = PermissionList.required.toMutableList()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            list.add(Manifest.permission.FOREGROUND_SERVICE)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            list.add(Manifest.permission.ANSWER_PHONE_CALLS)
        }
        requestPermissions(list.toTypedArray())
    }

    @SuppressLint("CheckResult")
    override fun requestPermissions(permission: Array<String>) {

        // requestEach emits one result per permission name. A granted READ_CALL_LOG is passed on
        // to the BLE service, and other outcomes are only logged. The end of the request is logged
        // when the result for the last name in the array arrives.
        RxPermissions(this).requestEach(*permission)
            .subscribe({ e ->
                var permissionDes = ""
                when {
                    e.granted -> {
                        if (Manifest.permission.READ_CALL_LOG == e.name) {
                            (application as OSportApplciation).bleService?.onCallPermissionGranted()
                        }
                        permissionDes = "用户已经同意该权限  "
                    }
                    e.shouldShowRequestPermissionRationale -> {
                        permissionDes = "用户拒绝了该权限，没有选中『不再询问』  "
                    }
                    else -> {
                        permissionDes = "用户拒绝了该权限，并且选中『不再询问』"
                    }
                }
                AppLog.info(permissionDes + e.name)
                if (permission[permission.size - 1] == e.name) {
                    AppLog.info("申请权限结束")
                }
            }, PermissionErrorHandler)
    }

    // 定义一个数组列表来保存Fragment对象
    private val fragments = mutableListOf<Fragment>()
    /**
     * Pages are created once and reused by setupPages. MAIN_REFRESH_VIEW puts new today instances
     * in place of these fields.
     */
    private val todayFragment = TodayFragment()
    private val todayCircleFragment = TodayCircleFragment()
    private val sportFragment = SportFragment()
    private val startSportFragment = StartSportFragment()
    private val clockFaceFragment = ClockFaceFragment()
    private val remindFragment = RemindFragment()
    private val settingsFragment = SettingsFragment()
    private val healthFragment = HealthFragment()
    /**
     * Time in milliseconds of the last back press that showed the exit toast; 0 means none yet.
     */
    var lastBackPressTime: Long = 0
    override
    /**
     * 初始化页面：根据首页样式和设备类型添加Fragment并设置底部菜单，
     * 再根据远程配置检查应用状态和隐私政策版本
     */
    fun initViews() {
        PreferenceStore.put("IS_FIRST", false)
        attachActivity(this)

        // Pages and menu are set up before the remote-config checks, so the pager exists even if
        // the later steps throw.
        setupPages()

        val firebaseRemoteConfig = OSportApplciation.firebaseConfig()
        firebaseRemoteConfig.activate()
        val fbrc_def = firebaseRemoteConfig.getString("fbrc_def")
        // A remote fbrc_def of "0" means the status comes from fbrc_status, where "0" disables the
        // app. Any other value, including empty, fetches the status XML from appstatus_url plus
        // the package id, in a GlobalScope coroutine off the main thread.
        if (fbrc_def.isNotEmpty() && fbrc_def == "0") {
            firebaseRemoteConfig.getString("fbrc_status").let {
                if (it=="0"){
                    AppLog.info("firebase fbrc_status ==0")
                    AppStatus.onStatusDisabled()
                }else{
                    AppLog.info("firebase fbrc_status !=0")
                }
            }
        } else {
            AppLog.info("未获取到服务器数据 ")
            val url = OSportApplciation.firebaseConfig().getString("appstatus_url") + AppStatus.packageId(OSportApplciation.appContext()) + ".xml"

            GlobalScope.launch {
                fetchAppStatus(url)
            }
        }

        val ppConfig = OSportApplciation.firebaseConfig()
        ppConfig.activate()
        // toFloat throws if privacypolicy_version is not a number. Example: a stored 0f and a
        // remote "1.5" make 0 < 1.5, so the dialog is shown.
        val pp = ppConfig.getString("privacypolicy_version").toFloat()
        if (PreferenceStore.getFloat("PP_VERSION", 0f) < pp) {
            //PP弹窗更新
            val ppDialog = CommonDialog(this, false, true)
                .setTitle(ResourceHelper.getString(R.string.settings_privacy_policy))
                .setMessage(ResourceHelper.getString(R.string.pp_update))
                .setNegtiveText(
                    ResourceHelper.getString(R.string.details)
                )
                .setPositiveText(ResourceHelper.getString(R.string.ok))
            ppDialog.setCheckBoxText(ResourceHelper.getString(R.string.welcome_privacy_policy_agree))
            // A one-element array holds the checkbox state shared by the checkbox listener and the
            // positive-click listener.
            var checkBox = BooleanArray(1)
            checkBox[0] = false
            ppDialog.setOnonCheckBoxListener {
                checkBox[0] = it
            }
            ppDialog.setOnClickBottomListener(object : CommonDialog.OnClickBottomListener {
                override fun onPositiveClick() {
                    // The new version is saved and the dialog closed only while the box is ticked;
                    // otherwise the click leaves the dialog open.
                    if (checkBox[0]) {
                        PreferenceStore.put("PP_VERSION", pp)
                        ppDialog.dismiss()
                    }
                }

                override fun onNegtiveClick() {
                }
            })
            ppDialog.show()
            ppDialog.setPositiveTextColor(ResourceHelper.getColor(R.color.gray_date_text_color))
        }

        AppLog.info("获取语言代码  ${AppStatus.languageCode()}")

    }

    /** The type that the pages were set up for. */
    private var pagesType: String? = null

    /** Adds the pages of the stored TODAY_TYPE and device type and sets the bottom menu to match. */
    private fun setupPages() {
        //根据type 添加页面
        val deviceType = DeviceManager.holder().device().deviceType

        //判断是否有数据
        if(!fragments.isEmpty()){
            // The list is cleared first, so calling this again on a device change rebuilds the
            // pages instead of appending to them.
            fragments?.clear()
        }

        // 添加不同的Fragment对象到列表中
        when (PreferenceStore.getInt("TODAY_TYPE", 0)) {
            0 -> {
                fragments.add(todayFragment)
            }
            1 -> {
                fragments.add(todayCircleFragment)
            }
            2 -> {
                fragments.add(todayFragment)
            }
        }

        // With no device type, sport and remind pages are added but the menu is left as inflated
        // from the layout.
        if(deviceType.isNullOrEmpty()){
            fragments.add(sportFragment)
            fragments.add(remindFragment)

        }else{
            when (deviceType) {
                "DEVICE_FUNDO" -> {
                    //funbo 样式固定
                    fragments.add(sportFragment)
                    fragments.add(remindFragment)
                    updateBottomMenu(R.menu.menu_main_fundo)
                }

                "DEVICE_OPLAYER" -> {
                    // A specific package id gets the same pages and menu as DEVICE_FUNDO; other
                    // builds get the start-sport page in front.
                    if (AppStatus.packageId(OSportApplciation.appContext()) == "com.dradanor.silvercrestwatch") {
                        fragments.add(sportFragment)
                        fragments.add(remindFragment)
                        updateBottomMenu(R.menu.menu_main_fundo)
                    } else {
                        fragments.add(startSportFragment)
                        fragments.add(sportFragment)
                        if (fragments.contains(clockFaceFragment)){
                            fragments.remove(clockFaceFragment)
                        }
                        fragments.add(remindFragment)
                        updateBottomMenu(R.menu.menu_main_oplayer)
                    }
                }

                "DEVICE_FITCLOUD" -> {
                    fragments.add(sportFragment)
                    fragments.add(clockFaceFragment)
                    fragments.add(remindFragment)
                    updateBottomMenu(R.menu.menu_main_fitcloud)
                }

                "DEVICE_CRP" -> {
                    fragments.add(sportFragment)
                    fragments.add(clockFaceFragment)
                    fragments.add(remindFragment)
                    updateBottomMenu(R.menu.menu_main_crp)
                }

                "DEVICE_UET" -> {
                    //ute的样式
                    fragments.add(remindFragment)
                    // DEVICE_UET adds only the remind page. A device type with no branch here adds
                    // nothing, leaving only the today and settings pages.
                    updateBottomMenu(R.menu.menu_main_ute)
                }
            }


        }
        //添加设置页面
        fragments.add(settingsFragment)

        //设置viewpager设配器
        nsv_main.adapter = ViewPagerAdapter(supportFragmentManager)
        nsv_main.offscreenPageLimit = fragments.size

        bnv_main.setOnNavigationItemSelectedListener {
            val pos = findFragmentIndex(it.title.toString())
            nsv_main.currentItem = pos
            true
        }
        // Recorded so CONNECTION_SUCCESS rebuilds the pages only when the connected device type
        // differs.
        pagesType = deviceType
    }

    //viewpager设配器
    inner class ViewPagerAdapter(fragmentManager: FragmentManager) :
        FragmentPagerAdapter(fragmentManager) {
        override fun getCount(): Int = fragments.size
        override fun getItem(position: Int): Fragment = fragments[position]
        /**
         * The id comes from the fragment's hash, so a new fragment at the same position gets a new
         * id. FragmentPagerAdapter then uses it instead of the one cached under the old id.
         */
        override fun getItemId(position: Int): Long {
            return fragments[position].hashCode().toLong()
        }
        override fun getItemPosition(`object`: Any): Int {
            // POSITION_NONE makes notifyDataSetChanged rebind every page, which the swap of page 0
            // in MAIN_REFRESH_VIEW relies on.
            return PagerAdapter.POSITION_NONE
        }
    }

    //进度监听
    private val progressListener = ProgressChangeListener()
    var locationManager: LocationManager? = null

    //定位方式
    private var locationProvider = ""
    override fun onResume() {
        super.onResume()
        // Registered here and cleared in onPause, so sync progress reaches the listener only while
        // the screen is in front.
        SyncProgressManager.get().listener = progressListener
        locationManager =  getSystemService(LOCATION_SERVICE) as LocationManager
        //获取所有的Location Provider的名称
        val providerList = locationManager?.getProviders(true)
        //如果network可用，就用network获取位置
        if (providerList!!.contains(LocationManager.NETWORK_PROVIDER)) {
            locationProvider = LocationManager.NETWORK_PROVIDER
        }
        if (locationProvider.isEmpty()) {
            AppLog.warn("gps locationProvider==null")
        } else {
            // Both fine and coarse location must be granted. getLastKnownLocation can return null,
            // and then nothing is saved.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED&&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)== PackageManager.PERMISSION_GRANTED
            ) {
                //如果需要的权限为false(也就是不能用)，则不往下执行
                @SuppressLint("MissingPermission") val location = locationManager?.getLastKnownLocation(
                    locationProvider
                )
                if (location != null) {
                    AppLog.info("监视地理位置变化  $location")
                    val latitude = location.latitude
                    val longitude = location.longitude
                    val info = DeviceManager.holder().userInfo()
                    info.latitude = latitude
                    info.longitude = longitude
                    // The false argument is passed through to saveUserInfo unchanged.
                    DeviceManager.holder().saveUserInfo(info, false)
                }
            }
        }
        // When connected, an automatic firmware version check is requested; otherwise a reconnect
        // is started.
        if(BleConnectionManager.instance().isConnected){
            //自动检查是否有版本更新
            EventBus.getDefault().post(BusEvent("FIRMWARE_CHECK_VERSION_AUTO"))
        }else{
            BleConnectionManager.instance().connect()
        }
        EventBus.getDefault().post(BusEvent("authorize_complete"))


    }

    override fun onPause() {
        super.onPause()
        isPaused = true
        SyncProgressManager.get().listener = null
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onRestart() {
        super.onRestart()
        isPaused =false
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Request code 1 is handled as the Google Fit authorization result. Only RESULT_OK counts
        // as success, and the outcome is stored and broadcast either way.
        if (requestCode == 1) {
            AppLog.info("google fit requestCode $requestCode  resultCode $resultCode")
            val isopen = resultCode == RESULT_OK

            PreferenceStore.put("GOOGLE_FIT_IS_OPEN", isopen)
            if (isopen) {
                EventBus.getDefault().post(BusEvent("GOOGLEFIT_AUTHORIZE_SUCCESS"))
               AppLog.info("google fit open success ")
            } else {
                EventBus.getDefault().post(BusEvent("GOOGLEFIT_AUTHORIZE_FAILED"))
                showToast(getString(R.string.google_fit_failed))
            }
        }

    }
    //更新Menu
    fun updateBottomMenu(resId: Int) {
        if(null!=bnv_main){
            // Clearing before inflating replaces the items instead of adding to them; the callers'
            // menu size checks depend on this.
            bnv_main.menu.clear()
            bnv_main.inflateMenu(resId)
        }
    }
    @SuppressLint("ServiceCast")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGetEvent(event: BusEvent) {

        when (event.type) {
            "FIRMWARE_NEW_VERSION_AVAILABLE" -> {
                val am  = OSportApplciation.appContext().getSystemService(ACTIVITY_SERVICE) as ActivityManager
                // getRunningTasks(1) returns the top task. The dialog is shown only while this
                // activity is on top, so the event is dropped on other screens.
                val rn = am.getRunningTasks(1)[0]
                val cn = rn.topActivity!!
                var className = cn.className
                if (className==MainActivity::class.java.name){
                    val data = event.data as FirmVersionBean
                    val versionDialog = createDialog(
                        this,
                        getString(R.string.settings_firmware),
                        getString(R.string.firmware_find_new_version)
                    )
                        .setPositiveText(
                            getString(R.string.start),
                        )
                    versionDialog.setOnClickBottomListener(object : CommonDialog.OnClickBottomListener {
                        override fun onPositiveClick() {
                            versionDialog.dismiss()
                            // The same FirmVersionBean is passed on with the jump event.
                            EventBus.getDefault().post(BusEvent("FIRMWARE_JUMP_DEVICEOTAMANAGERACTIVITY", data))
                        }
                        override fun onNegtiveClick() {}
                    })
                    versionDialog.show()
                }


            }
            "MAIN_CARD_CHAGE" -> {
               AppLog.info("首页布局切换 刷新首页布局")
                // Calls the first page's onResume directly so it redraws in the new layout without
                // a lifecycle change.
                fragments[0].onResume()
            }
            "MAIN_REFRESH_VIEW" -> {
               AppLog.info("线性圆形改变")
                // Page 0 is replaced by a new instance for the current TODAY_TYPE. A value other
                // than 0 to 2 removes it without a replacement.
                fragments?.removeAt(0)
                when (PreferenceStore.getInt("TODAY_TYPE", 0)) {
                    0 -> {
                        fragments?.add(0, TodayFragment())
                    }
                    1 -> {
                        fragments?.add(0, TodayCircleFragment())
                    }
                    2 -> {
                        fragments?.add(0, TodayFragment())
                    }
                }

                nsv_main.adapter?.notifyDataSetChanged()
            }
            "BLUETOOTH_MESSAGE" -> {
                // A message event without data is ignored.
                val msg = (event.data ?: return) as String
                AppLog.info("首页 $msg")
                when (msg) {
                    "CONNECTION_SUCCESS" -> {
                        val deviceType = DeviceManager.holder()?.device()?.deviceType
                        // A watch of another type was bound: its pages and menu, as at the start.
                        if (deviceType != pagesType) {
                            setupPages()
                        }
                        when (deviceType) {
                            "DEVICE_2503" -> {
                                // The menu is reinflated only when its item count differs from
                                // what that layout is expected to have (3, 4 or 5), which avoids
                                // reinflating an unchanged menu.
                                if (bnv_main.menu.size() == 3) {
                                    return
                                }
                                updateBottomMenu(R.menu.menu_main_mtk)
                            }
                            "DEVICE_OPLAYER" -> {
                                if(AppStatus.packageId(OSportApplciation.appContext())=="com.dradanor.silvercrestwatch"){
                                    if (bnv_main.menu.size() == 4) {
                                        return
                                    }
                                    updateBottomMenu(R.menu.menu_main_fundo)
                                }else{
                                    if (bnv_main.menu.size() == 5) {
                                        return
                                    }
                                    updateBottomMenu(R.menu.menu_main_oplayer)
                                }
                            }
                        }
                    }
                    "CONNECTION_FAILED_RESET" -> {

                        val versionDialog =
                            createDialog(this, getString(R.string.shield_warning), getString(R.string.rebind_error))
                                .setSingle(true)

                        versionDialog.setOnClickBottomListener(@SuppressLint("CheckResult")
                        object : CommonDialog.OnClickBottomListener {
                            override fun onPositiveClick() {
                                versionDialog.dismiss()
                            }

                            override fun onNegtiveClick() {


                            }
                        }).show()
                    }

                }
            }

            "UPDATE_ECG_MAIN_VIEW" -> {
                // As with the device menus, an existing 3-item menu is left alone.
                if (bnv_main.menu.size() == 3) {
                    return
                }
                updateBottomMenu(R.menu.menu_main_zh_nomal)
            }
            else -> {
                return
            }
        }
    }

    override fun onClick(v: View) {
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {

                // 如果距离上一次点击返回键超过2秒，则提示再按一次退出
                val now = System.currentTimeMillis()
                // Two back presses within 2000 ms are needed. Example: presses at 0 and 1500 ms go
                // home; at 0 and 2500 ms the second shows the toast again and becomes the new
                // reference.
                if (now - lastBackPressTime > 2000) {
                    lastBackPressTime = now

                    showToastRes(R.string.quit_app)
                    return true
                } else {
                    // Sends the user to the home screen instead of finishing, so the activity
                    // stays in the back stack.
                    val i = Intent(Intent.ACTION_MAIN)
                    i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    i.addCategory(Intent.CATEGORY_HOME)
                    startActivity(i)
                }
                return true
            }
        }

        return super.onKeyUp(keyCode, event)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with attachActivity in initViews.
        detachActivity(this)
    }


}
