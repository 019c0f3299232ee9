/*
 * A single shared parameter holder: callers fill its public fields before an update, and
 * PxiOtaManager reads firmwareData, flashAddress, needErase and timeout (in seconds) from
 * getInstance().
 */
package app.ota.pxi;

/** The parameters of a PXI-platform firmware update. */
public class PxiBleOTAhelper {
    private static final PxiBleOTAhelper INSTANCE = new PxiBleOTAhelper();

    public String deviceVersion;
    public String targetVersion;
    public String fileName;
    public int timeSyncInterval;
    public int cmdTimeout;
    public int timeout;
    public int flashAddress;
    public boolean needErase;
    public byte[] firmwareData;

    public static PxiBleOTAhelper getInstance() {
        return INSTANCE;
    }
}
