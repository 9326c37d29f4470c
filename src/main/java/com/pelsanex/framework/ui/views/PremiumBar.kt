/*
 * Shows a tappable promotional bar for the premium subscription, driven by live data from
 * SubscriptionHelper. The constructor inflates the bar's layout; initialize must then be called
 * with a lifecycle owner so that two observers can set the bar's visibility and text as premium
 * status and the savings percent change. Tapping the bar opens SubscriptionActivity.
 */
package com.pelsanex.framework.ui.views

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import com.pelsanex.framework.R
import com.pelsanex.framework.subscription.SubscriptionHelper
import com.pelsanex.framework.ui.activities.subscription.SubscriptionActivity
import org.threeten.bp.Period

class PremiumBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_premium_bar, this, true)
        orientation = VERTICAL
    }

    fun initialize(lifecycleOwner: LifecycleOwner) {
        // The bar starts hidden and is shown only once an update finds promotion enabled, no
        // premium and a known savings percent.
        findViewById<TextView>(R.id.premium_bar_view).visibility = View.GONE

        SubscriptionHelper.premiumStatus.observe(lifecycleOwner, {
            if (SubscriptionHelper.shouldPromotePremium() && !it && SubscriptionHelper.savePercent.value != null)
                findViewById<TextView>(R.id.premium_bar_view).visibility = View.VISIBLE
            else
                findViewById<TextView>(R.id.premium_bar_view).visibility = View.GONE
        })

        // Unlike the status observer, this one can show the bar but never hides it; it also
        // chooses the label text.
        SubscriptionHelper.savePercent.observe(lifecycleOwner, { percent ->
            if (SubscriptionHelper.shouldPromotePremium() && !SubscriptionHelper.hasPremium())
                findViewById<TextView>(R.id.premium_bar_view).visibility = View.VISIBLE

            SubscriptionHelper.subscriptionData.value?.let {
                if (it.trialAvailable) {
                    // Seven days is used whenever the trial period can't be read: a missing
                    // product, option or phase throws at a !! or first(), and a malformed period
                    // throws in parse, and all of these are caught below.
                    var days = 7
                    try {
                        val period = Period.parse(
                            SubscriptionHelper.monthlySkuDetails!!.product
                                .subscriptionOptions?.freeTrial!!.pricingPhases.first().billingPeriod.iso8601
                        )
                        // A weekly ISO-8601 period such as P1W parses to seven days.
                        days = period.days
                    } catch (ignored: Exception) {
                        // Fall back to the default trial length
                    }
                    findViewById<TextView>(R.id.premium_bar_view).text = "TRY PREMIUM. " + days + " DAYS FREE!"
                } else {
                    // Without a trial the label is the discount string formatted with the current
                    // percent, the same text used when no subscription data is loaded.
                    findViewById<TextView>(R.id.premium_bar_view).text = this.context.getString(R.string.premium_discount, percent)
                }
            } ?: run {
                findViewById<TextView>(R.id.premium_bar_view).text = this.context.getString(R.string.premium_discount, percent)
            }
        })

        findViewById<TextView>(R.id.premium_bar_view).setOnClickListener {
            context.startActivity(Intent(context, SubscriptionActivity::class.java))
        }
    }
}
