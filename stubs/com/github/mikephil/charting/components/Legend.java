// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting), whose old API the app is written
// against and which no registry serves in that form (JitPack only). Only the members GraphActivity
// calls are declared.
package com.github.mikephil.charting.components;

public class Legend {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
