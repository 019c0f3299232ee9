/*
 * Wraps a DfuAdapter made from the context. Callers connect, call loadFirmware and then startOta,
 * which hands the loaded bytes to startOtaProcedure. readDeviceInfo and applyConfig do nothing, so
 * where they fall in that order has no effect. loadFirmware keeps FileHelper's result, which is
 * null for a file that can't be read, and startOta passes whatever was loaded last.
 */
package app.ota.realtek;

import android.content.Context;

import com.realsil.sdk.dfu.utils.DfuAdapter;

import app.util.FileHelper;

/**
 * A Realtek-platform firmware update over the vendor's DFU adapter: connect, load the image, then
 * start; the adapter reports to the callback it was initialised with.
 */
public class RealtekDfuHelper {
    private final DfuAdapter adapter;
    private byte[] image;

    public RealtekDfuHelper(Context context) {
        adapter = new DfuAdapter(context);
    }

    public DfuAdapter getDfuAdapter() {
        return adapter;
    }

    public void connectDevice(String address) {
        adapter.connectDevice(address);
    }

    /** The watch's OTA service was read when the adapter connected; nothing more is asked. */
    public void readDeviceInfo() {
    }

    public void loadFirmware(Context context, String path) {
        image = FileHelper.getFileBytes(path);
    }

    /** The image goes as it is, with no encryption or section settings. */
    public void applyConfig() {
    }

    public void startOta() {
        adapter.startOtaProcedure(image);
    }
}
