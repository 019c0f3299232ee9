/*
 * Static conversions between bytes and hex text, bit strings, ints and floats, used for framing
 * and logging packets. Multi-byte reads and writes are big-endian except in bytesToFloatLE and
 * intToBytes, which put the least significant byte first. Apart from bitsToByte, the methods do
 * not validate their input, so short arrays or bad characters end in the usual runtime exceptions.
 */
package app.bluetooth.util;

public class HexUtils {
    /**
     * 十六进制字符数组
     */
    public final static char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();
    public static String[] BIT_NIBBLES = new String[]{"0000", "0001", "0010", "0011", "0100", "0101", "0110", "0111", "1000", "1001", "1010", "1011", "1100", "1101", "1110", "1111"};

    /**
     * Reads the bytes as one big-endian hex number.
     */
    public static int hexBytesToInt(byte[] bs) {
        // Each byte becomes two lowercase hex digits before one parseInt, e.g. {0x01, 0xA0} gives
        // "01a0" and then 416. An empty array leaves hex null and parseInt throws; more than four
        // bytes, or four bytes with a top byte of 0x80 or above, overflow int and also throw
        // NumberFormatException.
        StringBuilder builder = new StringBuilder("");
        String hex;
        if (bs.length <= 0) {
            hex = null;
        } else {
            for (int i = 0; i < bs.length; i++) {
                String digits = Integer.toHexString(bs[i] & 0xff);
                if (digits.length() < 2) {
                    builder.append(0);
                }
                builder.append(digits);
            }
            hex = builder.toString().toLowerCase();
        }
        return Integer.parseInt(hex, 16);
    }

    /**
     * hex字符串转byte数组
     *
     * @param hexString 16进制字符串
     * @return byte[]
     */
    public static byte[] hexStringToBytes(String hexString) {
        byte[] hex;
        int index;
        // An odd-length string gets a leading zero, so "abc" becomes "0abc" and then {0x0A, 0xBC};
        // an empty string gives an empty array and non-hex characters throw NumberFormatException.
        if (hexString.length() % 2 == 1) {
            int paddedLength = hexString.length() + 1;
            hex = new byte[paddedLength / 2];
            hexString = "0" + hexString;
        } else {
            hex = new byte[hexString.length() / 2];
        }
        index = 0;
        for (int offset = 0; offset < hexString.length(); offset += 2) {
            hex[index] = (byte) Integer.parseInt(hexString.substring(offset, offset + 2), 16);
            index++;
        }
        return hex;
    }

    public static String bytesToSpacedHex(byte[] bs) {
        StringBuilder str = new StringBuilder();
        // Uppercase digits, high nibble first, each pair followed by two spaces including the
        // last, e.g. {0x0A, 0xFF} gives "0A  FF  ".
        for (int i = 0; i < bs.length; i++) {
            str.append(String.valueOf("0123456789ABCDEF".charAt((bs[i] & 0xf0) >> 4))
                    .concat(String.valueOf("0123456789ABCDEF".charAt(bs[i] & 15)))
            );
            str.append("  ");
        }
        return str.toString();
    }


