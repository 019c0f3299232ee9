/*
 * Starts a BLE scan filtered to the ISP address and returns the first match, or null after waiting
 * at most 5 seconds. The scan callback and the waiting thread share a one-slot array and a latch,
 * and the scan is stopped in the finally block on every path.
 */
package app.ota.microdfu.internal.scanner;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;

import com.valbelia.bluetooth.le.scanner.ScanResult;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Looks for a watch that came back in ISP mode under its ISP address, for up to 5 s.
 */
public class IspDeviceScanner {

    public ScanResult scan(String appAddress, String ispAddress) {
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        // Returns null before scanning when the adapter has no LE scanner, for example while
        // Bluetooth is off.
        if (scanner == null) return null;
        final ScanResult[] found = new ScanResult[1];
        final CountDownLatch latch = new CountDownLatch(1);
        ScanCallback callback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, android.bluetooth.le.ScanResult result) {
                // Each result overwrites the slot, but the latch counts down only once, so the
                // first result ends the wait.
                found[0] = new ScanResult(result.getDevice());
                latch.countDown();
            }
        };
        scanner.startScan(Collections.singletonList(new ScanFilter.Builder().setDeviceAddress(ispAddress).build()),
                new ScanSettings.Builder().build(), callback);
        try {
            // The return value of await is not used: after a timeout found[0] is still null. An
            // interrupt also ends the wait early.
            latch.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException ignored) {
        } finally {
            scanner.stopScan(callback);
        }
        return found[0];
    }
}
