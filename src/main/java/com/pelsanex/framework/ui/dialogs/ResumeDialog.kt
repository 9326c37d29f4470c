/*
 * Holds an AlertDialog.Builder rather than subclassing a dialog. The view is inflated once and
 * attached to the builder at construction. show then builds and displays a dialog that can only be
 * closed by its resume button.
 */
package com.pelsanex.framework.ui.dialogs

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.pelsanex.framework.R

class ResumeDialog(context: Context) {
    private val dialogView: View = LayoutInflater.from(context).inflate(R.layout.dialog_resume, null)

    private val dialogBuilder: AlertDialog.Builder = AlertDialog.Builder(context)

    init {
        dialogBuilder.setView(dialogView)
    }

    fun show(onResume: () -> Unit) {
        val dialog = dialogBuilder.show()
        // Back presses and outside taps are ignored, so onResume cannot be skipped.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        // A transparent window background leaves only the inflated layout's own drawing visible.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val resumeButton = dialogView.findViewById<TextView>(R.id.resume_button)
        resumeButton.setOnClickListener {
            onResume()
            dialog.dismiss()
        }
    }
}
