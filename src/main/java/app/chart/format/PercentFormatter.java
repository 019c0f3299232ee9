package app.chart.format;

import app.util.AppHelper;
import g.i.a.a.e.d;

public final class PercentFormatter extends d {
    @Override
    public String a(float value, g.i.a.a.c.a axis) {
        StringBuilder sb = new StringBuilder();
        // Shifts by 100, then truncates: -12.7 gives 87, shown as 87%.
        int v = (int) (100 + value);
        return AppHelper.appendIntChar(sb, v, '%');
    }
}
