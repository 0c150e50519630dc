// Stand-in for the AdStir SDK (com.ad_stir), which no package registry serves. It acts like a test
// ad unit: load reports onLoad on the main looper, and a show plays nothing and reports start,
// finish, reward and close in that order. After a show, the video has to be loaded again.
package com.ad_stir.videoreward;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ad_stir.interstitial.AdstirVideoAds;

public class AdstirVideoReward {

    private static final String TAG = "AdstirVideoReward";

    private final int spotNo;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdstirVideoRewardListener listener;
    private boolean loaded = false;

    public AdstirVideoReward(Activity activity, String mediaId, int spotNo) {
        this.spotNo = spotNo;
    }

    public void setAdstirVideoRewardListener(AdstirVideoRewardListener listener) {
        this.listener = listener;
    }

    public void load() {
        Log.d(TAG, "test ad: load spot " + spotNo);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (AdstirVideoAds.isInitialized(spotNo)) {
                    loaded = true;
                    listener.onLoad(spotNo);
                } else {
                    listener.onFailed(spotNo);
                }
            }
        });
    }

    public void showRewardVideo() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (!loaded) {
                    listener.onStartFailed(spotNo);
                    return;
                }
                Log.d(TAG, "test ad: show spot " + spotNo);
                loaded = false;
                listener.onStart(spotNo);
                listener.onFinished(spotNo);
                listener.onReward(spotNo);
                listener.onClose(spotNo);
            }
        });
    }

    public void destroy() {
        listener = null;
        loaded = false;
    }
}
