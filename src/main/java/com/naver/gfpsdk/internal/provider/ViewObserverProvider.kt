/*
 * Registers view groups with ViewObserver and supplies the functions that turn their current
 * children into a ViewGroupObserverEntry. For a RecyclerView, entries are ordered by adapter
 * position. Positions that have no attached child get a default entry. For a GridLayout, entries
 * follow child order. Any other view, or a RecyclerView without a layout manager, yields an empty
 * entry with a count of zero.
 */
package com.naver.gfpsdk.internal.provider

import android.view.View
import android.widget.GridLayout
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.naver.ads.visibility.DefaultViewObserverEntry
import com.naver.ads.visibility.ViewObserver
import com.naver.ads.visibility.ViewObserver.Companion.addObserverContext
import com.naver.ads.visibility.ViewObserver.Companion.currentObserverEntry

internal object ViewObserverProvider {

    fun createRecyclerViewObserver(
        recyclerView: RecyclerView,
        context: ObserverCallback
    ): ViewObserver {
        // The function reference is called later, with the target view, whenever ViewObserver
        // needs a fresh entry.
        return recyclerView.addObserverContext(
            GroupObserverContext(context),
            ::currentRecyclerViewObserverEntry
        )
    }

    fun createGridLayoutObserver(
        gridLayout: GridLayout,
        context: ObserverCallback
    ): ViewObserver {
        return gridLayout.addObserverContext(
            GroupObserverContext(context),
            ::currentGridLayoutObserverEntry
        )
    }

    private fun currentRecyclerViewObserverEntry(
        targetView: View,
        ignoreBackgroundState: Boolean
    ): ViewGroupObserverEntry {
        if (targetView is RecyclerView) {
            val layoutManager = targetView.layoutManager
            if (layoutManager != null) {
                val itemCount = layoutManager.itemCount
                // Children are keyed by adapter position so entries line up with item indices.
                val positionToChildView = mutableMapOf<Int, View>()
                // The loop bound is the item count, and any index whose getChildAt returns null is
                // skipped.
                for (i in 0 until itemCount) {
                    val child = layoutManager.getChildAt(i)
                    if (child != null) {
                        val position = layoutManager.getPosition(child)
                        positionToChildView[position] = child
                    }
                }
                // Positions with no attached child map to null. For example, with 5 items and
                // children at positions 2 and 3, indices 0, 1 and 4 are null here.
                val orderedChildViews = (0 until itemCount).map { index ->
                    positionToChildView[index]
                }
                return ViewGroupObserverEntry(
                    itemCount,
                    orderedChildViews.map {
                        it?.let {
                            it.currentObserverEntry()
                        } ?: DefaultViewObserverEntry(null, 0.0, 0, false, false, false, false)
                    }
                )
            }
        }
        // ViewGroupObserverEntry needs a non-null result, so an unusable view reports zero items
        // rather than failing.
        return ViewGroupObserverEntry(
            0,
            itemObserverEntries = listOf()
        )
    }

    private fun currentGridLayoutObserverEntry(
        targetView: View,
        ignoreBackgroundState: Boolean
    ): ViewGroupObserverEntry {
        if (targetView is GridLayout) {
            val childCount = targetView.childCount
            // childCount and the mapped list come from the same children, so every index used by
            // ViewGroupObserverEntry has an entry.
            return ViewGroupObserverEntry(
                childCount,
                targetView.children.map {
                    it.currentObserverEntry()
                }.toList()
            )
        }
        return ViewGroupObserverEntry(
            0,
            listOf()
        )
    }
}
