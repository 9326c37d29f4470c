/*
 * Renders a row of equal-width sort labels and tracks which one is selected and in which
 * direction. setSorts must be called first: it builds one label per entry and clears the
 * selection. Each label's click handler updates the shared currentSort and ascending state,
 * redraws all labels with an arrow on the selected one, then notifies the listener. resetSort
 * clears the selection, and getCurrentSort hands the state to a callback.
 */
package com.pelsanex.framework.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.pelsanex.framework.R

class SortView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    private lateinit var sorts: List<String>
    /**
     * Child index of the selected label within sorts_container, or null while nothing is selected.
     */
    private var currentSort: Int? = null
    /**
     * Null means no selection; the false set in init is replaced by null as soon as setSorts runs.
     */
    private var ascending: Boolean? = null
    private var onSortChangedListener: ((sort: Int, ascending: Boolean) -> Unit)? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_sort, this, true)
        orientation = VERTICAL
        ascending = false
    }

    fun setSorts(sorts: List<String>, defStyleRes: Int = R.style.TextAppearance_AppCompat_Subhead) {
        findViewById<LinearLayout>(R.id.sorts_container).removeAllViews()
        currentSort = null
        ascending = null
        this.sorts = sorts
        for (sort in sorts) {
            val view = TextView(context, null, R.style.TextAppearance_AppCompat_Subhead, defStyleRes)
            view.text = sort
            // A width of 0 with weight 1 gives every label an equal share of the row.
            view.layoutParams = LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
            view.gravity = Gravity.CENTER
            findViewById<LinearLayout>(R.id.sorts_container).addView(view)
            view.setOnClickListener {
                // Example: tapping index 0 first selects 0 ascending and shows "Name ∧"; tapping
                // it again flips to descending; tapping index 1 then selects 1 ascending.
                if (ascending != null) {
                    if (currentSort != null && currentSort == findViewById<LinearLayout>(R.id.sorts_container).indexOfChild(
                            it
                        )
                    ) {
                        ascending = !ascending!!
                    } else {
                        currentSort = findViewById<LinearLayout>(R.id.sorts_container).indexOfChild(it)
                        ascending = true
                    }
                } else {
                    currentSort = findViewById<LinearLayout>(R.id.sorts_container).indexOfChild(it)
                    ascending = true
                }
                // Restoring every plain label first keeps the arrow on the selected label only.
                resetAllViews()
                (it as TextView).text = if (ascending!!) "$sort ∧" else "$sort ∨"
                onSortChangedListener?.invoke(currentSort!!, ascending!!)
            }
        }
    }

    private fun resetAllViews() {
        // Relies on the children and sorts lining up index for index, as setSorts builds them.
        for (i in 0 until findViewById<LinearLayout>(R.id.sorts_container).childCount) {
            (findViewById<LinearLayout>(R.id.sorts_container).getChildAt(i) as TextView).text =
                sorts[i]
        }
    }

    /**
     * Clears the labels and the selection without calling the listener.
     */
    fun resetSort() {
        resetAllViews()
        currentSort = null
        ascending = null
    }

    fun setOnSortChangedListener(onSortChangedListener: ((sort: Int, ascending: Boolean) -> Unit)?) {
        this.onSortChangedListener = onSortChangedListener
    }

    /**
     * Either value may be null when nothing is selected; the callback receives them as they are.
     */
    fun getCurrentSort(currentSort: (sort: Int?, ascending: Boolean?) -> Unit) {
        currentSort(this.currentSort, this.ascending)
    }
}
