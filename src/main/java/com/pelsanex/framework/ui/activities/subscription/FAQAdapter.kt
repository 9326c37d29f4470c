/*
 * Binds each question and answer pair into an item_faq row. The pairs come through the shown
 * filter, which runs again on every count and bind, so changing trialAvailable changes both how
 * many rows there are and which pair lands at a position.
 */
package com.pelsanex.framework.ui.activities.subscription

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelsanex.framework.R

/**
 * Questions and answers of the subscription screen. Questions about the free trial show only while a trial is
 * available.
 */
class FAQAdapter(private val faq: List<Pair<String, String>>) : RecyclerView.Adapter<FAQAdapter.ViewHolder>() {

    /**
     * Read afresh by every use of shown. Setting it alone redraws nothing, so the list only picks
     * up the new count after a notify call.
     */
    var trialAvailable = false

    /**
     * The match ignores case and looks only at the question, never the answer. A fresh list is
     * built on each read, so getItemCount and onBindViewHolder agree for the same trialAvailable.
     */
    private val shown get() = faq.filter { trialAvailable || !it.first.contains("trial", true) }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_faq, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The position indexes the filtered list, not faq. With trial questions hidden, position 1
        // may hold faq's third pair.
        val (question, answer) = shown[position]
        holder.itemView.findViewById<TextView>(R.id.faq_question).text = question
        holder.itemView.findViewById<TextView>(R.id.faq_answer).text = answer
    }

    override fun getItemCount() = shown.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
