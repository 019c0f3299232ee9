/* Stand-in for MPAndroidChart's Highlight (not served): a selected value. */
package com.github.mikephil.charting.highlight;

public class Highlight {
}
