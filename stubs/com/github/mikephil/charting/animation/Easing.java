// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting), whose old API the app is written
// against and which no registry serves in that form (JitPack only). Only the members GraphActivity
// calls are declared.
package com.github.mikephil.charting.animation;

public class Easing {

    public enum EasingOption {
        EaseInBack
    }
}
