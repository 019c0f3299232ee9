/*
 * Turns an Android Bitmap into a byte array of packed pixels in one of sixteen color layouts,
 * optionally preceded by an 8-byte width/height/size header. The constructor fixes the bitmap and
 * where the header and pixel data start. encode checks the mode against SUPPORTED_MODES, then
 * reads every pixel with getPixel row by row, top to bottom and left to right, and writes it from
 * dataOffset onward. The header is filled in only after the pixel bytes exist, because its size
 * field depends on the final array length. Bytes before headerOffset are left zero.
 */
package com.valbelia.bluetooth.conn;

import android.graphics.Bitmap;

import com.valbelia.bluetooth.utils.bytes.ByteArrayWriter;
import com.valbelia.bluetooth.utils.bytes.ByteWriter;

import java.io.ByteArrayOutputStream;
import java.security.InvalidParameterException;
import java.util.EnumSet;

/**
 * Holds one bitmap and a fixed byte layout; encode can be called repeatedly with different modes,
 * and each call reads the bitmap's pixels afresh.
 */
public class BitmapConverter {

    private static final boolean DEBUG = false;
    /**
     * Exactly the modes that encode's switch has a case for; encode rejects any other mode before
     * allocating anything.
     */
    public static final EnumSet<ColorMode> SUPPORTED_MODES = EnumSet.of(
            ColorMode.ARGB,
            ColorMode.RGBA,
            ColorMode.BGR222,
            ColorMode.BGR233,
            ColorMode.BGR323,
            ColorMode.BGR332,
            ColorMode.RGB111,
            ColorMode.RGB222,
            ColorMode.RGB233,
            ColorMode.RGB323,
            ColorMode.RGB332,
            ColorMode.RGB565,
            ColorMode.BGR565,
            ColorMode.BGRX2222,
            ColorMode.RGBX2222,
            ColorMode.RGBX4444);

    private final Bitmap bitmap;
    private boolean withHeader;
    /**
     * Index of the first header byte; when no header is written it still shifts the pixel data by
     * this many zero bytes.
     */
    private final int headerOffset;
    /**
     * Index of the first pixel byte: headerOffset plus 8 with a header. For example, headerOffset
     * 4 gives 12 with a header and 4 without one.
     */
    private final int dataOffset;

    // headerOffset：头部（及其后数据）在数组中的起始偏移
    public BitmapConverter(Bitmap bitmap, boolean withHeader, int headerOffset) {
        this.bitmap = bitmap;
        this.withHeader = withHeader;
        this.headerOffset = headerOffset;
        this.dataOffset = headerOffset + (withHeader ? 8 : 0);
    }

    /**
     * Allocates dataOffset bytes plus the packed pixels (4, 2 or 1 byte per pixel, or 3 bytes per
     * pixel pair for RGBX4444), fills them, then writes the header if enabled. A mode outside
     * SUPPORTED_MODES throws InvalidParameterException. A null mode fails the EnumSet contains
     * test and then throws NullPointerException while the message is built.
     */
    public byte[] encode(ColorMode colorMode) {
        if (!SUPPORTED_MODES.contains(colorMode))
            throw new InvalidParameterException("unsupported color mode：" + colorMode.getName());

        byte[] array = null;
        int offset = 0;

        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();

        // 偏移量
        offset = this.dataOffset;

        // offset starts at dataOffset and each case advances it as it writes, so pixel bytes never
        // overlap the header region.
        switch (colorMode) {
            case ARGB: {
                // Stores the getPixel int unchanged, alpha included, in whatever byte order
                // ByteWriter.writeInt32 uses, the same writer the header's size field uses.
                array = new byte[offset + width * height * 4];
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        int color = bitmap.getPixel(x, y);
                        ByteWriter.writeInt32(array, offset, color);
                        offset += 4;
                    }
                }
                break;
            }

