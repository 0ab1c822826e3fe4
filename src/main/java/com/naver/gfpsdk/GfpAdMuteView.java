package com.naver.gfpsdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The base of the view laid over an ad for its ad choices: it holds the ad-choices icon's container
 * and tells its callback when the user opens the privacy page or mutes the ad.
 */
public abstract class GfpAdMuteView extends FrameLayout {
    private final FrameLayout adChoicesContainer;
    private boolean placeInAdViewCorner;

    public GfpAdMuteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        adChoicesContainer = new FrameLayout(context);
        addView(adChoicesContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** The ad-choices icon's container spans this view, so the icon can sit in one of its corners. */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        adChoicesContainer.getLayoutParams().width = w;
        adChoicesContainer.getLayoutParams().height = h;
        post(adChoicesContainer::requestLayout);
    }

    public FrameLayout getAdChoicesContainer() {
        return adChoicesContainer;
    }

    public boolean isPlaceInAdViewCorner() {
        return placeInAdViewCorner;
    }

    public void setPlaceInAdViewCorner(boolean placeInAdViewCorner) {
        this.placeInAdViewCorner = placeInAdViewCorner;
    }

    public interface Callback {
        void onPrivacyClicked(String privacyUrl);

        void onAdMuted(AdMuteFeedback feedback);
    }
}
