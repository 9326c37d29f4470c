package com.pelsanex.framework.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

object Utils {
    /**
     * The activity behind a context, looking through the wrappers around it, or null when there is none.
     */
    fun getActivity(context: Context): Activity? = when (context) {
        is Activity -> context
        is ContextWrapper -> context.baseContext?.let { getActivity(it) }
        else -> null
    }
}
