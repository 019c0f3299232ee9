/*
 * Gathers stateless static shortcuts that other code calls in place of repeated inline sequences.
 * They build text with StringBuilder, StringBuffer or + and then return it, log it or execute it
 * as SQL. They run Kotlin Intrinsics null checks before a value is used, and they do setup steps
 * for bar charts, Realm day queries, fitness data sets, packet framing and DFU errors. Methods
 * that take a builder mutate the caller's builder, so its text keeps growing across calls unless
 * the caller makes a new one. Some helpers chain: setColorsAndCreateList returns the list shape
 * createBarDataSet takes, and appendIntChar produces the percent axis labels.
 */
package app.util;

import android.bluetooth.BluetoothGattCharacteristic;
import android.net.Uri;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.ble.sync.DeviceManager;
import app.bluetooth.util.DateUtils;
import app.core.main.event.BusEvent;
import app.core.main.util.AppLog;
import app.ota.microdfu.DfuStreams.DfuCommandErrorException;

import com.cqkct.fundo.dfu.DfuBaseService;
import com.github.mikephil.charting.charts.BarChart;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.fitness.data.Application;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Device;
import com.google.android.gms.fitness.data.Field;
import com.valbelia.bluetooth.pkt.FunDo.FunDoPacket;
import com.valbelia.bluetooth.utils.Log;
import com.valbelia.bluetooth.utils.Utils;
import com.valbelia.command.CommandEncoder;
import com.valbelia.command.FrameSequence;
import com.luck.picture.lib.PictureSelectorActivity;
import com.dradanor.orunningplus.OSportApplciation;
import com.dradanor.orunningplus.bean.RemindBean;
import com.dradanor.orunningplus.view.them.ThemeTextView;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;

import io.realm.RealmQuery;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.greendao.database.Database;

import s.b.CharAllocator;
import s.b.Source;
import s.b.SourceException;

import kotlin.jvm.internal.Intrinsics;

import org.greenrobot.eventbus.EventBus;

// Shared static helpers for string building, logging, charts and data setup.
public class AppHelper {
    /**
     * Appends i then str to the caller's builder and returns the whole builder text, so earlier
     * content is included: a builder holding "n=" with 5 and " ms" gives "n=5 ms".
     */
    public static String appendIntAndString(StringBuilder stringBuilder, int i, String str) {
        stringBuilder.append(i);
        stringBuilder.append(str);
        return stringBuilder.toString();
    }

    /**
     * Both checkState calls run before anything is built; a false flag throws
     * IllegalStateException with the matching message, and hasDataType is checked first, so its
     * message wins when both are false.
     */
    public static DataSet createDataSet(boolean hasDataType, String noDataTypeMessage, boolean hasSourceType,
            String noSourceTypeMessage, DataType dataType, int type, Device device, Application sourceInfo,
            String streamName) {
        Preconditions.checkState(hasDataType, noDataTypeMessage);
        Preconditions.checkState(hasSourceType, noSourceTypeMessage);
        return DataSet.create(new DataSource(dataType, type, device, sourceInfo, streamName));
    }

    /**
     * Each call starts a new FunDoPacket builder with only the command set; the caller adds the
     * rest and builds.
     */
    public static FunDoPacket.Builder newPacketBuilder(int value) {
        return new FunDoPacket.Builder().setCommand(value);
    }

    public static String concatTwoToBuilder(StringBuilder stringBuilder, String str, String str2) {
        stringBuilder.append(str);
        stringBuilder.append(str2);
        return stringBuilder.toString();
    }

    /**
     * Returns nothing: the caller reads the result from the builder it passed, which keeps the
     * three appended strings.
     */
    public static void appendThree(StringBuilder stringBuilder, String str, String str2, String str3) {
        stringBuilder.append(str);
        stringBuilder.append(str2);
        stringBuilder.append(str3);
    }

    public static String concatThree(StringBuilder stringBuilder, String str, String str2, String str3) {
        stringBuilder.append(str);
        stringBuilder.append(str2);
        stringBuilder.append(str3);
        return stringBuilder.toString();
    }

    public static void appendFour(StringBuilder stringBuilder, String str, String str2, String str3, String str4) {
        stringBuilder.append(str);
        stringBuilder.append(str2);
        stringBuilder.append(str3);
        stringBuilder.append(str4);
    }

