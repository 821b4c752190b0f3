// Stand-in for the MPAndroidChart library, which no registry here serves: only the members this app calls.
package com.github.mikephil.charting.components;

/**
 * Settings shared by the chart axes. The plain chart draws no axes, so they have no effect.
 */
public class AxisBase extends ComponentBase {

    public void setDrawGridLines(boolean enabled) {
    }

    public void setGranularity(float granularity) {
    }

    public void setGranularityEnabled(boolean enabled) {
    }

    public void setDrawAxisLine(boolean enabled) {
    }

    public void setDrawLabels(boolean enabled) {
    }
}
