/*
 * Feeds slot template items to a RecyclerView, creating a holder for each template view type. Each
 * holder is bound with its cell size from the slot layout manager. Item ids are list indices, and
 * they also key the layout manager's cached slots, which set a slot view's aspect ratio when it is
 * attached. Items are compared only by equality.
 */
package com.naver.gfpsdk.internal.provider

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.naver.ads.util.ClickHandler
import com.naver.ads.util.Validate
import com.naver.gfpsdk.GfpNativeAdOptions
import com.naver.gfpsdk.internal.provider.nativead.template.slot.BaseAspectRatioView
import com.naver.gfpsdk.internal.provider.nativead.template.slot.SlotTemplateType

internal class NativeAdAdapter(
    private val clickHandler: ClickHandler,
    private val nativeAdOptions: GfpNativeAdOptions,
    private val slotGrid: SlotLayoutManager,
    private val callback: RenderingListener.RenderingEventListener,
) : ListAdapter<ResolvedAdForTemplate, SlotViewHolder>(DiffCallback) {

    // Index of the first item in the current list equal to the item at the given position.
    override fun getItemId(position: Int): Long {
        val resolvedAdForTemplate = getItem(position)
        // Scans the whole list on each call. Equal items share an id: in [A, B, A], position 2
        // gets id 0.
        return currentList
            .mapIndexed { index, adForTemplate ->
                if (adForTemplate == resolvedAdForTemplate) index.toLong() else NO_ITEM_ID
            }
            .firstNotNullOfOrNull {
                if (it >= 0) it else null
            }
            ?: NO_ITEM_ID
    }

    override fun getItemViewType(position: Int): Int {
        return getItem(position).template.viewType
    }

    override fun onBindViewHolder(holder: SlotViewHolder, position: Int) {
        val forceBaseHeight = slotGrid.getCellSizeAt(position)
        val resolvedAdForTemplate = getItem(position)
        holder.bind(forceBaseHeight, resolvedAdForTemplate, clickHandler)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): SlotViewHolder {
        val templateType = SlotTemplateType.fromViewType(viewType)
        // A view type with no matching template type fails here.
        return Validate.checkNotNull(templateType).createView(parent, nativeAdOptions, callback)
    }

    override fun onViewAttachedToWindow(holder: SlotViewHolder) {
        val slotView = holder.getSlotView()
        if (slotView is BaseAspectRatioView) {
            // The cached slot is looked up by the item's id, so a duplicate item uses the slot of
            // its first occurrence. When no slot is cached, the aspect ratio is left as it is.
            val slot = slotGrid.getCachedSlot(getItemId(holder.layoutPosition).toInt())
            if (slot != null) {
                slotView.updateAspectRatioCase(slot)
            }
        }
        super.onViewAttachedToWindow(holder)
    }

    companion object {
        const val NO_ITEM_ID = -1L
    }

    object DiffCallback : DiffUtil.ItemCallback<ResolvedAdForTemplate>() {
        override fun areItemsTheSame(
            oldItem: ResolvedAdForTemplate,
            newItem: ResolvedAdForTemplate,
        ): Boolean {
            // Identity and content are both plain equality, so an item that changes in any field
            // is treated as removed and inserted rather than changed.
            return oldItem == newItem
        }

        override fun areContentsTheSame(
            oldItem: ResolvedAdForTemplate,
            newItem: ResolvedAdForTemplate,
        ): Boolean {
            return oldItem == newItem
        }
    }
}
