/*
 * Base adapter for rewarded ads that reports lifecycle events to the tracker and a
 * RewardedAdapterListener, and enforces a single show plus an optional expiry after loading.
 * requestAd stores options, listener and click handler and starts the inherited request flow.
 * adLoaded arms a one-shot main-looper timer when getExpirationDelay() is not -1; its firing, or
 * adExpired, sets the expired flag. showAd may succeed once: it stops the timer and sets
 * showAdCalled, and isAdInvalidated combines the expired flag, showAdCalled and isActive() into
 * one check. destroy and stopAllAction both stop the timer.
 */
package com.naver.gfpsdk.provider;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.naver.ads.NasLogger;
import com.naver.ads.util.OneTimeAction;
import com.naver.ads.util.Validate;
import com.naver.gfpsdk.AdParam;
import com.naver.gfpsdk.EventTrackingStatType;
import com.naver.gfpsdk.GfpError;
import com.naver.gfpsdk.GfpErrorType;
import com.naver.gfpsdk.GfpRewardItem;
import com.naver.gfpsdk.GfpRewardedAdOptions;
import com.naver.gfpsdk.internal.Ad;
import com.naver.gfpsdk.internal.AdEvent;
import com.naver.gfpsdk.internal.CreativeType2;
import com.naver.gfpsdk.internal.EventLogSender;
import com.naver.gfpsdk.internal.RewardedAdMutableParam;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 보상형 광고를 로드, 렌더링하며, 사용자의 상호작용을 받기 위한 모든 메서드와 Callback이 정의된 abstract 클래스
 *
 * 하위 클래스들은 각각의 이벤트 핸들러 메서드 (예: adClicked())를 적절한 시점에 호출해야 한다.
 *
 * @see GfpAdAdapter
 */
@SuppressWarnings("WeakerAccess")
public abstract class GfpRewardedAdAdapter extends GfpAdAdapter {

    public static final String TAG = "GfpRewardedAdAdapter";

    /**
     * Sentinel -1 values; the elapsed-time constant reuses the expiry one.
     */
    protected static final Long INVALID_EXPIRE_TIME = -1L;
    protected static final Long INVALID_ELAPSED_TIME = INVALID_EXPIRE_TIME;

    /**
     * Set by the timer or adExpired; nothing in this class resets it to false.
     */
    public final AtomicBoolean expired = new AtomicBoolean(false);
    /**
     * Bound to the main looper, so the expiry callback runs on the main thread.
     */
    public final OneTimeAction expirationTimer = new OneTimeAction(new Handler(Looper.getMainLooper()));
    /**
     * Becomes true on the first successful showAd and blocks every later show.
     */
    protected AtomicBoolean showAdCalled = new AtomicBoolean(false);
    /**
     * May be null; getAdapterListener falls back to a no-op listener.
     */
    public RewardedAdapterListener adapterListener;

    protected GfpRewardedAdOptions rewardedAdOptions;

    /**
     * The constructor of GfpRewardedAdAdapter
     *
     * @param context A context used in this
     * @param adParam An ad parameter used in this
     * @param ad A non-null reference, indicating Ad.
     * @param eventLogSender A eventLogSender used to send internal SDK log for this Ad
     * @param extraParameters Pairs of additional parameters of the {@link Ad}.
     */
    public GfpRewardedAdAdapter(final Context context, final AdParam adParam, final Ad ad, final EventLogSender eventLogSender, final Bundle extraParameters) {
        super(context, adParam, ad, eventLogSender, extraParameters);
    }

    public final void adAttached() {
        NasLogger.i(TAG, createEventLogMessage("adAttached"));
        if (isActive()) {
            saveStateLog("ATTACHED");
            // Attaching the rewarded ad also marks it RENDERED in the major state log.
            saveMajorStateLog("RENDERED");
            // The creative type is derived from the ad's creative value on each event.
            eventReporter.trackAttached(new AdEvent.EventBuilder().setCreativeType(getCreativeType()).build());
        }
    }

