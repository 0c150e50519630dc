// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting), whose old API the app is written
// against and which no registry serves in that form (JitPack only). Only the members GraphActivity
// calls are declared.
// The app only declares a field of this type and never fills or shows it.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PieChart extends View {

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
