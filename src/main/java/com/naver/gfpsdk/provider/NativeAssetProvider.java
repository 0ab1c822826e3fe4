package com.naver.gfpsdk.provider;

import androidx.annotation.Nullable;
import com.naver.gfpsdk.LabelOption;
import com.naver.gfpsdk.ResolvedImage;

/** A native ad's assets as a template binds them: its texts with their label options, and extra images. */
public interface NativeAssetProvider {
    @Nullable LabelOption getAdvertiserNameWithOption();

    @Nullable LabelOption getBodyWithOption();

    @Nullable LabelOption getCallToActionWithOption();

    @Nullable LabelOption getNoticeWithOption();

    @Nullable LabelOption getExtraTextWithOption(String key);

    @Nullable ResolvedImage getExtraImage(String key);
}
