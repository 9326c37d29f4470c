package com.pelsanex.framework.internal.utils

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle

/** The app's activities between onStart and onStop, kept by the callbacks of [trackStartedActivities]. */
private val startedActivities = mutableSetOf<Activity>()
private var trackedApplication: Application? = null

/**
 * Registers the callbacks once per Application. PelsaNexActivity calls it on creation, so an activity
 * started before (the splash screen) is never counted.
 */
fun trackStartedActivities(application: Application) {
    if (trackedApplication === application) return
    trackedApplication = application
    startedActivities.clear()
    application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
        override fun onActivityStarted(activity: Activity) { startedActivities.add(activity) }
        override fun onActivityStopped(activity: Activity) { startedActivities.remove(activity) }
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    })
}

/**
 * True when none of the app's activities is started any more. Asked from onStop: by then an activity of
 * this app that replaces the stopping one has already started, while going Home leaves none.
 */
fun isApplicationInBackground(context: Context) = startedActivities.isEmpty()
