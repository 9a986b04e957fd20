// Stand-in for MPAndroidChart's com.github.mikephil.charting.formatter.ValueFormatter
// (not served by the registry): turns an axis value into its label text.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public abstract class ValueFormatter {

    public String getFormattedValue(float value, AxisBase axis) {
        return String.valueOf(value);
    }
}