    public static String concatFour(StringBuilder stringBuilder, String str, String str2, String str3, String str4) {
        stringBuilder.append(str);
        stringBuilder.append(str2);
        stringBuilder.append(str3);
        stringBuilder.append(str4);
        return stringBuilder.toString();
    }

    /**
     * The SQL executed is the builder's entire text, including anything appended before this call,
     * and the builder still holds that text afterward.
     */
    public static void appendAndExecSql(StringBuilder stringBuilder, String str, String str2, Database database) {
        stringBuilder.append(str);
        stringBuilder.append(str2);
        database.execSQL(stringBuilder.toString());
    }

    /**
     * StringBuffer synchronizes its methods, unlike StringBuilder; the returned buffer starts with
     * str, or with the text null when str is null.
     */
    public static StringBuffer newStringBuffer(String str) {
        return new StringBuffer()
                .append(str);
    }

    /**
     * Appends str to the first builder, then copies that builder's whole text into the second; the
     * first builder is not cleared, so a later call copies the same text again.
     */
    public static void appendToBuilder(StringBuilder stringBuilder, String str, StringBuilder stringBuilder2) {
        stringBuilder.append(str);
        stringBuilder2.append(stringBuilder.toString());
    }

    public static StringBuilder newStringBuilderWithChar(char c) {
        return new StringBuilder().append(c);
    }

    /**
     * The throwable text from Utils.throwableToString is logged after whatever the builder already
     * holds.
     */
    public static void logThrowable(Throwable throwable, StringBuilder stringBuilder, String tag) {
        stringBuilder.append(Utils.throwableToString(throwable));
        Log.w(tag, stringBuilder.toString());
    }

    /**
     * themeTextView is only checked for null, with str naming it in the exception message; the
     * returned builder is empty and not tied to the view.
     */
    public static StringBuilder newCheckedBuilder(ThemeTextView themeTextView, String str) {
        Intrinsics.checkNotNullExpressionValue(themeTextView, str);
        return new StringBuilder();
    }

    /**
     * Passes the start of date's day to the query for the field; realmQueryDateEnd passes the end
     * of the day.
     */
    public static void realmQueryDateStart(Date date, RealmQuery realmQuery, String field) {
        realmQuery.equalTo(field, DateUtils.getStartOfDay(date));
    }

    public static StringBuilder newBuilderFrom(String str) {
        return new StringBuilder().append(str);
    }

    public static void realmQueryDateEnd(Date date, RealmQuery realmQuery, String field) {
        realmQuery.equalTo(field, DateUtils.getEndOfDay(date));
    }

    /**
     * Logs logMessage to the DFU service at the given level and returns the exception without
     * throwing it, so the caller must throw; message and errorCode go only into the exception.
     */
    public static DfuCommandErrorException createDfuCommandError(DfuBaseService dfuBaseService, int level, String logMessage, String message, int errorCode) {
        dfuBaseService.log(level, logMessage);
        return new DfuCommandErrorException(message, errorCode);
    }

    /**
     * Duplicate strings are added once, so the set grows by between zero and four entries.
     */
    public static void addAllToSet(HashSet set, String str, String str2, String str3, String str4) {
        set.add(str);
        set.add(str2);
        set.add(str3);
        set.add(str4);
    }

    /**
     * new StringBuilder(str) throws NullPointerException for a null str, whereas
     * buildStringWithIntSuffix appends it as the text null; otherwise both give str, i, str2, so
     * "id=", 7, ";" gives "id=7;".
     */
    public static StringBuilder buildStringWithInt(String str, int i, String str2) {
        return new StringBuilder(str)
                .append(i)
                .append(str2);
    }

    /**
     * uuid.toString() throws NullPointerException for a null uuid before anything is logged; the
     * logged text is the builder's full contents.
     */
    public static void appendUuidAndLog(UUID uuid, StringBuilder stringBuilder) {
        stringBuilder.append(uuid.toString());
        g.o.a.a.n1.BleLog.info(stringBuilder.toString());
    }

    public static StringBuilder buildStringWithIntSuffix(String str, int i, String str2) {
        return new StringBuilder().append(str)
                .append(i)
                .append(str2);
    }

    public static void appendUuidAndLogFlag(UUID uuid, StringBuilder stringBuilder, boolean z) {
        // z is handed to BleLog.log unchanged, together with the full builder text.
        stringBuilder.append(uuid.toString());
        g.o.a.a.n1.BleLog.log(z, stringBuilder.toString());
    }

