/*
 * Receives a result tagged with main and sub ids and an untyped payload.
 */
package app.bluetooth.command;

public interface CommandCallback {
    void onResult(byte mainId, byte subId, Object data);
}
