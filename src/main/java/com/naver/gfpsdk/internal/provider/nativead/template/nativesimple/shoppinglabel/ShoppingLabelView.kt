/*
 * Binds a native ad's assets into a shopping-label template and then sizes and positions every
 * child in proportion to the view's height. bindAndGetClickableViews resets each optional view to
 * GONE, fills the ones whose asset is present, registers them with the GfpNativeAdView and returns
 * them keyed by asset name. Measuring and layout both derive a scale factor from height over the
 * superclass's baseHeightInPixels and read pixel sizes from a dimension set chosen by width in dp
 * and CTA visibility. Binding must come before measuring, because visibility of the CTA and badges
 * decides the dimension set, the badge widths and the stacking, and onLayout relies on the sizes
 * measureAllChildrenWithRatio leaves behind.
 */
package com.naver.gfpsdk.internal.provider.nativead.template.nativesimple.shoppinglabel

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.naver.ads.ui.NasFrameLayout
import com.naver.ads.ui.NasImageView
import com.naver.ads.ui.NasTextView
import com.naver.ads.util.MeasureUtils
import com.naver.gfpsdk.GfpAdChoicesView
import com.naver.gfpsdk.GfpMediaView
import com.naver.gfpsdk.GfpNativeAdView
import com.naver.gfpsdk.ext.nda.R
import com.naver.gfpsdk.internal.provider.NativeAdDimensions
import com.naver.gfpsdk.internal.provider.NativeAdDimensions250
import com.naver.gfpsdk.internal.provider.NativeAdDimensions360
import com.naver.gfpsdk.internal.provider.NativeAdDimensions375
import com.naver.gfpsdk.internal.provider.NativeAdDimensions414
import com.naver.gfpsdk.internal.provider.NativeAdDimensionsWide
import com.naver.gfpsdk.internal.provider.NativeAdSizeSpec
import com.naver.gfpsdk.provider.NativeAssetProvider
import com.naver.gfpsdk.provider.NativeSimpleTemplateView

internal class ShoppingLabelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : NativeSimpleTemplateView(context, attrs, defStyleAttr) {

