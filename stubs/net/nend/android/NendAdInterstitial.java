// Stand-in for the nend SDK (net.nend.android), which no package registry serves. It acts like a
// test ad unit: a load completes on the main looper, a show displays nothing and reports the close
// to the listener. Only the members the app calls are declared.
package net.nend.android;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class NendAdInterstitial {

    private static final String TAG = "NendAdInterstitial";

    private static boolean requested = false;
    private static boolean loaded = false;
    private static boolean showing = false;

    public enum NendAdInterstitialShowResult {
        AD_SHOW_SUCCESS,
        AD_SHOW_ALREADY,
        AD_REQUEST_INCOMPLETE,
        AD_LOAD_INCOMPLETE,
        AD_DOWNLOAD_INCOMPLETE
    }

    public enum NendAdInterstitialClickType {
        CLOSE
    }

    public interface OnClickListener {
        void onClick(NendAdInterstitialClickType clickType);
    }

    public static void loadAd(Context context, String apiKey, int spotId) {
        Log.d(TAG, "test ad: load spot " + spotId);
        requested = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
            }
        });
    }

    public static NendAdInterstitialShowResult showAd(Activity activity, final OnClickListener listener) {
        if (!requested) {
            return NendAdInterstitialShowResult.AD_LOAD_INCOMPLETE;
        }
        if (!loaded) {
            return NendAdInterstitialShowResult.AD_REQUEST_INCOMPLETE;
        }
        if (showing) {
            return NendAdInterstitialShowResult.AD_SHOW_ALREADY;
        }
        Log.d(TAG, "test ad: show");
        showing = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                showing = false;
                if (listener != null) {
                    listener.onClick(NendAdInterstitialClickType.CLOSE);
                }
            }
        });
        return NendAdInterstitialShowResult.AD_SHOW_SUCCESS;
    }
}
