/*
 * Manages three ad formats for the main activity through the ads SDK: a screen-wide sticky banner
 * placed in the given frame, and interstitial and rewarded full-screen ads that are preloaded and
 * shown on demand. The constructor only picks the ad unit IDs. init() must run before anything
 * loads, and every load waits until the SDK's initialize callback sets ready. Each full-screen
 * format keeps at most one ready ad, hands it out once, and reloads it after a show or after
 * failures, with retries posted on a main-looper handler. A shared showing flag keeps two
 * full-screen ads from overlapping, and destroy() cancels pending retries and releases the banner.
 */
package ru.cymeno.marislovar;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.yandex.mobile.ads.banner.BannerAdEventListener;
import com.yandex.mobile.ads.banner.BannerAdSize;
import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdError;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.common.YandexAds;
import com.yandex.mobile.ads.interstitial.InterstitialAd;
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener;
import com.yandex.mobile.ads.interstitial.InterstitialAdLoadListener;
import com.yandex.mobile.ads.interstitial.InterstitialAdLoader;
import com.yandex.mobile.ads.rewarded.Reward;
import com.yandex.mobile.ads.rewarded.RewardedAd;
import com.yandex.mobile.ads.rewarded.RewardedAdEventListener;
import com.yandex.mobile.ads.rewarded.RewardedAdLoadListener;
import com.yandex.mobile.ads.rewarded.RewardedAdLoader;

/**
 * Yandex Mobile Ads: баннер (sticky), interstitial и rewarded.
 *
 * Ad unit ID берутся из ресурсов: при R.bool.ads_demo — демо-ID,
 * иначе — продовые.
 */
final class Ads {

    private static final String TAG = "MariMuterAds";

    /** Ретрай загрузки: задержка растёт линейно с числом неудач. */
    private static final long RETRY_BASE_MS = 20_000;
    /**
     * With retry receiving the incremented failure count, failures 1 to 5 wait 20, 40, 60, 80 and
     * 100 s, and a sixth consecutive failure stops retrying.
     */
    private static final int  RETRY_MAX     = 5;

    /**
     * The flag means different things per format: for interstitials it is true once a show has
     * ended or failed, and for rewarded ads it is true only if the reward callback fired.
     */
    interface Done { void run(boolean rewarded); }

    private final MainActivity activity;
    private final FrameLayout  box;
    /**
     * Retries are posted to the main thread, the same thread as the UI calls, and destroy() clears
     * every pending post.
     */
    private final Handler      handler = new Handler(Looper.getMainLooper());

    private final String bannerId;
    private final String interId;
    private final String rewardedId;

    /** До завершения YandexAds.initialize реклама недоступна: загрузки
     *  запросятся только после; запрошенный баннер ждёт здесь. */
    private boolean ready;
    /**
     * Holds the last requested banner state. It lets init's callback create a banner that was
     * asked for early, and it decides visibility when a load finishes.
     */
    private boolean bannerWanted;
    private BannerAdView banner;
    /** Баннер был загружен хотя бы раз — после этого при неудачной
     *  перезагрузке бокс не скрываем. */
    private boolean bannerLoaded;
    /**
     * Counts consecutive banner failures and is reset on success. Once it is above RETRY_MAX,
     * automatic retries stop and only a new showBanner call reloads.
     */
    private int     bannerFails;

    private InterstitialAdLoader interLoader;
    /**
     * Cleared as soon as a show starts, so the same ad is never shown twice.
     */
    private volatile InterstitialAd interstitial; // готовый, не показанный
    /**
     * Prevents overlapping loads and is cleared in both load callbacks.
     */
    private boolean interLoading;
    private int     interFails;

    private RewardedAdLoader rewardedLoader;
    private volatile RewardedAd rewarded;
    private boolean rewardedLoading;
    private int     rewardedFails;

    /**
     * Shared by both full-screen formats and cleared only in the running show's end handler, so a
     * rewarded show is refused while an interstitial is up, and the other way round.
     */
    private boolean showing; // показ полноэкранника уже идёт