    @Override
    public final void adClicked() {
        NasLogger.i(TAG, createEventLogMessage("adClicked"));
        if (isActive()) {
            super.adClicked();
            saveStateLog("CLICKED");
            eventReporter.trackClicked(new AdEvent.EventBuilder().setCreativeType(getCreativeType()).build());
            getAdapterListener().onAdClicked(this);
        }
    }

    /**
     * Subclasses should invoke this function for reporting the event indicating that
     * the ad has been closed.
     */
    public final void adClosed(Long elapsedTimeMillis) {
        NasLogger.i(TAG, createEventLogMessage("adClosed"));
        if (isActive()) {
            saveStateLog("CLOSED");
            // The caller-supplied elapsed time is reported with the close event.
            eventReporter.trackClosed(new AdEvent.EventBuilder()
                    .setCreativeType(getCreativeType()).setElapsedTimeMillis(elapsedTimeMillis).build());
            getAdapterListener().onAdClosed(this);
        }
    }

    /**
     * Subclasses should invoke this function for reporting the event 'complete'.
     */
    public final void adCompleted(final GfpRewardItem rewardItem) {
        // rewardItem is dereferenced for the log line before the isActive() check, so it must not
        // be null even when inactive.
        NasLogger.i(TAG, createEventLogMessage(String.format(Locale.getDefault(),
                "adCompleted: type[%s], amount[%d]", rewardItem.getType(), rewardItem.getAmount())));
        if (isActive()) {
            saveStateLog("COMPLETED");
            eventReporter.trackCompleted(new AdEvent.EventBuilder().setCreativeType(getCreativeType()).build());
            getAdapterListener().onAdCompleted(this, rewardItem);
        }
    }

    /**
     * Subclasses should invoke this function for reporting the event indicating that this ad has been expired.
     */
    public void adExpired() {
        // Only sets the flag; the expiration timer keeps running until stopped elsewhere.
        expired.set(true);
    }

    /**
     * Subclasses should invoke this function for reporting the event 'load error'.
     *
     * @param gfpError A {@link GfpError} instance describing the error
     */
    @Override
    public void adLoadError(final GfpError gfpError) {
        // Reported without an isActive() check; a missing response time in the extras reads as 0.
        eventReporter.trackLoadError(new AdEvent.EventBuilder()
                .setEventTimeMillis(getLoadErrorTimeMillis()).setError(gfpError)
                .setAdCallResponseTimeMillis(extraParameters.getLong("adcall_response_time"))
                .build());
        // A load error reaches the listener as onAdFailedToLoad.
        getAdapterListener().onAdFailedToLoad(this, gfpError);
    }