    /**
     * Parts are appended in argument order: "Page ", 2, "/", 5, "" gives "Page 2/5".
     */
    public static StringBuilder buildFiveParts(String str, int i, String str2, int i2, String str3) {
        return new StringBuilder().append(str)
                .append(i)
                .append(str2)
                .append(i2)
                .append(str3);
    }

    /**
     * The SQL is the old builder's full text after str and str2 are added; the returned builder is
     * new and starts with str3, so the next statement does not carry the old text.
     */
    public static StringBuilder execSqlAndStartNext(StringBuilder stringBuilder, String str, String str2, Database database, String str3) {
        stringBuilder.append(str);
        stringBuilder.append(str2);
        database.execSQL(stringBuilder.toString());
        return new StringBuilder().append(str3);
    }

    /**
     * A new CommandEncoder is made on each call, and b2, b3 and bArr go to encode unchanged.
     */
    public static byte[] encodeCommand(byte b2, byte b3, byte[] bArr) {
        return new CommandEncoder().encode(b2, b3, bArr);
    }

    public static StringBuilder buildStringWithLong(String str, long j, String str2) {
        return new StringBuilder().append(str)
                .append(j)
                .append(str2);
    }

    /**
     * The hex text of bArr is appended to the builder, and the whole builder text is logged at
     * debug level under tag str.
     */
    public static void logBytesHex(byte[] bArr, StringBuilder stringBuilder, String str) {
        stringBuilder.append(com.mediatek.ctrl.fota.downloader.HexFormatter.format(bArr));
        android.util.Log.d(str, stringBuilder.toString());
    }

    public static StringBuilder concatTwoNew(String str, String str2) {
        return new StringBuilder().append(str)
                .append(str2);
    }

    /**
     * z is passed to HexFormatter.format along with the bytes; the output is logged at debug
     * level, as in logBytesHex.
     */
    public static void logBytesWithFlag(byte[] bArr, boolean z, StringBuilder stringBuilder, String str) {
        stringBuilder.append(com.mediatek.ctrl.fota.downloader.HexFormatter.format(bArr, z));
        android.util.Log.d(str, stringBuilder.toString());
    }

    public static StringBuilder concatThreeNew(String str, String str2, String str3) {
        return new StringBuilder().append(str)
                .append(str2)
                .append(str3);
    }

    /**
     * getAndIncrement returns the current sequence number and advances the shared counter
     * atomically, so a counter starting at 0 numbers successive frames 0, 1, 2; the sequenced bArr
     * and then bArr2 are passed to Utils.concat in that order.
     */
    public static byte[] buildCommandPacket(AtomicInteger atomicInteger, byte[] bArr, byte[] bArr2) {
        return com.valbelia.command.Utils.concat(FrameSequence.withSequence(atomicInteger.getAndIncrement(), bArr), bArr2);
    }

    public static StringBuilder concatFiveNew(String str, String str2, String str3, String str4, String str5) {
        return new StringBuilder().append(str)
                .append(str2)
                .append(str3)
                .append(str4)
                .append(str5);
    }

    /**
     * The requested length is the sum of the three ints; a negative sum, from negative inputs or
     * overflow, is passed to allocate as is.
     */
    public static char[] getCharArray(int i, int i2, int i3, CharAllocator allocator) {
        return allocator.allocate(i + i2 + i3);
    }

    /**
     * The new error has no message and carries the ClassNotFoundException as its cause; initCause
     * returns Throwable, hence the return type.
     */
    public static Throwable toNoClassDefFoundError(ClassNotFoundException classNotFoundException) {
        return new NoClassDefFoundError().initCause(classNotFoundException);
    }

    /**
     * str is only checked for null, with str2 naming it in the error; the DecimalFormat pattern is
     * str3, so an invalid pattern throws IllegalArgumentException.
     */
    public static DecimalFormat createDecimalFormat(String str, String str2, String str3) {
        Intrinsics.checkNotNullParameter(str, str2);
        return new DecimalFormat(str3);
    }

    /**
     * The three settings are applied before the x axis is fetched; a null axis throws with str in
     * the message, otherwise it is returned for further setup.
     */
    public static XAxis configureBarChart(BarChart barChart, int i, boolean z, boolean z2, String str) {
        barChart.setMaxVisibleValueCount(i);
        barChart.setPinchZoom(z);
        barChart.setDrawGridBackground(z2);
        XAxis xAxis = barChart.getXAxis();
        Intrinsics.checkNotNullExpressionValue(xAxis, str);
        return xAxis;
    }

