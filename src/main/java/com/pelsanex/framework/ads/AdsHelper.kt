/*
 * Keeps small pools of preloaded interstitial, native and rewarded ads and hands them out to
 * screens, gated by premium status and remote config flags. Each configured unit id starts a loop
 * on the main looper that tops up its pool while loaded plus in-flight ads stay under a cap. Show
 * calls take ads from the front of a pool, and that loop refills it later. Interstitial listeners
 * are told whether an ad is ready after each load and each show. A native ad beyond the first two
 * can be handed straight to list adapters.
 */
package com.pelsanex.framework.ads

import android.app.Activity
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.pelsanex.framework.app.PelsaNexApplication
import com.pelsanex.framework.app.PelsaNexConfig
import com.pelsanex.framework.subscription.SubscriptionHelper
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.get

object AdsHelper {

    /**
     * Ready interstitials in load order; each show removes the first one.
     */
    private var interstitialAds: ArrayList<InterstitialAd> = arrayListOf()
    /**
     * In-flight load count, added to the pool size to enforce the cap.
     */
    private var interstitialsLoading = 0

    private var nativeAds: ArrayList<NativeAd> = arrayListOf()

    private var nativesLoading = 0

    private var rewardedAds: ArrayList<RewardedAd> = arrayListOf()

    private var rewardedLoading = 0

    /**
     * Stamped by the impression callback; starting at 0 lets the first interstitial pass the
     * cooldown check.
     */
    private var lastInterstitialAdShowedMillis = 0L

    /**
     * Runs on first access to the object; only unit ids that are configured start a preload loop.
     */
    init {
        PelsaNexConfig.interstitialAdUnitId?.let { preloadInterstitials(it) }
        PelsaNexConfig.nativeAdUnitId?.let { preloadNatives(it) }
        PelsaNexConfig.rewardedAdUnitId?.let { preloadRewarded(it) }
    }

    fun shouldShow() = !SubscriptionHelper.hasPremium()

    /**
     * Sets the unit id whenever one is configured, but requests an ad only when the remote config
     * flag show_banner is on and the user has no premium.
     */
    fun AdView.loadBanner(activity: Activity) {
        PelsaNexConfig.bannerAdUnitId?.let {
            adUnitId = it
            if (FirebaseRemoteConfig.getInstance()["show_banner"].asBoolean() && shouldShow()) {
                adSize = getAdaptiveAdSize(activity)
                val adRequest = AdRequest.Builder().build()
                loadAd(adRequest)
            }
        }
    }

