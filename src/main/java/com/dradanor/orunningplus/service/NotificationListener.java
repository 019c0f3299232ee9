/*
 * Matches each posted notification's package against the source codes 0 to 14 from
 * NotifiSwitchListener. If the matching source's switch is on, it sends a NotificationDate with
 * the title and text to the device manager. The first matching code ends the search whether or not
 * anything is sent.
 */
package com.dradanor.orunningplus.service;

import android.app.Notification;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.dradanor.orunningplus.bean.NotificationDate;
import com.dradanor.orunningplus.function.notification.NotifiManagerActivity;

import java.util.Objects;

import app.ble.sync.DeviceManager;
import app.constant.NotificationPackages;
import app.core.main.util.AppLog;
import com.dradanor.orunningplus.function.notification.NotifiSwitchListener;

/**
 * Hears the phone's notifications: one of an app whose switch is on in the notification switches
 * screen goes to the watch with its title and text, the dialer's as a call and the SMS app's as a
 * message. Apps off or not in that list send nothing, nor does one that the watch's manager refuses
 * (a call without a title).
 */
public class NotificationListener extends NotificationListenerService {

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        String pkg = sbn.getPackageName();
        // Codes run in order, and for every code from 8 up the dialer and SMS lookups of codes 6
        // and 7 run first, costing two PackageManager resolves per notification.
        for (int code = 0; code < 15; code++) {
            if (pkg.equals(NotifiSwitchListener.packageOf(code, getPackageManager()))) {
                // The switch is read by package name, the same key setNotifyEnabled writes through
                // NotifiSwitchListener.
                if (NotifiManagerActivity.isNotifyEnabled(pkg)) {
                    Bundle extras = sbn.getNotification().extras;
                    // The dialer and SMS apps are sent as the CALL and SMS sources, not under
                    // their own package names.
                    String source = code == 6 ? NotificationPackages.CALL : code == 7 ? NotificationPackages.SMS : pkg;
                    try {
                        // A missing title or text becomes an empty string, e.g. a notification
                        // with no EXTRA_TEXT sends "".
                        DeviceManager.holder().sendNotification(new NotificationDate(source,
                                Objects.toString(extras.getCharSequence(Notification.EXTRA_TITLE), ""),
                                Objects.toString(extras.getCharSequence(Notification.EXTRA_TEXT), "")));
                    } catch (IllegalArgumentException e) {
                        // The notification is only logged as dropped; nothing is retried.
                        AppLog.warn("notification dropped " + e);
                    }
                }
                // Stops at the first match, so a package matches at most one code.
                return;
            }
        }
    }
}