    Ads(MainActivity activity, FrameLayout box) {
        this.activity = activity;
        this.box      = box;
        // The ads_demo resource decides which string resource of each pair supplies the unit IDs.
        boolean demo = activity.getResources().getBoolean(R.bool.ads_demo);
        bannerId   = activity.getString(demo ? R.string.ad_banner_demo_id : R.string.ad_banner_id);
        interId    = activity.getString(demo ? R.string.ad_interstitial_demo_id : R.string.ad_interstitial_id);
        rewardedId = activity.getString(demo ? R.string.ad_rewarded_demo_id : R.string.ad_rewarded_id);
        Log.i(TAG, "ad units " + (demo ? "DEMO" : "real")
            + ": " + bannerId + " / " + interId + " / " + rewardedId);
    }

    void init() {
        // The loaders are created before initialize so they exist when the completion callback
        // starts the first loads.
        interLoader    = new InterstitialAdLoader(activity);
        rewardedLoader = new RewardedAdLoader(activity);
        YandexAds.setAgeRestricted(
            activity.getResources().getBoolean(R.bool.ads_age_restricted));
        // Загрузки стартуют только после завершения инициализации SDK.
        YandexAds.initialize(activity, () -> {
            // ready must be set before the loads, because every load method returns early while it
            // is false.
            ready = true;
            loadInter();
            loadRew();
            // Replays a showBanner call made before initialization finished, unless hideBanner
            // cleared the request in between.
            if (bannerWanted) showBanner();
        });
    }

    // --- retry / backoff ----------------------------------------------

    private void retry(Runnable r, int fails) {
        if (fails > RETRY_MAX) return;
        // The delay grows linearly: a third consecutive failure waits 3 × 20 000 = 60 000 ms.
        handler.postDelayed(r, fails * RETRY_BASE_MS);
    }

    // --- interstitial (полноэкранный) ---------------------------------

    private void loadInter() {
        // Returns without loading when the SDK is not ready, an ad is already waiting, or a load
        // is in flight, so repeated calls from the show paths never stack requests.
        if (!ready || interstitial != null || interLoading) return;
        interLoading = true;
        interLoader.loadAd(new AdRequest.Builder(interId).build(),
                new InterstitialAdLoadListener() {
            @Override public void onAdLoaded(InterstitialAd ad) {
                interLoading = false;
                interstitial = ad;
                interFails = 0;
            }
            @Override public void onAdFailedToLoad(AdRequestError e) {
                interLoading = false;
                Log.w(TAG, "interstitial: " + e);
                // The pre-increment passes the new count, so the first failure waits 20 s rather
                // than zero.
                retry(Ads.this::loadInter, ++interFails);
            }
        });
    }

    boolean interstitialAvailable() { return interstitial != null; }

    /** @param done true — показ завершён (закрыт или не удался);
     *         false — рекламы нет или уже идёт другой показ. */
    void showInterstitial(Done done) {
        final InterstitialAd ad = interstitial;
        // A refused call gets false at once and starts a load; loadInter's guards make that a
        // no-op if an ad is already loaded or loading.
        if (ad == null || showing) { done.run(false); loadInter(); return; }
        interstitial = null;
        showing = true;
        // fin makes end run its body only once if both the failure and dismiss callbacks arrive.
        // One-element arrays are used because lambdas capture only effectively final locals.
        final boolean[] fin = {false};
        final Runnable end = () -> {
            if (fin[0]) return;
            fin[0] = true;
            showing = false;
            // Detaching the listener drops further events from this spent ad before the next one
            // loads.
            ad.setAdEventListener(null);
            done.run(true);
            loadInter();
        };
        ad.setAdEventListener(new InterstitialAdEventListener() {
            @Override public void onAdImpression(ImpressionData d) {}
            @Override public void onAdClicked() {}
            @Override public void onAdShown() {}
            @Override public void onAdFailedToShow(AdError e) {
                Log.w(TAG, "interstitial show: " + e.getDescription());
                end.run();
            }
            @Override public void onAdDismissed() { end.run(); }
        });
        // show only starts the ad; the result arrives later through the listener.
        ad.show(activity);
    }

    // --- rewarded (полноэкранный) -------------------------------------

    private void loadRew() {
        if (!ready || rewarded != null || rewardedLoading) return;
        rewardedLoading = true;
        rewardedLoader.loadAd(new AdRequest.Builder(rewardedId).build(),
                new RewardedAdLoadListener() {
            @Override public void onAdLoaded(RewardedAd ad) {
                rewardedLoading = false;
                rewarded = ad;
                rewardedFails = 0;
            }
            @Override public void onAdFailedToLoad(AdRequestError e) {
                rewardedLoading = false;
                Log.w(TAG, "rewarded: " + e);
                retry(Ads.this::loadRew, ++rewardedFails);
            }
        });
    }

