/*
 * Immutable event holding a control code and a flag; the one-argument constructor leaves flag
 * false.
 */
package app.event;

/**
 * A sport-screen control from the watch: 1 end, 2 pause, 3 restart, 4 screen on or off (flag).
 */
public class MessageEvent {
    public final int code;
    public final boolean flag;

    public MessageEvent(int code) {
        this(code, false);
    }

    public MessageEvent(int code, boolean flag) {
        this.code = code;
        this.flag = flag;
    }
}
