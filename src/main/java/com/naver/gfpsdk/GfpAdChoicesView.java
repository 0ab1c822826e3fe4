package com.naver.gfpsdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

/** The host's frame for the ad-choices (privacy / ad-mute) icon; the SDK puts the icon in it. */
public class GfpAdChoicesView extends FrameLayout {
    private Integer lightResId;
    private Integer darkResId;

    public GfpAdChoicesView(Context context) {
        this(context, null);
    }

    public GfpAdChoicesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** A host's own icon for the light and dark theme, instead of the SDK's. */
    public void setAdChoicesDrawableResId(@DrawableRes int light, @DrawableRes int dark) {
        lightResId = light;
        darkResId = dark;
    }

    @Nullable
    public Integer getAdChoicesDrawableResId(boolean isDarkMode) {
        return isDarkMode ? darkResId : lightResId;
    }
}
