/*
 * Shows one day of sleep as a 24-hour pie chart with text totals, read from HealthDataRecorder.
 * loadSleepData fills the slice and colour lists and the six display strings, and updateViews then
 * copies them into the TextViews and the PieChart, so the two are always called in that order. A
 * date reaches them either as the sticky "TodayDate" bus event or from the DateSelectView
 * listener. Bus delivery is active only between onStart and onStop.
 */
package com.dradanor.orunningplus.function.details.sleepDetails.day

import android.widget.TextView
import androidx.core.content.ContextCompat
import app.ble.sync.DeviceManager
import app.main.core.data.HealthDataRecorder
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.dradanor.fitness4kids.R
import com.dradanor.orunningplus.OSportApplciation
import com.dradanor.orunningplus.base.BaseFragment
import com.dradanor.orunningplus.view.DateView.DateSelectView
import app.core.main.event.BusEvent
import app.core.main.util.AppLog
import app.bluetooth.util.DateUtils as DateUtil
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.ArrayList
import java.util.Date

class SleepDetailDayFragment : BaseFragment(), OnChartValueSelectedListener {

    /**
     * Start angle for the chart, set only by loadSleepData when data exists; a day without data
     * keeps the previous day's angle.
     */
    var rotationAngle: Float = 0f
    /**
     * Day being shown; the bus path normalizes it, but the selector listener stores the date as
     * given.
     */
    var selectedDate:Date = DateUtil.normalizeDate(Date())
    /**
     * Slice values in percent of a day; index i is coloured by sliceColors[i], so both lists must
     * grow together.
     */
    private val pieEntries =ArrayList<PieEntry>()
    private val sliceColors=ArrayList<Int>()
    /**
     * Display strings built by loadSleepData and shown only once updateViews runs.
     */
    private var sleepTimeText=""
    private var sleepGoalProportion=""
    private var bedTimeText=""
    private var weekTimeText=""
    private var lightTimeText=""
    private var deepTimeText=""

    /**
     * Needs the fragment's view to exist, since requireView throws otherwise; it only renders
     * state and reads no data itself.
     */
    fun updateViews() {
        requireView().findViewById<TextView>(R.id.tv_sleep).text=sleepTimeText
        requireView().findViewById<TextView>(R.id.tv_sleep_goal_proportion).text=sleepGoalProportion
        requireView().findViewById<TextView>(R.id.tv_bed_time).text=bedTimeText
        requireView().findViewById<TextView>(R.id.tv_week_time).text=weekTimeText
        requireView().findViewById<TextView>(R.id.tv_light_time).text=lightTimeText
        requireView().findViewById<TextView>(R.id.tv_deep_time).text=deepTimeText
        val pieDataSet = PieDataSet(pieEntries, "")

        pieDataSet.colors = sliceColors
        val pieData = PieData(pieDataSet)
        pieData.setHighlightEnabled(false)
        val description = Description().apply { text = "" }
        requireView().findViewById<PieChart>(R.id.sleep_pic_chart).description = description
        // A hole radius of 0 and a transparent circle of 0 draw a full pie rather than a ring.
        requireView().findViewById<PieChart>(R.id.sleep_pic_chart).holeRadius = 0f
        requireView().findViewById<PieChart>(R.id.sleep_pic_chart).data = pieData
        requireView().findViewById<PieChart>(R.id.sleep_pic_chart).setTransparentCircleRadius(0f)//设置空心圆内外圆之间的圆环是否显示及大小
        requireView().findViewById<PieChart>(R.id.sleep_pic_chart).setDrawCenterText(false)
        requireView().findViewById<PieChart>(R.id.sleep_pic_chart).setDrawEntryLabels(false)//是否绘制饼块上的文字
        requireView().findViewById<PieChart>(R.id.sleep_pic_chart).setUsePercentValues(false)//设置是否使用百分比自动转换
        requireView().findViewById<PieChart>(R.id.sleep_pic_chart).setRotationEnabled(false)
        requireView().findViewById<PieChart>(R.id.sleep_pic_chart).animateXY(1000, 1000)
        val legend = requireView().findViewById<PieChart>(R.id.sleep_pic_chart).legend
        // Turns the chart so that the first slice starts at the bed-time angle from loadSleepData.
        requireView().findViewById<PieChart>(R.id.sleep_pic_chart).rotationAngle=rotationAngle
        legend.isEnabled=false
        requireView().findViewById<PieChart>(R.id.sleep_pic_chart).invalidate()
    }

