/* Stand-in for the Yandex Mobile Ads SDK: no network, no Yandex code; callbacks go to the main looper. */
package com.yandex.mobile.ads.common;

public final class AdRequest {
    private final String adUnitId;

    private AdRequest(String adUnitId) { this.adUnitId = adUnitId; }

    /** Why this request cannot be served, or null when it can. */
    public AdRequestError error() {
        return adUnitId == null || adUnitId.isEmpty() ? new AdRequestError("empty ad unit id") : null;
    }

    public static final class Builder {
        private final String adUnitId;

        public Builder(String adUnitId) { this.adUnitId = adUnitId; }

        public AdRequest build() { return new AdRequest(adUnitId); }
    }
}
