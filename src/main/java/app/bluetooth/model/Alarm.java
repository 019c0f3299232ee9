/*
 * Mutable holder for one watch alarm, filled either by the full constructor or by the empty one
 * plus setters. toString prints hour:minute, repeat, type and enabled, with unpadded numbers, e.g.
 * 7:5.
 */
package app.bluetooth.model;

/**
 * An alarm of the watch: time, repeat days ("1" per day), type and whether it is on.
 */
public class Alarm {
    public byte hour;
    public byte minute;
    /**
     * Holds the alarm type; setType and the constructor's type argument both write here.
     */
    public byte mode;
    public String repeat;
    public boolean enabled;

    public Alarm() {
    }

    public Alarm(boolean enabled, byte hour, byte minute, String repeat, byte type) {
        this.enabled = enabled;
        this.hour = hour;
        this.minute = minute;
        this.repeat = repeat;
        this.mode = type;
    }

    public void setHour(byte hour) {
        this.hour = hour;
    }

    public void setMinute(byte minute) {
        this.minute = minute;
    }

    public void setRepeat(String repeat) {
        this.repeat = repeat;
    }

    public void setType(byte type) {
        this.mode = type;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public String toString() {
        return hour + ":" + minute + " " + repeat + " type " + mode + " " + enabled;
    }
}
