/*
 * Checks the Ads helper through MainActivity under Robolectric: the SDK stubs post every callback
 * to the main looper, so each test idles that looper (or advances its clock) before checking
 * banner visibility, show results and counts of log lines under the MariMuterAds tag.
 * RealIdsActivity turns the ads_demo flag off so loads fail on empty ad unit ids, which drives the
 * retry and destroy tests.
 */
package ru.cymeno.marislovar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /** MainActivity built with ads_demo false, so Ads takes the real ad unit ids, which are empty. */
    public static class RealIdsActivity extends MainActivity {
        /**
         * Cached so every call returns the same wrapper.
         */
        private Resources res;

        @Override public Resources getResources() {
            if (res == null) {
                Resources base = super.getResources();
                res = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override public boolean getBoolean(int id) {
                        // False only for ads_demo; every other flag reads through to the real
                        // resources.
                        return id != R.bool.ads_demo && super.getBoolean(id);
                    }
                };
            }
            return res;
        }
    }

    /** Starts MainActivity as the launcher does; setup runs the main looper, so init and loads end. */
    private static MainActivity start() { return Robolectric.setupActivity(MainActivity.class); }

    /**
     * Counts logged messages starting with prefix, which ties these tests to the exact text Ads
     * logs.
     */
    private static int logs(String prefix) {
        int n = 0;
        for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("MariMuterAds")) {
            if (i.msg.startsWith(prefix)) n++;
        }
        return n;
    }

    @Test public void launchShowsAppNameAndBannerBox() {
        MainActivity a = start();
        assertEquals(a.getString(R.string.app_name), ((TextView) a.findViewById(R.id.card)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.box).getVisibility());
    }

    @Test public void demoIdsWhenAdsDemo() {
        start();
        assertEquals(1, logs("ad units DEMO: demo-banner-yandex / demo-interstitial-yandex / demo-rewarded-yandex"));
    }

    @Test public void bannerHidesAndShowsAgainWithoutReload() {
        MainActivity a = start();
        FrameLayout box = a.findViewById(R.id.box);
        View banner = box.getChildAt(0);
        // Hiding and showing again must reuse the one banner view already in the box rather than
        // add or load a new one.
        a.ads.hideBanner();
        assertEquals(View.GONE, box.getVisibility());
        a.ads.showBanner();
        assertEquals(View.VISIBLE, box.getVisibility());
        assertEquals(1, box.getChildCount());
        assertSame(banner, box.getChildAt(0));
    }

    @Test public void interstitialEndsOnceAndLoadsNext() {
        MainActivity a = start();
        List<Boolean> done = new ArrayList<>();
        a.ads.showInterstitial(done::add);
        // The ready ad is used up as soon as it is shown; the next one only arrives after the
        // posted callbacks run.
        assertFalse(a.ads.interstitialAvailable());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(true), done);
        assertTrue(a.ads.interstitialAvailable());
    }

    @Test public void rewardedTrueOnlyAfterReward() {
        MainActivity a = start();
        List<Boolean> done = new ArrayList<>();
        a.ads.showRewarded(done::add);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(true), done);

        // A finishing activity makes the stub ad report a failed show, so the callback gets false.
        a.finish(); // the ad fails to show: no reward
        a.ads.showRewarded(done::add);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(true, false), done);
    }

    @Test public void oneFullScreenShowAtATime() {
        MainActivity a = start();
        List<Boolean> done = new ArrayList<>();
        a.ads.showInterstitial(done::add);
        // Asked while the interstitial is still playing, the rewarded show is refused at once with
        // false and its ad stays ready.
        a.ads.showRewarded(done::add);
        assertEquals(List.of(false), done);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(false, true), done);
        assertTrue(a.ads.rewardedAvailable());
    }

    @Test public void failedLoadsRetryUpToMaxThenStop() {
        RealIdsActivity a = Robolectric.setupActivity(RealIdsActivity.class);
        // Advancing the clock an hour runs every delayed retry; each failing kind then stops after
        // six logged lines and the empty banner box is hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        assertEquals(1, logs("ad units real"));
        assertEquals(6, logs("interstitial:"));
        assertEquals(6, logs("banner:"));
        assertEquals(View.GONE, a.findViewById(R.id.box).getVisibility());
        List<Boolean> done = new ArrayList<>();
        a.ads.showInterstitial(done::add); // none ready: false, and a new load
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(false), done);
        assertEquals(7, logs("interstitial:"));
    }

    @Test public void destroyDropsPendingRetries() {
        ActivityController<RealIdsActivity> c = Robolectric.buildActivity(RealIdsActivity.class).setup();
        // Destroying right after setup, before the first failures are retried, must leave one
        // logged attempt per ad kind.
        c.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        assertEquals(1, logs("banner:"));
        assertEquals(1, logs("rewarded:"));
    }
}
