/*
 * Lets the caller call off a push through cancel.
 */
package watchface.push;

/**
 * A watch-face push under way.
 */
public interface PushHandle {
    void cancel();
}
