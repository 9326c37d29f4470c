package com.pelsanex.framework.ads

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.ads.nativetemplates.TemplateView
import com.google.android.gms.ads.nativead.NativeAd

/**
 * Shows the rows of an app's adapter with a native ad after every [adInterval] rows, where another row follows. It
 * takes ads from AdsHelper's pool from its creation on.
 */
class NativeAdsWrapperAdapter<VH : RecyclerView.ViewHolder>(
    private val adapter: RecyclerView.Adapter<VH>,
    private val adInterval: Int = 5
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val ads = arrayListOf<NativeAd>()

    private val adSlots get() = (adapter.itemCount - 1) / adInterval

    // Fewer rows may leave some of the taken ads without a place
    private val shownAds get() = minOf(ads.size, adSlots)

    init {
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() = notifyDataSetChanged()
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) = onChanged()
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = onChanged()
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = onChanged()
            override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) = onChanged()
        })
        allAdapters.add(this)
        AdsHelper.fillNativeAdAdapters()
    }

    /** Takes the ad while a place is free and the user has no premium. */
    fun fillListWithAd(ad: NativeAd): Boolean {
        if (ads.size >= adSlots || !AdsHelper.shouldShow()) return false
        ads.add(ad)
        notifyDataSetChanged()
        return true
    }

    private fun isAd(position: Int) =
        position % (adInterval + 1) == adInterval && position / (adInterval + 1) < shownAds

    private fun rowOf(position: Int) = position - minOf(position / (adInterval + 1), shownAds)

    override fun getItemCount() = adapter.itemCount + shownAds

    override fun getItemViewType(position: Int) =
        if (isAd(position)) AD_VIEW_TYPE else adapter.getItemViewType(rowOf(position))

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == AD_VIEW_TYPE) object : RecyclerView.ViewHolder(TemplateView(parent.context, null)) {}
        else adapter.onCreateViewHolder(parent, viewType)

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
        if (isAd(position)) (holder.itemView as TemplateView).setNativeAd(ads[position / (adInterval + 1)])
        else adapter.onBindViewHolder(holder as VH, rowOf(position))

    companion object {
        private const val AD_VIEW_TYPE = -1

        val allAdapters = arrayListOf<NativeAdsWrapperAdapter<*>>()
    }
}