    /**
     * byte数组 转 hex字符串
     *
     * @param src byte[]数据
     * @return hex 字符串
     */
    public static String bytesToHex(byte[] src) {
        // Same digits as bytesToSpacedHex without separators, e.g. {0x0A, 0xFF} gives "0AFF".
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < src.length; i++) {
            stringBuilder.append(String.valueOf("0123456789ABCDEF".charAt((src[i] & 0xF0) >> 4))
                    .concat(String.valueOf("0123456789ABCDEF".charAt(src[i] & 0x0F)))
            );
        }
        return stringBuilder.toString();
    }

    /**
     * Description: data 为 字符串 且为bit类型的。
     *
     * @return byte
     * @throws RuntimeException when bit string's length is not equal to 8
     * @throws RuntimeException when bit string includes not 0 or 1
     */
    public static byte bitsToByte(String data) {
        if (data == null) {
            throw new RuntimeException(
                    "when bit string convert to byte, Object can not be null!");
        }
        if (8 != data.length()) {
            throw new RuntimeException(
                    "bit string'length must be 8");
        }

        byte b = 0;
        try {
            // A leading '1' is shifted into the negative byte range, e.g. "10000001" is 129 and
            // becomes -127. A first character other than '0' or '1' matches neither branch and
            // returns 0 without an exception.
            if (data.charAt(0) == '0') {
                b = (byte) Integer.parseInt(data, 2);
            } else if (data.charAt(0) == '1') {
                b = (byte) (Integer.parseInt(data, 2) - 256);
            }
        } catch (NumberFormatException e) {
            throw new RuntimeException(
                    "bit string convert to byte failed, byte String must only include 0 and 1!");
        }

        return b;
    }


    /**
     * byte 字节转化成二进制字符串
     *
     * @return String
     */
    public static String byteToBits(byte data) {
        // High nibble then low nibble from the lookup table, e.g. 0xA5 gives "1010" + "0101";
        // masking before the shift keeps the index within 0 to 15 for negative bytes.
        StringBuilder stringBuilder = new StringBuilder();
        String recvString = "";
        recvString = stringBuilder.append(recvString).append(
                BIT_NIBBLES[(data & 0xF0) >> 4]).toString();
        recvString = new StringBuilder().append(recvString).append(
                BIT_NIBBLES[data & 0x0F]).toString();
        return recvString;
    }

    /**
     * 字节数组转成float
     *
     * @param data   字节数组
     * @param offset 开始位置
     */
    public static float bytesToFloat(byte[] data, int offset) {
        int fbit;
        // Big-endian over data[offset] to data[offset + 3], which must all exist; each mask
        // removes the sign extension the shifted byte picks up when promoted to int.
        fbit = (int) ((0xff & data[offset + 3])
                | (0xff00 & (data[offset + 2] << 8))
                | (0xff0000 & (data[offset + 1] << 16))
                | (0xff000000 & (data[offset] << 24)));
        return Float.intBitsToFloat(fbit);

    }


    /**
     * 字节数组转成int
     */
    public static int bytesToInt(byte[] data) {
        int res = 0;
        for (int i = 0; i < 4; i++) {
            // Big-endian over the first four bytes, e.g. {0, 0, 1, 2} gives 258; the shifted
            // values never overlap, so adding them equals OR-ing them.
            res += (data[i] & 0xff) << (3 - i) * 8;
        }
        return res;
    }


    public static String toHexString(byte[] bytes) {

        // Gives the same text as bytesToHex using the shared HEX_CHARS table.
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_CHARS[v >>> 4];
            hexChars[j * 2 + 1] = HEX_CHARS[v & 0x0F];
        }
        return new String(hexChars);
    }

    public static float bytesToFloatLE(byte[] data) {
        int fbit;
        // Little-endian: data[0] is the lowest byte. Because shift binds tighter than &, the first
        // term is 0xff & data[0], the same as the others.
        fbit = (int) (0xff & data[0] << 0
                | (0xff & data[1]) << 8
                | (0xff & data[2]) << 16
                | (0xff & data[3]) << 24);
        return Float.intBitsToFloat(fbit);
    }

    /**
     * Int 转 byte[]
     */
    public static byte[] intToBytes(int value) {
        // Little-endian, e.g. 0x01020304 gives {04, 03, 02, 01}, the reverse of
        // PacketUtils.intToBytes.
        byte[] bytes = new byte[4];
        bytes[3] = (byte) ((byte) (value >> 24) & 0xFF);
        bytes[2] = (byte) ((byte) (value >> 16) & 0xFF);
        bytes[1] = (byte) ((byte) (value >> 8) & 0xFF);
        bytes[0] = (byte) (value & 0xFF);
        return bytes;
    }


}
