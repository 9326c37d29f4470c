package com.pelsanex.framework.firebase

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import androidx.core.content.pm.PackageInfoCompat
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.get

object UpdateChecker {
    /**
     * When Remote Config's latest_version_code is newer than this app's version code, offers the store
     * page; onDone runs however the dialog is left, or at once when there is nothing newer.
     */
    fun showUpdateDialogIfNeeded(activity: Activity, onDone: () -> Unit) {
        val versionCode = PackageInfoCompat.getLongVersionCode(activity.packageManager.getPackageInfo(activity.packageName, 0))
        if (FirebaseRemoteConfig.getInstance()["latest_version_code"].asLong() <= versionCode) return onDone()
        AlertDialog.Builder(activity)
            .setTitle("Update available")
            .setMessage("A newer version of this app is in the store.")
            .setPositiveButton("Update") { _, _ ->
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=${activity.packageName}")))
            }
            .setNegativeButton("Later", null)
            .setOnDismissListener { onDone() }
            .show()
    }
}