    /**
     * Converts the window width from pixels to dp for the anchored adaptive size: for example,
     * 1080 px at density 2.75 gives 392 dp. API 30 and later reads the current window metrics, and
     * older versions read the default display.
     */
    private fun getAdaptiveAdSize(activity: Activity): AdSize {
        val display =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)  activity.windowManager.currentWindowMetrics.bounds.width()
            else activity.windowManager.defaultDisplay.width
        val adWidth = (display / activity.resources.displayMetrics.density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth)
    }

    fun canShowInterstitial() = interstitialAds.isNotEmpty()

    /**
     * Listeners are told whether an interstitial is ready; a failed load does not notify them.
     */
    private val interstitialCallbacks = arrayListOf<(Boolean)->Unit>()

    /**
     * Each callback fires on every interstitial load and every show until it is removed.
     */
    fun addInterstitialCallback(callback: (hasAd: Boolean)->Unit) = interstitialCallbacks.add(callback)

    fun removeInterstitialCallback(callback: (hasAd: Boolean)->Unit) = interstitialCallbacks.remove(callback)

    private fun runInterstitialCallbacks() {
        val hasAd = canShowInterstitial()
        interstitialCallbacks.forEach {
            it(hasAd)
        }
    }

    /**
     * Starts a load only while ready plus loading is under 2, then calls itself again after 500
     * ms. With one ad ready and one loading, no new request starts until one of them is shown or
     * fails.
     */
    private fun preloadInterstitials(interstitialId: String) {
        if (interstitialAds.size + interstitialsLoading < 2) {
            val adRequest = AdRequest.Builder().build()
            InterstitialAd.load(
                PelsaNexApplication.instance, interstitialId,
                adRequest, object : InterstitialAdLoadCallback() {
                    override fun onAdLoaded(interstitialAd: InterstitialAd) {
                        super.onAdLoaded(interstitialAd)
                        interstitialAds.add(interstitialAd)
                        runInterstitialCallbacks()
                        // Listeners have already run with the new ad queued, so they see hasAd as
                        // true.
                        interstitialsLoading--
                        interstitialAd.fullScreenContentCallback = InterstitialFullScreenContentCallback()
                    }

                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        super.onAdFailedToLoad(loadAdError)
                        interstitialsLoading--
                    }
                })
            interstitialsLoading++
        }
        Handler(Looper.getMainLooper()).postDelayed({ preloadInterstitials(interstitialId) }, 500)
    }

    /**
     * Returns false without taking an ad when gating fails or the pool is empty. A shown ad leaves
     * the pool before listeners run, so they report whether another one remains.
     */
    fun showInterstitial(activity: Activity, placementId: String? = null): Boolean {
        if (!shouldShowInterstitial(placementId)) return false

        interstitialAds.removeFirstOrNull()?.let {
            it.show(activity)
            runInterstitialCallbacks()
            return true
        }
        return false
    }

    /**
     * Ignoring all checks and show an interstitial ad no matter what
     */
    fun forceShowInterstitial(activity: Activity): Boolean {
        interstitialAds.removeFirstOrNull()?.let {
            it.show(activity)
            runInterstitialCallbacks()
            return true
        }
        return false
    }

    /**
     * Passes only for users without premium, only when the placement's remote config flag is true
     * if a placement is given, and only after the cooldown. With interstitial_cooldown set to 30,
     * an impression at time T blocks until more than 30000 ms later.
     */
    private fun shouldShowInterstitial(placementId: String? = null): Boolean {
        if (!shouldShow()) return false
        if (placementId != null) {
            val isPlacementEnabled = FirebaseRemoteConfig.getInstance()[placementId].asBoolean()
            if (!isPlacementEnabled) return false
        }
        return System.currentTimeMillis() - lastInterstitialAdShowedMillis >
                FirebaseRemoteConfig.getInstance()["interstitial_cooldown"].asLong() * 1000
    }

    /**
     * At most 4 natives can be ready or loading at once. The first two loaded ads are stored. Each
     * later ad goes to the first adapter whose fillListWithAd returns true, and it is stored only
     * when no adapter accepts it. Polls every 500 ms.
     */
    private fun preloadNatives(nativeId: String) {
        if (nativeAds.size + nativesLoading < 4) {
            val adLoader = AdLoader.Builder(PelsaNexApplication.instance, nativeId)
                .forNativeAd { ad: NativeAd ->
                    nativesLoading--
                    if (nativeAds.size < 2) nativeAds.add(ad)
                    else {
                        NativeAdsWrapperAdapter.allAdapters.forEach {
                            if (it.fillListWithAd(ad)) return@forNativeAd
                        }
                        nativeAds.add(ad)
                    }
                }.withAdListener(object : AdListener() {
                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        super.onAdFailedToLoad(loadAdError)
                        nativesLoading--
                    }
                }).build()
            adLoader.loadAd(AdRequest.Builder().build())
            nativesLoading++
        }
        Handler(Looper.getMainLooper()).postDelayed({ preloadNatives(nativeId) }, 500)
    }

    /**
     * Gives the oldest stored native to the first adapter that accepts it, and only while at least
     * two are stored, which leaves one in the pool.
     */
    @Synchronized
    fun fillNativeAdAdapters() {
        if (nativeAds.size < 2) return

        val firstAd = nativeAds.getOrNull(0) ?: return
        NativeAdsWrapperAdapter.allAdapters.forEach {
            if (it.fillListWithAd(firstAd)) {
                nativeAds.remove(firstAd)
                return
            }
        }
    }

    /**
     * Premium users get null, and the pool is left untouched.
     */
    fun getNativeAd(): NativeAd? = if (shouldShow()) nativeAds.removeFirstOrNull() else null

    /**
     * Uses the same capped loop as interstitials, with a pool of 2 and a 1000 ms period.
     */
    private fun preloadRewarded(rewardedId: String) {
        if (rewardedAds.size + rewardedLoading < 2) {
            val adRequest: AdRequest = AdRequest.Builder().build()
            RewardedAd.load(
                PelsaNexApplication.instance,
                rewardedId, adRequest, object : RewardedAdLoadCallback() {
                    override fun onAdLoaded(rewardedAd: RewardedAd) {
                        super.onAdLoaded(rewardedAd)
                        rewardedAds.add(rewardedAd)
                        rewardedLoading--
                        rewardedAd.fullScreenContentCallback =
                            RewardedFullScreenContentCallback()
                    }

                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        super.onAdFailedToLoad(loadAdError)
                        rewardedLoading--
                    }
                })
            rewardedLoading++
        }
        Handler(Looper.getMainLooper()).postDelayed({ preloadRewarded(rewardedId) }, 1000)
    }

    /**
     * Replaces the ad's content callback for this show, and only the showed event is passed on to
     * the callback set at load. The earned-reward listener sets the flag, and onRewardEarned runs
     * only when the ad is dismissed after a reward was earned.
     */
    fun showRewardedAd(activity: Activity, onRewardEarned: () -> Unit): Boolean {
        rewardedAds.removeFirstOrNull()?.let { ad ->
            var earned = false
            // Keep the callback set on load so it still gets notified
            val previousCallback = ad.fullScreenContentCallback
            ad.fullScreenContentCallback = object: FullScreenContentCallback() {
                override fun onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent()
                    previousCallback?.onAdShowedFullScreenContent()
                }

                override fun onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent()
                    if (earned) onRewardEarned()
                }

            }
            ad.show(activity) {
                earned = true
            }
            return true
        }
        return false
    }

    /**
     * Attached at load time and overrides nothing.
     */
    private class RewardedFullScreenContentCallback : FullScreenContentCallback()

    /**
     * The cooldown starts from the impression, not from the show call.
     */
    private class InterstitialFullScreenContentCallback : FullScreenContentCallback() {
        override fun onAdImpression() {
            lastInterstitialAdShowedMillis = System.currentTimeMillis()
        }
    }

}
