/*
 * Static helpers: a derived DFU address, a find-phone vibration through the system Vibrator, and
 * picture scaling and sampled decoding for dials.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.content.Context;
import android.os.Vibrator;

import com.dradanor.orunningplus.OSportApplciation;

import java.util.Locale;

/** Helpers of the watch link: the DFU address, find phone, and the dial's pictures. */
public final class CommonHelper {
    /** A watch in DFU mode advertises its address with the last byte one higher. */
    public static String getDfuAddress(String address) {
        // Adds one to the last two hex digits and wraps within the byte, with no carry into
        // earlier digits. An address ending in FF ends in 00, and one ending in 0A ends in 0B.
        // Output digits are uppercase, and a tail that isn't hex throws NumberFormatException.
        int last = (Integer.parseInt(address.substring(address.length() - 2), 16) + 1) & 0xFF;
        return address.substring(0, address.length() - 2) + String.format(Locale.US, "%02X", last);
    }

    /** The watch looks for the phone: the phone vibrates three times. */
    public static void handleFindPhone() {
        Vibrator vibrator = (Vibrator) OSportApplciation.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        // No delay, then three 800 ms pulses with 400 ms pauses between them; -1 means the pattern
        // plays once.
        vibrator.vibrate(new long[]{0, 800, 400, 800, 400, 800}, -1);
    }

    /** The picture at width × height in RGB_565, two bytes a pixel as the watch shows it. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        // Scaled with filtering, then returned as an immutable RGB_565 copy.
        return scaled.copy(Bitmap.Config.RGB_565, false);
    }

    /** Decoding options that read the picture no larger than needed for width × height. */
    public static BitmapFactory.Options getBitmapOptions(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while the halved size still covers the target on both sides. For a
        // 4000×3000 file at 454×454: 1 becomes 2, 2 becomes 4, then 500×375 is too short, so the
        // sample is 4 and the picture decodes to about 1000×750. A file that can't be decoded
        // leaves the sample at 1.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return options;
    }
}
