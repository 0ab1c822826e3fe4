/*
 * Base adapter for native (normal) ads that turns provider-side lifecycle signals into state logs,
 * event-tracker reports and callbacks to a NativeAdapterListener. The host calls requestAd, which
 * stores the options, click handler, interest listener and adapter listener and then starts the
 * inherited request flow. Callbacks arriving through NativeNormalApi.Callback are forwarded
 * one-to-one to the ad* and view-tracking methods below. Most of those methods act only while
 * isActive() is true; the load and start error reports and lazyRenderMediaFailed are sent
 * regardless. destroy clears the listeners, so any later callback reaches a freshly created no-op
 * listener.
 */
package com.naver.gfpsdk.provider;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.naver.ads.NasLogger;
import com.naver.ads.util.Validate;
import com.naver.gfpsdk.AdParam;
import com.naver.gfpsdk.EventTrackingStatType;
import com.naver.gfpsdk.GfpError;
import com.naver.gfpsdk.GfpNativeAdOptions;
import com.naver.gfpsdk.UserShowInterestListener;
import com.naver.gfpsdk.internal.AdEvent;
import com.naver.gfpsdk.internal.Ad;
import com.naver.gfpsdk.internal.AutoPlayConfig;
import com.naver.gfpsdk.internal.CreativeType2;
import com.naver.gfpsdk.internal.EventLogSender;
import com.naver.gfpsdk.internal.NativeAdMutableParam;

/**
 * 네이티브 일반형 광고를 로드, 렌더링하며, 사용자의 상호작용을 받기 위한 모든 메서드와 Callback이 정의된 abstract 클래스
 *
 * 하위 클래스들은 GfpNativeAdAdapter 가 제공하는 각각의 이벤트 핸들러 메서드 (예: #adAttached())를 적절한 시점에 호출해야 한다.
 *
 * @see GfpAdAdapter
 */
@SuppressWarnings("WeakerAccess")
public abstract class GfpNativeAdAdapter extends GfpAdAdapter implements NativeNormalApi.Callback {

    public static final String TAG = "GfpNativeAdAdapter";

    /**
     * Public and may be null; callers inside this class go through getAdapterListener so a missing
     * listener never causes a NullPointerException.
     */
    public NativeAdapterListener adapterListener;

    /**
     * Never null once the constructor returns: it is read from the extras when present, otherwise
     * a default instance is used.
     */
    protected AutoPlayConfig autoPlayConfig;

    /**
     * Null until requestAd runs; preRequestAd rejects a null value.
     */
    protected GfpNativeAdOptions nativeAdOptions;
    protected UserShowInterestListener userShowInterestListener;

    /**
     * The constructor of GfpNativeAdAdapter
     *
     * @param context A context used in this
     * @param adParam An ad parameter used in this
     * @param ad A non-null reference, indicating Ad.
     * @param eventLogSender A eventLogSender used to send internal SDK log for this Ad
     * @param extraParameters Pairs of additional parameters of the {@link Ad}.
     */
    public GfpNativeAdAdapter(final Context context, final AdParam adParam, final Ad ad, final EventLogSender eventLogSender, final Bundle extraParameters) {
        super(context, adParam, ad, eventLogSender, extraParameters);
        // extraParameters is dereferenced here, so it must not be null.
        if (extraParameters.containsKey("video_auto_play_config")) {
            autoPlayConfig = extraParameters.getParcelable("video_auto_play_config");
        }
        // Covers both an absent key and a key whose Parcelable value is null.
        if (autoPlayConfig == null) {
            autoPlayConfig = new AutoPlayConfig();
        }
    }

    /**
     * Records and reports the attach but sends no listener callback.
     */
    public final void adAttached() {
        NasLogger.i(TAG, createEventLogMessage("adAttached"));
        if (isActive()) {
            saveStateLog("ATTACHED");
            eventReporter.trackAttached(new AdEvent.EventBuilder().setCreativeType(CreativeType2.NATIVE).build());
        }
    }

