package com.naver.gfpsdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The host's frame for a simple native ad: the SDK renders the whole ad (media and ad choices) in it. */
public class GfpNativeSimpleAdView extends FrameLayout {
    public GfpNativeSimpleAdView(Context context) {
        this(context, null);
    }

    public GfpNativeSimpleAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
