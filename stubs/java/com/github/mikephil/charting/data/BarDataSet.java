// Stand-in for MPAndroidChart's BarDataSet: a list of bar entries.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet {
    private final List<BarEntry> yVals;

    /**
     * The label is dropped here, while MPAndroidChart keeps it for the legend.
     */
    public BarDataSet(List<BarEntry> yVals, String label) {
        this.yVals = yVals;
    }

    public List<BarEntry> getYVals() {
        return yVals;
    }
}
