/*
 * Reassembles byte chunks from a wearable into CRC-checked frames, then decodes each frame's body
 * into maps, lists or arrays passed to a CommandCallback. decodeFrame keeps the reassembly state
 * in ready, expectedLength, expectedChecksum and pendingBytes across calls, and a Handler-posted
 * resetTask clears a half-received frame after one second. dispatchPacket always runs decodeFrame
 * first and continues only with a verified body. It then picks a branch by byte 0 (the command
 * group) or, when no group matches, by byte 2 (the key). Each branch reads fixed offsets and
 * reports through onResult(group, key, value).
 */
package wearable.protocol;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import app.bluetooth.command.CommandCallback;
import app.bluetooth.model.Alarm;
import app.bluetooth.util.DateUtils;
import app.bluetooth.util.HexUtils;
import app.bluetooth.util.Slog;
import app.util.AppHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance holds one reassembly in progress, so chunks must reach it in arrival order from a
 * single stream; any chunk that comes while a frame is pending is appended to that frame.
 */
public class PacketParser {


    /**
     * True while no multi-chunk frame is pending; only a 0xBA chunk seen while this is true starts
     * a new frame.
     */
    public boolean ready = true;

    /**
     * Full frame length including the 8-byte header; a nonzero value sends the next chunks to the
     * append branch of decodeFrame.
     */
    public int expectedLength;
    /**
     * Header byte 5 masked to 0..255, so it compares directly with crc8, whose result also stays
     * in that range.
     */
    public int expectedChecksum;
    /**
     * Chunks of the pending frame, header included; every append replaces it with a new, larger
     * array.
     */
    public byte[] pendingBytes;
    /**
     * Shared by the 0xAC and 0x41 branches. Each assigns a fresh map before filling it, so a map
     * already handed to a callback is not changed by later frames.
     */
    public HashMap<String, Object> dataMap = null;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the parser, so
     * resetTask runs on that thread.
     */
    public Handler handler = new Handler();
    /**
     * Returns all four reassembly fields to idle, dropping any partial frame.
     */
    public Runnable resetTask = new Runnable() {
        @Override
        public void run() {
            ready = true;
            expectedLength = 0;
            expectedChecksum = 0;
            pendingBytes = null;
        }
    };

    /**
     * Returns the body (the frame minus its 8-byte header) once the CRC over it matches header
     * byte 5, or null when the frame is incomplete, header-only, unheaded or fails the check.
     * Example: header bytes 2-3 of 0x00 0x0C give 12 + 8 = 20. A 20-byte chunk is checked at once.
     * A 12-byte chunk is buffered, and a following 8-byte chunk completes it.
     */
    public byte[] decodeFrame(byte[] command) {
        int CRC = 0;
        String tip = "";
        byte[] result;
        // Empty input returns before any state is touched.
        if (command == null || command.length == 0) {
            return null;
        }
        //判断是否为新包的包头
        if ((byte) 0xBA == command[0] && ready) {
            //仅有包头的直接返回
            if (command.length <= 8) {
                return null;
            }
            // Read before the length so both header fields come from the same chunk even when the
            // frame spans several.
            expectedChecksum = command[5] & 0xFF;
            //获取整包的长度（含8字节包头）
            expectedLength = ((command[2] & 0xFF) << 8 | (command[3] & 0xFF)) + 8;
            // The top two bits of byte 1 are only logged and take no part in reassembly.
            int next = ((command[1] & 0xFF) >> 6);
            AppHelper.logErrorPlus("next = ", next, "OplayerErrorLog");
            //包体长度大于传过来的command说明是跨包的
            if (expectedLength > command.length) {
                // While ready is false, later chunks skip the header test even if they start with
                // 0xBA, and the nonzero expectedLength routes them to the append branch.
                ready = false;
                pendingBytes = command;
                // Removing before posting keeps a single pending reset and restarts its one-second
                // window.
                handler.removeCallbacks(resetTask);
                //1秒后如果缓存的数据没有全部接收到就自动清除
                handler.postDelayed(resetTask, 1000);
                return null;
            } else {
                // The body is everything after the header and is not cut to expectedLength.
                byte[] body = new byte[command.length - 8];
                System.arraycopy(command, 8, body, 0, body.length);
                //计算CRC8
                CRC = crc8(body);
                // Clearing the length before the comparison leaves the parser idle whether or not
                // the CRC matches; ready was never set to false here.
                expectedLength = 0;
                if (CRC == expectedChecksum) {
                    result = body;
                    return result;
                } else {
                    tip = "Single packet verification error";
                }
            }
        } else if (expectedLength != 0) {
            // Each continuation chunk restarts the window, so a frame survives as long as no gap
            // between its chunks reaches one second.
            handler.removeCallbacks(resetTask);
            //1秒后如果缓存的数据没有全部接收到就自动清除
            handler.postDelayed(resetTask, 1000);
            byte[] temp = this.pendingBytes;
            // Append by copying the old buffer and the new chunk into one array of their combined
            // length.
            this.pendingBytes = new byte[pendingBytes.length + command.length];
            System.arraycopy(temp, 0, pendingBytes, 0, temp.length);
            System.arraycopy(command, 0, pendingBytes, temp.length, command.length);
            // Only an exact total completes the frame. A shorter total keeps waiting, and a total
            // that passes the expected length goes on waiting until resetTask clears it.
            if (pendingBytes.length == expectedLength) {
                // Restored before the CRC comparison so the next header chunk is accepted whatever
                // the outcome.
                ready = true;
                byte[] body = new byte[pendingBytes.length - 8];
                System.arraycopy(pendingBytes, 8, body, 0, body.length);
                CRC = crc8(body);
                expectedLength = 0;
                if (CRC == expectedChecksum) {
                    result = body;
                    return result;
                } else {
                    tip = "Multi-packet verification error";
                }
            } else {
                return null;
            }
        } else {
            // A chunk without the 0xBA header that arrives while idle is dropped.
            return null;
        }
        // Only a CRC mismatch reaches this point; every other path has already returned.
        Log.d("OplayerErrorLog", tip);
        return null;
    }

