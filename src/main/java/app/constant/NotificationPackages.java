/*
 * String constants call and sms, used as the package names.
 */
package app.constant;

/** The names calls and messages go under when they are sent to the watch. */
public final class NotificationPackages {
    public static final String CALL = "call";
    public static final String SMS = "sms";
}
