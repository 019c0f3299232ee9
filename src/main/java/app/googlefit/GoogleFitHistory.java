/*
 * Sends step, calorie, distance, heart-rate, height and weight values from the app to the Google
 * Fit History API. authorize compares the write scopes for nine data types with the scopes granted
 * to the last signed-in Google account. If any are missing it starts a sign-in activity with
 * request code 1; if all are granted it sets the GOOGLE_FIT_IS_OPEN preference. insertOrUpdateData
 * and insertOrUpdateStep read the IS_FIRST preference: while it is true they insert a one-hour
 * data set ending now, otherwise they send an update request for a 50-minute data set. Step data
 * sets come from createStepDataSet or createStepUpdateDataSet, and the other types are built
 * inline. One shared instance is created lazily through HistoryInitializer, and results go to
 * completion listeners that receive this instance.
 */
package app.googlefit;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.GoogleSignInOptionsExtensionParcelable;
import com.google.android.gms.auth.api.signin.internal.SignInIntents;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.fitness.FitnessClientOptions;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.HistoryClient;
import com.google.android.gms.fitness.data.Application;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataUpdateRequest;
import com.dradanor.orunningplus.OSportApplciation;

import app.bluetooth.util.DateUtils;
import app.core.main.util.AppLog;
import app.core.main.util.PreferenceStore;
import app.util.AppHelper;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.internal.Intrinsics;

/**
 * The only field set on an instance is the log tag; every call builds its own Calendar, data set
 * and HistoryClient, so separate calls share no request state.
 */
public final class GoogleFitHistory {

