package com.naver.gfpsdk.internal.provider;

import com.naver.gfpsdk.GfpNativeAdOptions;
import com.naver.gfpsdk.GfpTheme;
import com.naver.gfpsdk.ResolvedTheme;

/** What an ad is rendered with that comes from its options: the theme it is drawn in. */
public final class RenderingInitializer {
    private final ResolvedTheme resolvedTheme;

    public RenderingInitializer(GfpTheme theme) {
        resolvedTheme = theme.getResolvedTheme();
    }

    public ResolvedTheme getResolvedTheme() {
        return resolvedTheme;
    }

    /** The initializer of an ad rendered without options of its own: it follows the system theme. */
    public static RenderingInitializer initialize() {
        return new RenderingInitializer(ResolvedTheme.SYSTEM);
    }

    public static RenderingInitializer resolve(GfpNativeAdOptions options) {
        return options.getRenderingInitializer();
    }
}
