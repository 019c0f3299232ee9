/*
 * Labels an axis value as a percent after adding 100, so -25 shows as 75%.
 */
package app.chart.format;

import app.util.AppHelper;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.ValueFormatter;

public final class PercentFormatter extends ValueFormatter {
    @Override
    public String getAxisLabel(float value, AxisBase axis) {
        StringBuilder sb = new StringBuilder();
        // The cast truncates toward zero, so 12.7 becomes 112%.
        int v = (int) (100 + value);
        return AppHelper.appendIntChar(sb, v, '%');
    }
}