            case RGBA: {
                array = new byte[offset + width * height * 4];
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        int color = bitmap.getPixel(x, y);
                        // Reorders the ARGB int into R, G, B, A bytes; for example, 0x80112233
                        // becomes 0x11, 0x22, 0x33, 0x80.
                        array[offset++] = (byte) ((color >> 16) & 255);
                        array[offset++] = (byte) ((color >> 8) & 255);
                        array[offset++] = (byte) (color & 255);
                        array[offset++] = (byte) ((color >> 24) & 255);
                    }
                }
                break;
            }

            case RGB111: {
                array = new byte[offset + width * height];
                final int mask_red = 128;
                final int mask_green = 128;
                final int mask_blue = 128;
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        int color = bitmap.getPixel(x, y);
                        // Keeps only the top bit of each channel and places red, green and blue in
                        // bits 2, 1 and 0. For example, 0xFF80FF00 gives red 0x80>>5 = 4, green
                        // 0x80>>6 = 2 and blue 0, so 6.
                        array[offset++] = (byte) ((((color >> 16) & mask_red) >> 5)
                                                | (((color >> 8) & mask_green) >> 6)
                                                | ((color & mask_blue) >> 7));
                    }
                }
                break;
            }

            case RGB222: {
                array = new byte[offset + width * height];
                final int mask_red = 192;
                final int mask_green = 192;
                final int mask_blue = 192;
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        int color = bitmap.getPixel(x, y);
                        // The top two bits of each channel land in bits 5-4 (red), 3-2 (green) and
                        // 1-0 (blue); bits 7-6 stay zero. For example, red 0xC0, green 0x40 and
                        // blue 0x80 give 0x30 | 0x04 | 0x02 = 0x36.
                        array[offset++] = (byte) ((((color >> 16) & mask_red) >> 2)
                                                | (((color >> 8) & mask_green) >> 4)
                                                | ((color & mask_blue) >> 6));
                    }
                }
                break;
            }

            case RGB233: {
                array = new byte[offset + width * height];
                final int mask_red = 192;
                final int mask_green = 224;
                final int mask_blue = 255;
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        int color = bitmap.getPixel(x, y);
                        // Red's top 2 bits stay in bits 7-6 and green's top 3 go to bits 5-3.
                        // Blue's top 3 go to bits 2-0 through the >>5 shift, since its mask keeps
                        // the whole byte.
                        array[offset++] = (byte) ((((color >> 16) & mask_red))
                                                | (((color >> 8) & mask_green) >> 2)
                                                | ((color & mask_blue) >> 5));
                    }
                }
                break;
            }

            case RGB323: {
                array = new byte[offset + width * height];
                final int mask_red = 224;
                final int mask_green = 192;
                final int mask_blue = 255;
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        int color = bitmap.getPixel(x, y);
                        // Red's top 3 bits stay in bits 7-5, green's top 2 go to bits 4-3 and
                        // blue's top 3 go to bits 2-0.
                        array[offset++] = (byte) ((((color >> 16) & mask_red))
                                                | (((color >> 8) & mask_green) >> 3)
                                                | ((color & mask_blue) >> 5));
                    }
                }
                break;
            }

            case RGB332: {
                array = new byte[offset + width * height];
                final int mask_red = 224;
                final int mask_green = 224;
                final int mask_blue = 192;
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        int color = bitmap.getPixel(x, y);
                        // Red's top 3 bits go to bits 7-5, green's top 3 to bits 4-2 and blue's
                        // top 2 to bits 1-0. For example, white 0xFFFFFFFF gives 0xE0 | 0x1C |
                        // 0x03 = 0xFF.
                        array[offset++] = (byte) ((((color >> 16) & mask_red))
                                                | (((color >> 8) & mask_green) >> 3)
                                                | ((color & mask_blue) >> 6));
                    }
                }
                break;
            }

            case RGB565: {
                array = new byte[offset + width * height * 2];
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        int color = bitmap.getPixel(x, y);
                        // Each shift moves a channel's top bits into place: red bits 23-19 to
                        // 15-11, green bits 15-10 to 10-5, blue bits 7-3 to 4-0. The masks also
                        // drop the alpha byte. For example, 0xFFFF8000 gives 0xF800 | 0x0400 | 0 =
                        // 0xFC00.
                        final int value = (
                                          ((color >> 8) & 0xF800) | ((color >> 5) & 0x07E0)
                                        | ((color >> 3) & 0x001F)
                                        );
                        ByteArrayWriter.writeInt16(array, offset, value);
                        offset += 2;
                    }
                }
                break;
            }

            case BGR222: {
                array = new byte[offset + width * height];
                final int mask_red = 192;
                final int mask_green = 192;
                final int mask_blue = 192;
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        int color = bitmap.getPixel(x, y);
                        // The (color >> 16) term is the red byte, so red ends in bits 1-0, green
                        // in bits 3-2 and blue in bits 5-4; bits 7-6 stay zero.
                        array[offset++] = (byte) ((((color >> 16) & mask_blue) >> 6)
                                                | (((color >> 8) & mask_green) >> 4)
                                                | ((color & mask_red) >> 2));
                    }
                }
                break;
            }

            case BGR233: {
                array = new byte[offset + width * height];
                final int mask_red = 192;
                final int mask_green = 224;
                final int mask_blue = 255;
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        int color = bitmap.getPixel(x, y);
                        // The red byte gives its top 3 bits to bits 2-0, green's top 3 go to bits
                        // 5-3 and blue's top 2 stay in bits 7-6.
                        array[offset++] = (byte) ((((color >> 16) & mask_blue) >> 5)
                                                | (((color >> 8) & mask_green) >> 2)
                                                | (color & mask_red));
                    }
                }
                break;
            }

            case BGR323: {
                array = new byte[offset + width * height];
                final int mask_red = 224;
                final int mask_green = 192;
                final int mask_blue = 255;
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        int color = bitmap.getPixel(x, y);
                        // Red's top 3 bits go to bits 2-0, green's top 2 to bits 4-3 and blue's
                        // top 3 stay in bits 7-5.
                        array[offset++] = (byte) ((((color >> 16) & mask_blue) >> 5)
                                                | (((color >> 8) & mask_green) >> 3)
                                                | (color & mask_red));
                    }
                }
                break;
            }

            case BGR332: {
                array = new byte[offset + width * height];
                final int mask_red = 224;
                final int mask_green = 224;
                final int mask_blue = 192;
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        int color = bitmap.getPixel(x, y);
                        // Red's top 2 bits go to bits 1-0, green's top 3 to bits 4-2 and blue's
                        // top 3 stay in bits 7-5.
                        array[offset++] = (byte) ((((color >> 16) & mask_blue) >> 6)
                                                | (((color >> 8) & mask_green) >> 3)
                                                | (color & mask_red));
                    }
                }
                break;
            }

            case BGRX2222: {
                array = new byte[offset + width * height];
                final int mask_red = 192;
                final int mask_green = 192;
                final int mask_blue = 192;
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        int color = bitmap.getPixel(x, y);
                        // Blue's top 2 bits stay in bits 7-6, green's go to 5-4 and red's to 3-2,
                        // leaving bits 1-0 zero. For example, 0xFF4080C0 gives 0xC0 | 0x20 | 0x04
                        // = 0xE4.
                        array[offset++] = (byte) ((((color >> 16) & mask_blue) >> 4)
                                                | (((color >> 8) & mask_green) >> 2)
                                                | (color & mask_red));
                    }
                }
                break;
            }

            case BGR565: {
                array = new byte[offset + (width * height * 2)];
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        int color = bitmap.getPixel(x, y);
                        // Like RGB565 with red and blue swapped: color << 8 moves blue bits 7-3 to
                        // 15-11, and color >> 19 moves red bits 23-19 to 4-0. The 0x001F mask
                        // drops bits sign-extended from alpha. For example, 0xFF0000FF gives
                        // 0xF800.
                        final int value = (
                                 ((color << 8) & 0xF800) | ((color >> 5) & 0x07E0)
                               | ((color >> 19) & 0x001F)
                        );
                      ByteArrayWriter.writeInt16(array, offset, value);
                        offset += 2;
                    }
                }
                break;
            }

            case RGBX2222: {
                array = new byte[offset + width * height];
                final int mask_red = 192;
                final int mask_green = 192;
                final int mask_blue = 192;
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        int color = bitmap.getPixel(x, y);
                        // Red's top 2 bits stay in bits 7-6, green's go to 5-4 and blue's to 3-2,
                        // leaving bits 1-0 zero.
                        array[offset++] = (byte) ((((color >> 16) & mask_red))
                                                | (((color >> 8) & mask_green) >> 2)
                                                | ((color & mask_blue) >> 4));
                    }
                }
                break;
            }

            case RGBX4444:
                // A growable stream is used because the row padding makes the size less direct.
                // Its first dataOffset bytes are zeros that the header code overwrites when a
                // header is enabled.
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // OutputStream.write(byte[]) declares IOException, so the call needs a try even
                // though an in-memory stream does not throw it.
                try {
                    stream.write(new byte[offset]);
                } catch (Exception e) {
                    // ignored
                }
                final int mask_red = 240;
                final int mask_green = 240;
                final int mask_blue = 240;
                // two pixels are packed into three bytes: R1G1 B1R2 G2B2
                byte firstPixelBlue = 0;
                boolean firstPixelWaiting = false;
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        final int color = bitmap.getPixel(x, y);
                        // firstPixelWaiting is set while a first pixel waits for its partner, and
                        // firstPixelBlue keeps only that pixel's blue byte. For example, the pixels 0xFF123456 then
                        // 0xFFABCDEF give 0x13, 0x5A, 0xCE.
                        if (!firstPixelWaiting) {
                            // Starts a pair: the red and green high nibbles fill one byte, and the
                            // whole blue byte is held for the pair's second byte.
                            stream.write((byte) (((color >> 16) & mask_red) | ((color >> 8 >> 4) & 15)));
                            firstPixelWaiting = true;
                            firstPixelBlue = (byte) color;
                        } else {
                            // firstPixelBlue is a sign-extended byte, but masking with 240 keeps only
                            // its high nibble.
                            stream.write((byte) ((firstPixelBlue & mask_blue) | ((color >> 16 >> 4) & 15)));
                            // The second pixel's green and blue high nibbles fill the third byte,
                            // completing the pair.
                            stream.write((byte) (((color >> 8) & mask_green) | ((color >> 4) & 15)));
                            firstPixelWaiting = false;
                        }
                    }
                    // Pairing restarts on every row. With an odd width, the last pixel's blue
                    // nibble is written with a zero low nibble and one zero byte follows, so every
                    // row takes ceil(width / 2) * 3 bytes. For example, width 3 gives 3 + 1 + 1 +
                    // 1 = 6.
                    if (firstPixelWaiting) {
                        stream.write((byte) (firstPixelBlue & mask_blue));
                        firstPixelWaiting = false;
                    }
                    if (width % 2 == 1) {
                        stream.write((byte) 0);
                    }
                }
                // The length already includes the dataOffset leading bytes and any row padding, so
                // the header size below is computed the same way as for the other modes.
                array = stream.toByteArray();
                break;

            default:
                // Not reached for any mode in SUPPORTED_MODES, since each of them has its own
                // case.
                throw new RuntimeException("unsupported color mode：" + colorMode.getName());
        }

        if (array == null)
            throw new RuntimeException("convert color mode " + colorMode.getName() + " failure");

        if (withHeader) {
            // 添加头部，最后4Byte会计算并写入数据大小
            // width + height + size + data
            //   2     +    2    +  4 + data
            ByteWriter.writeInt16(array, headerOffset, width);
            ByteWriter.writeInt16(array, headerOffset + 2, height);
            // The size counts every byte after the 8-byte header, padding included. For example, a
            // 3x2 RGB565 bitmap with headerOffset 0 gives 8 + 12 = 20 bytes and size 12.
            ByteWriter.writeInt32(array, headerOffset + 4, array.length - headerOffset - 8);
        }

        // Each call builds a new array, from new byte[] or toByteArray, so the caller owns the
        // result.
        return array;
    }
}
