/*
 * Maps a notification source code to a package name and saves the switch state under that package.
 * Codes 6 and 7 are resolved at call time through the PackageManager; the rest come from a fixed
 * table. NotificationListener uses the same packageOf, so both sides agree on the key.
 */
package com.dradanor.orunningplus.function.notification;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * The switch of a notification source: saves the new state for the source's package. Codes 6 and
 * 7 are the phone's dialer and SMS apps, found as the screen finds them.
 */
public final class NotifiSwitchListener extends Lambda<Unit> implements Function1<Boolean, Unit> {
    /**
     * Indexed by code 0 to 14; entries 6 and 7 are null and never read, because packageOf answers
     * those codes first.
     */
    private static final String[] PACKAGES = {"com.linkedin.android", "jp.naver.line.android", "com.viber.voip",
            "com.skype.raider", "com.microsoft.office.outlook", "APP_PACKAGE_OTHEER", null, null,
            "com.tencent.mobileqq", "com.tencent.mm", "com.facebook.katana", "com.facebook.orca",
            "com.twitter.android", "com.whatsapp", "com.instagram.android"};

    public final int code;
    public final NotifiManagerActivity activity;

    public NotifiSwitchListener(int code, NotifiManagerActivity activity) {
        // The arity passed to Lambda is 1, matching the single Boolean argument of invoke.
        super(1);
        this.code = code;
        this.activity = activity;
    }

    @Override
    public Unit invoke(Boolean isOpen) {
        // The package is looked up again on every toggle, so codes 6 and 7 follow whichever dialer
        // or SMS app currently handles the intent.
        activity.setNotifyEnabled(isOpen, packageOf(code, activity.getPackageManager()));
        return Unit.INSTANCE;
    }

    /** The package of a source's code (0 to 14). */
    public static String packageOf(int code, PackageManager packageManager) {
        if (code == 6) {
            // If no activity handles the intent, the action string itself is returned, so the
            // switch still has a fixed key.
            return handler(packageManager, new Intent("android.intent.action.DIAL"), "android.intent.action.DIAL");
        }
        if (code == 7) {
            return handler(packageManager, new Intent("android.intent.action.SENDTO", Uri.parse("smsto:10086")), "android.intent.action.SENDTO");
        }
        // Codes outside 0 to 14 throw ArrayIndexOutOfBoundsException.
        return PACKAGES[code];
    }

    private static String handler(PackageManager packageManager, Intent intent, String fallback) {
        ResolveInfo info = packageManager.resolveActivity(intent, 0);
        // resolveActivity gives null when nothing handles the intent, and then the fallback is
        // used.
        return info != null ? info.activityInfo.packageName : fallback;
    }
}
