// Stand-in for the nend SDK (net.nend.android), which no package registry serves. The app only
// creates this rewarded-video object and never loads or shows it, so the stand-in only keeps the
// ad spot it was created for.
package net.nend.android;

import android.content.Context;

public class NendAdRewardedVideo {

    private final int spotId;
    private final String apiKey;

    public NendAdRewardedVideo(Context context, int spotId, String apiKey) {
        this.spotId = spotId;
        this.apiKey = apiKey;
    }
}
