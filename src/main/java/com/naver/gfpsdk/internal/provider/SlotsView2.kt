/*
 * Lays out a list of ad slots inside a frame, in a RecyclerView for FixedSizeSlots configs and in
 * a GridLayout for any other config, and fires each slot's slot_impression_1px trackers as the
 * slot becomes visible. bindSlots must run before sizing means anything: it stores the padding and
 * the SlotLayoutManager that onMeasure reads, fills the chosen container and starts a visibility
 * observer. On each observer update the visible slots are tracked, and observation stops once
 * every tracked slot is impressed. During measuring, the slot manager computes the required height
 * and a size for each child, and those sizes are written into the children's layout params before
 * the frame itself is measured. clear drops the stored state, so later measuring skips child
 * sizing.
 */
package com.naver.gfpsdk.internal.provider

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.GridLayout
import androidx.core.view.children
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.naver.ads.NasLogger
import com.naver.ads.util.ClickHandler
import com.naver.ads.visibility.ViewObserver
import com.naver.gfpsdk.GfpNativeAdOptions
import com.naver.gfpsdk.ResolvedTheme
import com.naver.gfpsdk.internal.ClickTracker
import com.naver.gfpsdk.internal.FixedSizeSlots
import com.naver.gfpsdk.internal.Orientation
import com.naver.gfpsdk.internal.SlotsContainer
import com.naver.gfpsdk.internal.SlotsType
import com.naver.gfpsdk.internal.dpToPxInt
import com.naver.gfpsdk.internal.provider.RenderingListener.RenderingEventListener
import com.naver.gfpsdk.internal.screenWidthInPixels

internal abstract class SlotsView2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr), SlotsContainer {
    /**
     * Builds a concrete subclass for a theme, because the two containers come from the subclass.
     */
    fun interface Factory {

        fun create(context: Context, resolvedTheme: ResolvedTheme): SlotsView2
    }

    /**
     * Supplied by the subclass; each bind shows exactly one of the two containers and hides the
     * other.
     */
    protected abstract val recyclerView: RecyclerView
    protected abstract val gridLayout: GridLayout
    /**
     * Set by bindSlots and cleared by clear; onMeasure sizes children only while it is set.
     */
    private var slotGrid: SlotLayoutManager? = null

    private var adapter: NativeAdAdapter? = null
    /**
     * Padding in dp from the last bind; onMeasure falls back to SlotsType.defaultPadding() when it
     * is null.
     */
    private var padding: Rect? = null
    /**
     * Observer of the current container; the entry callbacks read this field to stop observing.
     */
    private var viewObserver: ViewObserver? = null

    fun bindSlots(
        slotsType: SlotsType,
        slots: List<ResolvedAdForTemplate>,
        clickHandler: ClickHandler,
        nativeAdOptions: GfpNativeAdOptions,
        callback: RenderingEventListener
    ) {
        padding = nativeAdOptions.richMediaPaddingInDp
        val slotGrid = SlotLayoutManager(this, slotsType, slots)
        this.slotGrid = slotGrid
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO

        // Both containers are hidden first, so a rebind that switches config type leaves only the
        // new one visible.
        recyclerView.visibility = GONE
        gridLayout.visibility = GONE
        val viewObserver = when (slotsType.config) {
            is FixedSizeSlots -> {
                recyclerView.visibility = VISIBLE
                setupRecyclerView(slotGrid, slots, clickHandler, nativeAdOptions, callback)
            }
            else -> {
                gridLayout.visibility = VISIBLE
                setupGridLayout(slotGrid, slots, clickHandler, nativeAdOptions, callback)
            }
        }
        // Observing starts only after the chosen container has been set up and filled.
        viewObserver.observe()
        this.viewObserver = viewObserver
    }

