/*
 * Builds the byte frames for watch commands: alarms, user settings, a date with a caller-given
 * leading id, time sync and empty requests. Each pack method lays out a small payload, then
 * buildFrame wraps it first with PacketUtils.buildSimpleFrame (command id, sub id, length) and
 * then with PacketUtils.buildFrame (header, CRC, order number). The order number comes from the
 * shared BluetoothManager's queue size plus one, so it reflects the queue when the frame is built,
 * not when it is sent. languageCode maps a Locale to the numeric code that packUserSettings
 * expects.
 */
package app.bluetooth.command;

import app.bluetooth.model.Alarm;
import wearable.protocol.PacketParser;
import app.bluetooth.util.DateUtils;
import app.bluetooth.util.HexUtils;
import app.bluetooth.util.PacketUtils;
import app.bluetooth.util.Slog;

import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CommandBuilder {

    public static CommandBuilder instance;
    public BluetoothManager manager = null;
    public PacketParser connection = null;

    public static CommandBuilder getInstance() {
        if (instance == null) {
            synchronized (CommandBuilder.class) {
                if (instance == null) {
                    instance = new CommandBuilder();
                }
            }
        }
        return instance;
    }

    /**
     * Binds to the BluetoothManager singleton, whose queue later supplies the order number in
     * buildFrame and buildEmptyRequest.
     */
    public CommandBuilder() {
        manager = BluetoothManager.getInstance();
    }

    /**
     * The stored days, Sunday first, as the watch takes them, for bitsToByte: rotated left by one to
     * put Sunday last, padded with a 0 and reversed. For example "abcdefg" becomes "bcdefga0" and
     * then "0agfedcb", so Monday lands in bit 0, Sunday in bit 6 and bit 7 stays 0. An empty repeat
     * string throws here.
     */
    public static String daysBits(String repeat) {
        return new StringBuffer(repeat.substring(1) + repeat.substring(0, 1) + "0").reverse().toString();
    }

    /**
     * Lays out a fixed 25-byte payload of five 5-byte slots [hour, minute, day bits, mode,
     * enabled] and frames it as 0x02/0x21; alarms after the fifth are ignored and unfilled slots
     * stay zero.
     */
    public byte[] packAlarms(List<Alarm> remindList) {
        Slog.log("command_a2d_setAlarm_pack  remidn size "+remindList.size());

        byte[] bt = new byte[25];
        byte[] value;
        int size;
        int i;
        Alarm item;
        // One scratch array serves every alarm; each written slot overwrites all five bytes before
        // the copy, so no bytes carry over from the previous alarm.
        value = new byte[5];
        Slog.log("command_a2d_setAlarm_pack fill remidn size "+remindList.size());

        // Capped at five because the payload has room for exactly five slots.
        size = remindList.size() > 5 ? 5 : remindList.size();
        for (i = 0; i < size; i++) {
            item = remindList.get(i);
            Slog.log("当前第" + i + "个闹钟  " + item.toString());
            value[0] = item.hour;
            value[1] = item.minute;
            String tem = daysBits(item.repeat);
            Slog.log("保存闹钟重复=" + tem);
            // Only a 7-character repeat string fills the slot; any other length leaves those five
            // bytes zero.
            if (tem.length() == 8) {
                value[2] = HexUtils.bitsToByte(tem);
                value[3] = item.mode;
                value[4] = (byte) (item.enabled ? 1 : 0);
                Slog.log("闹钟分段数据   " + i + "  下标 " + (i * 5) + "   "
                        + HexUtils.bytesToSpacedHex(value));
                // Slot i starts at i * 5, so the third alarm (i = 2) fills bytes 10 to 14.
                System.arraycopy(value, 0, bt, i * 5, 5);
            }
        }
        Slog.log("闹钟拼接数据   " + HexUtils.bytesToSpacedHex(bt));

        return buildFrame((byte) 0x02, (byte) 0x21, bt);
    }

    /**
     * Four-byte payload [language, hour setting, 60, 0] framed as 0x02/0x27; callers passing
     * languageCode(...) must narrow its int result to a byte.
     */
    public byte[] packUserSettings(byte languageCode, boolean timeFormat){
        // A true timeFormat is sent as 0 and false as 1.
        byte isSystemTime = (byte)(timeFormat ? 0 : 1);
        byte reservedLightTime= (byte)60;
        byte notPresent = (byte) 0;
        byte[] cmd =new byte[]{
                languageCode , isSystemTime,reservedLightTime, notPresent
        };
        Slog.log(
                "系统用户设置下发  \n" +
                        "  语言代码  " + languageCode +
                        " 小时制设置 "+ isSystemTime
                        + " 亮屏时间   "+reservedLightTime
                        + "  是否配对  " + notPresent
        );

        return  buildFrame((byte) 0x02, (byte) 0x27, cmd);
    }

    /**
     * Payload is the caller's id followed by year minus 2000, month, day, hour, minute, second and
     * weekday, each cut to one byte, framed as 0x0a/0xa0; month, day and weekday are sent exactly
     * as DateUtils returns them.
     */
    public byte[] packDateCommand(byte commandId, Date currentTime) {
        byte year = (byte) (DateUtils.getYear(currentTime) - 2000);
        byte month = (byte) DateUtils.getMonth(currentTime);
        byte day = (byte) DateUtils.getDay(currentTime);
        int hour = DateUtils.getHour(currentTime);
        int minute = DateUtils.getMinute(currentTime);
        int second = DateUtils.getSecond(currentTime);
        int weekDay = DateUtils.getDayOfWeek(currentTime);
        byte[] cmd = new byte[]{commandId, year, month, day, (byte) hour, (byte) minute, (byte) second, (byte) weekDay};
        return buildFrame((byte) 0x0a, (byte) 0xa0, cmd);
    }

    /**
     * 方法：时间同步
     */
    public byte[] packTimeSync(boolean async) {
        // Uses the same seven date fields as packDateCommand but takes them from the current
        // clock, puts them first and adds a trailing mode byte (1 when async), framed as
        // 0x02/0x20.
        Date currentTime = new Date();
        byte year = (byte) (DateUtils.getYear(currentTime) - 2000);
        byte month = (byte) DateUtils.getMonth(currentTime);
        byte day = (byte) DateUtils.getDay(currentTime);
        int hour = DateUtils.getHour(currentTime);
        int minute = DateUtils.getMinute(currentTime);
        int second = DateUtils.getSecond(currentTime);
        int weekDay = DateUtils.getDayOfWeek(currentTime);
        byte mode = (byte) (async ? 1 : 0);

        byte[] cmd = new byte[]{year, month, day, (byte) hour, (byte) minute, (byte) second, (byte) weekDay, mode};
        return buildFrame((byte) 0x02, (byte) 0x20, cmd);
    }


    /**
     * 系统语言语言转换
     */
    public int languageCode(Locale locale) {
        // Starts at 1, so any language not matched below gets the same code as English.
        int languageCode = 1;
        String language = locale.getLanguage();
        String region = locale.getCountry();
        if (language.equals("en") || language.equals("us")) {
            languageCode = 1;
        } else if (language.equals("zh")) {
            // Chinese depends on region: "CN" gives 0, and any other region, including an empty
            // one, gives 14.
            languageCode = region.equals("CN") ? 0 : 14;
        } else if (language.equals("ru")) {
            languageCode = 2;
        } else if (language.equals("es")) {
            languageCode = 3;
        } else if (language.equals("de")) {
            languageCode = 4;
        } else if (language.equals("it")) {
            languageCode = 5;
        } else if (language.equals("fr")) {
            languageCode = 6;
        } else if (language.equals("pt")) {
            languageCode = 7;
        } else if (language.equals("pl")) {
            languageCode = 8;
        } else if (language.equals("nl")) {
            languageCode = 9;
        } else if (language.equals("el")) {
            languageCode = 10;
        } else if (language.equals("he")) {
            languageCode = 15;
        } else if (language.equals("ja")) {
            languageCode = 16;
        } else if (language.equals("sv")) {
            languageCode = 18;
        } else if (language.equals("cs")) {
            languageCode = 19;
        } else if (language.equals("uk")) {
            languageCode = 25;
        } else if (language.equals("fi")) {
            languageCode = 26;
        } else if (language.equals("nb")) {
            languageCode = 27;
        } else if (language.equals("ko")) {
            languageCode = 28;
        } else if (language.equals("id")) {
            languageCode = 29;
        } else if (language.equals("kk")) {
            languageCode = 30;
        } else if (language.equals("vi")) {
            languageCode = 31;
        } else if (language.equals("hi")) {
            languageCode = 32;
        }

        return languageCode;
    }


    /**
     * Fails with NullPointerException only if manager has been set to null after construction. The
     * order number is the waiting-command count plus one, so with 3 commands queued the frame
     * carries 4; it is 0 when there is no queue.
     */
    public final byte[] buildFrame(byte commandId, byte subCmdId, byte[] cmd) {
        if (manager == null) {
            Slog.log("FundoBluetoothManager is null ");
            throw new NullPointerException("FundoBluetoothManager is null ");
        }
        byte[] smallPackage = PacketUtils.buildSimpleFrame(commandId, subCmdId, cmd);
        int commandQueueSize = manager.commandQueue != null ? manager.commandQueue.commands.size() + 1 : 0;
        return PacketUtils.buildFrame(smallPackage, commandQueueSize);
    }

    public final byte[] buildEmptyRequest(byte commandId, byte subCmdId) {
        if (manager == null) {
            Slog.log("FundoBluetoothManager is null ");
            throw new NullPointerException("FundoBluetoothManager is null ");
        }
        // Builds by hand the same 5-byte header that buildSimpleFrame gives for an empty payload
        // (id, 0, sub id, 0, length 0), then frames it the same way as buildFrame.
        byte[] commandData = new byte[]{commandId, 0x00, subCmdId, 0x00, 0x00};
        int commandQueueSize = manager.commandQueue != null ? manager.commandQueue.commands.size() + 1 : 0;
        return PacketUtils.buildFrame(commandData, commandQueueSize);
    }
}