    /**
     * i is boxed as the key and replaces any list already stored under it; the returned list has
     * initial capacity i2 and holds str as its first element.
     */
    public static ArrayList putListAndCreateNext(int i, HashMap hashMap, ArrayList arrayList, int i2, String str) {
        hashMap.put(i, arrayList);
        ArrayList arrayList2 = new ArrayList(i2);
        arrayList2.add(str);
        return arrayList2;
    }

    /**
     * Colors go to dataSet; the returned one-element list wraps dataSet2 and has the shape
     * createBarDataSet takes.
     */
    public static ArrayList setColorsAndCreateList(BarDataSet dataSet, int[] iArr, BarDataSet dataSet2) {
        dataSet.setColors(iArr);
        ArrayList arrayList = new ArrayList();
        arrayList.add(dataSet2);
        return arrayList;
    }

    /**
     * Steps run in order: str is added to list, arrayList is stored under key i replacing any
     * earlier value, and an empty list with capacity i2 is returned.
     */
    public static ArrayList addAndCreateList(ArrayList list, String str, int i, HashMap hashMap, ArrayList arrayList, int i2) {
        list.add(str);
        hashMap.put(i, arrayList);
        return new ArrayList(i2);
    }

    /**
     * toHexString is unsigned, lowercase and has no prefix, so 255 logs ff and -1 logs ffffffff.
     */
    public static void logHexInt(int value, StringBuilder stringBuilder, String tag) {
        stringBuilder.append(Integer.toHexString(value));
        android.util.Log.d(tag, stringBuilder.toString());
    }

    /**
     * time is formatted by DateUtils.formatTime before it is appended and logged at info level.
     */
    public static void logLongAsInfo(long time, StringBuilder stringBuilder, String tag) {
        stringBuilder.append(DateUtils.formatTime(time));
        android.util.Log.i(tag, stringBuilder.toString());
    }

    /**
     * getProperties returns the characteristic's property bits, which GattProperties.names turns
     * into the debug log text.
     */
    public static void logCharacteristicProperties(BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        g.o.a.a.n1.BleLog.debug(g.q.a.b.c.f.GattProperties.names(bluetoothGattCharacteristic.getProperties()));
    }

    /**
     * Subtracts f2, scales by f3, then adds f4: (5 - 2) * 3 + 1 gives 10.
     */
    public static float scaleValue(float f, float f2, float f3, float f4) {
        return (f - f2) * f3 + f4;
    }

    /**
     * The float is written into dataPoint's field, while dataPoint2 is what gets added to dataSet;
     * they are separate arguments.
     */
    public static void setPointValue(DataPoint dataPoint, Field field, float f, DataSet dataSet, DataPoint dataPoint2) {
        dataPoint.getValue(field).setFloat(f);
        dataSet.add(dataPoint2);
    }

    /**
     * i * i2 is evaluated before the division, so 3, 50, 100, 10 gives 150 / 100 = 1, plus 10 =
     * 11; the division truncates and the product can overflow int.
     */
    public static int computeRatioOffset(int i, int i2, int i3, int i4) {
        return i * i2 / i3 + i4;
    }

    /**
     * Each call builds a new inner listener bound to this activity and path, replacing any listener
     * already on textView.
     */
    public static void setClickListener(PictureSelectorActivity pictureSelectorActivity, String path, TextView textView) {
        textView.setOnClickListener(pictureSelectorActivity.new PictureClickListener(path));
    }

    /**
     * logText is only logged; the entry is built from name and value.
     */
    public static g.q.a.c.Entry createLoggedEntry(String logText, String name, int value) {
        g.o.a.a.n1.BleLog.info(logText);
        return new g.q.a.c.Entry(name, value);
    }

    /**
     * getString throws Resources.NotFoundException for an unknown id; a null string throws with
     * str as its name, so only non-null text reaches the view.
     */
    public static void setStringResourceText(OSportApplciation.Companion companion, int i, String str, ThemeTextView themeTextView) {
        String string = companion.getContext().getResources().getString(i);
        Intrinsics.checkNotNullExpressionValue(string, str);
        themeTextView.setText(string);
    }

    /**
     * String.format runs before the entry is built, so a format that does not match args throws
     * and no entry is returned; the warning text does not depend on name or value.
     */
    public static g.q.a.c.Entry createFormattedEntry(String format, Object[] args, String name, int value) {
        g.o.a.a.n1.BleLog.warn(String.format(format, args));
        return new g.q.a.c.Entry(name, value);
    }

