package com.pelsanex.framework.subscription

import android.app.Activity
import android.content.Context
import android.widget.Toast
import androidx.lifecycle.MutableLiveData
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.get
import com.pelsanex.framework.app.PelsaNexApplication
import com.revenuecat.purchases.Package
import com.revenuecat.purchases.Purchases
import java.text.NumberFormat
import java.util.Currency

/**
 * Premium state and the plans of the billing service. Billing is asked on the first use of this object.
 */
object SubscriptionHelper {

    class SubscriptionData(val trialAvailable: Boolean, val monthlyPrice: String, val annuallyWholePrice: String, val annuallyPrice: String)

    private val prefs get() = PelsaNexApplication.instance.getSharedPreferences("subscription", Context.MODE_PRIVATE)

    /** The premium state stored when billing last answered, for use before it answers in this run. */
    val lastPremium get() = prefs.getBoolean("premium", false)

    val premiumStatus = MutableLiveData<Boolean>()
    /** How much cheaper the annual plan is than twelve monthly payments, in whole percent. */
    val savePercent = MutableLiveData<Int>()
    val subscriptionData = MutableLiveData<SubscriptionData>()
    var monthlySkuDetails: Package? = null
    private var annuallySkuDetails: Package? = null

    init {
        Purchases.updatedCustomerInfoListener = {
            val premium = "premium" in it.activeEntitlements
            prefs.edit().putBoolean("premium", premium).apply()
            premiumStatus.value = premium
        }
        Purchases.getOfferingsWith {
            monthlySkuDetails = it.monthly
            annuallySkuDetails = it.annual
            val monthly = it.monthly.product.price
            val annually = it.annual.product.price
            val perMonth = NumberFormat.getCurrencyInstance().apply { currency = Currency.getInstance(annually.currencyCode) }
            subscriptionData.value = SubscriptionData(it.monthly.product.subscriptionOptions?.freeTrial != null,
                monthly.formatted, annually.formatted, perMonth.format(annually.amountMicros / 12e6))
            savePercent.value = ((monthly.amountMicros * 12 - annually.amountMicros) * 100 / (monthly.amountMicros * 12)).toInt()
        }
    }

    fun hasPremium() = premiumStatus.value == true

    fun shouldPromotePremium() = FirebaseRemoteConfig.getInstance()["promote_premium"].asBoolean()

    fun startMonthlySubscription(activity: Activity) = purchase(activity, monthlySkuDetails!!)

    fun startAnnuallySubscription(activity: Activity) = purchase(activity, annuallySkuDetails!!)

    // Premium, once paid, arrives through updatedCustomerInfoListener
    private fun purchase(activity: Activity, pkg: Package) =
        Purchases.purchasePackageWith(pkg) { Toast.makeText(activity, it, Toast.LENGTH_LONG).show() }
}
