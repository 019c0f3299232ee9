/*
 * Probes a watch's services in a fixed order: first SifliDfuController, then MicroDfuUpdater, then
 * Platform8's service, and the first match is returned. If building or probing either of the first
 * two throws, the result is null and Platform8 is never checked.
 */
package app.ota.microdfu;

import android.bluetooth.BluetoothGatt;
import android.content.Intent;

import com.cqkct.fundo.dfu.DfuBaseService;

/**
 * Tells a watch's platform from its GATT services: SiFli (9), MicroDfu (7) or the Goodix DFU
 * service (8); null when none is there.
 */
public class PlatformDetector {

    public PlatformStrategy detect(Intent intent, DfuBaseService service, BluetoothGatt gatt) {
        try {
            SifliDfuController sifli = new SifliDfuController(intent, service);
            if (sifli.findDfuCharacteristic(intent, gatt)) return sifli;
            MicroDfuUpdater micro = new MicroDfuUpdater(intent, service);
            if (micro.findCharacteristics(intent, gatt)) return micro;
        } catch (Exception e) {
            return null;
        }
        return gatt.getService(Platform8.SERVICE_UUID) != null ? new Platform8(service) : null;
    }
}
