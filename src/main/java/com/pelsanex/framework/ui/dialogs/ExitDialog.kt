/*
 * Exit confirmation dialog that can show a native ad above its buttons. The ad view is prepared at
 * construction, before onCreate sets the same inflated view as content. Cancel dismisses the
 * dialog. Quit only runs the caller's callback, so the caller decides whether to dismiss or close
 * anything.
 */
package com.pelsanex.framework.ui.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.pelsanex.framework.R
import com.google.android.ads.nativetemplates.TemplateView
import com.google.android.gms.ads.nativead.NativeAd

class ExitDialog(
    activity: AppCompatActivity,
    nativeAd: NativeAd?,
    private val onExitPressed: () -> Unit
) : AlertDialog(activity) {

    /**
     * Inflated in a property initializer so it already exists when the init block below runs,
     * since initializers and init blocks run in source order.
     */
    private val view: View = LayoutInflater.from(context).inflate(R.layout.dialog_exit, null)

    init {
        if (nativeAd != null) {
            view.findViewById<TemplateView>(R.id.ad_banner_exit_view)
                .setNativeAd(nativeAd)
        } else {
            // Without an ad the template is removed from layout instead of leaving an empty slot.
            view.findViewById<TemplateView>(R.id.ad_banner_exit_view).visibility = View.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(this.view)

        findViewById<Button>(R.id.cancel_button)!!.setOnClickListener { dismiss() }

        findViewById<Button>(R.id.quit_button)!!.setOnClickListener { onExitPressed() }
    }
}