    @Override
    public final void adClicked() {
        NasLogger.i(TAG, createEventLogMessage("adClicked"));
        if (isActive()) {
            // The inherited click handling runs first, before the state log, the tracker report
            // and the listener callback.
            super.adClicked();
            saveStateLog("CLICKED");
            eventReporter.trackClicked(new AdEvent.EventBuilder().setCreativeType(CreativeType2.NATIVE).build());
            getAdapterListener().onAdClicked(this);
        }
    }

    @Override
    public void adLoadError(final GfpError gfpError) {
        // Sent without an isActive() check; the response time comes from the extras, and
        // Bundle.getLong yields 0 when the key is absent.
        eventReporter.trackLoadError(new AdEvent.EventBuilder()
                .setEventTimeMillis(getLoadErrorTimeMillis()).setError(gfpError)
                .setAdCallResponseTimeMillis(extraParameters.getLong("adcall_response_time"))
                .build());
        getAdapterListener().onLoadError(this, gfpError);
    }

    public final void adLoaded(final NativeNormalApi api) {
        NasLogger.i(TAG, createEventLogMessage("adLoaded"));
        if (isActive()) {
            // LOADED goes to the major state log, as RENDERED does in startTrackingView; the other
            // events use the ordinary state log.
            saveMajorStateLog("LOADED");
            eventReporter.trackAckImpression(new AdEvent.EventBuilder()
                    .setEventTimeMillis(getAckImpressionTimeMillis()).setCreativeType(CreativeType2.NATIVE)
                    .setAdCallResponseTimeMillis(extraParameters.getLong("adcall_response_time"))
                    .setStatType(EventTrackingStatType.NORMAL)
                    .build());
            // The listener receives the provider API object so the caller can render the ad.
            getAdapterListener().onAdLoaded(this, api);
        }
    }

    public final void adMuted() {
        NasLogger.i(TAG, createEventLogMessage("adMuted"));
        if (isActive()) {
            saveStateLog("MUTED");
            eventReporter.trackMuted(new AdEvent.EventBuilder().setCreativeType(CreativeType2.NATIVE).build());
            getAdapterListener().onAdMuted(this);
        }
    }

    /**
     * Reports the rendered impression to the tracker only; no listener callback follows.
     */
    public final void adRenderedImpression() {
        NasLogger.i(TAG, createEventLogMessage("adRenderedImpression"));
        if (isActive()) {
            saveStateLog("OCCURRED_RENDERED_IMPRESSION");
            eventReporter.trackRenderedImpression(new AdEvent.EventBuilder().setCreativeType(CreativeType2.NATIVE).build());
        }
    }

    public final void adRequested() {
        NasLogger.i(TAG, createEventLogMessage("adRequested"));
        if (isActive()) {
            saveStateLog("REQUESTED_TO_PROVIDER");
        }
    }

    @Override
    public void adStartError(final GfpError gfpError) {
        eventReporter.trackStartError(new AdEvent.EventBuilder()
                .setEventTimeMillis(getStartErrorTimeMillis()).setError(gfpError)
                .setAdCallResponseTimeMillis(extraParameters.getLong("adcall_response_time"))
                .build());
        getAdapterListener().onStartError(this, gfpError);
    }

    /**
     * Not final, unlike most event methods here, so a subclass may override it.
     */
    public void adViewableImpression() {
        NasLogger.i(TAG, createEventLogMessage("adViewableImpression"));
        if (isActive()) {
            saveStateLog("OCCURRED_VIEWABLE_IMPRESSION");
            eventReporter.trackViewableImpression(new AdEvent.EventBuilder().setCreativeType(CreativeType2.NATIVE).build());
            // The listener's impression callback is tied to the viewable impression, not to the
            // rendered one.
            getAdapterListener().onAdImpression(this);
        }
    }

    @Override
    public void destroy() {
        // The base teardown runs before the listener references are dropped.
        super.destroy();
        adapterListener = null;
        userShowInterestListener = null;
    }

