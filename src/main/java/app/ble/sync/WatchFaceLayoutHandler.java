package app.ble.sync;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.crrepa.ble.conn.CRPBleConnection;
import com.crrepa.ble.conn.bean.CRPWatchFaceBackgroundInfo;
import com.crrepa.ble.conn.bean.CRPWatchFaceLayoutInfo;
import com.crrepa.ble.conn.callback.CRPDeviceWatchFaceLayoutCallback;

/**
 * When the watch reports its dial layout, this scales the image at imagePath to that size, adds a
 * thumbnail if the layout asks for one, and sends both as the background.
 */
public final class WatchFaceLayoutHandler implements CRPDeviceWatchFaceLayoutCallback {
    public final CrpManager owner;
    public final String imagePath;

    public WatchFaceLayoutHandler(CrpManager crpManager, String imagePath) {
        this.owner = crpManager;
        this.imagePath = imagePath;
    }

    @Override
    public final void onWatchFaceLayoutChange(CRPWatchFaceLayoutInfo layoutInfo) {
        int height = layoutInfo.getHeight();
        int width = layoutInfo.getWidth();
        // A file that does not decode to a bitmap ends the send as a failed one.
        Bitmap image = BitmapFactory.decodeFile(imagePath);
        if (image == null) {
            new DialSendListener().onError(-1);
            return;
        }
        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();
        Matrix matrix = new Matrix();
        // X and Y are scaled independently, so the aspect ratio is not kept. For example, a
        // 480x640 image scaled to a 240x240 layout uses factors 0.5 and 0.375.
        matrix.postScale((float) width / imageWidth, (float) height / imageHeight);
        Bitmap background = Bitmap.createBitmap(image, 0, 0, imageWidth, imageHeight, matrix, false);
        int thumWidth = layoutInfo.getThumWidth();
        int thumHeight = layoutInfo.getThumHeight();
        Bitmap thumbnail = null;
        // A thumbnail is made only when both thumbnail dimensions are positive. Otherwise a null
        // thumbnail is sent.
        if (thumHeight > 0 && thumWidth > 0) {
            int backgroundWidth = background.getWidth();
            int backgroundHeight = background.getHeight();
            Matrix thumbnailMatrix = new Matrix();
            // The thumbnail is scaled from the already resized background, not from the original file.
            thumbnailMatrix.postScale((float) thumWidth / backgroundWidth, (float) thumHeight / backgroundHeight);
            thumbnail = Bitmap.createBitmap(background, 0, 0, backgroundWidth, backgroundHeight, thumbnailMatrix, false);
        }
        CRPWatchFaceBackgroundInfo backgroundInfo = new CRPWatchFaceBackgroundInfo(background, thumbnail, layoutInfo.getCompressionType());
        CRPBleConnection bleConnection = owner.bleConnection;
        if (bleConnection != null) {
            // With no connection nothing is sent, and no DIAL_SEND_END event follows.
            bleConnection.sendWatchFaceBackground(backgroundInfo, new DialSendListener());
        }
    }
}
