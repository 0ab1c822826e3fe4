package com.naver.gfpsdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The host's frame for an ad's media (image, slots, template); the SDK fills it. */
public class GfpMediaView extends FrameLayout {
    public GfpMediaView(Context context) {
        this(context, null);
    }

    public GfpMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
