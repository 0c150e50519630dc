// Stand-in for the AdStir SDK (com.ad_stir), which no package registry serves. init records the
// spots that may be used; AdstirVideoReward reports a load failure for any other spot.
package com.ad_stir.interstitial;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

public class AdstirVideoAds {

    private static final Set<Integer> spots = new HashSet<Integer>();

    public static void init(Activity activity, String mediaId, int[] spotNos) {
        for (int spot : spotNos) {
            spots.add(spot);
        }
    }

    public static boolean isInitialized(int spotNo) {
        return spots.contains(spotNo);
    }
}
