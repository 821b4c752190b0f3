// Stand-in for the MPAndroidChart library, which no registry here serves: only the members this app calls.
package com.github.mikephil.charting.components;

/**
 * A vertical axis, left or right of the chart.
 */
public class YAxis extends AxisBase {
}