    /**
     * Rebuilds every field for dayTime; the lists are cleared first so that repeated calls do not
     * stack slices from earlier days.
     */
    fun loadSleepData(dayTime: Date) {
        pieEntries.clear()
        sliceColors.clear()
        val sleepLastList = HealthDataRecorder.getHistorySleep(dayTime)
        val sleepBeanLast = HealthDataRecorder.getCurrSleep(dayTime)
        AppLog.log("getSleepData  "+sleepLastList.size)
        AppLog.log("getSleepData  "+sleepBeanLast)
        // theMouth holds the time_unit_h text and follows hour counts; theHour holds the
        // minuteshort text and follows minutes.
        val theMouth= getString(R.string.time_unit_h)
        val theHour = getString(R.string.minuteshort)
        // With no segments or no summary, every text is zero and both lists stay empty, so the
        // chart draws nothing. This branch writes sleepTimeText with units, while the data branch
        // uses "HH:MM".
        if (sleepLastList.isEmpty()||null==sleepBeanLast){
            sleepTimeText="0 $theMouth 0 $theHour"
            sleepGoalProportion="0%"
            bedTimeText="00 : 00"
            weekTimeText="00 : 00"
            lightTimeText="0 $theMouth 0 $theHour"
            deepTimeText="0 $theMouth 0 $theHour"
        }else{
            val devicetype = DeviceManager.holder().device().deviceType

            // Total sleep is light plus deep. For example, light 250 and deep 110 give 360, which
            // shows "06:00"; with a goal of 480 that is 360/480*100 = "75%".
            val  data=sleepBeanLast.light+sleepBeanLast.deep
            val goal: Int = DeviceManager.holder().getSleepConfig().getSleepGoal()
            val proportion= (data/goal.toFloat()*100).toInt()
            sleepGoalProportion ="${proportion}%"
            val hour=String.format("%02d",data/60)
            val minute=String.format("%02d",data%60)
            sleepTimeText ="$hour:$minute"

            val deepHour=String.format("%02d",sleepBeanLast.deep/60)
            val deepMinute=String.format("%02d",sleepBeanLast.deep%60)
            deepTimeText ="$deepHour $theMouth $deepMinute $theHour"
            val lightHour=String.format("%02d",sleepBeanLast.light/60)
            val lightMinute=String.format("%02d",sleepBeanLast.light%60)
            lightTimeText ="$lightHour $theMouth $lightMinute $theHour"

            var sumTime=0
            // Each segment becomes one slice, in list order, and its subTime is added to sumTime.
            for (dataBean in sleepLastList) {

                // Mode 0 is left out for the four device types below, so its minutes fall into the
                // grey remainder slice; other devices draw it yellow.
                if (dataBean.sleepMode == 0) {

                    // awake periods of these devices are left out of the chart
                    when (devicetype) {
                        "DEVICE_FUNDO" -> {
                            AppLog.log("醒来时间不计入睡眠")
                            continue
                        }
                        "DEVICE_ZH" -> {
                            AppLog.log("醒来时间不计入睡眠")
                            continue
                        }
                        "DEVICE_FITCLOUD" -> {
                            AppLog.log("醒来时间不计入睡眠")
                            continue
                        }
                        "DEVICE_CRP" -> {
                            AppLog.log("醒来时间不计入睡眠")
                            continue
                        }

                        else ->{}
                    }
                    // Reached only for mode-0 segments of other device types.
                    sumTime += dataBean.subTime
                    pieEntries.add(
                        PieEntry(minutesToPercent(dataBean.subTime.toFloat()),"")
                    )
                    sliceColors.add(
                        ContextCompat.getColor(
                            OSportApplciation.appContext,
                            when (dataBean.sleepMode) {
                                // Colour map shared by both branches: 0 yellow, 1 blue, 2 deep
                                // blue, 3 and any other mode grey.
                                0 -> R.color.yellow_sleep_color
                                1 -> R.color.blue_sleep_color
                                2 -> R.color.deepblue_sleep_color
                                3 -> R.color.gray_date_text_color
                                else -> {
                                    AppLog.log("默认")
                                    R.color.gray_date_text_color
                                }
                            }

                        )
                    )
                } else {
                    // Non-zero modes are counted for every device type.
                    sumTime += dataBean.subTime
                    pieEntries.add(
                        PieEntry(minutesToPercent(dataBean.subTime.toFloat()),"")
                    )
                    sliceColors.add(
                        ContextCompat.getColor(
                            OSportApplciation.appContext,
                            when (dataBean.sleepMode) {
                                0 -> R.color.yellow_sleep_color
                                1 -> R.color.blue_sleep_color
                                2 -> R.color.deepblue_sleep_color
                                3 -> R.color.gray_date_text_color
                                else -> {
                                    AppLog.log("默认")
                                    R.color.gray_date_text_color
                                }
                            }
                        )
                    )

                }
            }
            // The rest of the day becomes a grey slice. For example, segments totalling 420
            // minutes leave 1020, which is 70.83%, so the slices sum to 100.
            pieEntries.add(PieEntry(minutesToPercent(1440 - sumTime.toFloat()),""))
            sliceColors.add(
                ContextCompat.getColor(
                    OSportApplciation.appContext,
                    R.color.gray_heart_color
                )
            )

            // The last list entry supplies the bed time and the angle. For example, 22:30 is
            // 1350/1440*360 = 337.5, minus 90 gives 247.5.
            val bedSleep = sleepLastList.last()
            // start angle of the chart: minutes of the day mapped onto the circle, shifted so midnight is at the top
            rotationAngle=(bedSleep.hour*60 +bedSleep.minute)/(24*60).toFloat() *360-90f
            AppLog.log("startrotationAngle $rotationAngle  ")
            val bedHour=String.format("%02d",bedSleep.hour)
            val bedMinute=String.format("%02d",bedSleep.minute)
            bedTimeText ="$bedHour:$bedMinute"

            // The first list entry supplies weekTimeText.
            val weekSleep = sleepLastList.first()
            val weekHour=String.format("%02d",weekSleep.hour)
            val weekMinute=String.format("%02d",weekSleep.minute)
            weekTimeText ="$weekHour:$weekMinute"
        }
    }
    override fun onDestroyView() {
        super.onDestroyView()

    }

