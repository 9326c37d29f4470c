/*
 * Lists feature pairs one to a row. Each row is the item_feature layout, bound as a single
 * TextView that reads "name: details".
 */
package com.pelsanex.framework.ui.activities.subscription

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelsanex.framework.R

/**
 * What premium gives, one feature and its details a row.
 */
class FeaturesAdapter(private val features: List<Pair<String, String>>) : RecyclerView.Adapter<FeaturesAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_feature, parent, false))

    /**
     * The layout's root must itself be a TextView, or the cast fails at bind time. A pair ("Ads",
     * "None") shows as "Ads: None".
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        (holder.itemView as TextView).text = "${features[position].first}: ${features[position].second}"
    }

    override fun getItemCount() = features.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