    public final void adLoaded() {
        NasLogger.i(TAG, createEventLogMessage("adLoaded"));
        if (isActive()) {
            saveMajorStateLog("LOADED");
            eventReporter.trackAckImpression(new AdEvent.EventBuilder()
                    .setEventTimeMillis(getAckImpressionTimeMillis()).setCreativeType(getCreativeType())
                    .setAdCallResponseTimeMillis(extraParameters.getLong("adcall_response_time"))
                    .setStatType(EventTrackingStatType.NORMAL)
                    .build());
            getAdapterListener().onAdLoaded(this);
            // getExpirationDelay returns a Long that is unboxed for this comparison, so it must
            // not return null; -1 means the ad never expires.
            if (getExpirationDelay() != -1) {
                // The delay is passed to the timer unchanged and also printed in the warning.
                expirationTimer.start(getExpirationDelay(), () -> {
                    NasLogger.w(TAG, String.format(Locale.US,
                            "%s expired since it was not shown within %d seconds of it being loaded.",
                            this.getClass().getSimpleName(), getExpirationDelay()));
                    expired.set(true);
                });
            }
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
        // A start error reaches the listener as onAdFailedToShow.
        getAdapterListener().onAdFailedToShow(this, gfpError);
    }

    public final void adStarted() {
        NasLogger.i(TAG, createEventLogMessage("adStarted"));
        if (isActive()) {
            // Starting playback is what counts as the rendered impression.
            saveStateLog("OCCURRED_RENDERED_IMPRESSION");
            eventReporter.trackRenderedImpression(new AdEvent.EventBuilder().setCreativeType(getCreativeType()).build());
            getAdapterListener().onAdStarted(this);
        }
    }

    public final void adViewableImpression() {
        NasLogger.i(TAG, createEventLogMessage("adViewableImpression"));
        if (isActive()) {
            saveStateLog("OCCURRED_VIEWABLE_IMPRESSION");
            // Only tracked; no listener callback accompanies the viewable impression.
            eventReporter.trackViewableImpression(new AdEvent.EventBuilder().setCreativeType(getCreativeType()).build());
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // Stopping the timer keeps its pending callback from setting expired after teardown.
        expirationTimer.stop();
        adapterListener = null;
    }

    /**
     * Supplies a do-nothing listener when none is set, including after destroy.
     */
    public final RewardedAdapterListener getAdapterListener() {
        if (adapterListener == null) {
            adapterListener = new RewardedAdapterListener() {
                @Override
                public void onAdClicked(GfpRewardedAdAdapter adapter) {

                }

                @Override
                public void onAdClosed(GfpRewardedAdAdapter adapter) {

                }

                @Override
                public void onAdCompleted(GfpRewardedAdAdapter adapter, GfpRewardItem rewardItem) {

                }

                @Override
                public void onAdFailedToLoad(GfpRewardedAdAdapter adapter, GfpError gfpError) {

                }

                @Override
                public void onAdFailedToShow(GfpRewardedAdAdapter adapter, GfpError gfpError) {

                }

                @Override
                public void onAdLoaded(GfpRewardedAdAdapter adapter) {

                }

                @Override
                public void onAdStarted(GfpRewardedAdAdapter adapter) {

                }

            };
        }
        return adapterListener;
    }

    /**
     * Expiration delay of this ad
     * @return expiration delay of this ad, or -1 if it does not expire
     */
    abstract public Long getExpirationDelay();

    public CreativeType2 getCreativeType() {
        // Derived on each call from the ad's creative value rather than stored.
        return CreativeType2.fromValue(ad.getCreative());
    }

    abstract public boolean isLoaded();

    public boolean isAdInvalidated() {
        // For example, a loaded ad that was never shown but whose timer fired returns true, as
        // does any ad after one successful showAd.
        return expired.get() || !isActive() || showAdCalled.get();
    }

    @Override
    public void preRequestAd() throws Exception {
        super.preRequestAd();
        Validate.checkNotNull(rewardedAdOptions, "Rewarded ad options is null.");
        // Reads the field directly, so the no-op fallback does not satisfy it.
        Validate.checkNotNull(adapterListener, "Adapter listener is null.");
    }

    public final void requestAd(RewardedAdMutableParam adParam, RewardedAdapterListener adapterListener) {
        rewardedAdOptions = adParam.getOptions();
        this.adapterListener = adapterListener;
        // The handler from the parameters takes precedence; the options handler is used only when
        // that one is null, and if both are null the existing clickHandler is left unchanged.
        if (adParam.getHandler() != null) {
            clickHandler = adParam.getHandler();
        } else if (rewardedAdOptions.getClickHandler() != null) {
            clickHandler = rewardedAdOptions.getClickHandler();
        }
        internalRequestAd();
    }

    public boolean showAd(final Activity activity) {
        // The attach is recorded before the single-show check, so a rejected second call still
        // logs ATTACHED and RENDERED.
        adAttached();
        // An ad may only be shown once
        if (showAdCalled.get()) {
            // A repeat call reports REWARDED_RENDERING_ERROR through adError and returns false;
            // the first call returns true.
            adError(GfpError.invoke(GfpErrorType.REWARDED_RENDERING_ERROR, "GFP_FAILED_TO_RENDER_REWARDED_AD",
                    String.format("%s has already been tried or shown.", getClass().getSimpleName())));
            return false;
        }
        // Stopping the timer first means a shown ad cannot be marked expired afterwards.
        expirationTimer.stop();
        showAdCalled.set(true);
        return true;
    }

    @Override
    public void stopAllAction() {
        // The expiration timer is stopped after the base stop logic runs.
        super.stopAllAction();
        expirationTimer.stop();
    }
}