    /**
     * Property initializers and init blocks run in declaration order, so this inflation must stay
     * above the findViewById fields; moved below them, the lookups would run before the layout's
     * children exist.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.gfp__ad__shopping_label_view, this)
    }

    private val advertiser: TextView = findViewById(R.id.advertiser)
    private val newBadge: TextView = findViewById(R.id.new_badge)
    private val attentionBadge: NasTextView = findViewById(R.id.attention_badge)
    private val topDivider: View = findViewById(R.id.top_divider)
    private val mediaContainer: NasFrameLayout = findViewById(R.id.media_container)
    private val media: GfpMediaView = findViewById(R.id.media)
    private val body: TextView = findViewById(R.id.body)
    private val firstBadgeContainer: NasFrameLayout = findViewById(R.id.first_badge_container)
    private val firstImageBadge: NasImageView = findViewById(R.id.first_image_badge)
    private val firstTextBadge: NasTextView = findViewById(R.id.first_text_badge)
    private val secondBadgeContainer: NasFrameLayout = findViewById(R.id.second_badge_container)
    private val secondImageBadge: NasImageView = findViewById(R.id.second_image_badge)
    private val secondTextBadge: NasTextView = findViewById(R.id.second_text_badge)
    private val ctaOrBottomDividerContainer: FrameLayout = findViewById(R.id.cta_or_bottom_divider_container)
    private val cta: NasTextView = findViewById(R.id.cta)
    private val bottomDivider: View = findViewById(R.id.bottom_divider)
    private val notice: TextView = findViewById(R.id.notice)
    private val adChoices: GfpAdChoicesView = findViewById(R.id.ad_choices)

    /**
     * Called per ad, so each optional view is first hidden and only shown when its asset exists;
     * this keeps a reused view from showing content from an earlier ad.
     */
    override fun bindAndGetClickableViews(
        nativeAdView: GfpNativeAdView,
        nativeAssetProvider: NativeAssetProvider,
        isDarkMode: Boolean
    ): Map<String, View> = mutableMapOf<String, View>().apply {
        val advertiserNameLabel = nativeAssetProvider.advertiserNameWithOption
        val attentionBadgeLabel = nativeAssetProvider.getExtraTextWithOption(ATTENTION_BADGE_KEY)
        val bodyLabel = nativeAssetProvider.bodyWithOption
        val label = nativeAssetProvider.getExtraImage(LABEL_KEY)
        val label2 = nativeAssetProvider.getExtraImage(LABEL2_KEY)
        val labelText = nativeAssetProvider.getExtraTextWithOption(LABEL_TEXT_KEY)
        val labelText2 = nativeAssetProvider.getExtraTextWithOption(LABEL_TEXT2_KEY)
        val cta = nativeAssetProvider.callToActionWithOption
        val noticeLabel = nativeAssetProvider.noticeWithOption

        advertiser.visibility = View.GONE
        advertiserNameLabel?.let {
            advertiser.visibility = View.VISIBLE
            advertiser.text = it.getText()
            advertiser.setTextColor(
                getColorValue(
                    R.color.gfp__ad__shopping_label_advertiser_text_color_light.takeIf {
                        !isDarkMode
                    } ?: R.color.gfp__ad__shopping_label_advertiser_text_color_dark
                )
            )
            nativeAdView.advertiserView = advertiser
            put("advertiser", advertiser)
        }

        // Only the color of the NEW badge is themed here; its visibility and text are left as the
        // layout defines them.
        newBadge.setTextColor(
            getColorValue(
                R.color.gfp__ad__shopping_label_new_badge_text_color_light.takeIf {
                    !isDarkMode
                } ?: R.color.gfp__ad__shopping_label_new_badge_text_color_dark
            )
        )

        attentionBadge.visibility = View.GONE
        attentionBadgeLabel?.let {
            attentionBadge.visibility = View.VISIBLE
            attentionBadge.text = it.getText()
            attentionBadge.setTextColor(
                getColorValue(
                    R.color.gfp__ad__shopping_label_notice_badge_text_color_light.takeIf {
                        !isDarkMode
                    } ?: R.color.gfp__ad__shopping_label_notice_badge_text_color_dark
                )
            )
            attentionBadge.setBorderColor(
                getColorValue(
                    R.color.gfp__ad__shopping_label_notice_badge_border_color_light.takeIf {
                        !isDarkMode
                    } ?: R.color.gfp__ad__shopping_label_notice_badge_border_color_dark
                )
            )
            // The key passed to setExtraTextView and put is the same constant used to look up the
            // asset, tying view, asset and clickable entry together.
            nativeAdView.setExtraTextView(ATTENTION_BADGE_KEY, attentionBadge)
            put(ATTENTION_BADGE_KEY, attentionBadge)
        }

        topDivider.setBackgroundColor(
            getColorValue(
                R.color.gfp__ad__shopping_label_divider_color_light.takeIf {
                    !isDarkMode
                } ?: R.color.gfp__ad__shopping_label_divider_color_dark
            )
        )

        // The media view is registered and made clickable on every bind, whether or not other
        // assets are present.
        nativeAdView.mediaView = media
        put("main_image", media)

        body.visibility = View.GONE
        bodyLabel?.let {
            body.visibility = View.VISIBLE
            body.text = it.getText()
            body.setTextColor(
                getColorValue(
                    R.color.gfp__ad__shopping_label_body_text_color_light.takeIf {
                        !isDarkMode
                    } ?: R.color.gfp__ad__shopping_label_body_text_color_dark
                )
            )
            nativeAdView.bodyView = body
            put("body", body)
        }

        // There are two badge slots, filled in the order labelText, label, label2, labelText2, and
        // numberOfBadge counts the slots used so far. For example, with labelText, label and
        // label2 present, labelText takes the first slot as text, label becomes the second image
        // badge and label2 is dropped because the count already reached 2.
        var numberOfBadge = 0
        firstImageBadge.visibility = View.GONE
        firstTextBadge.visibility = View.GONE

        secondImageBadge.visibility = View.GONE
        secondTextBadge.visibility = View.GONE
        labelText?.let {
            numberOfBadge++
            firstTextBadge.visibility = View.VISIBLE
            firstTextBadge.text = it.getText()
            // A text color supplied with the asset wins; without one the badge falls back to the
            // shared badge text color resource.
            it.getTextColor(context)?.let { textColor ->
                firstTextBadge.setTextColor(textColor)
            } ?: firstTextBadge.setTextColor(
                getColorValue(R.color.gfp__ad__shopping_label_badge_text_color)
            )
            // An asset background color is applied as a flat color; without one the first text
            // badge gets the gradient drawable instead.
            it.getBgColor(context)?.let { bgColor ->
                firstTextBadge.setBackgroundColor(bgColor)
            } ?: firstTextBadge.setBackground(
                getDrawableValue(R.drawable.gfp__ad__shopping_label_badge_gradient)
            )
            nativeAdView.setExtraTextView(LABEL_TEXT_KEY, firstTextBadge)
            put(LABEL_TEXT_KEY, firstTextBadge)
        }

        label?.let {
            numberOfBadge++
            val target: NasImageView = when (numberOfBadge) {
                1 -> firstImageBadge
                else -> secondImageBadge
            }
            target.visibility = View.VISIBLE
            target.setImageDrawable(it.drawable)
            nativeAdView.setExtraImageView(LABEL_KEY, target)
            put(LABEL_KEY, target)
        }

        label2?.let {
            // label2 and labelText2 only take a slot while fewer than two are used; with no
            // earlier badge, label2 lands in the first image slot.
            if (numberOfBadge < 2) {
                numberOfBadge++
                val target: NasImageView = when (numberOfBadge) {
                    1 -> firstImageBadge
                    else -> secondImageBadge
                }
                target.visibility = View.VISIBLE
                target.setImageDrawable(it.drawable)
                nativeAdView.setExtraImageView(LABEL2_KEY, target)
                put(LABEL2_KEY, target)
            }
        }

        secondTextBadge.visibility = View.GONE
        labelText2?.let {
            if (numberOfBadge < 2) {
                numberOfBadge++
                val target: NasTextView = when (numberOfBadge) {
                    1 -> firstTextBadge
                    else -> secondTextBadge
                }
                target.visibility = View.VISIBLE
                target.text = it.getText()
                it.getTextColor(context)?.let { textColor ->
                    target.setTextColor(textColor)
                } ?: target.setTextColor(
                    getColorValue(R.color.gfp__ad__shopping_label_badge_text_color)
                )
                it.getBgColor(context)?.let { bgColor ->
                    target.setBackgroundColor(bgColor)
                } ?: target.setBackgroundColor(Color.parseColor("#FF6968"))
                nativeAdView.setExtraTextView(LABEL_TEXT2_KEY, target)
                put(LABEL_TEXT2_KEY, target)
            }
        }

        // The bottom divider and the CTA share ctaOrBottomDividerContainer; the divider is shown
        // by default and hidden below when a CTA asset exists.
        bottomDivider.visibility = View.VISIBLE
        bottomDivider.setBackgroundColor(
            getColorValue(
                R.color.gfp__ad__shopping_label_divider_color_light.takeIf {
                    !isDarkMode
                } ?: R.color.gfp__ad__shopping_label_divider_color_dark
            )
        )

        // The local val cta shadows the field, so the field must be reached through
        // this@ShoppingLabelView throughout this block.
        this@ShoppingLabelView.cta.visibility = View.GONE
        cta?.let {
            bottomDivider.visibility = View.GONE
            this@ShoppingLabelView.cta.visibility = View.VISIBLE
            this@ShoppingLabelView.cta.text = it.getText()
            this@ShoppingLabelView.cta.setTextColor(
                getColorValue(
                    R.color.gfp__ad__shopping_label_cta_text_color_light.takeIf {
                        !isDarkMode
                    } ?: R.color.gfp__ad__shopping_label_cta_text_color_dark
                )
            )
            this@ShoppingLabelView.cta.setBorderColor(
                getColorValue(
                    R.color.gfp__ad__shopping_label_cta_border_color_light.takeIf {
                        !isDarkMode
                    } ?: R.color.gfp__ad__shopping_label_cta_border_color_dark
                )
            )
            nativeAdView.callToActionView = this@ShoppingLabelView.cta
            put("call_to_action", this@ShoppingLabelView.cta)
        }

        notice.visibility = View.GONE
        noticeLabel?.let {
            notice.visibility = View.VISIBLE
            notice.text = it.getText()
            notice.setTextColor(
                getColorValue(
                    R.color.gfp__ad__shopping_label_notice_text_color_light.takeIf {
                        !isDarkMode
                    } ?: R.color.gfp__ad__shopping_label_notice_text_color_dark
                )
            )
            nativeAdView.noticeView = notice
            put("notice", notice)
        }
        // AdChoices is registered unconditionally on every bind but never added to the clickable
        // map.
        nativeAdView.adChoicesView = adChoices
    }

