/* Stand-in for Play services' fitness Field (not served). */
package com.google.android.gms.fitness.data;

public final class Field {
    public static final Field FIELD_STEPS = new Field("steps");
    public static final Field FIELD_CALORIES = new Field("calories");
    public static final Field FIELD_DISTANCE = new Field("distance");
    public static final Field FIELD_BPM = new Field("bpm");
    public static final Field FIELD_HEIGHT = new Field("height");
    public static final Field FIELD_WEIGHT = new Field("weight");

    /**
     * Only names here; Play services fields also carry a format.
     */
    public final String name;

    private Field(String name) {
        this.name = name;
    }
}
