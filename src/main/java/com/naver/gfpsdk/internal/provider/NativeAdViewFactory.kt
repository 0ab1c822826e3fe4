/*
 * Builds the views and grid placement for ads shown in slots. createNativeAdView inflates a
 * template layout and hands its assets container everything needed to bind and render the ad.
 * createGridLayoutParams maps a slot index to a grid cell using the SlotLayoutManager's span
 * groups and span sizes. createTemplateLayoutParams starts from that cell and adds margins: rich
 * media padding on the outer edges of full-span groups, and item spacing between neighbours.
 * Margins are worked out in dp and converted to pixels only at the end.
 */
package com.naver.gfpsdk.internal.provider

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.widget.GridLayout
import com.naver.ads.util.ClickHandler
import com.naver.ads.util.DeviceUtils
import com.naver.gfpsdk.GfpNativeAdOptions
import com.naver.gfpsdk.GfpNativeAdView
import com.naver.gfpsdk.ext.nda.R
import com.naver.gfpsdk.internal.Orientation
import com.naver.gfpsdk.internal.provider.nativead.template.slot.SlotNativeTemplateView

internal class NativeAdViewFactory {

    companion object {

        @JvmStatic
        fun createNativeAdView(
            context: Context,
            nativeAdOptions: GfpNativeAdOptions,
            callback: RenderingListener.RenderingEventListener,
            resolvedAdForTemplate: ResolvedAdForTemplate,
            clickHandler: ClickHandler,
            indexInSlots: Int,
        ): GfpNativeAdView {
            // The layout is inflated without a parent; its root must be a GfpNativeAdView and
            // R.id.assets_container a SlotNativeTemplateView, or the casts throw. Binding happens
            // before the view is returned.
            return (View.inflate(
                context,
                resolvedAdForTemplate.template.layoutResId,
                null
            ) as GfpNativeAdView)
                .also {
                    (it.findViewById<View>(R.id.assets_container) as SlotNativeTemplateView<*>).bindAndRenderView(
                        it, nativeAdOptions, callback, resolvedAdForTemplate, clickHandler, indexInSlots
                    )
                }
        }

        fun createGridLayoutParams(
            indexInSlots: Int,
            slotGrid: SlotLayoutManager,
        ): GridLayout.LayoutParams {
            val row = slotGrid.getSpanGroupIndex(indexInSlots)
            val rowSpec = GridLayout.spec(row, 1)
            val rowStart = slotGrid.findPositionBySpanGroup(row)
            // Sums spans from the group's first position up to and including this slot, then
            // subtracts this slot's span to get its start column. For example, a group starting at
            // 3 with spans 1 and 2: slot 4 sums to 3 and starts at column 1 with span 2.
            val spanColumns = (rowStart..indexInSlots).sumOf { slotGrid.getSpanSizeOf(it) }
            val startColumn = spanColumns - slotGrid.getSpanSizeOf(indexInSlots)
            val columnSpec = GridLayout.spec(startColumn, slotGrid.getSpanSizeOf(indexInSlots))

            // GridLayout.LayoutParams takes (rowSpec, columnSpec), so horizontal orientation swaps
            // them: span groups become columns, and spans run down rows.
            return when (slotGrid.orientation) {
                Orientation.HORIZONTAL -> {
                    GridLayout.LayoutParams(columnSpec, rowSpec)
                }

                else -> {
                    GridLayout.LayoutParams(rowSpec, columnSpec)
                }
            }
        }

        fun createTemplateLayoutParams(
            context: Context,
            indexInSlots: Int,
            richMediaPaddingInDp: Rect,
            slotGrid: SlotLayoutManager,
        ): GridLayout.LayoutParams {
            val layoutParams = createGridLayoutParams(
                indexInSlots = indexInSlots,
                slotGrid = slotGrid
            )

            val gridConfig = slotGrid.getSlotsType().config
            val row = slotGrid.getSpanGroupIndex(indexInSlots)
            // These compare the slot with its group's first and last positions, so a lone slot is
            // both first and last.
            val isFirstColumn = slotGrid.findPositionBySpanGroup(row) == indexInSlots
            val isLastColumn = slotGrid.findLastPositionOfSpanGroup(row) == indexInSlots
            var leftMargin = 0f
            var topMargin = 0f
            var rightMargin = 0f
            var bottomMargin = 0f

            // Vertical grids pad the first slot's left and the last slot's right; horizontal grids
            // pad the first slot's top and the last slot's bottom.
            if (gridConfig.isFullSpanForGroup(row)) {
                // The outer edges of the group take the rich media padding.
                bottomMargin =
                    if (slotGrid.orientation == Orientation.HORIZONTAL && isLastColumn) richMediaPaddingInDp.bottom.toFloat() else 0f
                leftMargin =
                    if (slotGrid.orientation == Orientation.VERTICAL && isFirstColumn) richMediaPaddingInDp.left.toFloat() else 0f
                rightMargin =
                    if (slotGrid.orientation == Orientation.VERTICAL && isLastColumn) richMediaPaddingInDp.right.toFloat() else 0f
                topMargin =
                    if (slotGrid.orientation == Orientation.HORIZONTAL && isFirstColumn) richMediaPaddingInDp.top.toFloat() else 0f
            }

            val verticalItemSpace = gridConfig.verticalItemSpaceInDp

            // Item spacing goes only on the leading edge of a slot that has a neighbour before it,
            // so each gap appears once. Other orientation values get no spacing.
            when (slotGrid.orientation) {
                Orientation.VERTICAL -> {
                    // Top margin
                    if (row != 0) {
                        topMargin = verticalItemSpace
                    }

                    // Left margin
                    if (!isFirstColumn) {
                        leftMargin = gridConfig.horizontalItemSpaceInDp
                    }
                }

                Orientation.HORIZONTAL -> {
                    // Left margin
                    if (row != 0) {
                        leftMargin = gridConfig.horizontalItemSpaceInDp
                    }

                    // Top margin
                    if (!isFirstColumn) {
                        topMargin = verticalItemSpace
                    }
                }

                else -> {}
            }

            layoutParams.setMargins(
                DeviceUtils.dpToPixels(context, leftMargin),
                DeviceUtils.dpToPixels(context, topMargin),
                DeviceUtils.dpToPixels(context, rightMargin),
                DeviceUtils.dpToPixels(context, bottomMargin)
            )

            return layoutParams
        }
    }
}
