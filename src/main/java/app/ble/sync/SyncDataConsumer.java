/*
 * Turns each SyncDataRaw record synced from the band into stored data, choosing a SyncDataParser
 * method by getDataType() and handing the parsed items to HealthDataRecorder or, for blood
 * pressure, straight to Realm. Heart rate, oxygen, temperature, sleep, sport and step records are
 * saved item by item. Respiratory-rate and ECG results are only logged, and type -1 refreshes
 * today's current step totals and heart rate. A null parsed list saves nothing, and a type with no
 * branch does nothing at all. The session field is used only in null checks before sleep and sport
 * handling.
 */
package app.ble.sync;

import app.main.core.data.HealthDataRecorder;
import app.util.AppHelper;
import app.sport.SportMath;
import app.core.main.util.AppLog;
import app.bluetooth.util.DateUtils;
import com.htsmart.wristband2.bean.SyncDataRaw;
import com.htsmart.wristband2.bean.data.BloodPressureData;
import com.htsmart.wristband2.bean.data.HeartRateData;
import com.htsmart.wristband2.bean.data.OxygenData;
import com.htsmart.wristband2.bean.data.SleepData;
import com.htsmart.wristband2.bean.data.SleepItemData;
import com.htsmart.wristband2.bean.data.SportData;
import com.htsmart.wristband2.bean.data.SportItem;
import com.htsmart.wristband2.bean.data.StepData;
import com.htsmart.wristband2.bean.data.TemperatureData;
import com.htsmart.wristband2.bean.data.TodayTotalData;
import com.htsmart.wristband2.packet.SleepCalculateHelper;
import com.htsmart.wristband2.packet.SyncDataParser;
import com.dradanor.orunningplus.bean.BPBean;
import com.vicpin.krealmextensions.RealmExtensionsKt;
import kotlin.collections.CollectionsKt;
import io.reactivex.functions.Function;
import io.reactivex.internal.operators.completable.CompletableEmpty;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public final class SyncDataConsumer<T, R> implements Function<T, R> {
    public final BandSession session;

    @Override // io.reactivex.functions.Function
    public final Object apply(Object obj) {
        SyncDataRaw syncDataRaw = (SyncDataRaw) obj;
        // Each branch matches one type code and passes the record's data bytes to the parser of
        // the same kind.
        if (syncDataRaw.getDataType() == 3) {
            List<HeartRateData> parserHeartRateData = SyncDataParser.parserHeartRateData(syncDataRaw.getDatas());
            if (parserHeartRateData != null) {
                for (HeartRateData heartRateData : parserHeartRateData) {
                    HealthDataRecorder.Recorder recorder = HealthDataRecorder.Recorder;
                    // The Date is built from the item's timestamp as milliseconds, which is what
                    // java.util.Date expects.
                    recorder.saveHistoryHeartRate(heartRateData.getHeartRate(), new Date(heartRateData.getTimeStamp()));
                }
            }
        } else if (syncDataRaw.getDataType() == 5) {
            List<BloodPressureData> parserBloodPressureData = SyncDataParser.parserBloodPressureData(syncDataRaw.getDatas());
            AppLog.logger.log("血壓" + parserBloodPressureData);
            if (parserBloodPressureData != null) {
                for (BloodPressureData bloodPressureData : parserBloodPressureData) {
                    int sbp = bloodPressureData.getSbp();
                    int dbp = bloodPressureData.getDbp();
                    Date date = new Date(bloodPressureData.getTimeStamp());
                    String bleAddress = AppHelper.getBleAddress();
                    // A reading is saved only when the query built from the current band address,
                    // both pressures and the date finds no stored BPBean, so a reading sent again
                    // is logged as a duplicate instead.
                    if (RealmExtensionsKt.query(new BPBean(), new BloodPressureQuery(bleAddress, sbp, dbp, date)).isEmpty()) {
                        // Year, month, week and day are read from HealthDataRecorder's static
                        // fields.
                        int year = HealthDataRecorder.year;
                        int month = HealthDataRecorder.month;
                        int week = HealthDataRecorder.week;
                        int day = HealthDataRecorder.day;
                        RealmExtensionsKt.save(new BPBean(bleAddress, sbp, dbp, true, date, year, month, week, day));
                        AppLog.logger.log(" 历史血压保存  ");
                    } else {
                        AppLog.logger.log(" 历史血压数据重复  ");
                    }
                }
            }
        } else if (syncDataRaw.getDataType() == 4) {
            List<OxygenData> parserOxygenData = SyncDataParser.parserOxygenData(syncDataRaw.getDatas());
            AppLog.logger.log("血氧" + parserOxygenData);
            if (parserOxygenData != null) {
                for (OxygenData oxygenData : parserOxygenData) {
                    HealthDataRecorder.Recorder oxygenRecorder = HealthDataRecorder.Recorder;
                    oxygenRecorder.saveHistoryBO(oxygenData.getOxygen(), new Date(oxygenData.getTimeStamp()));
                }
            }
        } else if (syncDataRaw.getDataType() == 17) {
            List<TemperatureData> parserTemperatureData = SyncDataParser.parserTemperatureData(syncDataRaw.getDatas());
            AppLog.logger.log(" 体温返回  " + parserTemperatureData);
            if (parserTemperatureData != null) {
                for (TemperatureData temperatureData : parserTemperatureData) {
                    HealthDataRecorder.Recorder temperatureRecorder = HealthDataRecorder.Recorder;
                    // Only the body value of each temperature reading is stored.
                    temperatureRecorder.saveHistoryTemp(temperatureData.getBody(), new Date(temperatureData.getTimeStamp()));
                }
            }
        } else if (syncDataRaw.getDataType() == 6) {
            // Parsed and only logged; nothing is stored for this type or for type 7.
            Object parserRespiratoryRateData = SyncDataParser.parserRespiratoryRateData(syncDataRaw.getDatas());
            AppLog.logger.log(String.valueOf(parserRespiratoryRateData));
        } else if (syncDataRaw.getDataType() == 2) {
            // Sleep parsing takes its config from BandSession.getConfig(), while sport and step
            // parsing use the record's own config.
            List<SleepData> parserSleepData = SyncDataParser.parserSleepData(syncDataRaw.getDatas(), BandSession.getConfig());
            // Throws NullPointerException if the consumer was built without a session.
            Objects.requireNonNull(this.session);
            if (parserSleepData != null) {
                for (SleepData sleepData : parserSleepData) {
                    List<SleepItemData> items = sleepData.getItems();
                    int[] calculateDuration = SleepCalculateHelper.calculateDuration(items);
                    // The three durations are divided by 60 with integer division, so 5430 becomes
                    // 90 and any remainder is dropped.
                    int deepTime = calculateDuration[0] / 60;
                    int lightTime = calculateDuration[1] / 60;
                    int soberTime = calculateDuration[2] / 60;
                    long timeStamp = sleepData.getTimeStamp();
                    // The record is filed under the start of the day its timestamp falls on.
                    Date startOfDay = DateUtils.getStartOfDay(new Date(timeStamp));
                    AppLog.logger.log("sleepdate " + startOfDay + " lightTime " + lightTime + " deepTime " + deepTime + " soberTime " + soberTime);
                    HealthDataRecorder.Recorder.saveCurrSleep(startOfDay, deepTime, lightTime, soberTime);
                    StringBuilder sb = new StringBuilder();
                    sb.append("fitcloud save sleep ：");
                    sb.append(new Date(sleepData.getTimeStamp()));
                    sb.append("  ");
                    sb.append(lightTime);
                    sb.append("  ");
                    AppHelper.appendIntStringIntString(sb, deepTime, "  ", soberTime, "  size ");
                    sb.append(items.size());
                    AppLog.logger.log(sb.toString());
                    // This day string is reused below to pin every item to the record's day.
                    String format = DateUtils.formatDate(startOfDay, "yyyy-MM-dd");
                    for (SleepItemData item : items) {
                        AppLog.logger.log(AppHelper.newBuilderFrom("raw list sleep  ").append(item.getStatus()).append("  ").append(item.getStartTime()).append("   ").append(item.getEndTime()).toString());
                        int status = item.getStatus();
                        // Status maps to a stored state: 1 gives 2, 2 gives 1, 3 gives 0, and any
                        // other value gives 1.
                        int sleepState = 2;
                        if (status != 1) {
                            if (status != 2) {
                                int otherState = 0;
                                if (status != 3) {
                                    otherState = 1;
                                }
                                sleepState = otherState;
                            } else {
                                sleepState = 1;
                            }
                        }
                        long startTime = item.getStartTime();
                        // Timestamps are milliseconds, so dividing by 60000 gives whole minutes;
                        // an item from 23:10 to 23:55 counts as 45.
                        int minutes = (int) ((item.getEndTime() - startTime) / ((long) 60000));
                        long itemStartTime = item.getStartTime();
                        // The item's time of day is joined to the record's day string, so an item
                        // at 01:30 gets the record's date with the time 01:30.
                        Date itemDate = DateUtils.parseDate(format + " " + DateUtils.formatDate(new Date(itemStartTime), "HH:mm:ss"), "yyyy-MM-dd HH:mm:ss");
                        // An item whose combined date comes back null is not saved.
                        if (itemDate != null) {
                            HealthDataRecorder.Recorder.saveSubSleep(itemDate, sleepState, minutes);
                        }
                        item.getStatus();
                    }
                }
            }
        } else if (syncDataRaw.getDataType() == 16) {
            List<SportData> parserSportData = SyncDataParser.parserSportData(syncDataRaw.getDatas(), syncDataRaw.getConfig());
            Objects.requireNonNull(this.session);
            if (parserSportData != null) {
                for (SportData sportData : parserSportData) {
                    Date sportDate = new Date(sportData.getTimeStamp());
                    int sportType = sportData.getSportType();
                    // Band sport types map to stored types: 1 to 6, 5 to 2, 9 to 3, 13 to 1, 17 to
                    // 4, 25 to 7, and any other value to 1.
                    int type = sportType != 1 ? sportType != 5 ? sportType != 9 ? sportType != 13 ? sportType != 17 ? sportType != 25 ? 1 : 7 : 4 : 1 : 3 : 2 : 6;
                    int duration = sportData.getDuration();
                    List<SportItem> sportItems = sportData.getItems();
                    sportData.getDuration();
                    // The minimum and maximum start from the first item's heart rate, so they are
                    // not pulled toward zero; with no items both stay 0.
                    int minHeartRate = 0;
                    int maxHeartRate = 0;
                    if (sportItems.size() > 0) {
                        SportItem first = CollectionsKt.first(sportItems);
                        minHeartRate = first.getHeartRate();
                        maxHeartRate = minHeartRate;
                    }
                    int heartRateSum = 0;
                    int totalSteps = 0;
                    float totalDistance = 0.0f;
                    float totalCalories = 0.0f;
                    // Holds each item's heart rate followed by a colon, for example 98:102:110:
                    // for three items.
                    StringBuilder heartRates = new StringBuilder();
                    for (SportItem item : sportItems) {
                        totalSteps += item.getSteps();
                        totalCalories += item.getCalories();
                        totalDistance += item.getDistance();
                        heartRateSum += item.getHeartRate();
                        heartRates.append(item.getHeartRate());
                        heartRates.append(":");
                        if (maxHeartRate < item.getHeartRate()) {
                            maxHeartRate = item.getHeartRate();
                        }
                        if (minHeartRate > item.getHeartRate()) {
                            minHeartRate = item.getHeartRate();
                        }
                    }
                    double distance = (double) totalDistance;
                    // Pace comes from SportMath using the total duration and the summed distance,
                    // truncated to int.
                    int pace = (int) SportMath.calculatePace(duration, distance);
                    // a record without items has no average heart rate
                    int averageHeartRate = sportItems.size() > 0 ? heartRateSum / sportItems.size() : 0;
                    // A record is saved only when its duration exceeds 299 and either the distance
                    // is at least 0.1 with any calories, or calories exceed 5 at any non-negative
                    // distance; 600, 0.05 and 6 passes on the second test, while 300, 0.05 and 3
                    // fails both.
                    if ((duration > 299 && totalDistance >= 0.1d && totalCalories > 0.0f) || (duration > 299 && totalDistance >= ((float) 0) && totalCalories > ((float) 5))) {
                        AppLog.logger.log("保存运动 distance  " + totalDistance + "  ");
                        // Passes the summed steps, calories and distance, the heart-rate range and
                        // average, the pace and the colon-separated heart-rate string.
                        HealthDataRecorder.Recorder.saveSport(sportDate, type, duration, totalSteps, totalCalories, totalDistance, maxHeartRate, minHeartRate, averageHeartRate, null, null, null, null, null, pace, heartRates.toString(), null, null, null, 2);
                    }
                }
            }
        } else if (syncDataRaw.getDataType() == 1) {
            List<StepData> parserStepData = SyncDataParser.parserStepData(syncDataRaw.getDatas(), syncDataRaw.getConfig());
            // Step entries are merged under an hour key of the form yyyy-MM-dd HH before saving.
            HashMap<String, StepData> hashMap = new HashMap<>();
            if (parserStepData != null) {
                for (StepData stepData : parserStepData) {
                    Date stepDate = new Date(stepData.getTimeStamp());
                    String hourKey = DateUtils.formatDate(stepDate, "yyyy-MM-dd HH");
                    StepData existing = (StepData) hashMap.get(hourKey);
                    if (existing != null) {
                        // The first entry of each hour is kept and changed in place, so its
                        // timestamp is the one saved; entries at 10:05 with 100 steps and 10:35
                        // with 50 become one 150-step record stamped 10:05.
                        existing.setStep(existing.getStep() + stepData.getStep());
                        existing.setDistance(existing.getDistance() + stepData.getDistance());
                        existing.setCalories(existing.getCalories() + stepData.getCalories());
                    } else {
                        hashMap.put(hourKey, stepData);
                    }
                }
                // HashMap iteration order is unspecified, so hours are saved in no particular
                // order.
                for (StepData merged : new ArrayList<>(hashMap.values())) {
                    AppLog.logger.log("历史步数 返回  " + merged.getTimeStamp() + " " + merged.getStep() + " " + merged.getDistance() + " " + merged.getCalories());
                    HealthDataRecorder.Recorder stepRecorder = HealthDataRecorder.Recorder;
                    stepRecorder.saveHistoryStep(new Date(merged.getTimeStamp()), merged.getStep(), merged.getDistance(), merged.getCalories());
                }
            }
        } else if (syncDataRaw.getDataType() == 7) {
            Object parserEcgData = SyncDataParser.parserEcgData(syncDataRaw.getDatas());
            AppLog.logger.log(String.valueOf(parserEcgData));
        } else if (syncDataRaw.getDataType() == -1) {
            TodayTotalData parserTotalData = SyncDataParser.parserTotalData(syncDataRaw.getDatas());
            AppLog.AppLogger logger = AppLog.logger;
            StringBuilder totalBuilder = AppHelper.newBuilderFrom("当前首页数据    ").append(parserTotalData.getStep()).append("  ").append(parserTotalData.getDistance()).append("   ");
            totalBuilder.append(parserTotalData.getCalorie());
            logger.log(totalBuilder.toString());
            HealthDataRecorder.Recorder totalRecorder = HealthDataRecorder.Recorder;
            // These totals are saved against the current time, not a timestamp from the record.
            Date now = new Date();
            int todayStep = parserTotalData.getStep();
            // Distance and calorie are divided by 1000 as floats, so 2500 becomes 2.5.
            float todayDistance = ((float) parserTotalData.getDistance()) / 1000.0f;
            float calorie = ((float) parserTotalData.getCalorie()) / 1000.0f;
            totalRecorder.saveCurrStep(now, todayStep, todayDistance, calorie);
            totalRecorder.saveCurrHeartRate(parserTotalData.getHeartRate());
        }
        // The same completed, empty Completable is returned whether or not anything was saved.
        return CompletableEmpty.INSTANCE;
    }

    public SyncDataConsumer(BandSession bandSession) {
        this.session = bandSession;
    }
}
