/* Stand-in for MPAndroidChart's AxisBase (not served): an axis and its label count. */
package com.github.mikephil.charting.components;

public class AxisBase {
    public int labelCount = 6;

    public void setLabelCount(int count) {
        labelCount = count;
    }
}
