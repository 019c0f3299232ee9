/*
 * Assembles the frames sent to the watch. buildSimpleFrame makes the inner part (command id, 0,
 * sub id, 0, one length byte, payload), and buildFrame wraps any payload in an 8-byte header: two
 * fixed bytes, a two-byte big-endian payload length, a two-byte CRC field and a two-byte
 * big-endian order number, followed by the payload. shortToBytes and intToBytes give big-endian
 * bytes.
 */
package app.bluetooth.util;

public final class PacketUtils {
    public static final byte[] buildFrame(byte[] byteArray, int orderId) {
        byte[] frame = new byte[byteArray.length + 8];
        // The length goes through hex text, e.g. 300 gives "12c", then "012c", then {0x01, 0x2C};
        // a length above 0xFFFF gives three bytes, matches no case below and leaves bytes 2 and 3
        // zero.
        byte[] lengthBytes = HexUtils.hexStringToBytes(Integer.toHexString(byteArray.length));
        int crcd = 255;
        // Payloads over 200 bytes carry a zero CRC field.
        if (byteArray.length > 200) {
            frame[4] = 0;
            frame[5] = 0;
        } else {
            // CRC-8 of the payload
            for (byte bt : byteArray) {
                // & binds tighter than ^, so the payload byte is taken unsigned before the XOR.
                // Starting at 255, the loop shifts right and XORs 0xB8 whenever a 1 bit drops out,
                // with no final XOR.
                crcd = crcd ^ bt & 0xff;
                for (int j = 0; j < 8; j++) {
                    int flag = crcd & 1;
                    crcd = crcd >> 1;
                    if (flag != 0) {
                        crcd = crcd ^ 0xB8;
                    }
                }
            }
            // crcd stays within 0 to 255, so its one or two hex digits always convert to a single
            // byte, which goes into byte 5 with byte 4 zero.
            String numString = Integer.toString(crcd, 16);
            byte[] crcdBytes = HexUtils.hexStringToBytes(numString);
            switch (crcdBytes.length) {
                case 1:
                    frame[4] = 0;
                    frame[5] = crcdBytes[0];
                    break;
                case 2:
                    frame[4] = crcdBytes[1];
                    frame[5] = crcdBytes[0];
                    break;
                case 0:
                    frame[4] = 0;
                    frame[5] = Byte.parseByte(numString);
                    break;
            }
        }
        frame[0] = -70;
        frame[1] = HexUtils.bitsToByte("00100000");

        switch (lengthBytes.length) {
            case 1:
                frame[2] = 0;
                frame[3] = lengthBytes[0];
                break;
            case 2:
                frame[2] = lengthBytes[0];
                frame[3] = lengthBytes[1];
                break;
            case 0:
                frame[2] = 0;
                frame[3] = (byte) byteArray.length;
                break;
        }
        // Same conversion as the length, e.g. order 4 gives {0x04} with byte 6 zero, and 300 gives
        // {0x01, 0x2C}.
        byte[] orderidBytes = HexUtils.hexStringToBytes(Integer.toString(orderId, 16));
        switch (orderidBytes.length) {
            case 1:
                frame[6] = 0;
                frame[7] = orderidBytes[0];
                break;
            case 2:
                frame[6] = orderidBytes[0];
                frame[7] = orderidBytes[1];
                break;
            case 0:
                frame[6] = 0;
                frame[7] = (byte) orderId;
                break;
        }
        for (int i = 8; i < frame.length; i++) {
            frame[i] = byteArray[i - 8];
        }
        return frame;
    }

    public static final byte[] buildSimpleFrame(byte commandId, byte subCmdId, byte[] bytes) {
        byte[] frame = new byte[(bytes.length + 5)];
        frame[0] = commandId;
        frame[1] = 0;
        frame[2] = subCmdId;
        frame[3] = 0;
        // A single length byte, so payloads over 255 bytes store only the low 8 bits of their
        // length.
        frame[4] = (byte) bytes.length;
        for (int i = 5; i < frame.length; i++) {
            frame[i] = bytes[i - 5];
        }
        return frame;
    }

    public static final byte[] shortToBytes(int i) {
        return new byte[]{(byte) ((i >> 8) & 255), (byte) (i & 255)};
    }

    public static final byte[] intToBytes(int i) {
        return new byte[]{(byte) ((i >> 24) & 255), (byte) ((i >> 16) & 255), (byte) ((i >> 8) & 255), (byte) (i & 255)};
    }

}
