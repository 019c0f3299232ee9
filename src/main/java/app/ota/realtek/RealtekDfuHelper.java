package app.ota.realtek;

import android.content.Context;

import com.realsil.sdk.dfu.utils.DfuAdapter;

/** A Realtek-platform firmware update over the vendor's DFU adapter. */
public class RealtekDfuHelper {
    private final Context context;
    private final DfuAdapter adapter = new DfuAdapter();
    private String address;
    private String firmwarePath;

    public RealtekDfuHelper(Context context) {
        this.context = context;
    }

    public DfuAdapter getDfuAdapter() {
        return adapter;
    }

    public void connectDevice(String address) {
        this.address = address;
    }

    public void readDeviceInfo() {
    }

    public void loadFirmware(Context context, String path) {
        this.firmwarePath = path;
    }

    public void applyConfig() {
    }

    public void startOta() {
    }
}
