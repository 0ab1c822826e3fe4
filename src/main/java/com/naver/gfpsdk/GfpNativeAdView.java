package com.naver.gfpsdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.Nullable;

/**
 * The host's view of a normal native ad: it holds the host's asset views (or a template's, whose
 * layout gives them under "assets_container") and, on top, the container the SDK puts its ad-mute
 * view in.
 */
public class GfpNativeAdView extends FrameLayout {
    private final FrameLayout additionalContainer;
    private View titleView, bodyView, advertiserView, callToActionView, noticeView, iconView;
    private GfpMediaView mediaView;
    private GfpAdChoicesView adChoicesView;

    public GfpNativeAdView(Context context) {
        this(context, null);
    }

    public GfpNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        additionalContainer = new FrameLayout(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        attachAdditionalContainer();
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child != additionalContainer) attachAdditionalContainer();
    }

    /** Keeps the SDK's container the last (topmost) child. */
    private void attachAdditionalContainer() {
        if (additionalContainer.getParent() == this) removeView(additionalContainer);
        addView(additionalContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** The template's assets view when the layout has one, else the host's first child. */
    public View getAssetsContainer() {
        View assets = findViewById(com.naver.gfpsdk.ext.nda.R.id.assets_container);
        if (assets != null) return assets;
        return getChildCount() > 0 && getChildAt(0) != additionalContainer ? getChildAt(0) : this;
    }

    public FrameLayout getAdditionalContainer() {
        return additionalContainer;
    }

    @Nullable public View getTitleView() { return titleView; }
    public void setTitleView(View v) { titleView = v; }
    @Nullable public View getBodyView() { return bodyView; }
    public void setBodyView(View v) { bodyView = v; }
    @Nullable public View getAdvertiserView() { return advertiserView; }
    public void setAdvertiserView(View v) { advertiserView = v; }
    @Nullable public View getCallToActionView() { return callToActionView; }
    public void setCallToActionView(View v) { callToActionView = v; }
    @Nullable public View getNoticeView() { return noticeView; }
    public void setNoticeView(View v) { noticeView = v; }
    @Nullable public View getIconView() { return iconView; }
    public void setIconView(View v) { iconView = v; }
    @Nullable public GfpMediaView getMediaView() { return mediaView; }
    public void setMediaView(GfpMediaView v) { mediaView = v; }
    @Nullable public GfpAdChoicesView getAdChoicesView() { return adChoicesView; }
    public void setAdChoicesView(GfpAdChoicesView v) { adChoicesView = v; }
    // A template's extra views (badges, labels) stay its own: the SDK looks none of them up.
    public void setExtraTextView(String key, TextView v) { }
    public void setExtraImageView(String key, ImageView v) { }
}