    boolean rewardedAvailable() { return rewarded != null; }

    /** @param done true — реклама досмотрена до onRewarded. Нет заготовки
     *         или закрыл раньше — false. */
    void showRewarded(Done done) {
        final RewardedAd ad = rewarded;
        // The refusal path matches the interstitial one: immediate false, then loadRew, which
        // ignores duplicates.
        if (ad == null || showing) { done.run(false); loadRew(); return; }
        rewarded = null;
        showing  = true;
        // got records whether onRewarded fired before end runs. Closing the ad before the reward
        // leaves it false, so done receives false.
        final boolean[] got = {false};
        final boolean[] fin = {false};
        final Runnable end = () -> {
            if (fin[0]) return;
            fin[0] = true;
            showing = false;
            ad.setAdEventListener(null);
            done.run(got[0]);
            loadRew();
        };
        ad.setAdEventListener(new RewardedAdEventListener() {
            @Override public void onAdImpression(ImpressionData d) {}
            @Override public void onAdClicked() {}
            @Override public void onAdShown() {}
            @Override public void onAdFailedToShow(AdError e) {
                Log.w(TAG, "rewarded show: " + e.getDescription());
                end.run();
            }
            @Override public void onAdDismissed() { end.run(); }
            // This only records the reward; the caller's callback waits for dismissal or failure
            // in end.
            @Override public void onRewarded(Reward r) { got[0] = true; }
        });
        ad.show(activity);
    }

    // --- баннер: sticky -----------------------------------------------

    void showBanner() {
        bannerWanted = true;
        // Before init completes, only the request is stored, and init's callback calls this method
        // again.
        if (!ready) return; // придёт колбэком из init()
        if (banner == null) {
            banner = new BannerAdView(activity);
            // Sticky-размер шириной с экран.
            float dp = activity.getResources().getDisplayMetrics().density;
            // Converts the screen width from pixels to dp for the sticky size; for example, 1080
            // px at density 2.75 gives about 393 dp.
            int widthDp = Math.round(
                activity.getResources().getDisplayMetrics().widthPixels / dp);
            banner.setAdSize(BannerAdSize.sticky(activity, widthDp));
            banner.setBannerAdEventListener(new BannerAdEventListener() {
                @Override public void onAdLoaded() {
                    bannerLoaded = true;
                    bannerFails = 0;
                    // A load that finishes after hideBanner keeps the box hidden.
                    box.setVisibility(bannerWanted ? View.VISIBLE : View.GONE);
                }
                @Override public void onImpression(ImpressionData d) {}
                @Override public void onAdClicked() {}
                @Override public void onAdFailedToLoad(AdRequestError e) {
                    Log.w(TAG, "banner: " + e);
                    // Пока баннер ни разу не загрузился, бокс скрыт.
                    if (!bannerLoaded) box.setVisibility(View.GONE);
                    retry(() -> {
                        // The null check covers a retry that runs after the banner was released.
                        if (banner != null) {
                            banner.loadAd(new AdRequest.Builder(bannerId).build());
                        }
                    }, ++bannerFails);
                }
            });
            box.addView(banner, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
            banner.loadAd(new AdRequest.Builder(bannerId).build());
        } else if (bannerLoaded) {
            // A banner that has loaded once is only made visible again, and no new load is
            // requested.
            box.setVisibility(View.VISIBLE);
        } else if (bannerFails > RETRY_MAX) {
            // Automatic retries have given up, so a new show request starts one more load. While
            // retries are still pending, nothing is done here.
            banner.loadAd(new AdRequest.Builder(bannerId).build());
        }
    }

    void hideBanner() {
        bannerWanted = false;
        // Only the box is hidden; the banner view and any pending retry remain, so showBanner can
        // reveal it again.
        box.setVisibility(View.GONE);
    }

    void destroy() {
        // Pending retries are cancelled before the banner is released, so no delayed load runs
        // against it later.
        handler.removeCallbacksAndMessages(null);
        if (banner != null) {
            banner.destroy();
            banner = null;
        }
    }
}
