/*
 * Builds Command objects for the watch: each method sets the group, command and payload in a
 * LePacket and pairs it with a lambda that parses the joined reply payload. Dial ids travel as
 * 4-byte big-endian words. Nothing goes out until the Command is sent.
 */
package sdk.ble.core;

import com.valbelia.bluetooth.pkt.FunDo.LePacket;
import com.valbelia.bluetooth.utils.bytes.ByteWriter;

import java.util.function.Function;

import sdk.ble.command.Command;
import sdk.ble.command.result.BackgroundCompatInfo;
import sdk.ble.command.result.DialCompatInfo;
import sdk.ble.command.result.DialIdList;
import sdk.ble.command.result.DialStatus;
import sdk.ble.command.result.FirmwareInfo;

/**
 * The watch's commands: group 1 command 1 the firmware info; group 0x0A the custom dials: 1
 * status, 2 dial sizes, 3 background sizes, 4 the dial ids, 5 switch to an id, 6 delete an id.
 */
public class Commands {

    /**
     * The tag is ignored; each call gives a fresh instance.
     */
    public static Commands of(Object tag) {
        return new Commands();
    }

    private static Command command(int group, int command, byte[] payload, Function<byte[], Object> result) {
        return new Command(LePacket.newBuilder().setGroup(group).setCommand(command).setPayload(payload).build(), result);
    }

    private static byte[] id(int dialId) {
        byte[] b = new byte[4];
        // dialId 258 becomes 00 00 01 02.
        ByteWriter.writeInt32(b, 0, dialId);
        return b;
    }

    public Command getFirmwareInfo() {
        return command(1, 1, new byte[0], p -> {
            FirmwareInfo info = new FirmwareInfo();
            info.customClockDialSupported = p[0] != 0;
            return info;
        });
    }

    public Command customClockDialGetStatus() {
        return command(0x0A, 1, new byte[0], p -> {
            DialStatus status = new DialStatus();
            status.multiDialSupported = p[0] != 0;
            // This needs two reply bytes; a single byte yields a null result through the index
            // catch.
            status.customBackgroundSupported = p[1] != 0;
            return status;
        });
    }

    public Command customClockDialGetCompatInfo() {
        return command(0x0A, 2, new byte[0], p -> {
            DialCompatInfo info = new DialCompatInfo();
            // 01 F0 01 F0 05 gives width 496, height 496 and 5 dials; fewer than 5 bytes gives a
            // null result.
            info.width = ByteWriter.readUInt16(p, 0);
            info.height = ByteWriter.readUInt16(p, 2);
            info.maxDialCount = p[4] & 0xFF;
            return info;
        });
    }

    public Command customClockDialGetBackgroundCompatInfo() {
        return command(0x0A, 3, new byte[0], p -> {
            BackgroundCompatInfo info = new BackgroundCompatInfo();
            info.width = ByteWriter.readUInt16(p, 0);
            info.height = ByteWriter.readUInt16(p, 2);
            return info;
        });
    }

    public Command customClockDialGetDialIdList() {
        return command(0x0A, 4, new byte[0], p -> {
            DialIdList list = new DialIdList();
            // Only whole 4-byte words count: 10 bytes give 2 ids and the last 2 bytes are dropped;
            // ids are read as signed.
            list.dialIds = new int[p.length / 4];
            for (int i = 0; i < list.dialIds.length; i++) {
                list.dialIds[i] = ByteWriter.readInt32(p, i * 4);
            }
            return list;
        });
    }

    public Command customClockDialSwitchTo(int dialId) {
        // The result is the reply's first byte as an unsigned Integer status from 0 to 255.
        return command(0x0A, 5, id(dialId), p -> p[0] & 0xFF);
    }

    public Command customClockDialDeleteDial(int dialId) {
        return command(0x0A, 6, id(dialId), p -> p[0] & 0xFF);
    }
}
