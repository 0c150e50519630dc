// Stand-in for the AdStir SDK (com.ad_stir), which no package registry serves: the callbacks the
// app's reward listener implements. Each receives the spot number.
package com.ad_stir.videoreward;

public interface AdstirVideoRewardListener {
    void onLoad(int spotNo);

    void onFailed(int spotNo);

    void onStart(int spotNo);

    void onStartFailed(int spotNo);

    void onFinished(int spotNo);

    void onReward(int spotNo);

    void onRewardCanceled(int spotNo);

    void onClose(int spotNo);
}
