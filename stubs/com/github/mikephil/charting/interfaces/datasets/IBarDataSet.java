// Stand-in for the MPAndroidChart library, which no registry here serves: only the members this app calls.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

/**
 * A series of bars drawn in one colour.
 */
public interface IBarDataSet {
    void setDrawValues(boolean enabled);

    int getColor();

    int getEntryCount();

    BarEntry getEntryForIndex(int index);
}
