/* Stand-in for Play services' fitness Field (not served), under the names the callers use. */
package com.google.android.gms.fitness.data;

public final class Field {
    public static final Field c = new Field("steps");
    public static final Field u = new Field("calories");
    public static final Field l = new Field("distance");
    public static final Field f = new Field("bpm");
    public static final Field m = new Field("height");
    public static final Field n = new Field("weight");

    public final String name;

    private Field(String name) {
        this.name = name;
    }
}
