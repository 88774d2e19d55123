/* Stand-in for the Yandex Mobile Ads SDK: no network, no Yandex code; callbacks go to the main looper. */
package com.yandex.mobile.ads.rewarded;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;

public class RewardedAdLoader {
    public RewardedAdLoader(Context context) {}

    public void loadAd(AdRequest request, RewardedAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            AdRequestError error = request.error();
            if (error != null) listener.onAdFailedToLoad(error);
            else listener.onAdLoaded(new RewardedAd());
        });
    }
}