    /**
     * checkNotNull throws NullPointerException for a null remindBean, so setType runs only on a
     * real bean.
     */
    public static void setRemindType(RemindBean remindBean, int type) {
        Intrinsics.checkNotNull(remindBean);
        remindBean.setType(type);
    }

    /**
     * seek is called first, and the SourceException is returned rather than thrown, despite the
     * throws clause.
     */
    public static SourceException createRealmError(Source source, int position) throws SourceException {
        source.seek(position);
        return new SourceException();
    }

    /**
     * The label count is set only after the null check passes; the axis is returned so the caller
     * can keep configuring it.
     */
    public static YAxis configureAxisLeft(BarChart barChart, String str, int i) {
        YAxis axisLeft = barChart.getAxisLeft();
        Intrinsics.checkNotNullExpressionValue(axisLeft, str);
        axisLeft.setLabelCount(i);
        return axisLeft;
    }

    /**
     * The holder and its device are looked up on each call, so the address reflects whichever
     * device is current at that moment.
     */
    public static String getBleAddress() {
        return DeviceManager.holder().device().getBleAddress();
    }

    public static void logStringInt(String str, int i) {
        g.o.a.a.n1.BleLog.verbose(str + i);
    }

    public static String buildIntStringInt(int i, String str, int i2) {
        return new StringBuilder(i)
                .append(str)
                .append(i2)
                .toString();
    }

    /**
     * The logger receives str with i appended: "retry " and 3 give "retry 3".
     */
    public static void callbackConcat(String str, int i, AppLog.AppLogger appLogger) {
        appLogger.log(str + i);
    }

    /**
     * The view's toString is appended, so the result is the builder's earlier text followed by the
     * RecyclerView description.
     */
    public static String appendExceptionLabel(RecyclerView recyclerView, StringBuilder stringBuilder) {
        stringBuilder.append(recyclerView);
        return stringBuilder.toString();
    }

    /**
     * Unlike logDebugPlus, which logs a null str as the text null, new StringBuilder(str) throws
     * NullPointerException when str is null.
     */
    public static void logDebugConcat(String str, int i, String str2) {
        android.util.Log.d(str2,
                new StringBuilder(str)
                .append(i)
                .toString());
    }

    /**
     * Same lookup and null check as setStringResourceText, but the text is returned instead of
     * shown.
     */
    public static String getStringResource(OSportApplciation.Companion companion, int i, String str) {
        String string = companion.getContext().getResources().getString(i);
        Intrinsics.checkNotNullExpressionValue(string, str);
        return string;
    }

    public static void logDebugPlus(String str, int i, String str2) {
        android.util.Log.d(str2, str + i);
    }

    public static String appendClassName(Class cls, StringBuilder stringBuilder) {
        stringBuilder.append(cls.getName());
        return stringBuilder.toString();
    }

    public static void logErrorPlus(String str, int i, String str2) {
        android.util.Log.e(str2, str + i);
    }

    public static String concatStringInt(String str, int i) {
        return str + i;
    }

    public static void logVerboseFragment(String str, Fragment fragment, String str2) {
        android.util.Log.v(str2, str + fragment);
    }

    public static String concatStringIntString(String str, int i, String str2) {
        return str + i + str2;
    }

    public static void callbackConcatTwo(String str, String str2, AppLog.AppLogger appLogger) {
        appLogger.log(str + str2);
    }

    /**
     * Stores wire under bluetoothAddress, replacing any earlier value; the returned sum
     * sharedCount + deviceCount does not depend on the map.
     */
    public static int putAndAddInts(int wire, HashMap map, String bluetoothAddress, int sharedCount, int deviceCount) {
        map.put(bluetoothAddress, wire);
        return sharedCount + deviceCount;
    }

    public static void logInfoConcat(String str, String str2, String str3) {
        android.util.Log.i(str3, str + str2);
    }

    public static String concatFourMixed(String str, int i, String str2, int i2) {
        return str + i + str2 + i2;
    }

    public static void execSqlConcat(String str, String str2, String str3, Database database) {
        database.execSQL(str + str2 + str3);
    }

    public static String concatFiveMixed(String str, int i, String str2, int i2, String str3) {
        return str + i + str2 + i2 + str3;
    }

    /**
     * The throwable is concatenated through its toString, so only its class name and message
     * appear, not the stack trace.
     */
    public static void callbackConcatThrowable(String str, Throwable th, AppLog.AppLogger appLogger) {
        appLogger.log(str + th);
    }

