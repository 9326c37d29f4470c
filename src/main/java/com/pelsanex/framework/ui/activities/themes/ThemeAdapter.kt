/*
 * Shows the theme previews in a RecyclerView and sends a tap either to applying the theme or to
 * the subscription screen. Each bound row shows the theme image. It also shows a lock icon and a
 * disabled overlay unless the theme is free or the user has premium. Tapping an unlocked theme
 * stores it as the application's current theme and restarts the app at the configured first
 * activity. Tapping a locked one opens the subscription screen. Both paths finish the hosting
 * activity.
 */
package com.pelsanex.framework.ui.activities.themes

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.pelsanex.framework.R
import com.pelsanex.framework.app.PelsaNexApplication
import com.pelsanex.framework.app.PelsaNexConfig
import com.pelsanex.framework.subscription.SubscriptionHelper
import com.pelsanex.framework.ui.activities.subscription.SubscriptionActivity

class ThemeAdapter(
        private val mActivity: Activity,
        private val themes: List<Theme>
) :
        RecyclerView.Adapter<ThemeAdapter.ViewHolder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
        val v = LayoutInflater.from(mActivity)
                .inflate(R.layout.item_theme, viewGroup, false)

        return ViewHolder(v)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, i: Int) {
        val theme = themes[i]

        viewHolder.itemView.findViewById<ImageView>(R.id.theme_photo)!!.setImageResource(theme.themeImage)

        // This is evaluated once per bind, and the click lambda captures it, so a premium change
        // after binding is only picked up when the row is rebound.
        val themeUnlocked = theme.free || SubscriptionHelper.hasPremium()

        viewHolder.itemView.findViewById<ImageView>(R.id.theme_photo_lock_icon)!!.visibility = if (themeUnlocked) View.GONE else View.VISIBLE
        viewHolder.itemView.findViewById<ImageView>(R.id.theme_photo_disabled)!!.visibility = if (themeUnlocked) View.GONE else View.VISIBLE

        viewHolder.itemView.findViewById<ImageView>(R.id.theme_photo)!!.setOnClickListener {
            if (themeUnlocked) {
                PelsaNexApplication.instance.setCurrentTheme(theme)

                val intent = Intent(mActivity, PelsaNexConfig.firstActivity)
                // NEW_TASK with CLEAR_TASK empties the existing task, so the first activity starts
                // as the only screen and back does not return to earlier screens.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
                mActivity.startActivity(intent)
                mActivity.finish()
            } else {
                val intent = Intent(mActivity, SubscriptionActivity::class.java)
                mActivity.startActivity(intent)
                mActivity.finish()
            }
        }
    }

    override fun getItemCount(): Int {
        return themes.size
    }

    /**
     * The holder keeps no view references, so every bind looks the views up again by id.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
