/*
 * Display callbacks for a live workout screen: status, countdown text, pace, calories, distance,
 * steps, time, heart rate and pause values, plus loading progress, added to the Bluetooth status
 * callbacks it extends.
 */
package app.sport.contract;

import app.base.BluetoothStatusListener;

public interface SportView extends BluetoothStatusListener<SportMapView> {
    void showStatus(int status);

    void showCountdownText(String text1, String text2);

    void showPace(int i);

    void showKCal(int i);

    void showKm(int i);

    void showStep(int steps);

    void showTime(int time);

    void showHr(int hrValue);

    void showLoadingProgress();

    void hideLoadingProgress();

    void showPauseLps(int lps);
}