    /**
     * Both base dimensions come from the current dimension set, so they change when the width
     * bucket or CTA visibility changes.
     */
    override val baseWidthInDp: Float
        get() = selectTemplateVariant().buttonSizeDp

    override val baseHeightInDp: Float
        get() = selectTemplateVariant().advertiserSizeDp

    override fun measureAllChildrenWithRatio(width: Int, height: Int) {
        // Every size below scales with this factor; for example a height of 200 px over a
        // baseHeightInPixels of 100 gives 2.0, doubling each dimension-set value.
        val scaleFactor = height.toFloat() / baseHeightInPixels
        val spacingPx = selectTemplateVariant().getSpacingPx(scaleFactor)

        advertiser.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectTemplateVariant().getCornerRadiusPx(scaleFactor))
        MeasureUtils.measureAtMost(advertiser, width, height)
        val advertiserMeasuredWidth = advertiser.measuredWidth
        val advertiserMeasuredHeight = advertiser.measuredHeight

        newBadge.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectTemplateVariant().getIconRadiusPx(scaleFactor))
        MeasureUtils.measureAtMost(newBadge, width, height)
        val newBadgeMeasuredWidth = newBadge.measuredWidth

        val starSizePxMeasured = selectTemplateVariant().getStarSizePx(scaleFactor)

        attentionBadge.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectTemplateVariant().getSmallTextPx(scaleFactor))
        MeasureUtils.measureAtMost(attentionBadge, width, height)
        val attentionBadgeWidth = attentionBadge.measuredWidth
        // Adds the scaled small corner radius on both sides of the text width, but only when there
        // is text; a measured width of 40 with a radius of 4 gives 48, and an empty badge stays 0.
        val attentionBadgeMeasuredWidth =
            (attentionBadgeWidth + selectTemplateVariant().getSmallCornerRadiusPx(scaleFactor) * 2).toInt().takeIf {
                attentionBadgeWidth > 0
            } ?: 0

        val smallSizePxMeasured = selectTemplateVariant().getSmallSizePx(scaleFactor)

        val pricePxMeasured = selectTemplateVariant().getPricePx(scaleFactor)
        // Re-measures the attention badge exactly at the padded width and the scaled price height
        // so onLayout can right-align it by that width.
        MeasureUtils.measureExactly(attentionBadge, attentionBadgeMeasuredWidth, pricePxMeasured)

        val contentWidth = selectTemplateVariant().getContentWidth(width, scaleFactor)

        // When advertiser, star gap, NEW badge, small gap and attention badge do not fit the
        // content width, only the advertiser is shrunk. With content width 300, star 4, NEW badge
        // 30, small gap 6 and attention badge 48, the advertiser gets 300 - 88 = 212; the small
        // gap is left out when there is no attention badge.
        if (contentWidth < advertiserMeasuredWidth + starSizePxMeasured + newBadgeMeasuredWidth +
            smallSizePxMeasured + attentionBadgeMeasuredWidth
        ) {
            val advertiserMaxWidth = contentWidth - (
                starSizePxMeasured + newBadgeMeasuredWidth +
                    (
                        smallSizePxMeasured.takeIf {
                            attentionBadgeMeasuredWidth >
                                0
                        } ?: 0
                        ) + attentionBadgeMeasuredWidth
                )
            MeasureUtils.measureExactly(advertiser, advertiserMaxWidth.toInt(), advertiserMeasuredHeight)
        }

        // TopDivider
        val topDividerHeight = selectTemplateVariant().getOnePx(scaleFactor)
        // The top divider spans the content width at a scaled single-pixel height.
        MeasureUtils.measureExactly(topDivider, contentWidth, topDividerHeight)

        // Media
        val mediaHeightPx = selectTemplateVariant().getMarginPx(scaleFactor)
        MeasureUtils.measureExactly(
            mediaContainer,
            selectTemplateVariant().getLargeMarginPx(scaleFactor),
            mediaHeightPx
        )

        // Body and badges share one column: the full width minus the CTA margin and spacing;
        // badges are capped to it and the body is measured within it.
        val badgeItemMaxWidth = width -
            (selectTemplateVariant().getCtaMarginPx(scaleFactor) + spacingPx)
        val badgeItemHeight = selectTemplateVariant().getMediumPx(scaleFactor)
        val badgeItemTextSize = selectTemplateVariant().getCaptionPx(scaleFactor)
        val badgeItemPaddingHorizontal = selectTemplateVariant().getSmallMarginPx(scaleFactor)

        when {
            hasFirstBadge() -> {
                if (firstTextBadge.visibility == View.VISIBLE) {
                    firstTextBadge.setPadding(
                        badgeItemPaddingHorizontal,
                        firstTextBadge.paddingTop,
                        badgeItemPaddingHorizontal,
                        firstTextBadge.paddingBottom
                    )
                    firstTextBadge.setTextSize(TypedValue.COMPLEX_UNIT_PX, badgeItemTextSize)
                    // Measuring the container at-most lets the text badge report its natural
                    // width, which is then capped to the column and applied exactly at the scaled
                    // badge height.
                    MeasureUtils.measureAtMost(firstBadgeContainer, width, badgeItemHeight)
                    val firstBadgeWidth = firstTextBadge.measuredWidth.coerceAtMost(badgeItemMaxWidth)
                    MeasureUtils.measureExactly(firstBadgeContainer, firstBadgeWidth, badgeItemHeight)
                } else {
                    // Image badges take the scaled badge height and keep the drawable's
                    // proportions; a 60 by 20 drawable gives 3.0, so a 16 px height yields a width
                    // of 48.
                    val aspectRatio = getAspectRatio(firstImageBadge)
                    MeasureUtils.measureExactly(
                        firstBadgeContainer,
                        (aspectRatio * badgeItemHeight).toInt(),
                        badgeItemHeight
                    )
                }
            }
        }

        when {
            hasSecondBadge() -> {
                if (secondTextBadge.visibility == View.VISIBLE) {
                    secondTextBadge.setPadding(
                        badgeItemPaddingHorizontal,
                        secondTextBadge.paddingTop,
                        badgeItemPaddingHorizontal,
                        secondTextBadge.paddingBottom
                    )
                    secondTextBadge.setTextSize(TypedValue.COMPLEX_UNIT_PX, badgeItemTextSize)
                    MeasureUtils.measureAtMost(secondBadgeContainer, width, badgeItemHeight)
                    val secondBadgeWidth = secondTextBadge.measuredWidth.coerceAtMost(badgeItemMaxWidth)
                    MeasureUtils.measureExactly(secondBadgeContainer, secondBadgeWidth, badgeItemHeight)
                } else {
                    val aspectRatio = getAspectRatio(secondImageBadge)
                    MeasureUtils.measureExactly(
                        secondBadgeContainer,
                        (aspectRatio * badgeItemHeight).toInt(),
                        badgeItemHeight
                    )
                }
            }
        }

        // These heights are read after the badge measurements above, so a hidden badge contributes
        // whatever its container last measured.
        val firstBadgeContainerHeight = firstBadgeContainer.measuredHeight
        val secondBadgeContainerHeight = secondBadgeContainer.measuredHeight
        val bodyVerticalSpacing = selectTemplateVariant().getTinyPaddingPx(scaleFactor)
        val defaultMargin = selectTemplateVariant().getTinyPx(scaleFactor)

        // Body + Media First Badge (Second Badge)
        body.maxLines = ShoppingLabelView.MAX_TEXT_LINES
        body.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectTemplateVariant().getCtaPaddingPx(scaleFactor))
        MeasureUtils.measureAtMost(body, badgeItemMaxWidth, height)
        // This is the stacking test used by areBadgesStacked; when the badges cannot sit side by
        // side, the body gets the media height less the top margin, both badge heights and the gap
        // between them.
        if (badgeItemMaxWidth < getBadgesWidth(scaleFactor)) {
            MeasureUtils.measureExactly(
                body,
                badgeItemMaxWidth,
                mediaHeightPx - (defaultMargin + firstBadgeContainerHeight + bodyVerticalSpacing + secondBadgeContainerHeight)
            )
        }
        val bodyHeight = body.measuredHeight
        // Integer division counts whole lines, clamped to 1 through MAX_TEXT_LINES; a 50 px body
        // with a 20 px line height gives 2 lines, and maxLines is tightened to match.
        val numberOfLines = (bodyHeight / body.lineHeight)
            .coerceAtLeast(1)
            .coerceAtMost(ShoppingLabelView.MAX_TEXT_LINES)
        body.maxLines = numberOfLines
        // Below the line cap, the body is fixed at the column width with its current height, so
        // the text block keeps the full column width.
        if (numberOfLines != ShoppingLabelView.MAX_TEXT_LINES) {
            MeasureUtils.measureExactly(body, badgeItemMaxWidth, bodyHeight)
        }

        // Here cta is the field, not the bound asset; a visible CTA gives the shared container the
        // scaled CTA height, while the divider-only case gets a single scaled pixel.
        if (cta.visibility == View.VISIBLE) {
            this@ShoppingLabelView.cta.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectTemplateVariant().getTextPx(scaleFactor))
            MeasureUtils.measureExactly(
                ctaOrBottomDividerContainer,
                contentWidth,
                selectTemplateVariant().getCtaExtraPx(scaleFactor)
            )
        } else {
            MeasureUtils.measureExactly(
                ctaOrBottomDividerContainer,
                contentWidth,
                selectTemplateVariant().getOnePx(scaleFactor)
            )
        }

        // AdChoices is measured before the notice because the notice width subtracts its measured
        // width.
        MeasureUtils.measureAtMost(adChoices, width, selectTemplateVariant().getSmallPaddingPx(scaleFactor))

        // Notice
        val noticeMaxWidth =
            (
                width -
                    (
                        2 * spacingPx +
                            adChoices.measuredWidth +
                            selectTemplateVariant().getStarPx(scaleFactor)
                        )
                ).toInt()
        noticeMaxWidth.let {
            notice.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectTemplateVariant().getAdvertiserPx(scaleFactor))
            MeasureUtils.measureExactly(notice, it, selectTemplateVariant().getBodyPx(scaleFactor))
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val containerWidth = measuredWidth
        // The scale factor is recomputed from the measured height, which matches the measure pass
        // when the height given there equals the final measured height.
        val scaleFactor = measuredHeight.toFloat() / baseHeightInPixels
        val spacing = selectTemplateVariant().getSpacingPx(scaleFactor)

        // Advertiser
        val advertiserWidth = advertiser.measuredWidth
        val startX = spacing
        val startY = selectTemplateVariant().getButtonPx(scaleFactor)
        // Vertically centers the advertiser on the base line height: a measured height of 20
        // against a base of 14 gives an offset of 6, moving the top up by 3.
        val advertiserOffSet =
            advertiser.measuredHeight - selectTemplateVariant().getBasePx(scaleFactor)
        val startYAdvertiser = if (advertiserOffSet != 0) {
            startY - advertiserOffSet / 2
        } else {
            startY
        }

        layoutView(advertiser, startX, startYAdvertiser)
        // NEW Badge
        layoutView(
            newBadge,
            advertiserWidth + spacing + selectTemplateVariant().getStarSizePx(scaleFactor),
            selectTemplateVariant().getTitlePx(scaleFactor)
        )
        // Attention Badge
        layoutView(
            attentionBadge,
            containerWidth - (attentionBadge.measuredWidth + spacing),
            selectTemplateVariant().getIconPaddingPx(scaleFactor)
        )

        // TopDivider
        layoutView(topDivider, spacing, selectTemplateVariant().getLabelPx(scaleFactor))

        // Media
        layoutView(mediaContainer, spacing, selectTemplateVariant().getPaddingPx(scaleFactor))

        val mediaHeight = mediaContainer.measuredHeight
        val bodyHeight = body.measuredHeight
        val firstBadgeMeasuredWidth = firstBadgeContainer.measuredWidth
        val firstBadgeMeasureHeight = firstBadgeContainer.measuredHeight
        val bodyVerticalSpacing = selectTemplateVariant().getTinyPaddingPx(scaleFactor)
        val defaultMargin = selectTemplateVariant().getTinyPx(scaleFactor)

        // When the media container is taller than the body-and-badge block, the block is centered
        // in it; a media height of 100 and content of 80 gives a top padding of 10.
        val mediaPaddingTop = if (mediaHeight > getContentHeight(scaleFactor)) {
            (mediaHeight - getContentHeight(scaleFactor)) / 2
        } else {
            0
        }
        // Body
        layoutView(
            body,
            selectTemplateVariant().getCtaMarginPx(scaleFactor),
            selectTemplateVariant().getCtaSizePx(scaleFactor) + mediaPaddingTop
        )

        val firstBadgeStartX = selectTemplateVariant().getCtaMarginPx(scaleFactor)
        var firstBadgeStartY = selectTemplateVariant().getCtaSizePx(scaleFactor)
        // Stacked badges sit one under the other below the body; otherwise the second badge
        // follows the first's width plus the gap on the same row. Both branches add the same
        // centering padding.
        if (areBadgesStacked(scaleFactor)) {
            firstBadgeStartY += bodyHeight + defaultMargin
            // First badge, second badge below it
            layoutView(firstBadgeContainer, firstBadgeStartX, firstBadgeStartY + mediaPaddingTop)
            layoutView(
                secondBadgeContainer,
                firstBadgeStartX,
                firstBadgeStartY + firstBadgeMeasureHeight + bodyVerticalSpacing + mediaPaddingTop
            )
        } else {
            firstBadgeStartY += bodyHeight + defaultMargin + mediaPaddingTop

            // First badge, second badge beside it
            layoutView(firstBadgeContainer, firstBadgeStartX, firstBadgeStartY)

            layoutView(
                secondBadgeContainer,
                firstBadgeStartX + firstBadgeMeasuredWidth + bodyVerticalSpacing,
                firstBadgeStartY
            )
        }

        // The CTA and the bottom divider share this container, so one position serves whichever of
        // them is visible.
        layoutView(
            ctaOrBottomDividerContainer,
            spacing,
            selectTemplateVariant().getDefaultSpacingPx(scaleFactor)
        )

        // Notice
        layoutView(
            notice,
            spacing,
            selectTemplateVariant().getVerticalSpacingPx(scaleFactor)
        )

        // AdChoice
        layoutView(
            adChoices,
            containerWidth - (adChoices.measuredWidth + spacing),
            selectTemplateVariant().getContentSpacingPx(scaleFactor)
        )
    }

    // Picks the dimension set for the current width in dp.
    private fun selectTemplateVariant(): NativeAdDimensions {
        // CTA visibility is passed into each dimension set, and a new set is built on every call.
        // Buckets are inclusive at their upper bound: 360 dp uses NativeAdDimensions360 while 361
        // dp uses NativeAdDimensions375.
        val hasCTA = cta.visibility == View.VISIBLE
        return when {
            measuredWidthInDp <= 250 -> NativeAdDimensions250(context, hasCTA)
            measuredWidthInDp <= 320 -> NativeAdSizeSpec(context, hasCTA)
            measuredWidthInDp <= 360 -> NativeAdDimensions360(context, hasCTA)
            measuredWidthInDp <= 375 -> NativeAdDimensions375(context, hasCTA)
            measuredWidthInDp <= 414 -> NativeAdDimensions414(context, hasCTA)
            else -> NativeAdDimensionsWide(context, hasCTA)
        }
    }

    /**
     * Slot presence is read from view visibility, so these reflect the most recent bind.
     */
    private fun hasFirstBadge() =
        firstTextBadge.visibility == View.VISIBLE || firstImageBadge.visibility == View.VISIBLE

    private fun hasSecondBadge() =
        secondTextBadge.visibility == View.VISIBLE || secondImageBadge.visibility == View.VISIBLE

    /**
     * Sums the body height, the top margin plus first badge when present, and the gap plus second
     * badge only when stacked; side-by-side badges share one row and add no height.
     */
    private fun getContentHeight(scaleFactor: Float): Int {
        val bodyHeight = body.measuredHeight
        val firstBadgeMeasureHeight = firstBadgeContainer.measuredHeight
        val secondBadgeMeasureHeight = secondBadgeContainer.measuredHeight
        val bodyVerticalSpacing = selectTemplateVariant().getTinyPaddingPx(scaleFactor)
        val defaultMargin = selectTemplateVariant().getTinyPx(scaleFactor)

        var height = bodyHeight
        height += if (hasFirstBadge()) {
            defaultMargin + firstBadgeMeasureHeight
        } else {
            0
        }

        height += if (areBadgesStacked(scaleFactor)) {
            bodyVerticalSpacing + secondBadgeMeasureHeight
        } else {
            0
        }
        return height
    }

    /**
     * Measure's stacking test: the badges stack when the body column, the width less the CTA
     * margin and spacing, is narrower than their side-by-side row.
     */
    private fun areBadgesStacked(scaleFactor: Float) =
        measuredWidth - (selectTemplateVariant().getCtaMarginPx(scaleFactor) + selectTemplateVariant().getSpacingPx(scaleFactor)) <
            getBadgesWidth(scaleFactor)

    /**
     * Width of the badge row laid side by side: the first container's width when present, plus the
     * gap and second width when present; 40 + 4 + 50 gives 94.
     */
    private fun getBadgesWidth(scaleFactor: Float): Int {
        var width = firstBadgeContainer.measuredWidth
        val secondBadgeMeasureWidth = secondBadgeContainer.measuredWidth
        val bodyVerticalSpacing = selectTemplateVariant().getTinyPaddingPx(scaleFactor)
        if (!hasFirstBadge()) {
            width = 0
        }
        width += if (hasSecondBadge()) {
            bodyVerticalSpacing + secondBadgeMeasureWidth
        } else {
            0
        }
        return width
    }

    /**
     * Uses the drawable set during binding, so it is only called for an image badge that is
     * visible.
     */
    private fun getAspectRatio(imageView: ImageView) =
        imageView.drawable.intrinsicWidth.toFloat() / imageView.drawable.intrinsicHeight.toFloat()

    /**
     * The string keys serve at once as extra-asset lookup names, as keys for registering extra
     * views and as keys in the returned clickable map; MAX_TEXT_LINES caps the body's line count.
     */
    companion object {
        private const val MAX_TEXT_LINES = 3
        private const val ATTENTION_BADGE_KEY = "attentionbadge"
        private const val LABEL_TEXT_KEY = "labeltext"
        private const val LABEL_TEXT2_KEY = "labeltext2"
        private const val LABEL_KEY = "label"
        private const val LABEL2_KEY = "label2"
    }
}
