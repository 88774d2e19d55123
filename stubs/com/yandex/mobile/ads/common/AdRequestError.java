/* Stand-in for the Yandex Mobile Ads SDK: no network, no Yandex code; callbacks go to the main looper. */
package com.yandex.mobile.ads.common;

public final class AdRequestError {
    private final String description;

    public AdRequestError(String description) { this.description = description; }

    @Override public String toString() { return "AdRequestError: " + description; }
}
