/* Stand-in for the Yandex Mobile Ads SDK: no network, no Yandex code; callbacks go to the main looper. */
package com.yandex.mobile.ads.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;

public class BannerAdView extends View {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BannerAdEventListener listener;

    public BannerAdView(Context context) { super(context); }

    public void setAdSize(BannerAdSize size) {
        setMinimumHeight(Math.round(size.heightDp * getResources().getDisplayMetrics().density));
    }

    public void setBannerAdEventListener(BannerAdEventListener listener) { this.listener = listener; }

    /**
     * Succeeds for any non-empty ad unit id without a network request, unlike the real SDK, which
     * fetches an ad.
     */
    public void loadAd(AdRequest request) {
        handler.post(() -> {
            if (listener == null) return;
            AdRequestError error = request.error();
            if (error != null) listener.onAdFailedToLoad(error);
            else listener.onAdLoaded();
        });
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }
}