    public static String concatStringLong(String str, long j) {
        return str + j;
    }

    /**
     * The data sets in arrayList are wrapped first, then bar width f is applied to the returned
     * data.
     */
    public static BarData createBarDataSet(ArrayList arrayList, float f) {
        BarData barData = new BarData(arrayList);
        barData.setBarWidth(f);
        return barData;
    }

    public static String concatStringUri(String str, Uri uri) {
        return str + uri;
    }

    public static void logUuidDebug(String str, UUID uuid) {
        g.o.a.a.n1.BleLog.debug(str + uuid);
    }

    public static String concatFragment(String str, Fragment fragment, String str2) {
        return str + fragment + str2;
    }

    public static void logUuidInfo(String str, UUID uuid) {
        g.o.a.a.n1.BleLog.info(str + uuid);
    }

    /**
     * Java concatenation turns a null obj into the text null, so "x=" with null gives "x=null".
     */
    public static String concatObject(String str, Object obj) {
        return str + obj;
    }

    /**
     * Posts a new BusEvent holding str to the given bus; subscribers registered for BusEvent on
     * that bus receive it.
     */
    public static void showNoteInCallback(String str, EventBus cVar) {
        cVar.post(new BusEvent(str));
    }

    public static String concatBuffer(String str, String str2) {
        return new StringBuffer()
                .append(str)
                .append(str2)
                .toString();
    }

    public static void callbackConcatBool(String str, boolean z, AppLog.AppLogger appLogger) {
        appLogger.log(str + z);
    }

    public static String concatTwoStrings(String str, String str2) {
        return str + str2;
    }

    /**
     * i is appended to the caller's builder, which keeps it, and the full builder text goes to the
     * logger.
     */
    public static void appendIntCallback(StringBuilder stringBuilder, int i, AppLog.AppLogger appLogger) {
        stringBuilder.append(i);
        appLogger.log(stringBuilder.toString());
    }

    public static String concatThreeStrings(String str, String str2, String str3) {
        return str + str2 + str3;
    }

    public static void logDebugAppendInt(StringBuilder stringBuilder, int i, String str) {
        stringBuilder.append(i);
        android.util.Log.d(str, stringBuilder.toString());
    }

    public static String concatFourStrings(String str, String str2, String str3, String str4) {
        return str + str2 + str3 + str4;
    }

    public static void logInfoAppendInt(StringBuilder stringBuilder, int i, String str) {
        stringBuilder.append(i);
        android.util.Log.i(str, stringBuilder.toString());
    }

    /**
     * The return value is offset + length, unrelated to how many chars the formatted text adds: 4
     * and 6 give 10. A format that does not match objArr throws before sb changes.
     */
    public static int formatAndAppend(String str, Object[] objArr, StringBuilder sb, int offset, int length) {
        sb.append(String.format(str, objArr));
        return offset + length;
    }

    /**
     * Appends in the given order, so 3, " of ", 10, " done" adds "3 of 10 done"; nothing is
     * returned.
     */
    public static void appendIntStringIntString(StringBuilder stringBuilder, int i, String str, int i2, String str2) {
        stringBuilder.append(i);
        stringBuilder.append(str);
        stringBuilder.append(i2);
        stringBuilder.append(str2);
    }

    /**
     * The buffer keeps both strings, and the returned text includes any earlier content.
     */
    public static String appendBufferTwo(StringBuffer stringBuffer, String str, String str2) {
        stringBuffer.append(str);
        stringBuffer.append(str2);
        return stringBuffer.toString();
    }

    /**
     * c sits between the two strings: "a", '-', "b" adds "a-b".
     */
    public static void appendWithChar(StringBuilder stringBuilder, String str, char c, String str2) {
        stringBuilder.append(str);
        stringBuilder.append(c);
        stringBuilder.append(str2);
    }

    /**
     * PercentFormatter calls this with a fresh builder, so 75 and '%' give "75%"; a non-empty
     * builder would put its earlier text first.
     */
    public static String appendIntChar(StringBuilder stringBuilder, int i, char c) {
        stringBuilder.append(i);
        stringBuilder.append(c);
        return stringBuilder.toString();
    }

    /**
     * The view shows the builder's full text after str is added, not str alone.
     */
    public static void setTextAppended(StringBuilder stringBuilder, String str, ThemeTextView themeTextView) {
        stringBuilder.append(str);
        themeTextView.setText(stringBuilder.toString());
    }
}
