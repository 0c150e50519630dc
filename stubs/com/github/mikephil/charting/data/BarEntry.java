// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting), whose old API the app is written
// against and which no registry serves in that form (JitPack only). Only the members GraphActivity
// calls are declared.
package com.github.mikephil.charting.data;

/** One bar: its value and the index of its label in BarData's label list. */
public class BarEntry {

    private final float val;
    private final int xIndex;

    public BarEntry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return val;
    }

    public int getXIndex() {
        return xIndex;
    }
}
