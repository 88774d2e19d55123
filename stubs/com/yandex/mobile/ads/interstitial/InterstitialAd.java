/* Stand-in for the Yandex Mobile Ads SDK: no network, no Yandex code; callbacks go to the main looper. */
package com.yandex.mobile.ads.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.yandex.mobile.ads.common.AdError;
import com.yandex.mobile.ads.common.ImpressionData;

public class InterstitialAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private InterstitialAdEventListener listener;
    private boolean shown;

    InterstitialAd() {}

    public void setAdEventListener(InterstitialAdEventListener listener) { this.listener = listener; }

    /** Plays the ad at once: shown, impression, dismissed; an ad plays once. */
    public void show(Activity activity) {
        if (shown || activity.isFinishing()) {
            String why = shown ? "ad already shown" : "activity is finishing";
            post(() -> { if (listener != null) listener.onAdFailedToShow(new AdError(why)); });
            return;
        }
        shown = true;
        post(() -> { if (listener != null) listener.onAdShown(); });
        post(() -> { if (listener != null) listener.onAdImpression(new ImpressionData()); });
        post(() -> { if (listener != null) listener.onAdDismissed(); });
    }

    private void post(Runnable r) { handler.post(r); }
}
