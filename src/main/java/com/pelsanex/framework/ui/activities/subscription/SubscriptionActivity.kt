/*
 * Shows a premium paywall that fills FAQ and feature lists from string arrays and builds the plan
 * labels from the pricing LiveData in SubscriptionHelper. A local flag, shared by the two plan
 * buttons and the start button, decides whether the annual or the monthly purchase starts, and it
 * defaults to annual. The screen closes itself once premium status turns true. Every exit through
 * back or the close buttons first passes through a confirmation dialog that can also start the
 * annual purchase.
 */
package com.pelsanex.framework.ui.activities.subscription

import android.app.AlertDialog
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.StyleSpan
import android.text.util.Linkify
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.pelsanex.framework.R
import com.pelsanex.framework.app.PelsaNexConfig
import com.pelsanex.framework.subscription.SubscriptionHelper
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.get
import kotlinx.android.synthetic.main.activity_subscription.*
import org.threeten.bp.Period
import java.util.regex.Pattern

class SubscriptionActivity : AppCompatActivity() {

    companion object {
        /**
         * Mutable, so callers can replace the confirmation text before the screen opens;
         * onBackPressed reads it each time the dialog is built.
         */
        var closeSubscriptionScreenMessage = "Premium users are more likely to save more money using Currency Converter Premium on frequent basis."
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subscription)

        // Captured by the plan click listeners and the start button, so the last plan tapped is
        // the one that gets purchased.
        var isSubscribeAnnually = true

        // The scheme is needed to build the link targets for the terms and privacy text further
        // down.
        if ( PelsaNexConfig.appScheme == null) throw RuntimeException("appScheme not set in PelsaNexConfig")

        // The "first" extra shows both the close button and the extra button layout.
        val shouldCloseSubscriptionScreen = intent.getBooleanExtra("first", false)

        val isSubscribed = SubscriptionHelper.premiumStatus
        // LiveData delivers its current value on observe, so an already premium user leaves at
        // once.
        isSubscribed.observe(this) {
            if (it)
                finish()
        }

        val faqQuestions = resources.getStringArray(R.array.subscription_faq)
        // Swaps the literal product name in each answer for the configured app name; the !! throws
        // if that name is null.
        val faqAnswers = resources.getStringArray(R.array.subscription_faq_answers).map { it.replace("Currency Converter", PelsaNexConfig.appName!!) }
        // zip pairs questions and answers by index and drops any extra entries from the longer
        // array.
        val mainFAQAdapter = FAQAdapter(faqQuestions.zip(faqAnswers))
        faq.layoutManager = LinearLayoutManager(this)
        faq.setHasFixedSize(true)
        faq.adapter = mainFAQAdapter
        mainFAQAdapter.notifyDataSetChanged()

        SubscriptionHelper.savePercent.observe(this) {
            label_premium_five.visibility = VISIBLE
            // The label stays in its layout state until the first savings value arrives.
            label_premium_five.text = "Save $it%"
        }