    /**
     * The context is not kept; all state starts idle through the field initialisers.
     */
    public PacketParser(Context context) {

    }

    /**
     * Bitwise reflected CRC-8 with start value 0xFF, polynomial 0xB8 and no final XOR; the result
     * stays within 0..255. An empty array gives 0xFF. For {0x00} the register runs 0xFF, 0xC7,
     * 0xDB, 0xD5, 0xD2, 0x69, 0x8C, 0x46, 0x23, so the result is 0x23.
     */
    public static int crc8(byte[] bytes) {
        int crc = 0xFF;
        int polynomial = 0xB8;
        for (int i = 0; i < bytes.length; i++) {
            byte b = bytes[i];
            // Masking stops a negative byte from sign-extending into bits above 7.
            crc ^= b & 0xFF;
            for (int j = 0; j < 8; j++) {
                // The low bit is taken before the shift; when it was set, the polynomial is XORed
                // in afterwards.
                int temp = crc & 1;
                crc = crc >> 1;
                if (temp != 0) {
                    crc ^= polynomial;
                }
            }
        }
        return crc;
    }


    /**
     * Routes a verified body by group (byte 0) and key (byte 2). The group branches are tested
     * first, so the key-only branches further down see only frames from other groups. Callbacks
     * run synchronously on the calling thread, and a branch that returns early sends nothing.
     */
    public void dispatchPacket(byte[] command, CommandCallback commandCallback) {
        byte[] bytes = decodeFrame(command);
        if (bytes == null) {
            return;
        }
        // At least three bytes are needed to read the key.
        if (bytes.length < 3) {
            return;
        }
        byte id = bytes[2];
        Slog.log("commandParse 接收数据  " + HexUtils.bytesToHex(bytes));
        Slog.log("commandParse 接收数据  data[0] " + bytes[0]);
        if ((bytes[0] & 0xFF) == 0x83) {
            Slog.log("配对指令返回");
            if (id == 1) {
                Slog.log("原数据返回代表不支持配对指令");
                // Key 1 is reported as true, which the log treats as the device not supporting
                // pairing.
                commandCallback.onResult(bytes[0], id, true);
            } else if (id == 2) {
                if (bytes.length < 11) {
                    return;
                }
                Slog.log("commandParse 配对  " + HexUtils.bytesToHex(bytes));
                // Works on the hex string: it skips the first ten characters, takes the next
                // twelve as uuid and keeps the rest as mac.
                String str = HexUtils.bytesToHex(bytes).substring(10);
                String uuid = str.substring(0, 12);
                String mac = str.substring(12);
                HashMap<String, Object> dataMap = new HashMap<>();
                // True only when the remainder is exactly twenty-four '0' characters; any other
                // content or length gives false.
                dataMap.put("isNeedPair", str.equals("000000000000000000000000"));
                dataMap.put("mac", mac);
                dataMap.put("uuid", uuid);
                commandCallback.onResult(bytes[0], id, dataMap);
            } else {
                Slog.log("commandParse 配对未知指令  " + HexUtils.bytesToHex(bytes));
            }
        } else if ((bytes[0] & 0xFF) == 0x16) {
            Slog.log("表盘数据  " + id);

            if (id == 0x02) {
                // 表盘
                if (bytes.length < 8) {
                    return;
                }
                // Byte 7 equal to 1 reports true; any other value reports false.
                if (bytes[7] == 1) {
                    commandCallback.onResult(bytes[0], id, true);
                } else {
                    commandCallback.onResult(bytes[0], id, false);
                }
            } else if (id == 0x06) {
                // Only a body of exactly six bytes produces a callback; other lengths are ignored
                // without a log.
                if (bytes.length == 6) {
                    int num = bytes[5] & 0xFF;
                    commandCallback.onResult(bytes[0], id, num);
                }
            }
        } else if ((bytes[0] & 0xFF) == 0x12) {
            Slog.log("体温主数据  " + id);
            if (bytes[2] == 2) {
                if (bytes.length < 9) {
                    return;
                }
                // The year is offset from 2000, byte 8 is skipped and the records start at byte 9.
                int year = bytes[5] + 2000;
                int month = bytes[6];
                int day = bytes[7];

                byte[] temp = new byte[bytes.length - 9];
                System.arraycopy(bytes, 9, temp, 0, bytes.length - 9);
                List<Object> list = new ArrayList<>();
                HashMap hashMap;
                // Fewer than four record bytes means no complete reading, so nothing is reported.
                if (temp.length < 4) {//不完整
                    Slog.log("体温不完整  " + temp);
                    return;
                }
                // Each record is four bytes: hour, minute, integer part and fraction part. One to
                // three trailing bytes are skipped by the inner check.
                for (int i = 0; i < temp.length; i += 4) {
                    if (temp.length >= i + 4) {
                        int hour = temp[i];
                        int min = temp[i + 1];
                        StringBuilder dateStr = new StringBuilder();
                        dateStr.append(year);
                        dateStr.append("-");
                        dateStr.append(month);
                        dateStr.append("-");
                        dateStr.append(day);
                        dateStr.append(" ");
                        dateStr.append(hour);
                        dateStr.append(":");
                        dateStr.append(min);

                        int tempInteger = temp[i + 2];
                        int tempFraction = temp[i + 3];

                        Slog.log("体温数据回调时间  " + dateStr.toString());
                        Date date = DateUtils.parseDate(dateStr.toString(), "yyyy-MM-dd HH:mm");
                        hashMap = new HashMap();
                        hashMap.put("timestamp", date.getTime());
                        // Built by joining the two decimal values as text, so bytes 36 and 5 give
                        // 36.5, 36 and 25 give 36.25, and a fraction byte of 50 also gives 36.5.
                        hashMap.put("temperature", Double.parseDouble(tempInteger + "." + tempFraction));
                        list.add(hashMap);
                        Slog.log("体温数据回调 1 " + hashMap.toString());

                    }
                }
                Slog.log("体温数据回调 " + list.toString());
                commandCallback.onResult(bytes[0], id, list);
            } else if (id == 0x03) {
                if (bytes.length < 7) {
                    return;
                }
                // The same text join as the list readings: integer byte, a dot, then the fraction
                // byte.
                double temp = Double.parseDouble(bytes[5] + "." + bytes[6]);
                commandCallback.onResult(bytes[0], id, temp);
            } else if (id == 0x09) {
                if (bytes.length < 11) {
                    return;
                }

                Slog.log("体温配置返回   " + bytes[5]);
                Slog.log("体温配置返回   " + bytes[6]);
                Slog.log("体温配置返回   " + bytes[7]);
                Slog.log("体温配置返回   " + bytes[8]);
                Slog.log("体温配置返回   " + bytes[9]);
                Slog.log("体温配置返回   " + bytes[10]);
                // Apart from enable, the values are stored as boxed Byte, not Integer, so readers
                // must cast them accordingly.
                HashMap hashMap = new HashMap();
                hashMap.put("enable", bytes[5] == 1);
                hashMap.put("startHour", bytes[6]);
                hashMap.put("startMin", bytes[7]);
                hashMap.put("endHour", bytes[8]);
                hashMap.put("endMin", bytes[9]);
                hashMap.put("interval", bytes[10]);

                Slog.log("体温数据配置回调 " + hashMap.toString());
                commandCallback.onResult(bytes[0], id, hashMap);

            }

        } else if ((bytes[0] & 0xFF) == 0x81) {
            switch (id) {
                // Keys 2 and 7 both report whether byte 5 equals 1; a body of five bytes or fewer
                // gives no callback.
                case 2:
                case 7:
                    if (bytes.length > 5) {
                        commandCallback.onResult(bytes[0], id, bytes[5] == 1);
                    }
                    break;
                case 4: {
                    //暂停运动
                    commandCallback.onResult(bytes[0], id, "pause sport");
                    break;
                }
                case 6: {
                    //恢复运动
                    commandCallback.onResult(bytes[0], id, "restart sport");
                    break;
                }
                case 8: {
                    //结束运动
                    commandCallback.onResult(bytes[0], id, "end sport");
                    break;
                }
                // Key 9 is only logged and reaches no callback.
                case 9: {
                    // 投屏运动结束
                    Slog.log("投屏运动结束  " + HexUtils.bytesToSpacedHex(bytes));
                    break;
                }
                default: {
                    Slog.log("投屏运动 未知Key " + id);
                    break;
                }
            }
        } else if ((bytes[0] & 0xFF) == 0x14) {
            if (id == 2) {
                if (bytes.length < 11) {
                    return;
                }
                // The parameter is a signed byte, the value comes from bytes 6-9 through
                // bytesToInt, and byte 10 equal to 1 sets the flag.
                int param = bytes[5];
                int value = HexUtils.bytesToInt(new byte[]{bytes[6], bytes[7], bytes[8], bytes[9]});
                boolean flag = bytes[10] == 1;
                commandCallback.onResult(bytes[0], id, new Object[]{param, value, flag});
            } else if (id == 4) {
                if (bytes.length < 10) {
                    return;
                }
                // Two values are read through hexBytesToInt from bytes 5-6 and 7-8, and byte 9
                // gives the flag.
                int first = HexUtils.hexBytesToInt(new byte[]{bytes[5], bytes[6]});
                int second = HexUtils.hexBytesToInt(new byte[]{bytes[7], bytes[8]});
                boolean flag = bytes[9] == 1;
                commandCallback.onResult(bytes[0], id, new Object[]{first, second, flag});
            } else if (id == 6) {
                if (bytes.length < 10) {
                    return;
                }
                HexUtils.bytesToInt(new byte[]{bytes[6], bytes[7], bytes[8], bytes[9]});
            }
        } else if ((bytes[0] & 0xFF) == 0x0D) {
            // Every key in this group reports the same string; the rest of the body is not read.
            commandCallback.onResult(bytes[0], id, "music control");
        } else if (id == (byte) 0xAB) {
            if (bytes.length < 6) return;
            // Masked so the reported value stays within 0..255.
            commandCallback.onResult(bytes[0], id, bytes[5] & 0xFF);
        } else if (id == (byte) 0xAC) {
            //实时数据返回
            int step = 0;
            // The values start at zero. A body shorter than 17 bytes throws inside the try, and
            // the map is still sent with the values parsed before the failure and zeros after it.
            float calorie = 0;
            float distance = 0;
            try {
                step = HexUtils.bytesToInt(new byte[]{bytes[5], bytes[6], bytes[7], bytes[8]});
                calorie = HexUtils.bytesToFloat(new byte[]{bytes[9], bytes[10], bytes[11], bytes[12]}, 0);

                distance = HexUtils.bytesToFloat(new byte[]{bytes[13], bytes[14], bytes[15], bytes[16]}, 0);
            } catch (Exception e) {
                e.printStackTrace();
                Slog.logError(" 当前步数转换异常    " + e.toString());


            }
            dataMap = new HashMap<>();
            dataMap.put("DATA_STEP", step);
            dataMap.put("DATA_CALORIE", calorie);
            dataMap.put("DATA_DISTANCE", distance);
            commandCallback.onResult(bytes[0], id, dataMap);
        } else if (id == (byte) 0xAF) {
            if (bytes.length < 5) return;
            // Records start at byte 5 and take seven bytes each: year, month, day, hour, minute,
            // second and value. A partial tail is ignored, and an empty list is still reported.
            byte[] temp = new byte[bytes.length - 5];
            System.arraycopy(bytes, 5, temp, 0, bytes.length - 5);
            List<HashMap<String, Object>> list = new ArrayList<>();
            for (int i = 0; i + 7 <= temp.length; i += 7) {

                StringBuilder dateStr = new StringBuilder();
                // The year text is "20" followed by the decimal value of the byte.
                dateStr.append("20" + temp[i]);
                dateStr.append("-");

                dateStr.append(String.valueOf(temp[i + 1]));
                dateStr.append("-");
                dateStr.append(String.valueOf(temp[i + 2]));

                dateStr.append(" ");
                dateStr.append(String.valueOf(temp[i + 3]));
                dateStr.append(":");
                dateStr.append(String.valueOf(temp[i + 4]));
                dateStr.append(":");
                dateStr.append(String.valueOf(temp[i + 5]));

                Date date = DateUtils.parseDate(dateStr.toString(), "yyyy-MM-dd HH:mm:ss");
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("date", date);
                hashMap.put("bo", (int) temp[i + 6]);
                list.add(hashMap);
            }
            commandCallback.onResult(bytes[0], id, list);
        } else if (id == (byte) 0xb2) {
            if (bytes.length < 6) return;
            // Signed cast, so the value ranges from -128 to 127.
            int param = (int) bytes[5];
            commandCallback.onResult(bytes[0], id, param);

        } else if (id == 0x13) {
            // At least sixteen bytes are required, though only bytes 5-11 are read; a shorter body
            // reports nothing.
            if (bytes.length > 15) { //有通过这个指令获取系统版本
                // Three signed bytes joined with dots.
                String version = bytes[5] + "." + bytes[6] + "." + bytes[7];
                int screen = bytes[8];
                //flash十六进制数据
                byte[] flash = {bytes[9], bytes[10], bytes[11]};
                // Bytes 9-11 are combined into one integer through hexBytesToInt.
                int flash16 = HexUtils.hexBytesToInt(flash);
                Object[] obj = new Object[]{version, screen, flash16};
                commandCallback.onResult(bytes[0], id, obj);
            }
        } else if (id == (byte) 0x41) {
            //电池
            if (bytes.length < 7) return;
            dataMap = new HashMap<>();
            // Byte 5 is the level and byte 6 the state, both signed.
            int battery = bytes[5];
            dataMap.put("DATA_BATTERY", battery);
            int batteryState = bytes[6];
            dataMap.put("DATA_BATTERY_STATE", batteryState);
            commandCallback.onResult(bytes[0], id, dataMap);
        } else if (id == (byte) 0xA3) {
            //按小时统计的步数返回
            if (bytes.length < 9) return;
            // The date bytes are kept raw; the year gets "20" prefixed as text below, and byte 8
            // is skipped.
            int year = bytes[5];
            int month = bytes[6];
            int day = bytes[7];
            // Twenty-four hours of four bytes each. A short body leaves the remaining hours zero,
            // and a long one is cut at 96 bytes. Example: a 17-byte body copies 8 bytes, filling
            // hours 0 and 1 and leaving hours 2-23 zero.
            byte[] temp = new byte[96];
            System.arraycopy(bytes, 9, temp, 0, Math.min(bytes.length - 9, temp.length));
            int[] steps = new int[24];
            for (int i = 0; i < temp.length; i += 4) {
                // A first byte of 0xFF (-1 as a signed byte) marks an hour without data; the other
                // three bytes are not checked.
                if (temp[i] == -1) {
                    steps[i / 4] = 0;
                    continue;
                }
                int step = HexUtils.hexBytesToInt(new byte[]{temp[i], temp[i + 1], temp[i + 2], temp[i + 3]});
                steps[i / 4] = step;
            }

            List<Map<String, Object>> list = new ArrayList<>();
            for (int i = 0; i < steps.length; i++) {
                // Hours with zero steps are left out; the array index i is the hour.
                if (steps[i] > 0) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("year", "20" + year);
                    map.put("month", month);
                    map.put("day", day);
                    map.put("hour", i);
                    map.put("step", steps[i]);

                    list.add(map);
                }
            }
            commandCallback.onResult(bytes[0], id, list);

        } else if (id == (byte) 0xA4) {
            //历史心率返回
            if (bytes.length < 5) return;
            // Seven-byte records with the same layout as 0xAF; the heart value is masked to
            // 0..255.
            byte[] temp = new byte[bytes.length - 5];
            System.arraycopy(bytes, 5, temp, 0, bytes.length - 5);
            Slog.log("历史心率返回   " + HexUtils.bytesToSpacedHex(temp));
            List<HashMap> list = new ArrayList<>();
            for (int i = 0; i + 7 <= temp.length; i += 7) {
                int month = temp[i + 1];
                int day = temp[i + 2];
                int hour = temp[i + 3];
                int min = temp[i + 4];
                int sec = temp[i + 5];
                int bo = temp[i + 6] & 0xFF;

                StringBuilder dateStr = new StringBuilder();
                dateStr.append("20" + temp[i]);
                dateStr.append("-");
                dateStr.append(String.valueOf(month));
                dateStr.append("-");
                dateStr.append(String.valueOf(day));
                dateStr.append(" ");
                dateStr.append(String.valueOf(hour));
                dateStr.append(":");
                dateStr.append(String.valueOf(min));
                dateStr.append(":");
                dateStr.append(String.valueOf(sec));
                String s = dateStr.toString();
                Slog.log("历史心率返回 " + s + "  心率 " + bo);

                Date date = DateUtils.parseDate(dateStr.toString(), "yyyy-MM-dd HH:mm:ss");
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("date", date);
                hashMap.put("heart", bo);
                list.add(hashMap);

            }

            // Unlike 0xAF, nothing is reported when no complete record was found.
            if (list.size() > 0) {
                commandCallback.onResult(bytes[0], id, list);
            }

        } else if (id == (byte) 0x51) {
            Slog.log("find phone");
            // The whole decoded body is handed over unchanged.
            commandCallback.onResult(bytes[0], id, bytes);
        } else if (id == 0x2F) {
            // app setting
            if (bytes.length < 79) return;
            // Fixed layout: the 79-byte minimum covers every section copied below, and the
            // optional tail is handled by the length switch.
            Slog.log("读取系统返回  \n " + HexUtils.bytesToSpacedHex(bytes));
            byte[] alarm = new byte[25];
            byte[] sedentary = new byte[8];
            byte[] userInfo = new byte[8];
            byte[] unit = new byte[1];
            byte[] lunch = new byte[5];
            byte[] work = new byte[6];
            byte[] setting = new byte[4];
            byte[] drink = new byte[8];
            byte[] reserve = new byte[2];
            byte[] goal = new byte[4];
            byte[] wrist = new byte[3];

            byte[] screenOffTime = new byte[1];
            byte[] globalReserve = new byte[6];


            // Sections by offset: alarms 5-29, sedentary 30-37, user info 38-45, unit 46, lunch
            // 47-51, work 52-57, setting 58-61, drink 62-69, reserve 70-71, goal 72-75, wrist
            // 76-78.
            System.arraycopy(bytes, 5, alarm, 0, 25);
            System.arraycopy(bytes, 30, sedentary, 0, 8);
            System.arraycopy(bytes, 38, userInfo, 0, 8);
            System.arraycopy(bytes, 46, unit, 0, 1);
            System.arraycopy(bytes, 47, lunch, 0, 5);
            System.arraycopy(bytes, 52, work, 0, 6);

            System.arraycopy(bytes, 58, setting, 0, 4);
            System.arraycopy(bytes, 62, drink, 0, 8);
            System.arraycopy(bytes, 70, reserve, 0, 2);
            System.arraycopy(bytes, 72, goal, 0, 4);
            System.arraycopy(bytes, 76, wrist, 0, 3);


            ArrayList<Alarm> allMyAlarm = new ArrayList<>();

            Slog.log("解析闹钟数据  \n " + HexUtils.bytesToSpacedHex(alarm));
            // Five alarms of five bytes each: hour, minute, repeat bits, type and enabled flag.
            for (int i = 0; i < alarm.length; i += 5) {
                String repeatStr = HexUtils.byteToBits(alarm[i + 2]);
                //因为repeatStr是逆序的
                repeatStr = (new StringBuilder(repeatStr)).reverse().toString();
                Slog.log("---   repeatStr  " + repeatStr);
                // Rebuilds the order from the reversed string: index 6 goes first, indexes 0-5
                // follow, index 7 is dropped and a '0' is appended below. For a reversed string
                // "abcdefgh" the repeat becomes "gabcdef0".
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(repeatStr.substring(6, 7));
                stringBuilder.append(repeatStr.substring(0, 1));
                stringBuilder.append(repeatStr.substring(1, 2));
                stringBuilder.append(repeatStr.substring(2, 3));
                stringBuilder.append(repeatStr.substring(3, 4));
                stringBuilder.append(repeatStr.substring(4, 5));
                stringBuilder.append(repeatStr.substring(5, 6));

                Alarm myAlarm = new Alarm();
                myAlarm.setHour(alarm[i]);
                myAlarm.setMinute(alarm[i+1]);
                Slog.log("---   stringBuilder.toString()  " + stringBuilder.toString());
                myAlarm.setRepeat(stringBuilder.toString()+ 0);
                myAlarm.setType(alarm[i+3]);
                myAlarm.setEnabled((alarm[i+4]) == 1);//是否启用

                allMyAlarm.add(myAlarm);
            }
            HashMap<String, Object> sedentaryHashmap = new HashMap<>();
            sedentaryHashmap.put("enable", sedentary[0] == 1);
            // Start and end are single bytes, cast to signed ints.
            sedentaryHashmap.put("start", (int) sedentary[1]);
            sedentaryHashmap.put("end", (int) sedentary[2]);
            // The days come Monday first from bit 0, as the alarms' do: reversed, the bits read in that order.
            sedentaryHashmap.put("repeat", new StringBuilder(HexUtils.byteToBits(sedentary[3])).reverse().toString());
            // Two-byte fields come low byte first and are combined through hexToInt; single bytes are cast directly.
            sedentaryHashmap.put("time", HexUtils.hexBytesToInt(new byte[]{sedentary[5], sedentary[4]}));
            sedentaryHashmap.put("threshold", HexUtils.hexBytesToInt(new byte[]{sedentary[7], sedentary[6]}));
            Slog.log("久坐提醒 接收 " + sedentaryHashmap.toString());

            HashMap<String, Object> userInfoHashmap = new HashMap<>();

            userInfoHashmap.put("sex", (int) userInfo[0]);
            userInfoHashmap.put("age", (int) userInfo[1]);
            // Height and weight are single bytes passed through hexBytesToInt; the goal uses bytes
            // 4-6, and byte 7 is not read.
            userInfoHashmap.put("height", HexUtils.hexBytesToInt(new byte[]{userInfo[2]}));
            userInfoHashmap.put("weight", HexUtils.hexBytesToInt(new byte[]{userInfo[3]}));
            userInfoHashmap.put("goal", HexUtils.hexBytesToInt(new byte[]{userInfo[4], userInfo[5], userInfo[6]}));


            // A single signed byte.
            int unitInt = (int) unit[0];


            HashMap<String, Object> lunchHashmap = new HashMap<>();
            lunchHashmap.put("enable", (lunch[0] == 1));
            lunchHashmap.put("startHour", (int) lunch[1]);
            lunchHashmap.put("startMin", (int) lunch[2]);
            lunchHashmap.put("endHour", (int) lunch[3]);
            lunchHashmap.put("endMin", (int) lunch[4]);


            HashMap<String, Object> workHashmap = new HashMap<>();
            workHashmap.put("enable", (work[0] == 1));
            workHashmap.put("startHour", (int) work[1]);
            workHashmap.put("startMin", (int) work[2]);
            workHashmap.put("endHour", (int) work[3]);
            workHashmap.put("endMin", (int) work[4]);
            workHashmap.put("interval", (int) work[5]);




            HashMap<String, Object> settingHashmap = new HashMap<>();
            settingHashmap.put("language", (int) setting[0]);
            settingHashmap.put("hour", (int) setting[1]);
            settingHashmap.put("screen", (int) setting[2]);
            settingHashmap.put("pair", (int) setting[3]);


            HashMap<String, Object> drinkHashmap = new HashMap<>();
            drinkHashmap.put("enable", (drink[0] == 1));
            drinkHashmap.put("startHour", (int) drink[1]);
            drinkHashmap.put("startMin", (int) drink[2]);
            drinkHashmap.put("endHour", (int) drink[3]);
            drinkHashmap.put("endMin", (int) drink[4]);
            // The same reversed bit order as the sedentary repeat, and below, the same
            // low-byte-first order for the interval.
            drinkHashmap.put("repeat", new StringBuilder(HexUtils.byteToBits(drink[5])).reverse().toString());
            drinkHashmap.put("interval", HexUtils.hexBytesToInt(new byte[]{drink[7], drink[6]}));

            Slog.log("喝水提醒  接受  " + drinkHashmap.toString());
            Slog.log("喝水提醒  接受  " + HexUtils.bytesToSpacedHex(drink));

            // Built from the first three of the four goal bytes; goal[3] is not read.
            int goalEveryday = HexUtils.hexBytesToInt(new byte[]{goal[0], goal[1], goal[2]});


            HashMap<String, Object> wristHashmap = new HashMap<>();
            // Hand is the raw byte; raise and wrist are true only for the value 1.
            wristHashmap.put("hand", (int) wrist[0]);
            wristHashmap.put("raise", wrist[1] == 1);
            wristHashmap.put("wrist", wrist[2] == 1);


            // Slots 0-9 are always filled. Slots 10-12 depend on the exact length: 79 gives none,
            // 80 adds the screen-off byte, and 86 adds it plus six reserve bytes. Any other length
            // leaves them null by array default, and slot 12 is null in every case.
            Object[] obj = new Object[13];
            obj[0] = allMyAlarm;
            obj[1] = sedentaryHashmap;
            obj[2] = userInfoHashmap;
            obj[3] = unitInt;
            obj[4] = lunchHashmap;
            obj[5] = workHashmap;
            obj[6] = settingHashmap;
            obj[7] = drinkHashmap;
            obj[8] = goalEveryday;
            obj[9] = wristHashmap;
            switch (bytes.length) {
                case 80: {
                    System.arraycopy(bytes, 79, screenOffTime, 0, 1);
                    obj[10] = screenOffTime;
                    obj[11] = null;
                    obj[12] = null;
                    break;
                }
                case 79: {
                    obj[10] = null;
                    obj[11] = null;
                    obj[12] = null;
                    break;
                }
                case 86: {
                    System.arraycopy(bytes, 79, screenOffTime, 0, 1);
                    System.arraycopy(bytes, 80, globalReserve, 0, 6);
                    obj[10] = screenOffTime;
                    obj[11] = globalReserve;
                    obj[12] = null;
                    break;
                }
            }

            // bytes[2] is the same value as id.
            commandCallback.onResult(bytes[0], bytes[2], obj);
        } else {
            switch (id) {
                case (byte) 0x45: {
                    if (bytes.length < 6) {
                        break;
                    }
                    Slog.log("是否配对成功 " + bytes[5]);
                    // Success is byte 5 equal to 0, the reverse of the flags elsewhere that test
                    // for 1.
                    commandCallback.onResult(bytes[0], id, (bytes[5] == 0));
                    break;
                }
                case (byte) 0x46:
                    commandCallback.onResult(bytes[0], id, "open camera");
                    break;
                case (byte) 0x47:
                    commandCallback.onResult(bytes[0], id, "take Photo");
                    break;
                case (byte) 0x48:
                    commandCallback.onResult(bytes[0], id, "exit camera");
                    break;
                case (byte) 0xA5: {
                    if (bytes.length < 5) {
                        break;
                    }
                    Slog.log("历史运动返回   " + HexUtils.bytesToSpacedHex(bytes));
                    byte[] temp = new byte[bytes.length - 5];
                    System.arraycopy(bytes, 5, temp, 0, bytes.length - 5);
                    // The record size is chosen by the length after byte 5: a multiple of 16 means
                    // short records, otherwise a multiple of 49 means long ones, and neither sends
                    // nothing. An empty tail counts as a multiple of 16 and reports an empty list.
                    // Example: 98 bytes gives 98 % 16 = 2 and 98 % 49 = 0, so two long records.
                    // 784 bytes fits both and is read as short records.
                    if (temp.length % 16 == 0) {
                        List<Object> list = new ArrayList<>();
                        for (int i = 0; i < temp.length; i += 16) {


                            // Short record: raw year byte, date, start and end time, type, step
                            // from bytes 8-11 through bytesToInt, and calorie as a little-endian
                            // float from bytes 12-15.
                            int year = temp[i];

                            int month = temp[i + 1];
                            int day = temp[i + 2];

                            int sHour = temp[i + 3];

                            int sMin = temp[i + 4];
                            int eHour = temp[i + 5];

                            int eMin = temp[i + 6];
                            int type = temp[i + 7];
                            int step = HexUtils.bytesToInt(new byte[]{temp[i + 8], temp[i + 9], temp[i + 10], temp[i + 11]});

                            float calorie = HexUtils.bytesToFloatLE(new byte[]{temp[i + 12], temp[i + 13], temp[i + 14], temp[i + 15]});
                            HashMap<Object, Object> hashMap = new HashMap<>();

                            hashMap.put("year", year);
                            hashMap.put("month", month);
                            hashMap.put("day", day);
                            hashMap.put("startHour", sHour);
                            hashMap.put("startMin", sMin);
                            hashMap.put("endHour", eHour);
                            hashMap.put("endMin", eMin);
                            hashMap.put("type", type);
                            hashMap.put("step", step);
                            hashMap.put("calorie", calorie);

                            list.add(hashMap);


                        }
                        commandCallback.onResult(bytes[0], id, list);
                    } else if (temp.length % 49 == 0) {
                        List<Object> list = new ArrayList<>();
                        for (int i = 0; i < temp.length; i += 49) {
                            // Long record: type first, year offset from 2000, end time, four
                            // 4-byte totals through hexBytesToInt, three unsigned heart bytes,
                            // then two-byte frequency, pace and GPS counts. Bytes 40-48 are not
                            // read.
                            int type = temp[i];
                            int year = 2000 + temp[i + 1];
                            int month = temp[i + 2];
                            int day = temp[i + 3];

                            int eHour = temp[i + 4];

                            int eMin = temp[i + 5];
                            int sec = temp[i + 6];
                            int sportTime = HexUtils.hexBytesToInt(new byte[]{temp[i + 7], temp[i + 8], temp[i + 9], temp[i + 10]});
                            int sportDistance = HexUtils.hexBytesToInt(new byte[]{temp[i + 11], temp[i + 12], temp[i + 13], temp[i + 14]});
                            int sportCalorie = HexUtils.hexBytesToInt(new byte[]{temp[i + 15], temp[i + 16], temp[i + 17], temp[i + 18]});
                            int sportStep = HexUtils.hexBytesToInt(new byte[]{temp[i + 19], temp[i + 20], temp[i + 21], temp[i + 22]});
                            int heartMax = temp[i + 23] & 0xFF;
                            int heartAvg = temp[i + 24] & 0xFF;
                            int heartMin = temp[i + 25] & 0xFF;
                            int freMax = HexUtils.hexBytesToInt(new byte[]{temp[i + 26], temp[i + 27]});
                            int freAvg = HexUtils.hexBytesToInt(new byte[]{temp[i + 28], temp[i + 29]});
                            int freMin = HexUtils.hexBytesToInt(new byte[]{temp[i + 30], temp[i + 31]});
                            int paceMax = HexUtils.hexBytesToInt(new byte[]{temp[i + 32], temp[i + 33]});
                            int paceAvg = HexUtils.hexBytesToInt(new byte[]{temp[i + 34], temp[i + 35]});
                            int paceMin = HexUtils.hexBytesToInt(new byte[]{temp[i + 36], temp[i + 37]});
                            int gpsNum = HexUtils.hexBytesToInt(new byte[]{temp[i + 38], temp[i + 39]});

                            HashMap<Object, Object> hashMap = new HashMap<>();
                            hashMap.put("year", year);
                            hashMap.put("month", month);
                            hashMap.put("day", day);
                            hashMap.put("hour", eHour);
                            hashMap.put("minute", eMin);
                            hashMap.put("second", sec);
                            hashMap.put("type", type);
                            hashMap.put("sportTime", sportTime);
                            hashMap.put("sportDistance", sportDistance);
                            hashMap.put("sportCalorie", sportCalorie);
                            hashMap.put("sportStep", sportStep);

                            hashMap.put("maxHeart", heartMax);
                            hashMap.put("avgHeart", heartAvg);
                            hashMap.put("minHeart", heartMin);
                            hashMap.put("maxFrequency", freMax);
                            hashMap.put("avgFrequency", freAvg);
                            hashMap.put("minFrequency", freMin);
                            hashMap.put("maxPace", paceMax);
                            hashMap.put("avgPace", paceAvg);
                            hashMap.put("minPace", paceMin);
                            hashMap.put("gpsNumber", gpsNum);
                            list.add(hashMap);


                        }
                        commandCallback.onResult(bytes[0], id, list);
                    }
                    break;
                }
                case (byte) 0xA2: {
                    //睡眠
                    if (bytes.length > 7) {

                        Object[] obj = new Object[4];
                        int year = bytes[5] + 2000;
                        int month = bytes[6];
                        int day = bytes[7];


                        int len = bytes.length - 8;

                        byte[] temp = new byte[len];
                        System.arraycopy(bytes, 8, temp, 0, bytes.length - 8);
                        List<Map<String, Object>> sleepItems = new ArrayList<>();
                        // Items of three bytes each: mode, hour and minute. One or two trailing
                        // bytes are ignored.
                        for (int i = 0; i + 3 <= temp.length; i += 3) {

                            Map<String, Object> map = new HashMap<>();
                            byte mode = temp[i];
                            // Modes above 2 become 1; 0, 1, 2 and negative values pass through.
                            // Example: the item {5, 23, 30} gives mode 1 at 23:30.
                            mode = mode > 2 ? 1 : mode;
                            map.put("sleepMode", (int) mode);
                            int hour = temp[i + 1];
                            map.put("sleepMinute", (int) temp[i + 2]);
                            map.put("sleepHour", hour);
                            sleepItems.add(map);


                        }

                        obj[0] = year;
                        obj[1] = month;
                        obj[2] = day;
                        obj[3] = sleepItems;
                        commandCallback.onResult(bytes[0], id, obj);
                    }
                }
                // Although this break sits outside the case block, it still ends the 0xA2 case
                // before default.
                break;
                default: {
                    break;
                }
            }
        }
    }
}
