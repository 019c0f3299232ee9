/*
 * Stand-in for Play services' fitness DataType (not served), under the names the callers use:
 * a steps, f calories, n distance, j heart rate, u height, v weight; U, V and W are only asked
 * for.
 */
package com.google.android.gms.fitness.data;

public final class DataType {
    public static final DataType a = new DataType("com.google.step_count.delta");
    public static final DataType f = new DataType("com.google.calories.expended");
    public static final DataType n = new DataType("com.google.distance.delta");
    public static final DataType j = new DataType("com.google.heart_rate.bpm");
    public static final DataType u = new DataType("com.google.height");
    public static final DataType v = new DataType("com.google.weight");
    public static final DataType U = new DataType("com.google.step_count.cumulative");
    public static final DataType V = new DataType("com.google.distance.cumulative");
    public static final DataType W = new DataType("com.google.calories.bmr");

    public final String name;

    private DataType(String name) {
        this.name = name;
    }
}
