/*
 * Each request starts in INIT. Its state is a public, mutable field that callers move on to SENT
 * and END.
 */
package ble.sdk.core;

/**
 * A request on a watch link and where it stands.
 */
public abstract class Request {
    public enum State {INIT, SENT, END}

    public State state = State.INIT;
}
