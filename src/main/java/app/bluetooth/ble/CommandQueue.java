/*
 * Frames wait in commands in FIFO order. send sets sending and hands the frame's bytes to target;
 * onSent clears the flag and polls the next frame, which is sent only while target is set. Both
 * methods share the instance's lock.
 */
package app.bluetooth.ble;

import java.util.LinkedList;
import java.util.Queue;

/** Sends one frame at a time to the link; the next goes when the link has written the last. */
public class CommandQueue {
    public final Queue<Command> commands = new LinkedList<>();
    /** The link that writes, set while it is ready. */
    public BleBluetooth target;
    public boolean sending;

    public synchronized void send(Command command) {
        sending = true;
        target.write(command.data);
    }

    /** The last frame is written: sends the next one waiting. */
    public synchronized void onSent() {
        sending = false;
        Command next = commands.poll();
        if (next != null && target != null) {
            send(next);
        }
    }
}
