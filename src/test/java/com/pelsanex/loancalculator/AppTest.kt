package com.pelsanex.loancalculator

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.google.firebase.FirebaseApp
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.internal.ConfigStorageClient
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.Purchases
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Base of the app's tests: starts the app as a phone does and gives each test a fresh Firebase. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app get() = RuntimeEnvironment.getApplication()

    @After
    fun clearFirebase() {
        FirebaseApp.clearInstancesForTest()
        ConfigStorageClient.clearInstancesForTest()
    }

    /** Remote Config values for this test; they replace the app's defaults. */
    fun remoteConfig(vararg values: Pair<String, Any>) {
        val task = FirebaseRemoteConfig.getInstance().setDefaultsAsync(values.toMap())
        while (!task.isComplete) idle()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The billing stand-in reports the user as premium, or not. */
    fun premium(on: Boolean) = Purchases.updatedCustomerInfoListener!!(CustomerInfo(if (on) setOf("premium") else emptySet()))

    /** Starts the manifest's launcher activity and follows the activities it starts to the one that stays. */
    fun launch(): Activity = follow(start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!))

    /** The activity that [from] started last, run on until it settles, or [from] when it started none. */
    fun follow(from: Activity): Activity {
        var activity = from
        while (true) activity = start(shadowOf(activity).nextStartedActivity ?: return activity)
    }

    @Suppress("UNCHECKED_CAST")
    fun start(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
}
