/*
 * Checks the chart axis formatters: one reads a value as a count of ten-second units and prints
 * minutes and seconds, the other adds a hundred and prints a whole percent.
 */
package app.chart.format;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FormatterTest {

    @Test
    public void minutesAndSecondsOfTenSecondUnits() {
        MinuteSecondFormatter formatter = new MinuteSecondFormatter();
        // 12.5 units are 125 seconds, so 2 minutes and 5 seconds.
        assertEquals("2:05", formatter.getAxisLabel(12.5f, null));
        assertEquals("0:00", formatter.getAxisLabel(0f, null));
        assertEquals("10:00", formatter.getAxisLabel(60f, null));
    }

    @Test
    public void percentShiftedByHundred() {
        PercentFormatter formatter = new PercentFormatter();
        // -12.7 plus 100 is 87.3, shown without its fraction.
        assertEquals("87%", formatter.getAxisLabel(-12.7f, null));
        assertEquals("100%", formatter.getAxisLabel(0f, null));
    }
}
