/* Stand-in for MPAndroidChart 3.x (not served): turns a drawn value into its text. */
package com.github.mikephil.charting.formatter;

public interface IValueFormatter {
    String getFormattedValue(float value);
}
