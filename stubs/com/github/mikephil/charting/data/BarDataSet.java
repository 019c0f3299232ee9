/* Stand-in for MPAndroidChart's BarDataSet (not served): bar values and their colours. */
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet {
    public final List<?> values;
    public int[] colors = new int[0];

    public BarDataSet(List<?> values) {
        this.values = values;
    }

    public void setColors(int... colors) {
        this.colors = colors;
    }
}