    public static final GoogleFitHistory INSTANCE = null;
    /**
     * SYNCHRONIZED mode locks the first getValue call while HistoryInitializer.invoke runs, so
     * threads that race on first access still receive one instance.
     */
    public static final kotlin.Lazy lazyInstance = kotlin.LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, HistoryInitializer.INSTANCE);
    /**
     * Used as the log tag and as the prefix of the stream name, "GoogleFitHistory - step count",
     * that every data set in this class is given, whatever its data type.
     */
    public final String tag;

    /**
     * HistoryInitializer calls this with a null marker; the marker is ignored and only the tag is
     * set.
     */
    public GoogleFitHistory(kotlin.jvm.internal.DefaultConstructorMarker marker) {
        tag = "GoogleFitHistory";
    }

    /**
     * Returns the instance built by HistoryInitializer on first use; later calls return the same
     * object.
     */
    public static GoogleFitHistory getInstance() {

        return (GoogleFitHistory) lazyInstance.getValue();
    }

    /**
     * 权限申请，权限参数注意和获取内容的对应
     */
    public final void authorize(Activity activity) {
        // A null activity throws here, before any scope check. The sign-in flow runs when there is
        // no last signed-in account or when that account lacks any one of the nine write scopes.
        // Example: an account granted everything except the weight scope fails containsAll and is
        // sent through sign-in again.
        Intrinsics.checkNotNullParameter(activity, "activity");
        Account account = null;
        // Every type is requested with ACCESS_WRITE. The resulting scopes are used both for the
        // permission check and for the sign-in request, so a type added here is checked and
        // requested together.
        FitnessOptions.Builder builder = new FitnessOptions.Builder(null);
        builder.addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_WRITE);
        builder.addDataType(DataType.TYPE_STEP_COUNT_CUMULATIVE, FitnessOptions.ACCESS_WRITE);
        builder.addDataType(DataType.TYPE_CALORIES_EXPENDED, FitnessOptions.ACCESS_WRITE);// calories
        builder.addDataType(DataType.TYPE_BASAL_METABOLIC_RATE, FitnessOptions.ACCESS_WRITE);
        builder.addDataType(DataType.TYPE_DISTANCE_DELTA, FitnessOptions.ACCESS_WRITE);
        builder.addDataType(DataType.TYPE_DISTANCE_CUMULATIVE, FitnessOptions.ACCESS_WRITE);
        builder.addDataType(DataType.TYPE_HEART_RATE_BPM, FitnessOptions.ACCESS_WRITE);
        builder.addDataType(DataType.TYPE_WEIGHT, FitnessOptions.ACCESS_WRITE);
        builder.addDataType(DataType.TYPE_HEIGHT, FitnessOptions.ACCESS_WRITE);
        Set<Scope> permissionTypes = builder.scopes;

        GoogleSignInAccount lastAccount = GoogleSignIn.getLastSignedInAccount(OSportApplciation.instance.getContext());
        // Copied into an array so the scopes can be compared as a set and passed to the sign-in
        // options.
        Scope[] scopes = new ArrayList<>(permissionTypes).toArray(new Scope[0]);
        boolean hasPermission;
        if (lastAccount == null) {
            hasPermission = false;
        } else {
            HashSet hashSet = new HashSet();
            Collections.addAll(hashSet, scopes);
            // Only a superset of the requested scopes counts as permission. Extra granted scopes
            // do no harm, but any missing scope makes the check false.
            hasPermission = new HashSet<>(lastAccount.grantedScopes).containsAll(hashSet);
        }
        if (!hasPermission) {
            //  第一次使用 跳入 google fit 界面进行授权
            AppLog.logger.debug(tag, "hasPermissions " + activity.getPackageName() + " code  " + 1);
            // This account is used only to fill in the target Account of the sign-in request; it
            // can be null here.
            GoogleSignInAccount signedInAccount = GoogleSignIn.getLastSignedInAccount(OSportApplciation.instance.getContext());
            Preconditions.checkNotNull(activity, "Please provide a non-null Activity");
            Scope[] requestedScopes = new ArrayList<>(permissionTypes).toArray(new Scope[0]);
            Preconditions.checkNotNull(activity, "Please provide a non-null Activity");
            Preconditions.checkNotNull(requestedScopes, "Please provide at least one scope");
            HashSet scopeSet = new HashSet();
            HashMap<Integer, GoogleSignInOptionsExtensionParcelable> extensions = new HashMap<>();
            // Because the scopes go into a HashSet, a scope that appears twice is still requested
            // once.
            if (requestedScopes.length > 0) {
                scopeSet.add(requestedScopes[0]);
                scopeSet.addAll(Arrays.asList(requestedScopes));
            }
            // An account with a non-empty email becomes a "com.google" Account so that sign-in
            // targets it. Otherwise the account stays null and the request names no account.
            if (!(signedInAccount == null || TextUtils.isEmpty(signedInAccount.email))) {
                String accountName = signedInAccount.email;
                Objects.requireNonNull(accountName, "null reference");
                Preconditions.checkNotEmpty(accountName);
                account = new Account(accountName, "com.google");
            }
            // When the games scope is requested, the lite games scope is removed from the set;
            // without the games scope the set is left as it is.
            if (scopeSet.contains(GoogleSignInOptions.SCOPE_GAMES)) {
                Scope scope = GoogleSignInOptions.SCOPE_GAMES_LITE;
                if (scopeSet.contains(scope)) {
                    scopeSet.remove(scope);
                }
            }
            Intent intent;
            // The request carries the scope list, the optional account and an empty extension map;
            // the remaining arguments are passed positionally as they stand.
            GoogleSignInOptions options = new GoogleSignInOptions(3, new ArrayList(scopeSet), account, false, false, false, null, null, extensions, null);
            // The client is built only to pick a sign-in intent; it is not kept after this method
            // returns.
            GoogleSignInClient client = new GoogleSignInClient(activity, options);
            Context context = client.context;
            // client.getSignInMode() is used as a 1-based index into the table, so it must return at least 1
            // and at most the table length. A table value of 1 selects the fallback intent, 2
            // selects the default intent, and any other value selects the no-implementation
            // intent.
            int signInMode = GoogleSignInClient.SIGN_IN_MODES[client.getSignInMode() - 1];
            if (signInMode == 1) {
                GoogleSignInOptions fallbackOptions = client.options;
                SignInIntents.logger.log("getFallbackSignInIntent()");
                intent = SignInIntents.signInIntent(context, fallbackOptions);
                // The fallback and no-implementation intents come from the same signInIntent call
                // as the default one and differ only in the action string set on them.
                intent.setAction("com.google.android.gms.auth.APPAUTH_SIGN_IN");
            } else if (signInMode != 2) {
                GoogleSignInOptions noImplOptions = client.options;
                SignInIntents.logger.log("getNoImplementationSignInIntent()");
                intent = SignInIntents.signInIntent(context, noImplOptions);
                intent.setAction("com.google.android.gms.auth.NO_IMPL");
            } else {
                intent = SignInIntents.signInIntent(context, client.options);
            }
            // The result is delivered to the activity's onActivityResult with request code 1. On
            // this path this method does not set GOOGLE_FIT_IS_OPEN; it sets that flag only in the
            // branch below.
            activity.startActivityForResult(intent, 1);
        } else {
            AppLog.logger.debug(tag, "已经获取授权");
            // Recorded only when all scopes were already granted. insertOrUpdateData sends nothing
            // until this flag is true.
            PreferenceStore.INSTANCE.put("GOOGLE_FIT_IS_OPEN", true);
        }
    }

    /**
     * 第一次同步，创建步数DataSet
     *
     * @param step
     * @return
     */
    public final DataSet createStepDataSet(int step) {
        // Builds a data set with a single step-count delta point and does not send it;
        // insertOrUpdateStep sends it as an insert on the first-sync path. Example: called at
        // 10:30 with step 1200, it yields one point from 9:30 to 10:30 holding 1200 steps.
        AppLog.logger.debug(tag, "Creating a new data insert request.");
        Calendar cal = Calendar.getInstance();
        Date date = new Date();
        cal.setTime(date);
        // The end time must be read before the hour is subtracted, because both times come from
        // the same mutable Calendar.
        long endTime = cal.getTimeInMillis();
        // The window is exactly one hour ending now.
        cal.add(Calendar.HOUR_OF_DAY, -1);
        long startTime = cal.getTimeInMillis();
        // The package name of the running app decides the data source below.
        String packageName = OSportApplciation.instance.getContext().getPackageName();
        // When running inside the package com.google.android.gms, the shared source Application.GMS is used;
        // any other package gets a source named after itself.
        Application dataSource = "com.google.android.gms".equals(packageName) ? Application.GMS : new Application(packageName);
        DataType dataType = DataType.TYPE_STEP_COUNT_DELTA;
        StringBuilder sb = new StringBuilder();
        sb.append(tag);
        sb.append(" - step count");
        String s = sb.toString();
        Preconditions.checkArgument(s != null, "Must specify a valid stream name");
        // The data set is keyed by the step-delta type, the Application source and the stream name
        // built from tag; the two checks are passed in with their messages.
        DataSet createDataSet = AppHelper.createDataSet(dataType != null, "Must set data type", true, "Must set data source type", dataType, 0, null, dataSource, s);
        // The point is created from the set, but it is written to the History API only after it is
        // added to the set below.
        DataPoint point = createDataSet.createDataPoint();
        point.setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS);
        // The step count is written as an integer into Field.FIELD_STEPS of the single point.
        point.getValue(Field.FIELD_STEPS).setInt(step);
        // Without this add the data set sent to the History API would hold no points.
        createDataSet.add(point);

        return createDataSet;
    }

    /**
     * 根据type插入不同类型的数据
     *
     * @param type  0 卡路里 1 距离 2 心率 3 身高 4 体重
     * @param value
     * @param time
     */
    public final void insertOrUpdateData(int type, float value, Date time) {

        // Builds one data point for type 0 calories, 1 distance, 2 heart rate, 3 height or 4
        // weight, and sends it only while GOOGLE_FIT_IS_OPEN is true. Any other type builds
        // nothing and sends nothing. The IS_FIRST flag chooses between inserting a one-hour window
        // ending now, where time is ignored, and updating a 50-minute window.
        AppLog.AppLogger appLog = AppLog.logger;
        // Starts as the caller's time and is replaced by the current time when that time falls on
        // today.
        Date calorieTime = time;

        appLog.debug(tag, "insertOrUpdateData  " + type + "  " + value + " " + time);

        DataSet dataSet = null;

        // When IS_FIRST has never been stored it reads as true, so a fresh install takes the
        // insert path.
        if (PreferenceStore.INSTANCE.getBoolean("IS_FIRST", true)) {

            // With Fit not enabled, neither the insert branch nor the update branch sends
            // anything.
            if (PreferenceStore.INSTANCE.getBoolean("GOOGLE_FIT_IS_OPEN", false)) {
                switch (type) {
                    case 0:
                        // 卡路里
                        appLog.debug(tag, "Creating a new data update request.");
                        Calendar cal = Calendar.getInstance();
                        Date now = new Date();
                        cal.setTime(now);
                        long endTime = cal.getTimeInMillis();
                        // Each insert case uses the hour before now, so the caller's time has no
                        // effect on this path.
                        cal.add(Calendar.HOUR_OF_DAY, -1);
                        long startTime = cal.getTimeInMillis();
                        String packageName = OSportApplciation.instance.getContext().getPackageName();
                        Application calorieDataSource = "com.google.android.gms".equals(packageName) ? Application.GMS : new Application(packageName);
                        DataType caloriesDataType = DataType.TYPE_CALORIES_EXPENDED;
                        String concat = tag + " - step count";
                        Preconditions.checkArgument(concat != null, "Must specify a valid stream name");
                        DataSet dataSet2 = AppHelper.createDataSet(caloriesDataType != null, "Must set data type", true, "Must set data source type", caloriesDataType, 0, null, calorieDataSource, concat);
                        DataPoint caloriePoint = dataSet2.createDataPoint();
                        caloriePoint.setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS);
                        // The calorie value is passed unscaled, together with both the point and
                        // its data set, to AppHelper.setPointValue.
                        AppHelper.setPointValue(caloriePoint, Field.FIELD_CALORIES, value, dataSet2, caloriePoint);
                        dataSet = dataSet2;
                        break;
                    case 1:
                        // 距离
                        appLog.debug(tag, "Creating a new data update request.");
                        Calendar cal2 = Calendar.getInstance();
                        Date now2 = new Date();
                        cal2.setTime(now2);
                        long endTime2 = cal2.getTimeInMillis();
                        cal2.add(Calendar.HOUR_OF_DAY, -1);
                        long startTime2 = cal2.getTimeInMillis();
                        String packageName2 = OSportApplciation.instance.getContext().getPackageName();
                        Application disDs = "com.google.android.gms".equals(packageName2) ? Application.GMS : new Application(packageName2);
                        DataType disDt = DataType.TYPE_DISTANCE_DELTA;
                        String concat2 = tag + " - step count";
                        Preconditions.checkArgument(concat2 != null, "Must specify a valid stream name");
                        DataSet dataSet3 = AppHelper.createDataSet(disDt != null, "Must set data type", true, "Must set data source type", disDt, 0, null, disDs, concat2);
                        DataPoint distancePoint = dataSet3.createDataPoint();
                        distancePoint.setTimeInterval(startTime2, endTime2, TimeUnit.MILLISECONDS);
                        // Google Fit distance is in metres, so the value is multiplied by 1000;
                        // for example 2.5 is written as 2500.
                        AppHelper.setPointValue(distancePoint, Field.FIELD_DISTANCE, value * 1000, dataSet3, distancePoint);
                        dataSet = dataSet3;
                        break;
                    case 2:
                        // 心率 值
                        appLog.debug(tag, "Creating a new data update request.");
                        Calendar cal3 = Calendar.getInstance();
                        Date now3 = new Date();
                        cal3.setTime(now3);
                        long endTime3 = cal3.getTimeInMillis();
                        cal3.add(Calendar.HOUR_OF_DAY, -1);
                        long startTime3 = cal3.getTimeInMillis();
                        String packageName3 = OSportApplciation.instance.getContext().getPackageName();
                        Application heartRateDs = "com.google.android.gms".equals(packageName3) ? Application.GMS : new Application(packageName3);
                        DataType heartRateDt = DataType.TYPE_HEART_RATE_BPM;
                        String concat3 = tag + " - step count";
                        Preconditions.checkArgument(concat3 != null, "Must specify a valid stream name");
                        DataSet dataSet4 = AppHelper.createDataSet(heartRateDt != null, "Must set data type", true, "Must set data source type", heartRateDt, 0, null, heartRateDs, concat3);
                        DataPoint heartRatePoint = dataSet4.createDataPoint();
                        heartRatePoint.setTimeInterval(startTime3, endTime3, TimeUnit.MILLISECONDS);
                        // The heart rate is passed as given, in beats per minute, with no scaling.
                        AppHelper.setPointValue(heartRatePoint, Field.FIELD_BPM, value, dataSet4, heartRatePoint);
                        dataSet = dataSet4;
                        break;
                    case 3:
                        // 身高
                        appLog.debug(tag, "Creating a new data update request.");
                        Calendar cal4 = Calendar.getInstance();
                        Date now4 = new Date();
                        cal4.setTime(now4);
                        long endTime4 = cal4.getTimeInMillis();
                        cal4.add(Calendar.HOUR_OF_DAY, -1);
                        long startTime4 = cal4.getTimeInMillis();
                        String packageName4 = OSportApplciation.instance.getContext().getPackageName();
                        Application heightDs = "com.google.android.gms".equals(packageName4) ? Application.GMS : new Application(packageName4);
                        DataType dataType = DataType.TYPE_HEIGHT;
                        String concat4 = tag + " - step count";
                        Preconditions.checkArgument(concat4 != null, "Must specify a valid stream name");
                        DataSet dataSet5 = AppHelper.createDataSet(dataType != null, "Must set data type", true, "Must set data source type", dataType, 0, null, heightDs, concat4);
                        DataPoint heightPoint = dataSet5.createDataPoint();
                        heightPoint.setTimeInterval(startTime4, endTime4, TimeUnit.MILLISECONDS);
                        // Google Fit height is in metres, so the value is divided by 100; for
                        // example 175 is written as 1.75. Here the point is set and added
                        // directly, not through AppHelper.
                        heightPoint.getValue(Field.FIELD_HEIGHT).setFloat(value / 100);
                        dataSet5.add(heightPoint);
                        dataSet = dataSet5;
                        break;
                    case 4:
                        // 体重
                        appLog.debug(tag, "Creating a new data insert request.");
                        Calendar cal5 = Calendar.getInstance();
                        Date now5 = new Date();
                        cal5.setTime(now5);
                        long endTime5 = cal5.getTimeInMillis();
                        cal5.add(Calendar.HOUR_OF_DAY, -1);
                        long startTime5 = cal5.getTimeInMillis();
                        String packageName5 = OSportApplciation.instance.getContext().getPackageName();
                        Application weightDs = "com.google.android.gms".equals(packageName5) ? Application.GMS : new Application(packageName5);
                        DataType weightDt = DataType.TYPE_WEIGHT;
                        String concat5 = tag + " - step count";
                        Preconditions.checkArgument(concat5 != null, "Must specify a valid stream name");
                        DataSet dataSet6 = AppHelper.createDataSet(weightDt != null, "Must set data type", true, "Must set data source type", weightDt, 0, null, weightDs, concat5);
                        DataPoint weightPoint = dataSet6.createDataPoint();
                        weightPoint.setTimeInterval(startTime5, endTime5, TimeUnit.MILLISECONDS);
                        // The weight is passed unscaled through AppHelper.setPointValue.
                        AppHelper.setPointValue(weightPoint, Field.FIELD_WEIGHT, value, dataSet6, weightPoint);
                        dataSet = dataSet6;
                        break;
                }
                Log.i(tag, "Inserting the dataset in the History API.");
                // With an unknown type the data set stays null and no request is sent, although
                // the log line above is still printed. Without a signed-in account the insert is
                // skipped, as the update is.
                OSportApplciation.Companion application = OSportApplciation.instance;
                GoogleSignInAccount lastSignedInAccount = GoogleSignIn.getLastSignedInAccount(application.getContext());
                if (dataSet != null && lastSignedInAccount != null) {
                    Context context = application.getContext();
                    // The insert runs asynchronously, and its outcome is handled by
                    // InsertDataListener, which holds this instance.
                    new HistoryClient(context, new FitnessClientOptions(context, lastSignedInAccount)).insertData(dataSet).addOnCompleteListener(new InsertDataListener<>(this));
                }
            }

            // Returning here keeps the insert path from falling through into the update path.
            return;
        }

        // Update path: when time is on today the 50-minute window ends at the current time,
        // otherwise it ends at time. Height and weight always end at the current time.
        if (PreferenceStore.INSTANCE.getBoolean("GOOGLE_FIT_IS_OPEN", false)) {
            switch (type) {
                case 0:
                    // 卡路里
                    appLog.debug(tag, "卡路里: " + value);
                    appLog.debug(tag, "Creating a new data update request.");
                    Calendar cal = Calendar.getInstance();
                    // dayKey values are compared to decide whether time falls on today. Example:
                    // for a time of 20:00 yesterday the window is 19:10 to 20:00 yesterday; for
                    // any time today it is the 50 minutes up to now.
                    if (DateUtils.dayKey(time) == DateUtils.dayKey(new Date())) {
                        Log.d(tag, "updateCalorieData:  \u5224\u65ad\u662f\u5426\u662f\u5f53\u5929 ");
                        calorieTime = new Date();
                    } else {
                        Log.d(tag, "updateCalorieData:  \u4e0d\u662f\u5f53\u5929\u5c31\u662f\u5386\u53f2\u8ba1\u6b65\u6570\u636e ");
                    }
                    cal.setTime(calorieTime);
                    // Adding zero minutes leaves the calendar unchanged, so the end time is the
                    // chosen moment itself.
                    cal.add(Calendar.MINUTE, 0);
                    long endTime = cal.getTimeInMillis();
                    // The start is 50 minutes before the end; an end of 14:00 gives a start of
                    // 13:10.
                    cal.add(Calendar.MINUTE, -50);
                    long startTime = cal.getTimeInMillis();
                    appLog.debug(tag, "updateFitnessData: " + startTime);
                    appLog.debug(tag, "updateFitnessData: " + endTime);
                    String packageName = OSportApplciation.instance.getContext().getPackageName();
                    Application calorieDataSource = "com.google.android.gms".equals(packageName) ? Application.GMS : new Application(packageName);
                    DataType caloriesDataType = DataType.TYPE_CALORIES_EXPENDED;
                    String concat = tag + " - step count";
                    Preconditions.checkArgument(concat != null, "Must specify a valid stream name");
                    DataSet dataSet2 = AppHelper.createDataSet(caloriesDataType != null, "Must set data type", true, "Must set data source type", caloriesDataType, 0, null, calorieDataSource, concat);
                    DataPoint caloriePoint = dataSet2.createDataPoint();
                    caloriePoint.setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS);
                    AppHelper.setPointValue(caloriePoint, Field.FIELD_CALORIES, value, dataSet2, caloriePoint);
                    dataSet = dataSet2;
                    break;
                case 1:
                    // 距离
                    appLog.debug(tag, "距离: " + value);
                    appLog.debug(tag, "Creating a new data update request.");
                    Calendar cal2 = Calendar.getInstance();
                    // Same rule as for calories: the current time if time falls on today, else
                    // time itself.
                    Date now2 = DateUtils.dayKey(time) == DateUtils.dayKey(new Date()) ? new Date() : time;
                    cal2.setTime(now2);
                    cal2.add(Calendar.MINUTE, 0);
                    long endTime2 = cal2.getTimeInMillis();
                    cal2.add(Calendar.MINUTE, -50);
                    long startTime2 = cal2.getTimeInMillis();
                    appLog.debug(tag, "updateFitnessData: " + startTime2);
                    appLog.debug(tag, "updateFitnessData: " + endTime2);
                    String packageName2 = OSportApplciation.instance.getContext().getPackageName();
                    Application disDs = "com.google.android.gms".equals(packageName2) ? Application.GMS : new Application(packageName2);
                    DataType disDt = DataType.TYPE_DISTANCE_DELTA;
                    String concat2 = tag + " - step count";
                    Preconditions.checkArgument(concat2 != null, "Must specify a valid stream name");
                    DataSet dataSet3 = AppHelper.createDataSet(disDt != null, "Must set data type", true, "Must set data source type", disDt, 0, null, disDs, concat2);
                    DataPoint distancePoint = dataSet3.createDataPoint();
                    distancePoint.setTimeInterval(startTime2, endTime2, TimeUnit.MILLISECONDS);
                    Log.d(tag, "updateDistanceData:  distance  " + value);
                    // The point is scaled from kilometres to metres (3.2 becomes 3200) and is set
                    // and added directly, not through AppHelper.
                    distancePoint.getValue(Field.FIELD_DISTANCE).setFloat(value * 1000);
                    dataSet3.add(distancePoint);
                    dataSet = dataSet3;
                    break;
                case 2:
                    // 心率 值
                    appLog.debug(tag, "心率: " + value);
                    appLog.debug(tag, "Creating a new data update request.");
                    Calendar cal3 = Calendar.getInstance();
                    // Heart rate follows the same day rule as calories and distance.
                    Date now3 = DateUtils.dayKey(time) == DateUtils.dayKey(new Date()) ? new Date() : time;
                    cal3.setTime(now3);
                    cal3.add(Calendar.MINUTE, 0);
                    long endTime3 = cal3.getTimeInMillis();
                    cal3.add(Calendar.MINUTE, -50);
                    long startTime3 = cal3.getTimeInMillis();
                    appLog.debug(tag, "updateFitnessData: " + startTime3);
                    appLog.debug(tag, "updateFitnessData: " + endTime3);
                    String packageName3 = OSportApplciation.instance.getContext().getPackageName();
                    Application heartRateDs = "com.google.android.gms".equals(packageName3) ? Application.GMS : new Application(packageName3);
                    DataType heartRateDt = DataType.TYPE_HEART_RATE_BPM;
                    String concat3 = tag + " - step count";
                    Preconditions.checkArgument(concat3 != null, "Must specify a valid stream name");
                    DataSet dataSet4 = AppHelper.createDataSet(heartRateDt != null, "Must set data type", true, "Must set data source type", heartRateDt, 0, null, heartRateDs, concat3);
                    DataPoint heartRatePoint = dataSet4.createDataPoint();
                    heartRatePoint.setTimeInterval(startTime3, endTime3, TimeUnit.MILLISECONDS);
                    AppHelper.setPointValue(heartRatePoint, Field.FIELD_BPM, value, dataSet4, heartRatePoint);
                    dataSet = dataSet4;
                    break;
                case 3:
                    // 身高
                    appLog.debug(tag, "身高: " + value);
                    appLog.debug(tag, "Creating a new data update request.");
                    Calendar cal4 = Calendar.getInstance();
                    // Height ignores the caller's time and always ends at the current moment.
                    Date now4 = new Date();
                    cal4.setTime(now4);
                    cal4.add(Calendar.MINUTE, 0);
                    long endTime4 = cal4.getTimeInMillis();
                    cal4.add(Calendar.MINUTE, -50);
                    long startTime4 = cal4.getTimeInMillis();
                    appLog.debug(tag, "updateFitnessData: " + startTime4);
                    appLog.debug(tag, "updateFitnessData: " + endTime4);
                    String packageName4 = OSportApplciation.instance.getContext().getPackageName();
                    Application heightDs = "com.google.android.gms".equals(packageName4) ? Application.GMS : new Application(packageName4);
                    DataType heightDt = DataType.TYPE_HEIGHT;
                    String concat4 = tag + " - step count";
                    Preconditions.checkArgument(concat4 != null, "Must specify a valid stream name");
                    DataSet dataSet5 = AppHelper.createDataSet(heightDt != null, "Must set data type", true, "Must set data source type", heightDt, 0, null, heightDs, concat4);
                    DataPoint heightPoint = dataSet5.createDataPoint();
                    heightPoint.setTimeInterval(startTime4, endTime4, TimeUnit.MILLISECONDS);
                    // Divided by 100 as in the insert path, so the stored height is in metres.
                    heightPoint.getValue(Field.FIELD_HEIGHT).setFloat(value / 100);
                    dataSet5.add(heightPoint);
                    dataSet = dataSet5;
                    break;
                case 4:
                    // 体重
                    appLog.debug(tag, "体重: " + value);
                    appLog.debug(tag, "Creating a new data update request.");
                    Calendar cal5 = Calendar.getInstance();
                    // Weight also ignores the caller's time.
                    Date now5 = new Date();
                    cal5.setTime(now5);
                    cal5.add(Calendar.MINUTE, 0);
                    long endTime5 = cal5.getTimeInMillis();
                    cal5.add(Calendar.MINUTE, -50);
                    long startTime5 = cal5.getTimeInMillis();
                    appLog.debug(tag, "updateFitnessData: " + startTime5);
                    appLog.debug(tag, "updateFitnessData: " + endTime5);
                    String packageName5 = OSportApplciation.instance.getContext().getPackageName();
                    Application weightDs = "com.google.android.gms".equals(packageName5) ? Application.GMS : new Application(packageName5);
                    DataType weightDt = DataType.TYPE_WEIGHT;
                    String concat5 = tag + " - step count";
                    Preconditions.checkArgument(concat5 != null, "Must specify a valid stream name");
                    DataSet dataSet6 = AppHelper.createDataSet(weightDt != null, "Must set data type", true, "Must set data source type", weightDt, 0, null, weightDs, concat5);
                    DataPoint weightPoint = dataSet6.createDataPoint();
                    weightPoint.setTimeInterval(startTime5, endTime5, TimeUnit.MILLISECONDS);
                    AppHelper.setPointValue(weightPoint, Field.FIELD_WEIGHT, value, dataSet6, weightPoint);
                    dataSet = dataSet6;
                    break;
            }

            // A type outside 0 to 4 leaves dataSet null, and then no update is sent.
            if (dataSet != null) {
                long startTime = 0;
                long endTime = 0;
                Iterator<DataPoint> it = dataSet.getDataPoints().iterator();
                // The loop keeps the interval of the last point; with the single point built
                // above, the request interval is exactly that point's 50 minutes. If there were no
                // points, both times would stay 0.
                while (it.hasNext()) {
                    DataPoint dp = it.next();
                    startTime = dp.getStartTime(TimeUnit.MILLISECONDS);
                    endTime = dp.getEndTime(TimeUnit.MILLISECONDS);
                }
                Log.i(tag, "Updating the dataset in the History API.");
                DataUpdateRequest.Builder builder = new DataUpdateRequest.Builder();
                Preconditions.checkNotNull(dataSet, "Must set the data set");
                // The data set is assigned straight to the builder field after the null check, and
                // the interval is then set from the point times.
                builder.dataSet = dataSet;
                builder.setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS);
                DataUpdateRequest request = builder.build();
                // Invoke the History API with the HistoryClient object and update request.
                OSportApplciation.Companion application = OSportApplciation.instance;
                GoogleSignInAccount lastSignedInAccount = GoogleSignIn.getLastSignedInAccount(application.getContext());
                // Without a signed-in account the update is skipped with no log or error.
                if (lastSignedInAccount != null) {
                    Context context = application.getContext();
                    // The update runs asynchronously; its result goes to UpdateDataListener, which
                    // holds this instance.
                    new HistoryClient(context, new FitnessClientOptions(context, lastSignedInAccount)).updateData(request).addOnCompleteListener(new UpdateDataListener<>(this));
                }
            }
        }
    }

    /**
     * @param value int
     * @param time  Date
     */
    public final void insertOrUpdateStep(int value, Date time) {

        // A null time throws here, even though the insert path below never reads it. Unlike
        // insertOrUpdateData, this method does not check GOOGLE_FIT_IS_OPEN before sending.
        Intrinsics.checkNotNullParameter(time, "time");

        AppLog.logger.debug(tag, "insertOrUpdateStep  " + value + " " + time);
        if (PreferenceStore.INSTANCE.getBoolean("IS_FIRST", true)) {
            try {
                // First-sync path: one hour of steps ending now, built by createStepDataSet.
                DataSet dataSet = createStepDataSet(value);
                AppLog.logger.debug(tag, "Inserting the dataset in the History API.");
                OSportApplciation.Companion application = OSportApplciation.instance;
                Context context = application.getContext();
                GoogleSignInAccount lastSignedInAccount = GoogleSignIn.getLastSignedInAccount(application.getContext());
                // Throws NullPointerException when no account is signed in. The catch below logs
                // it, so on this path a missing account is logged as an error instead of being
                // skipped silently.
                Intrinsics.checkNotNull(lastSignedInAccount);
                Task insertTask = new HistoryClient(context, new FitnessClientOptions(context, lastSignedInAccount)).insertData(dataSet);
                // InsertStepListener receives the async result; failures after this point reach
                // the listener, not the catch block.
                insertTask.addOnCompleteListener(new InsertStepListener<>(this));
            } catch (Exception e) {
                e.printStackTrace();
                AppLog.logger.error("google fit insertStepData error " + e);
            }
        } else {
            AppLog.logger.debug(tag, "步数: " + value);
            try {
                // Later syncs use the 50-minute window from createStepUpdateDataSet, which ends at
                // the current time or at time.
                DataSet dataSet = createStepUpdateDataSet(value, time);

                long startTime = 0;
                long endTime = 0;
                Iterator<DataPoint> it = dataSet.getDataPoints().iterator();
                // As in insertOrUpdateData, the request interval is copied from the single point
                // so that the two match.
                while (it.hasNext()) {
                    DataPoint dp = it.next();
                    startTime = dp.getStartTime(TimeUnit.MILLISECONDS);
                    endTime = dp.getEndTime(TimeUnit.MILLISECONDS);
                }
                Log.i(tag, "Updating the dataset in the History API.");
                DataUpdateRequest.Builder builder = new DataUpdateRequest.Builder();
                Preconditions.checkNotNull(dataSet, "Must set the data set");
                builder.dataSet = dataSet;
                builder.setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS);
                DataUpdateRequest request = builder.build();

                // Invoke the History API with the HistoryClient object and update request.
                OSportApplciation.Companion application = OSportApplciation.instance;
                GoogleSignInAccount lastSignedInAccount = GoogleSignIn.getLastSignedInAccount(application.getContext());
                // On the update path a missing account returns silently, unlike the insert path
                // above.
                if (lastSignedInAccount == null) return;
                Context context = application.getContext();
                Task updateTask = new HistoryClient(context, new FitnessClientOptions(context, lastSignedInAccount)).updateData(request);
                // UpdateStepListener receives the async result of the update.
                updateTask.addOnCompleteListener(new UpdateStepListener<>(this));
            } catch (Exception e) {
                // Exceptions thrown while building or starting the request are logged and
                // swallowed, so the caller never sees them.
                e.printStackTrace();
                AppLog.logger.error("google fit updateStepData error " + e);
            }
        }
    }

    /**
     * Builds a data set with a single step-count delta point over 50 minutes, ending at the
     * current time when time falls on today and at time otherwise; it does not send the data set.
     * Example: step 3000 with a time of 18:00 two days ago gives one point from 17:10 to 18:00 on
     * that day holding 3000 steps.
     */
    public final DataSet createStepUpdateDataSet(int step, Date time) {
        AppLog.logger.debug(tag, "Creating a new data update request.");
        Calendar cal = Calendar.getInstance();
        // dayKey decides "today"; equal keys mean that the current moment is used as the end of
        // the window.
        if (DateUtils.dayKey(time) == DateUtils.dayKey(new Date())) {
            Date now = new Date();
            cal.setTime(now);
        } else {
            Date pastTime = time;
            cal.setTime(pastTime);
        }
        // Adding zero minutes leaves the calendar unchanged, so the end is the chosen moment
        // itself.
        cal.add(Calendar.MINUTE, 0);
        long endTime = cal.getTimeInMillis();
        // The start time must be read after this subtraction, because endTime was already taken
        // from the same Calendar.
        cal.add(Calendar.MINUTE, -50);
        long startTime = cal.getTimeInMillis();
        AppLog.logger.debug(tag, "updateFitnessData:  " + startTime);
        AppLog.logger.debug(tag, "updateFitnessData: " + endTime);
        String packageName = OSportApplciation.instance.getContext().getPackageName();
        Application dataSource = "com.google.android.gms".equals(packageName) ? Application.GMS : new Application(packageName);
        DataType stepDataType = DataType.TYPE_STEP_COUNT_DELTA;
        String concat = tag + " - step count";
        Preconditions.checkArgument(concat != null, "Must specify a valid stream name");
        DataSet dataSet = AppHelper.createDataSet(stepDataType != null, "Must set data type", true, "Must set data source type", stepDataType, 0, null, dataSource, concat);
        DataPoint point = dataSet.createDataPoint();
        point.setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS);
        // Steps are stored as an integer in FIELD_STEPS, and the point is then added so that the
        // set is not empty.
        point.getValue(Field.FIELD_STEPS).setInt(step);
        dataSet.add(point);
        return dataSet;
    }

    /**
     * Creates an instance separate from the one returned by getInstance; it behaves the same,
     * because the tag is the only field.
     */
    public GoogleFitHistory() {
        tag = "GoogleFitHistory";
    }
}
