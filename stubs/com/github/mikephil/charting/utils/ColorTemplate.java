// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting), whose old API the app is written
// against and which no registry serves in that form (JitPack only). Only the members GraphActivity
// calls are declared.
package com.github.mikephil.charting.utils;

public class ColorTemplate {

    // Five pale colours, used in turn for the bars of a data set.
    public static final int[] VORDIPLOM_COLORS = {
            0xFFB9E89A, 0xFFF7EE9C, 0xFFF5CB9A, 0xFF9CD8F0, 0xFFF0A3B0
    };
}
