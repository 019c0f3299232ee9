package app.ble.sync;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.crrepa.ble.conn.CRPBleConnection;
import com.crrepa.ble.conn.bean.CRPWatchFaceBackgroundInfo;
import com.crrepa.ble.conn.bean.CRPWatchFaceLayoutInfo;
import com.crrepa.ble.conn.callback.CRPDeviceWatchFaceLayoutCallback;

/**
 * When the watch reports its dial layout, this scales the image at $imagePath to that size, adds a
 * thumbnail if the layout asks for one, and sends both as the background.
 */
public final class WatchFaceLayoutHandler implements CRPDeviceWatchFaceLayoutCallback {
    public final CrpManager owner;
    public final String $imagePath;

    public WatchFaceLayoutHandler(CrpManager crpManager, String str) {
        this.owner = crpManager;
        this.$imagePath = str;
    }

    @Override
    public final void onWatchFaceLayoutChange(CRPWatchFaceLayoutInfo layoutInfo) {
        CrpManager crpManager = this.owner;
        String str = this.$imagePath;
        int height = layoutInfo.getHeight();
        int width = layoutInfo.getWidth();
        // A file that does not decode to a bitmap ends the send as a failed one.
        Bitmap decodeFile = BitmapFactory.decodeFile(str);
        if (decodeFile == null) {
            new DialSendListener().onError(-1);
            return;
        }
        int width2 = decodeFile.getWidth();
        int height2 = decodeFile.getHeight();
        Matrix matrix = new Matrix();
        // X and Y are scaled independently, so the aspect ratio is not kept. For example, a
        // 480x640 image scaled to a 240x240 layout uses factors 0.5 and 0.375.
        matrix.postScale(((float) width) / ((float) width2), ((float) height) / ((float) height2));
        Bitmap createBitmap = Bitmap.createBitmap(decodeFile, 0, 0, width2, height2, matrix, false);
        int thumWidth = layoutInfo.getThumWidth();
        int thumHeight = layoutInfo.getThumHeight();
        Bitmap bitmap = null;
        // A thumbnail is made only when both thumbnail dimensions are positive. Otherwise a null
        // thumbnail is sent.
        if (thumHeight > 0 && thumWidth > 0) {
            int width3 = createBitmap.getWidth();
            int height3 = createBitmap.getHeight();
            Matrix matrix2 = new Matrix();
            // The thumbnail is scaled from the already resized bitmap, not from the original file.
            matrix2.postScale(((float) thumWidth) / ((float) width3), ((float) thumHeight) / ((float) height3));
            bitmap = Bitmap.createBitmap(createBitmap, 0, 0, width3, height3, matrix2, false);
        }
        CRPWatchFaceBackgroundInfo backgroundInfo = new CRPWatchFaceBackgroundInfo(createBitmap, bitmap, layoutInfo.getCompressionType());
        CRPBleConnection bleConnection = crpManager.bleConnection;
        if (bleConnection != null) {
            // With no connection nothing is sent, and no DIAL_SEND_END event follows.
            bleConnection.sendWatchFaceBackground(backgroundInfo, new DialSendListener());
        }
    }
}