    /**
     * Lazily installs a listener whose methods do nothing, so events after destroy or before
     * requestAd are silently dropped.
     */
    public final NativeAdapterListener getAdapterListener() {
        if (adapterListener == null) {
            adapterListener = new NativeAdapterListener() {
                @Override
                public void onAdClicked(GfpNativeAdAdapter adapter) {

                }

                @Override
                public void onAdImpression(GfpNativeAdAdapter adapter) {

                }

                @Override
                public void onAdLoaded(GfpNativeAdAdapter adapter, NativeNormalApi nativeNormalApi) {

                }

                @Override
                public void onLoadError(GfpNativeAdAdapter adapter, GfpError gfpError) {

                }

                @Override
                public void onAdMuted(GfpNativeAdAdapter adapter) {

                }

                @Override
                public void onStartError(GfpNativeAdAdapter adapter, GfpError gfpError) {

                }
            };
        }
        return adapterListener;
    }

    @Override
    public UserShowInterestListener getUserShowInterestListener() {
        return userShowInterestListener;
    }

    public final void lazyRenderMediaFailed() {
        // Unlike the other events, this one carries no creative type and is sent without a log
        // line or an isActive() check.
        eventReporter.trackLazyRenderMediaFailed(new AdEvent.EventBuilder().build());
    }

    @Override
    public final void onActiveView() {
        adViewableImpression();
    }

    @Override
    public void onApiError(final GfpError error) {
        // The error's code, sub-code and message are logged before it is handed to the inherited
        // adError.
        NasLogger.w(TAG, "onTrackViewFailed: code[%d] subCode[%s] message[%s]",
                error.getErrorCode(), error.getErrorSubCode(), error.getErrorMessage());
        adError(error);
    }

    @Override
    public void onAttached() {
        adAttached();
    }

    @Override
    public void onPrepared(NativeNormalApi api) {
        adLoaded(api);
    }

    @Override
    public void onStartTrackingView() {
        startTrackingView();
    }

    @Override
    public void onTrackViewSuccess(View view) {
        trackViewSuccess(view);
    }

    @Override
    public void onUntrackView() {
        untrackView();
    }

    @Override
    public void preRequestAd() throws Exception {
        super.preRequestAd();
        // These checks read the fields directly, so the no-op listener from getAdapterListener
        // does not satisfy them.
        Validate.checkNotNull(nativeAdOptions, "Native ad options is null.");
        Validate.checkNotNull(adapterListener, "Adapter listener is null.");
    }

    /**
     * All fields are assigned before internalRequestAd so that anything it triggers sees the
     * options and listener.
     */
    public final void requestAd(NativeAdMutableParam adParam, NativeAdapterListener adapterListener) {
        nativeAdOptions = adParam.getOptions();
        clickHandler = adParam.getHandler();
        userShowInterestListener = adParam.getListener();
        this.adapterListener = adapterListener;

        // nativeAdOptions is dereferenced here, so null options fail with a NullPointerException
        // before any request starts.
        activateObservingOnBackground = nativeAdOptions.isActivateObservingOnBackground();

        internalRequestAd();
    }

    public final void startTrackingView() {
        NasLogger.i(TAG, createEventLogMessage("startTrackingView"));
        if (isActive()) {
            // The provider starting to track the view is what marks the ad as RENDERED.
            saveMajorStateLog("RENDERED");
        }
    }

    public final void trackViewSuccess(final View adView) {
        NasLogger.i(TAG, createEventLogMessage("trackViewSuccess"));
        if (isActive()) {
            saveStateLog("TRACKED_VIEW");
            // The observer is started only after the TRACKED_VIEW state is saved.
            startViewObserver(adView);
        }
    }

    public final void untrackView() {
        NasLogger.i(TAG, createEventLogMessage("untrackView"));
        if (isActive()) {
            // The observer is paused rather than released, and the state is saved afterwards.
            pauseViewObserver();
            saveStateLog("UNTRACKED_VIEW");
        }
    }
}