    /**
     * Because the subscription is sticky, a date posted before onStart is still delivered on
     * registration. The handler runs on the poster's thread and touches views there.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.POSTING)
    fun onGetEvent(event: BusEvent) {
        val key = event.type
        // Only "TodayDate" is handled; a non-Date payload throws ClassCastException at the cast.
        if (key == "TodayDate") {
            val dataTime: Date= event.data as Date
            selectedDate=DateUtil.normalizeDate(dataTime)
            requireView().findViewById<DateSelectView>(R.id.dsv_day).setDayTime(selectedDate)
            // The selector's end time is set to today, normalized.
            requireView().findViewById<DateSelectView>(R.id.dsv_day).setDayEndTime(DateUtil.normalizeDate(Date()))

            loadSleepData(selectedDate)
            updateViews()
        }
    }

    /**
     * Layout inflated by BaseFragment.
     */
    override fun getLayoutId() = R.layout.fragment_sleep_deatail_day

    override fun initListener() {
        // Any date picked in the selector reloads and redraws the day at once.
        requireView().findViewById<DateSelectView>(R.id.dsv_day).setListener(object : DateSelectView.onDateChageListener{

            override fun OnChage(date: Date) {
                selectedDate=date
                loadSleepData(selectedDate)
                updateViews()
            }

        })
    }

    override fun initViews() {

    }

    override fun initData() {

    }

    override fun onValueSelected(e: Entry?, h: Highlight?) {

    }

    override fun onNoDataChanged() {

    }

    /**
     * Converts minutes into a share of 1440; for example, 360 minutes gives 25.
     */
    fun minutesToPercent(minute:Float):Float{
        val totalMinutesOfDay = 1440f
        return (minute / totalMinutesOfDay) * 100f
    }
    /**
     * Registration here pairs with onStop, so events arrive only while the fragment is started.
     */
    override fun onStart() {
        super.onStart()
        register(this)
    }
    /**
     * Unregisters so that no events reach the fragment after it stops.
     */
    override fun onStop() {
        super.onStop()
        unregister(this)
    }

    override fun onRefreshData() {
    }
}
