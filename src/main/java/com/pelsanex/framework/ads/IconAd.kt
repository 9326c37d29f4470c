/*
 * A vertical LinearLayout that shows an animated ad button and keeps one Google Mobile Ads
 * interstitial ready. The view is visible only while a loaded ad exists and the user has no
 * premium. A tap shows that ad. When the ad is dismissed or fails to show, the ad is cleared and
 * the next load starts, so loading, showing and reloading repeat in a cycle. The companion picks a
 * random Lottie animation and tunes how it plays. It also ties a menu item's visibility to the
 * interstitial availability that AdsHelper reports, and drops that listener when the activity is
 * destroyed.
 */
package com.pelsanex.framework.ads

import android.app.Activity
import android.content.Context
import android.graphics.ColorFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.ColorInt
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.SimpleColorFilter
import com.airbnb.lottie.model.KeyPath
import com.airbnb.lottie.value.LottieValueCallback
import com.pelsanex.framework.R
import com.pelsanex.framework.app.PelsaNexConfig
import com.pelsanex.framework.subscription.SubscriptionHelper
import com.pelsanex.framework.utils.Utils
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.get

class IconAd @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * The setter ties visibility to this field, so every assignment also shows or hides the view;
     * for example, a loaded ad with premium active still gives GONE, and assigning null always
     * gives GONE.
     */
    private var interstitialAd: InterstitialAd? = null
        set(value) {
            field = value
            visibility =
                if (value != null && !SubscriptionHelper.hasPremium()) View.VISIBLE else View.GONE
        }

    init {
        // Inflation has to come first, because initializeAnimation looks up ad_button and ad_label
        // inside the inflated layout.
        LayoutInflater.from(context).inflate(R.layout.view_ad_animation, this, true)

        orientation = LinearLayout.VERTICAL
        initializeAnimation(this)

        FirebaseRemoteConfig.getInstance().ensureInitialized()
        loadNextAd()

        visibility = View.GONE

        // This observes with the hosting activity as lifecycle owner and only ever hides the view;
        // the case where premium becomes false is left to the interstitialAd setter on the next
        // load.
        SubscriptionHelper.premiumStatus.observe(Utils.getActivity(context)!! as AppCompatActivity) {
            if (it) visibility = GONE
        }

        setOnClickListener {
            // If no ad is loaded, the safe call makes the tap do nothing.
            interstitialAd?.show(Utils.getActivity(context)!!)
        }
    }

    private fun loadNextAd() {
        // Clearing the ad first hides the view while a new ad loads; if the remote flag, the ad
        // unit ID or AdsHelper.shouldShow() rules out loading, the view stays hidden until the
        // next call.
        interstitialAd = null
        val remoteConfig = FirebaseRemoteConfig.getInstance()

        if (remoteConfig["icon_ad"].asBoolean() && PelsaNexConfig.interstitialAdUnitId != null && AdsHelper.shouldShow()) {
            InterstitialAd.load(
                context,
                PelsaNexConfig.interstitialAdUnitId!!,
                AdRequest.Builder().build(),
                object : InterstitialAdLoadCallback() {
                    override fun onAdLoaded(ad: InterstitialAd) {
                        super.onAdLoaded(ad)
                        interstitialAd = ad
                        // Attaching the callback here is what restarts the cycle once this ad is
                        // dismissed or fails to show.
                        interstitialAd!!.fullScreenContentCallback = fullScreenContentCallback
                    }

                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        super.onAdFailedToLoad(loadAdError)
                        // After a failed load nothing retries, so the view stays hidden.
                        interstitialAd = null
                    }
                })
        }
    }

    private val fullScreenContentCallback = object : FullScreenContentCallback() {
        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            super.onAdFailedToShowFullScreenContent(adError)
            interstitialAd = null

            // queue up the next ad
            loadNextAd()
        }

        override fun onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent()
            interstitialAd = null

            // queue up the next ad
            loadNextAd()
        }
    }

    companion object {
        private fun initializeAnimation(
            view: View, animations: List<Int> = listOf(
                R.raw.ads_gift_box,
                R.raw.ads_two,
                R.raw.ads_three,
                R.raw.ads_four,
                R.raw.ads_five
            )
        ) {

            // The label, listeners, speed and repeat mode are reset below before the branch
            // applies the settings for the chosen animation.
            val newAnimation = animations.random()

            view.findViewById<LottieAnimationView>(R.id.ad_button).setAnimation(newAnimation)
            // Reset here because the branches below hide the label, add listeners and change the
            // speed and repeat mode, and a later call may pick another animation.
            view.findViewById<TextView>(R.id.ad_label).visibility = VISIBLE
            view.findViewById<LottieAnimationView>(R.id.ad_button).removeAllUpdateListeners()
            view.findViewById<LottieAnimationView>(R.id.ad_button).speed = 1f
            view.findViewById<LottieAnimationView>(R.id.ad_button).repeatMode = LottieDrawable.RESTART

            when (newAnimation) {
                R.raw.ads_gift_box -> {
                    view.findViewById<LottieAnimationView>(R.id.ad_button)
                        .addAnimatorUpdateListener {
                            // With REVERSE repeat, the backward pass runs at negative speed;
                            // flipping it at frame 32 makes the animation bounce between frame 32
                            // and the end instead of returning to frame 0.
                            if (view.findViewById<LottieAnimationView>(R.id.ad_button).frame == 32 && view.findViewById<LottieAnimationView>(
                                    R.id.ad_button
                                ).speed < 0
                            ) view.findViewById<LottieAnimationView>(R.id.ad_button)
                                .reverseAnimationSpeed()
                        }

                    view.findViewById<LottieAnimationView>(R.id.ad_button).repeatMode =
                        LottieDrawable.REVERSE
                }
                R.raw.ads_two -> {
                    view.findViewById<LottieAnimationView>(R.id.ad_button)
                        .addAnimatorUpdateListener {
                            // Any frame below 10 jumps to 10, so the looping animation never shows
                            // its first ten frames; it plays at 0.3 speed with the label hidden.
                            if (view.findViewById<LottieAnimationView>(R.id.ad_button).frame < 10) view.findViewById<LottieAnimationView>(
                                R.id.ad_button
                            ).frame = 10
                        }

                    view.findViewById<LottieAnimationView>(R.id.ad_button).speed = 0.3f
                    view.findViewById<TextView>(R.id.ad_label).visibility = GONE
                }
                R.raw.ads_three -> {
                    // Ping-pongs over the whole animation at 0.6 speed, with no frame listener.
                    view.findViewById<LottieAnimationView>(R.id.ad_button).repeatMode =
                        LottieDrawable.REVERSE
                    view.findViewById<LottieAnimationView>(R.id.ad_button).speed = 0.6f
                }
                R.raw.ads_four -> {
                    view.findViewById<LottieAnimationView>(R.id.ad_button)
                        .addAnimatorUpdateListener {
                            // Same bounce as the gift box, but the backward pass turns around at
                            // frame 15.
                            if (view.findViewById<LottieAnimationView>(R.id.ad_button).frame == 15 && view.findViewById<LottieAnimationView>(
                                    R.id.ad_button
                                ).speed < 0
                            ) view.findViewById<LottieAnimationView>(R.id.ad_button)
                                .reverseAnimationSpeed()
                        }

                    view.findViewById<LottieAnimationView>(R.id.ad_button).repeatMode =
                        LottieDrawable.REVERSE
                }
                else -> {
                    // Covers ads_five and any other ID passed through setAnimations; it plays at
                    // 0.6 speed with the RESTART mode set above.
                    view.findViewById<LottieAnimationView>(R.id.ad_button).speed = 0.6f
                }
            }

            view.findViewById<LottieAnimationView>(R.id.ad_button).playAnimation()
        }

        /**
         * Drives a menu item's action view instead of an IconAd instance; the activity must be an
         * AppCompatActivity because of the cast used for lifecycle observation.
         */
        fun setupWithMenuItem(activity: Activity, menuItem: MenuItem) {
            menuItem.actionView?.let {
                initializeAnimation(it)
            }

            // Visible only when remote config enables icon ads, an interstitial is available and
            // the user has no premium
            val callback: (Boolean) -> Unit = {
                menuItem.isVisible = FirebaseRemoteConfig.getInstance()["icon_ad"].asBoolean()
                        && it
                        && AdsHelper.shouldShow()
            }
            // Runs once now with the current availability, because the registered callback only
            // fires on later changes.
            callback(AdsHelper.canShowInterstitial())

            // keep the menu item in sync with interstitial availability while the activity lives
            AdsHelper.addInterstitialCallback(callback)
            (activity as AppCompatActivity).lifecycle.addObserver(LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_DESTROY) AdsHelper.removeInterstitialCallback(callback)
            })

            SubscriptionHelper.premiumStatus
                .observe(activity) {
                    if (it) menuItem.isVisible = false
                }

            menuItem.actionView?.findViewById<LottieAnimationView>(R.id.ad_button)?.apply {
                setOnClickListener {
                    // The toast appears only when forceShowInterstitial returns false.
                    if (!AdsHelper.forceShowInterstitial(activity))
                        Toast.makeText(activity, "No internet connection.", Toast.LENGTH_LONG)
                            .show()
                }
            }
        }
    }

    fun setColor(@ColorInt color: Int) {
        val colorFilter = SimpleColorFilter(color)
        // The key path "**" matches every layer, so the color filter tints the whole animation;
        // each call adds another value callback for the same path.
        val keyPath = KeyPath("**")
        val callback: LottieValueCallback<ColorFilter> = LottieValueCallback(colorFilter)
        findViewById<LottieAnimationView>(R.id.ad_button).addValueCallback(
            keyPath, LottieProperty.COLOR_FILTER, callback
        )

        findViewById<TextView>(R.id.ad_label).setTextColor(color)
    }

    fun setAnimations(animations: List<Int>) {
        // Picks again at random from the given list and restarts playback; an empty list makes
        // random() throw NoSuchElementException.
        initializeAnimation(this, animations)
    }
}