    private fun setupRecyclerView(
        slotGrid: SlotLayoutManager,
        slots: List<ResolvedAdForTemplate>,
        clickHandler: ClickHandler,
        nativeAdOptions: GfpNativeAdOptions,
        callback: RenderingEventListener
    ): ViewObserver {
        // With clipping off, items can still be drawn in the padded area while scrolling.
        recyclerView.clipToPadding = false
        val padding = nativeAdOptions.richMediaPaddingInDp
        recyclerView.setPadding(
            dpToPxInt(padding.left.toFloat()),
            dpToPxInt(padding.top.toFloat()),
            dpToPxInt(padding.right.toFloat()),
            dpToPxInt(padding.bottom.toFloat())
        )

        with(recyclerView) {
            // Span count and orientation come from the slot manager, without reversed layout; the
            // lookup below asks it for each position's span.
            layoutManager = GridLayoutManager(
                this@SlotsView2.context,
                slotGrid.spanCount,
                slotGrid.getOrientationIndex(),
                false
            ).apply {
                spanSizeLookup = SlotSpanSizeLookup(slotGrid)
            }

            // A rebind replaces the earlier spacing instead of adding to it.
            while (itemDecorationCount > 0) removeItemDecorationAt(0)
            addItemDecoration(SlotItemDecoration(slotGrid))
            // A vertical grid opts out of nested scrolling, so it does not take part in a
            // scrolling parent's nested scroll.
            if (slotGrid.getOrientationIndex() == RecyclerView.VERTICAL) {
                isNestedScrollingEnabled = false
            }
        }

        // The entry's indices are used directly as indices into slots.
        val viewObserver = ViewObserverProvider.createRecyclerViewObserver(recyclerView) { _, entry ->
            onRecyclerEntryChanged(slots, entry)
        }

        val adapter = NativeAdAdapter(
            clickHandler,
            nativeAdOptions,
            slotGrid,
            callback
        ).apply {
            // Kept in a field so clear can empty its list later.
            this@SlotsView2.adapter = this
        }

        with(recyclerView) {
            this.adapter = adapter
        }
        // The list is submitted in slot order, so adapter positions equal slot indices.
        adapter.submitList(slots)
        return viewObserver
    }

    private fun setupGridLayout(
        slotGrid: SlotLayoutManager,
        slots: List<ResolvedAdForTemplate>,
        clickHandler: ClickHandler,
        nativeAdOptions: GfpNativeAdOptions,
        callback: RenderingEventListener
    ): ViewObserver {
        val slotsType = slotGrid.getSlotsType()
        val slotsConfig = slotsType.config
        val padding = nativeAdOptions.richMediaPaddingInDp
        val paddingLeft = dpToPxInt(padding.left.toFloat())
        val paddingTop = dpToPxInt(padding.top.toFloat())
        val paddingRight = dpToPxInt(padding.right.toFloat())
        val paddingBottom = dpToPxInt(padding.bottom.toFloat())
        // Without the parent flag, only the padding along the orientation axis goes on the grid.
        // For example, padding of 8, 4, 8, 4 dp in VERTICAL becomes (0, px(4), 0, px(4)). Any
        // other orientation leaves the grid's current padding unchanged.
        if (slotsConfig.shouldApplyAllRichMediaPaddingToParent) {
            gridLayout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
        } else when (slotGrid.orientation) {
            Orientation.VERTICAL -> gridLayout.setPadding(0, paddingTop, 0, paddingBottom)
            Orientation.HORIZONTAL -> gridLayout.setPadding(paddingLeft, 0, paddingRight, 0)
            else -> Unit
        }
        // A slot whose view can't be built is logged and skipped, so the others are still added
        // and the grid may hold fewer children than slots. A rebind first drops the earlier views.
        gridLayout.removeAllViews()
        slots.forEachIndexed { index, resolvedAd ->
            try {
                // The slot index goes to both factory calls, so the view and its layout params are
                // made for the same position.
                val childView = NativeAdViewFactory.createNativeAdView(
                    context,
                    nativeAdOptions,
                    callback,
                    resolvedAd,
                    clickHandler,
                    index
                )
                val layoutParams = NativeAdViewFactory.createTemplateLayoutParams(
                    context,
                    index,
                    nativeAdOptions.richMediaPaddingInDp,
                    slotGrid
                )
                gridLayout.addView(childView, layoutParams)
            } catch (error: Throwable) {
                NasLogger.w(
                    "SlotsView",
                    "Can't add a view in GridLayout (Template: ${resolvedAd.templateName()}, Error: ${error.message})",
                )
            }
        }

        // Each item entry is matched to the slot at the same index.
        return ViewObserverProvider.createGridLayoutObserver(gridLayout) { _, entry ->
            onLinearEntryChanged(slots, entry)
        }
    }

    private fun onLinearEntryChanged(
        slots: List<ResolvedAdForTemplate>,
        entry: ViewGroupObserverEntry
    ) {
        // A slot's trackers are fired on every update in which its entry intersects.
        entry.itemObserverEntries.forEachIndexed { index, e ->
            if (e.isIntersecting) {
                // trigger slot impression
                slots[index].trackingInfo("slot_impression_1px")?.trackers?.let {
                    ClickTracker.track(it)
                }
            }
        }
        // Slots without slot_impression_1px trackers are left out; observing stops once every
        // other slot has all its trackers impressed, at once when no slot has such trackers.
        val impressions = slots.mapNotNull(::isSlotImpressed)
        if (impressions.all { wasImpression -> wasImpression }) {
            viewObserver?.unobserve()
        }
    }

