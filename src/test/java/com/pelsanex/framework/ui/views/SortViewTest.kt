/*
 * Checks the sort header's labels and the listener calls it makes when entries are tapped: a first
 * tap on a column sorts it ascending with ∧, a second tap flips it to ∨, and a tap on another
 * column moves the sort there. The view is built lazily on a launched activity, and each change
 * the listener reports is appended to sorted.
 */
package com.pelsanex.framework.ui.views

import android.widget.LinearLayout
import android.widget.TextView
import com.pelsanex.framework.R
import com.pelsanex.loancalculator.AppTest
import org.junit.Assert.assertEquals
import org.junit.Test

class SortViewTest : AppTest() {
    /**
     * Each (column index, ascending) pair the listener received, in order.
     */
    private val sorted = mutableListOf<Pair<Int, Boolean>>()
    private val view by lazy {
        SortView(launch()).apply {
            setSorts(listOf("Date", "Amount", "Name"))
            setOnSortChangedListener { sort, ascending -> sorted += sort to ascending }
        }
    }
    private val container get() = view.findViewById<LinearLayout>(R.id.sorts_container)
    private fun tap(index: Int) = container.getChildAt(index).performClick()
    private fun labels() = (0 until container.childCount).map { (container.getChildAt(it) as TextView).text.toString() }

    @Test
    fun tapsSortAscendingThenFlipThenMoveToAnotherColumn() {
        assertEquals(listOf("Date", "Amount", "Name"), labels())
        tap(1)
        assertEquals(listOf("Date", "Amount ∧", "Name"), labels())
        tap(1)
        assertEquals(listOf("Date", "Amount ∨", "Name"), labels())
        tap(0)
        assertEquals(listOf("Date ∧", "Amount", "Name"), labels())
        // Three taps give three callbacks; the flip is reported as a change of its own.
        assertEquals(listOf(1 to true, 1 to false, 0 to true), sorted)
    }

    @Test
    fun resetClearsTheSortAndTheNextTapStartsAscending() {
        tap(2)
        tap(2)
        view.resetSort()
        assertEquals(listOf("Date", "Amount", "Name"), labels())
        view.getCurrentSort { sort, ascending -> assertEquals(null to null, sort to ascending) }
        tap(2)
        view.getCurrentSort { sort, ascending -> assertEquals(2 to true, sort to ascending) }
        assertEquals("Name ∧", labels()[2])
    }
}
