/* Stand-in for the Yandex Mobile Ads SDK: no network, no Yandex code; callbacks go to the main looper. */
package com.yandex.mobile.ads.common;

public final class AdError {
    private final String description;

    public AdError(String description) { this.description = description; }

    public String getDescription() { return description; }
}
