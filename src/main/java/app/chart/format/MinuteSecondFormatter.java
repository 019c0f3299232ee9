/*
 * Turns a chart axis value into an m:ss label, treating each axis unit as ten seconds.
 */
package app.chart.format;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.ValueFormatter;

public final class MinuteSecondFormatter extends ValueFormatter {
    @Override
    public String getAxisLabel(float value, AxisBase axis) {
        // Example: 7.5 becomes 75 seconds, so m is 1 and the label is 1:15.
        value *= 10;
        int m = (int) Math.floor((double)value / 60);
        String str = String.valueOf((int)(value % 60));
        if (str.length() < 2) {
            str = "0"+str;
        }
        return m+":"+str;
    }
}
