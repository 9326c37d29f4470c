package com.pelsanex.framework.app

import android.app.Application
import com.pelsanex.framework.ui.activities.themes.Theme

open class PelsaNexApplication : Application() {

    /**
     * The theme chosen in a ThemeAdapter, applied by every PelsaNexActivity created after the choice.
     */
    var currentTheme: Theme? = null
        private set

    fun setCurrentTheme(theme: Theme) {
        currentTheme = theme
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        lateinit var instance: PelsaNexApplication
    }
}