    private fun onRecyclerEntryChanged(
        slots: List<ResolvedAdForTemplate>,
        entry: ViewGroupObserverEntry
    ) {
        // Only the intersecting indices are visited; the slots at those indices have their
        // trackers fired.
        entry.getIntersectingIndices().forEach { index ->
            // trigger slot impression
            slots[index].trackingInfo("slot_impression_1px")?.trackers?.let {
                ClickTracker.track(it)
            }
        }
        val impressions = slots.mapNotNull(::isSlotImpressed)
        if (impressions.all { wasImpression -> wasImpression }) {
            viewObserver?.unobserve()
        }
    }

    /**
     * Returns null when the slot has no slot_impression_1px trackers, so mapNotNull drops it, and
     * true only if all its trackers are impressed. For example, slot A with two impressed
     * trackers, B with none and C with one unimpressed tracker give [true, false], so observing
     * goes on.
     */
    private fun isSlotImpressed(slot: ResolvedAdForTemplate): Boolean? {
        val slotImpressions = slot.trackingInfo("slot_impression_1px")?.trackers
            ?: return null
        return slotImpressions.all { it.impressed }
    }

    // Releases the bound slots and stops observing visibility.
    fun clear() {
        // The adapter field stays set; only its list is emptied.
        adapter?.submitList(null)
        viewObserver?.disconnect()
        // With the field null, a later entry callback's viewObserver?.unobserve() does nothing.
        viewObserver = null
        slotGrid = null
        padding = null
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // A bounded width (AT_MOST or EXACTLY) is used as given; UNSPECIFIED falls back to the
        // screen width.
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val desiredWidth = when (widthMode) {
            MeasureSpec.AT_MOST, MeasureSpec.EXACTLY -> MeasureSpec.getSize(widthMeasureSpec)
            else -> screenWidthInPixels()
        }
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        // Only an EXACTLY height is taken as fixed; -1 marks it as open.
        val desiredHeight = when (heightMode) {
            MeasureSpec.EXACTLY -> MeasureSpec.getSize(heightMeasureSpec)
            else -> -1
        }
        // Stays -1 when no slots are bound, so the height spec below falls through.
        var verticalSize = -1
        slotGrid?.let { slotGrid ->
            val view = when (slotGrid.getSlotsType().config) {
                is FixedSizeSlots -> recyclerView
                else -> gridLayout
            }
            val rect = padding ?: SlotsType.defaultPadding()
            // The raw size of the height spec is passed even when its mode is not EXACTLY.
            verticalSize = slotGrid.measureRequiredHeight(
                view,
                desiredWidth,
                MeasureSpec.getSize(heightMeasureSpec),
                rect
            )
            // Returns one size per child index, worked out from the target width, the fixed height
            // (or -1), the required height and the padding.
            val sizeFs = slotGrid.calculateItemSizes(
                view,
                desiredWidth,
                desiredHeight,
                verticalSize,
                rect
            )
            // On the RecyclerView path, only the children the layout manager currently holds are
            // resized, matched by their index among those children.
            val manager = (view as? RecyclerView)?.layoutManager as? GridLayoutManager
            var processed = false
            if (manager != null) {
                // apply the calculated sizes to the children laid out by the layout manager
                for (index in 0 until manager.childCount) {
                    manager.getChildAt(index)?.let { view ->
                        val sizeF = sizeFs[index]
                        view.layoutParams.width = sizeF.width.toInt()
                        view.layoutParams.height = sizeF.height.toInt()
                    }
                }
                processed = true
            }
            // On the GridLayout path, the direct children are resized in the order they were
            // added.
            if (!processed) {
                // otherwise apply the calculated sizes to the direct children of the view
                view.children.forEachIndexed { index, view ->
                    val sizeF = sizeFs[index]
                    view.layoutParams.width = sizeF.width.toInt()
                    view.layoutParams.height = sizeF.height.toInt()
                }
            }
        }
        val desiredWidthMeasureSpec = MeasureSpec.makeMeasureSpec(desiredWidth, MeasureSpec.EXACTLY)
        // A fixed parent height wins, then the computed height, then the original spec. For
        // example, AT_MOST 600 with verticalSize 320 gives EXACTLY 320, while EXACTLY 500 stays
        // 500. The width is always passed as EXACTLY.
        val desiredHeightMeasureSpec = when {
            desiredHeight > 0 -> MeasureSpec.makeMeasureSpec(desiredHeight, MeasureSpec.EXACTLY)
            verticalSize > 0 -> MeasureSpec.makeMeasureSpec(verticalSize, MeasureSpec.EXACTLY)
            else -> heightMeasureSpec
        }
        super.onMeasure(desiredWidthMeasureSpec, desiredHeightMeasureSpec)
    }

    /**
     * Gives each position the span that the slot manager assigns to it.
     */
    private class SlotSpanSizeLookup(private val slotGrid: SlotLayoutManager) :
        GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int) = slotGrid.getSpanSizeOf(position)
    }
}
