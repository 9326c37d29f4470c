// Stand-in for RevenueCat's Purchases SDK (the billing service): one offering of a monthly and an annual plan; it takes no payment.
package com.revenuecat.purchases

import android.os.Handler
import android.os.Looper

class Period(val iso8601: String)
class PricingPhase(val billingPeriod: Period)
class SubscriptionOption(val pricingPhases: List<PricingPhase>)
class SubscriptionOptions(val freeTrial: SubscriptionOption?)
class Price(val formatted: String, val amountMicros: Long, val currencyCode: String)
class StoreProduct(val title: String, val price: Price, val subscriptionOptions: SubscriptionOptions?)
class Package(val product: StoreProduct)
class Offering(val monthly: Package, val annual: Package)

/** The entitlements that the customer has paid for. */
class CustomerInfo(val activeEntitlements: Set<String>)

object Purchases {
    private val offering = Offering(
        Package(StoreProduct("Monthly", Price("$4.99", 4_990_000, "USD"), SubscriptionOptions(SubscriptionOption(listOf(PricingPhase(Period("P7D"))))))),
        Package(StoreProduct("Annual", Price("$29.99", 29_990_000, "USD"), null))
    )

    /** Told the customer's entitlements soon after it is set and on each change; nobody pays here, so they stay empty. */
    var updatedCustomerInfoListener: ((CustomerInfo) -> Unit)? = null
        set(value) {
            field = value
            Handler(Looper.getMainLooper()).post { value?.invoke(CustomerInfo(emptySet())) }
        }

    fun getOfferingsWith(onSuccess: (Offering) -> Unit) = onSuccess(offering)

    /** A purchase always fails: no payment can be made with this stand-in. */
    fun purchasePackageWith(pkg: Package, onError: (String) -> Unit) =
        onError("${pkg.product.title} plan: no payment can be made here")
}
