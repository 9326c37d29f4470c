/*
 * Persists the chosen currency in the private "settings" preferences file through the application
 * instance, with a fixed fallback when nothing is saved.
 */
package com.pelsanex.loancalculator.utils

import android.content.Context
import androidx.core.content.edit
import com.pelsanex.loancalculator.app.AppController

object Settings {

    // Index into CurrencyUnit.registeredCurrencies()
    var currency: Int
        get() = AppController.getInstance()
            .getSharedPreferences("settings", Context.MODE_PRIVATE)
            .getInt("currency", 172)
        set(value) {
            AppController.getInstance()
                .getSharedPreferences("settings", Context.MODE_PRIVATE)
                .edit {
                    // The KTX edit block applies the change without waiting for the disk write.
                    putInt("currency", value)
                }
        }
}
