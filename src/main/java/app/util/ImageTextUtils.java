/*
 * cropSquare followed by toRound turns any picture into a round RGB_565 dial image; fullToHalf
 * maps full-width characters to ASCII for the watch.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

/** Pictures for a round dial, and text the watch can show. */
public final class ImageTextUtils {
    /** The largest centred square of the picture. */
    public static Bitmap cropSquare(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // The offsets centre the square: a 400×300 picture gives a 300×300 square starting at x
        // 50.
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
    }

    /** The square picture inside a circle, black outside it, in RGB_565. */
    public static Bitmap toRound(Bitmap bitmap) {
        // Only the width is used, so the input should be square, as cropSquare's output is; a
        // taller picture shows only its top square.
        int size = bitmap.getWidth();
        Bitmap round = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(round).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return round;
    }

    /** Full-width letters, digits and signs become their half-width forms, the full-width space a space. */
    public static String fullToHalf(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == '\u3000') {
                chars[i] = ' ';
            } else if (chars[i] >= '\uFF01' && chars[i] <= '\uFF5E') {
                // The full-width block U+FF01 to U+FF5E sits 0xFEE0 above ASCII 0x21 to 0x7E, so
                // U+FF21 becomes U+0041, 'A'. Other characters are left unchanged.
                chars[i] = (char) (chars[i] - 0xFEE0);
            }
        }
        return new String(chars);
    }
}
