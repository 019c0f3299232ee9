/* Stand-in for Play services' fitness Value (not served). */
package com.google.android.gms.fitness.data;

public final class Value {
    private float value;

    /**
     * An int and a float share one float field here, while the real Value throws when read in the
     * wrong format.
     */
    public void setInt(int value) {
        this.value = value;
    }

    public void setFloat(float value) {
        this.value = value;
    }

    public int asInt() {
        return (int) value;
    }

    public float asFloat() {
        return value;
    }
}
