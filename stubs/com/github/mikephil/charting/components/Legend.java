// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Legend
// (not served by the registry): the chart's legend, drawn under the chart when enabled.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