        val subscriptionData = SubscriptionHelper.subscriptionData
        subscriptionData.observe(this) {

            // Falls back to 7 days when the trial period can't be read
            val period = if (it.trialAvailable == true) {
                try {
                    val sku = SubscriptionHelper.monthlySkuDetails!!
                    val freeTrialPricingPhases = sku.product.subscriptionOptions?.freeTrial?.pricingPhases
                    // For example, an ISO period of "P14D" gives 14, while a missing period makes
                    // parse throw, so the catch yields 7.
                    Period.parse(freeTrialPricingPhases?.first()?.billingPeriod?.iso8601).days
                } catch (e: Exception) { 7 }
            } else null
            // The count is read from Firebase Remote Config as a raw string, as whatever value was
            // last activated.
            label_join.text = "Join the ${FirebaseRemoteConfig.getInstance()["people_joined_subscription"].asString()} people who upgraded so far"

            val paymentText = if (it.trialAvailable == true) "Try " else ""

            label_try_currency.text = paymentText + "${PelsaNexConfig.appName} Premium${if (it.trialAvailable == true) " free for $period days" else ""}"
            label_select.text = "Select a plan${if (it.trialAvailable == true) " to start your free trial" else ""}. You can change plans or cancel anytime."

            // Offsets 0 to 7 bold the "1 Month" prefix.
            billed_monthly.text = SpannableString("1 Month ${it.monthlyPrice}").also { helper -> helper.setSpan(StyleSpan(Typeface.BOLD), 0, 7, Spannable.SPAN_INCLUSIVE_INCLUSIVE) }
            if (it.trialAvailable == true) billed_yearly.text = SpannableString("Try $period days free, then\n1 year ${it.annuallyWholePrice} (only ${it.annuallyPrice}/month)").also { helper ->
                helper.setSpan(StyleSpan(Typeface.BOLD), 0, 16, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                // With a 7 day trial, offsets 0 to 16 cover "Try 7 days free," and offsets 22 to
                // 29 cover "1 year ". These are fixed offsets, so a longer period number shifts
                // the text under them.
                helper.setSpan(StyleSpan(Typeface.BOLD), 22, 29, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            }
            else  billed_yearly.text = SpannableString("1 year ${it.annuallyWholePrice} \n(only ${it.annuallyPrice}/month)").also { helper -> helper.setSpan(StyleSpan(Typeface.BOLD), 0, 7, Spannable.SPAN_INCLUSIVE_INCLUSIVE) }

            start_trial_period.text = if (it.trialAvailable) "Start Your Free Trial" else "Start your subscription"

            // The FAQ adapter gets the trial flag and is redrawn so its content can depend on it.
            mainFAQAdapter.trialAvailable = it.trialAvailable
            mainFAQAdapter.notifyDataSetChanged()

            // Scroll down, then smoothly back to the top
            Handler(Looper.getMainLooper()).post {
                // Posting waits for layout to finish; the jump to 1000 and then the smooth scroll
                // back to 0 after 150 ms briefly shows content below the top.
                scroll.scrollTo(0, 1000)
                Handler(Looper.getMainLooper()).postDelayed({
                    scroll.smoothScrollTo(0, 0)
                }, 150)
            }
        }

        links.movementMethod = LinkMovementMethod.getInstance()
        // Linkify appends the matched text to the prefix, so each phrase links to the app scheme
        // with "link/" followed by that phrase.
        Linkify.addLinks(links, Pattern.compile("Terms and Conditions"), "${PelsaNexConfig.appScheme}://link/")
        Linkify.addLinks(links, Pattern.compile("Privacy Policy"), "${PelsaNexConfig.appScheme}://link/")

        val benefits = resources.getStringArray(R.array.subscription_features)
        val benefitsDesc = resources.getStringArray(R.array.subscription_features_details)
        val mainFeaturesAdapter = FeaturesAdapter(benefits.zip(benefitsDesc))

        features_view.layoutManager = LinearLayoutManager(this)
        features_view.setHasFixedSize(false)
        features_view.adapter = mainFeaturesAdapter
        mainFeaturesAdapter.notifyDataSetChanged()

        start_trial_period.setOnClickListener {
            try {
                if (isSubscribeAnnually) {
                    SubscriptionHelper.startAnnuallySubscription(this)
                } else {
                    SubscriptionHelper.startMonthlySubscription(this)
                }
            } catch (e: NullPointerException) {
                Toast.makeText(this, "An error occurred.", Toast.LENGTH_LONG).show()
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }

        if (shouldCloseSubscriptionScreen)
            subscription_buttons_layout.visibility = VISIBLE

        billed_monthly.setOnClickListener {
            // The two plan buttons act like a radio pair: the tapped one gets the gold check and
            // the other gets the black unchecked icon.
            billed_monthly.icon = ContextCompat.getDrawable(this, R.drawable.ic_check_circle)
            billed_yearly.icon = ContextCompat.getDrawable(this, R.drawable.ic_uncheck)
            billed_yearly.iconTint = ContextCompat.getColorStateList(this, R.color.color_black_text)
            billed_monthly.iconTint = ContextCompat.getColorStateList(this, R.color.gold_color)

            isSubscribeAnnually = false
        }

        billed_yearly.setOnClickListener {
            billed_monthly.icon = ContextCompat.getDrawable(this, R.drawable.ic_uncheck)
            billed_yearly.icon = ContextCompat.getDrawable(this, R.drawable.ic_check_circle)
            billed_monthly.iconTint = ContextCompat.getColorStateList(this, R.color.color_black_text)
            billed_yearly.iconTint = ContextCompat.getColorStateList(this, R.color.gold_color)

            isSubscribeAnnually = true
        }

        // Without the "first" extra the close button is hidden, and close2 stays as the only
        // on-screen exit.
        close.visibility = if (shouldCloseSubscriptionScreen) VISIBLE else GONE
        close.setOnClickListener {
            onBackPressed()
        }

        close2.setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * Back never leaves directly. "Cancel" runs the default back handling and so closes the
     * screen, while "Go Premium!" starts the annual purchase and finishes the activity.
     */
    override fun onBackPressed() {

        val builder = AlertDialog.Builder(this).apply {
            setTitle("Are you sure?")
            setMessage(closeSubscriptionScreenMessage)
            setNegativeButton("Cancel") { dialog, _ -> dialog.dismiss(); super.onBackPressed(); }
            setPositiveButton("Go Premium!") { dialog, _ -> SubscriptionHelper.startAnnuallySubscription(this@SubscriptionActivity); dialog.dismiss(); finish() }
        }

        val dialog = builder.create()
        dialog.show()
    }

}
