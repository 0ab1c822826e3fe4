/*
 * Base class that drives one ad request and its display tracking. internalRequestAd records
 * REQUESTED, validates through preRequestAd, arms a main-thread timeout and then calls the
 * subclass's doRequestAd. Subclasses report progress through saveMajorStateLog, which sets the
 * state string and timing fields and stops the timeout; adError routes failures by that state to
 * adLoadError or adStartError. Each log call stores an entry in stateLogList, records a breadcrumb
 * and forwards the entry to adapterLogListener. startViewObserver wires visibility callbacks that
 * invoke overridable hooks and send tracking events through eventReporter, skipped whenever
 * isActive is false.
 */
package com.naver.gfpsdk.provider;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.naver.ads.NasLogger;
import com.naver.ads.util.ClickHandler;
import com.naver.ads.util.OneTimeAction;
import com.naver.ads.util.Validate;
import com.naver.ads.visibility.DefaultViewObserverEntry;
import com.naver.ads.visibility.ImpressionObserverCallback;
import com.naver.ads.visibility.ViewObserver;
import com.naver.gfpsdk.AdParam;
import com.naver.gfpsdk.EventTrackingStatType;
import com.naver.gfpsdk.GfpError;
import com.naver.gfpsdk.GfpErrorType;
import com.naver.gfpsdk.GfpSdk;
import com.naver.gfpsdk.UserShowInterestListener;
import com.naver.gfpsdk.internal.ActiveViewImpressionType;
import com.naver.gfpsdk.internal.AdEvent;
import com.naver.gfpsdk.internal.AdInfo;
import com.naver.gfpsdk.internal.AdapterStateListener;
import com.naver.gfpsdk.internal.Ad;
import com.naver.gfpsdk.internal.CreativeType2;
import com.naver.gfpsdk.internal.EventLogSender;
import com.naver.gfpsdk.internal.InternalGfpSdk;
import com.naver.gfpsdk.internal.StateLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Subclasses must supply doRequestAd, adLoadError and adStartError, and may override the view
 * hooks near the end to opt into extra observers.
 */
public abstract class GfpAdAdapter {
    public static final String TAG = "GfpAdAdapter";

    /**
     * Passed as the threshold ratio for the additional impression observer and the interest
     * observer.
     */
    public static final double IMPRESSION_RATIO = 1.0;
    /**
     * Used both as the interest observer's duration and as the later of the two impression times.
     */
    public static final long ONE_SECOND_MILLIS = 1000L;
    // VAST 최대 리다이렉트 횟수 키
    public static final String VAST_MAX_REDIRECT_KEY = "vast_max_redirect";

    public static final String GFP_NO = "gfp_no";
    public static final String VIDEO_SKIP_MIN = "video_skip_min";
    public static final String VIDEO_SKIP_AFTER = "video_skip_after";
    public static final String VIDEO_AUTO_PLAY_CONFIG = "video_auto_play_config";
    public static final String VIDEO_ADCHOICE = "video_adchoice";
    public static final String ADCALL_RES_TIME = "adcall_response_time";
    /**
     * Bundle key from which the constructor reads an ActiveViewImpressionType; the caller must put
     * the value under this exact string.
     */
    public static final String ACTIVE_VIEW_IMP_TYPE = "active_vew_impression_type";

    /**
     * AdParam
     */
    protected final AdParam adParam;

    /**
     * 광고 정보의 모델
     */
    protected final Ad ad;

    /**
     * Null until preRequestAd assigns it; internalRequestAd then reads the timeout from it, so an
     * override of preRequestAd must still set it.
     */
    protected AdInfo adInfo;

    protected final EventLogSender eventReporter;

    /**
     * The constructor writes VAST_MAX_REDIRECT_KEY into this Bundle, so the caller's Bundle is
     * modified.
     */
    protected final Bundle extraParameters;

    /**
     * Created by the first startViewObserver call and nulled by stopViewObserver; when non-null,
     * its callbacks are already registered.
     */
    protected ViewObserver viewObserver;

    /**
     * Kept when the extras lack ACTIVE_VIEW_IMP_TYPE; supplies the threshold and duration of the
     * active-view observer.
     */
    protected ActiveViewImpressionType activeViewImpressionType =
            ActiveViewImpressionType.DEFAULT;

    /**
     * Started by internalRequestAd and stopped on LOADED, on any state other than REQUESTED or
     * RENDERED, and by stopAllAction.
     */
    protected final OneTimeAction timeoutAction;

    /**
     * Set by adClicked and cleared by the exposure observer when the view reappears, so one click
     * yields at most one bounce.
     */
    public final AtomicBoolean clicked = new AtomicBoolean(false);

    /**
     * When null, getClickHandler falls back to the SDK-wide handler.
     */
    protected ClickHandler clickHandler = null;

    /**
     * Cleared by destroy after DESTROYED has been logged, so that final entry still reaches the
     * listener.
     */
    protected AdapterStateListener adapterLogListener;

    protected final Context context;

    /**
     * GfpAdAdapter 상태
     */
    public String state = "DESTROYED";

    /**
     * Only appended to here, by saveStateLog, saveMajorStateLog and saveErrorStatusLog.
     */
    protected final List<StateLog.StateLogEntry> stateLogList = new ArrayList<>();

    /**
     * Render 및 SDK로깅용 시간기록
     */

    public Long adAdapterRequestTimeMills = null;
    /**
     * Set when LOADED is recorded; with the request time it gives getAckImpressionTimeMillis.
     */
    public Long adAdapterAckImpressionTimeMills = null;
    /**
     * Set when RENDERED is recorded; getStartErrorTimeMillis measures from it.
     */
    public Long adAdapterStartImpressionTimeMills = null;

    /**
     * Passed to ViewObserver.observe on both the first and later startViewObserver calls.
     */
    protected boolean activateObservingOnBackground = false;

    /**
     * extraParameters and ad must be non-null, because both are dereferenced below.
     */
    public GfpAdAdapter(Context context,
                        AdParam adParam,
                        Ad ad,
                        EventLogSender eventReporter,
                        Bundle extraParameters) {
        this.context = context;
        this.adParam = adParam;
        this.ad = ad;
        this.eventReporter = eventReporter;
        this.extraParameters = extraParameters;

        if (extraParameters.containsKey(ACTIVE_VIEW_IMP_TYPE)) {
            // From API 33 the typed getParcelable overload is used; older releases only offer the
            // untyped one.
            if (Build.VERSION.SDK_INT >= 33) {
                activeViewImpressionType = extraParameters.getParcelable(ACTIVE_VIEW_IMP_TYPE, ActiveViewImpressionType.class);
            } else {
                activeViewImpressionType = extraParameters.getParcelable(ACTIVE_VIEW_IMP_TYPE);
            }
        }

        // Bound to the main looper, so the timeout callback runs on the main thread whatever
        // thread started the request.
        timeoutAction = new OneTimeAction(new Handler(Looper.getMainLooper()));

        // max redirect count
        int maxRedirect = ad.getMaxRedirect();
        // A redirect limit below 1 falls back to 5: 0 or -2 becomes 5, while 3 stays 3.
        if (maxRedirect < 1) {
            maxRedirect = 5;
        }
        // Stored in the extras so adapters read one normalised value under VAST_MAX_REDIRECT_KEY.
        extraParameters.putInt(VAST_MAX_REDIRECT_KEY, maxRedirect);
    }

    /**
     * 클릭시점 clicked변경
     */
    public void adClicked() {
        // Only records the click; fireBounceEvent runs later, when the view becomes visible again.
        clicked.set(true);
    }

    /**
     * 광고로딩에러 및 재생에러시 호출되어야 하는 메소드
     *
     * @param gfpError 광고로딩에러 및 재생에러시 GFP에러
     */
    public final void adError(GfpError gfpError) {
        NasLogger.w(TAG, "adError: code[%d] subCode[%s] message[%s]", gfpError.getErrorCode(), gfpError.getErrorSubCode(), gfpError.getErrorMessage());

        // Stops the pending timeout first so it cannot report a second error for the same request.
        stopAllAction();

        // Any other state, such as DESTROYED, only logs the warning and invokes neither callback;
        // adError never changes state.
        switch (getState()) {
            case "REQUESTED":
                saveErrorStatusLog("OCCURRED_LOAD_ERROR", gfpError);
                adLoadError(gfpError);
                break;
            case "LOADED":
            case "RENDERED":
                saveErrorStatusLog("OCCURRED_START_ERROR", gfpError);
                adStartError(gfpError);
                break;
        }
    }

    public final void addBreadcrumb(String eventName) {
        addBreadcrumb(eventName, null);
    }

    /**
     * Example result: "MyAdapter(isActive=true): fireVImp1pxEvent ", with a trailing space.
     */
    public String createEventLogMessage(String action) {
        return String.format(
                "%s(isActive=%b): %s ",
                getAdapterName(),
                isActive(),
                action
        );
    }

    /**
     * 광고로딩요청
     */
    public abstract void doRequestAd();

    /**
     * Any exception thrown here aborts the request: internalRequestAd turns its message into a
     * LOAD_PARAM_ERROR.
     */
    public void preRequestAd() throws Exception {
        adInfo = Validate.checkNotNull(ad.getInfo(), "AdInfo is null.");
    }

    /**
     * Called by adError only while the state is REQUESTED.
     */
    public abstract void adLoadError(GfpError gfpError);

    /**
     * Called by adError while the state is LOADED or RENDERED.
     */
    public abstract void adStartError(GfpError gfpError);

    /**
     * GfpAdAdapter 광고 소멸
     */
    public void destroy() {
        // Goes through the default branch of saveMajorStateLog, so the timing fields are reset and
        // the timeout is stopped before the listener is dropped.
        saveMajorStateLog("DESTROYED");
        if (this.viewObserver != null) {
            stopViewObserver();
        }
        adapterLogListener = null;
    }

    public String getState() {
        return state;
    }

    public final boolean isActive() {
        // True for every state except DESTROYED; error logs do not change state, so an adapter
        // stays active after adError.
        return !state.equals("DESTROYED");
    }


    /**
     * @return ack_impression -> ready to show
     */
    public long getAckImpressionTimeMillis() {
        // Example: requested at 1000 and loaded at 1450 gives 450; if either time is missing the
        // result is 0.
        if (adAdapterAckImpressionTimeMills == null
                || adAdapterRequestTimeMills == null) {
            return 0;
        }

        return adAdapterAckImpressionTimeMills - adAdapterRequestTimeMills;
    }

    public final String getAdapterName() {
        // Runtime subclass name, used in logs, breadcrumbs and the timeout message.
        return getClass().getSimpleName();
    }

    public String getAdProviderName() {
        return ad.getProviderName();
    }

    public ClickHandler getClickHandler() {
        if (clickHandler != null) {
            return clickHandler;
        }
        return GfpSdk.getSdkProperties().getClickHandler();
    }

    /**
     * @return for log
     */
    public long getLoadErrorTimeMillis() {
        // Milliseconds elapsed since REQUESTED, or 0 when no request time is recorded.
        return adAdapterRequestTimeMills == null
                ? 0 : System.currentTimeMillis() - adAdapterRequestTimeMills;
    }

    /**
     * @return for log
     */
    public long getStartErrorTimeMillis() {
        // Milliseconds elapsed since RENDERED, or 0 when no render time is recorded.
        return adAdapterStartImpressionTimeMills == null
                ? 0 : System.currentTimeMillis() - adAdapterStartImpressionTimeMills;
    }

    /**
     * 광고로딩 유틸.
     * preRequest와 광고 로딩요청을 수행하고 타임아웃도 체크한다.
     */
    public final void internalRequestAd() {
        // Recorded first so the state is REQUESTED and any error below reaches adLoadError with
        // the request time set.
        saveMajorStateLog("REQUESTED");

        try {
            preRequestAd();
        } catch (Exception e) {
            // 잘못된 파라미터일 시 에러를 발생시키고 종료
            adError(GfpError.invoke(GfpErrorType.LOAD_PARAM_ERROR, "GFP_RECEIVED_INVALID_PROPERTY", e.getMessage()));
            // Returns before arming the timeout or calling doRequestAd.
            return;
        }

        final long timeout = adInfo.getTimeoutMillis();
        // A timeout of 0 or less arms nothing, so only the subclass can end the request; with
        // 3000, adError fires LOAD_NO_FILL_ERROR after three seconds unless LOADED stops the timer
        // first.
        if (timeout > 0) {
            timeoutAction.start(timeout, () -> adError(GfpError.invoke(GfpErrorType.LOAD_NO_FILL_ERROR,
                    "GFP_ADAPTER_LOAD_TIMEOUT",
                    String.format("%s failed to respond in a timely manner.", getAdapterName()),
                    EventTrackingStatType.TIMEOUT)));
        }

        // Called after the timer is armed, so a synchronous adError from the subclass still stops
        // it through stopAllAction.
        doRequestAd();
    }

    /**
     * pause할때 이 메서드를 호출해야함. 생성한 viewObserver의 observing을 중단한다.
     */
    public final void pauseViewObserver() {
        if (viewObserver != null) {
            // Keeps the observer and its callbacks; a later startViewObserver call resumes it
            // through the else branch.
            viewObserver.unobserve();
        }
    }

    /**
     * GfpAdAdapter 에러 상태로그를 기록한다.
     *
     * @param eventName
     * @param gfpError
     */
    public void saveErrorStatusLog(String eventName, GfpError gfpError) {
        // Unlike saveMajorStateLog, this leaves the state and timing fields unchanged.
        StateLog.StateLogEntry entry = StateLog.createErrorEntry(eventName, getClass().getSimpleName(), gfpError);
        stateLogList.add(entry);
        addBreadcrumb(eventName, gfpError);
        if (adapterLogListener != null) {
            adapterLogListener.onChangedAdapterState(entry);
        }
    }

    public void saveMajorStateLog(String eventName) {
        // State is set before logging, so the breadcrumb, the listener and isActive all see the
        // new value.
        state = eventName;

        long currentTimeMillis = System.currentTimeMillis();
        switch (eventName) {
            case "REQUESTED":
                adAdapterRequestTimeMills = currentTimeMillis;
                break;
            case "LOADED":
                adAdapterAckImpressionTimeMills = currentTimeMillis;
                // Stops the load timeout so it cannot fire after a successful load.
                timeoutAction.stop();
                break;
            case "RENDERED":
                adAdapterStartImpressionTimeMills = currentTimeMillis;
                break;
            // Any name other than the three above, including DESTROYED, clears all timing fields
            // and stops the timeout.
            default:
                adAdapterRequestTimeMills = null;
                adAdapterAckImpressionTimeMills = null;
                adAdapterStartImpressionTimeMills = null;
                timeoutAction.stop();
                break;
        }
        // Becomes the breadcrumb "adapter.loaded" for LOADED.
        addBreadcrumb(eventName);
        StateLog.StateLogEntry entry = StateLog.createEntry(eventName, getClass().getSimpleName());
        stateLogList.add(entry);
        if (adapterLogListener != null) {
            adapterLogListener.onChangedAdapterState(entry);
        }
    }

    /**
     * GfpAdAdapter 상태로그를 기록한다.
     *
     * @param eventName
     */
    public void saveStateLog(String eventName) {
        // Record-only: no state change, no timing change and no timeout handling.
        StateLog.StateLogEntry entry = StateLog.createEntry(eventName, getClass().getSimpleName());
        stateLogList.add(entry);
        addBreadcrumb(eventName);
        if (adapterLogListener != null) {
            adapterLogListener.onChangedAdapterState(entry);
        }
    }

    /**
     * @param adapterLogListener 어댑터의 상태변화를 모니터링 하기 위해 사용하는 객체.
     */
    public void setAdapterLogListener(AdapterStateListener adapterLogListener) {
        this.adapterLogListener = adapterLogListener;
    }

    public final void fireViewImp1pxEvent() {
        NasLogger.i(TAG, createEventLogMessage("fireVImp1pxEvent"));
        // The attempt is logged before this check, so calls made while inactive still appear in
        // the log.
        if (!isActive()) return;

        saveStateLog("OCCURRED_V_IMP_1PX");
        // The 1px, 100 and 100p events are always tagged NATIVE; the bounce event carries no
        // creative type.
        eventReporter.trackVImp1px(new AdEvent.EventBuilder().setCreativeType(CreativeType2.NATIVE).build());
    }

    /**
     * The first call builds and registers every callback; later calls only point the existing
     * observer at adView. hasAdditionalImpressionEvents and getUserShowInterestListener are read
     * only during that first build.
     */
    public final void startViewObserver(View adView) {
        // 최초 한번만 생성
        if (this.viewObserver == null) {
            this.viewObserver = ViewObserver.addAttachObserver(adView, (prevEntry, entry) -> {
                        NasLogger.i(TAG, "ViewObserver: onAttached");
                        onAttached();
                    })
                    .addImpressionObserver(1, 0L, (prevEntry, entry) -> {
                        NasLogger.i(TAG, "ViewObserver: onImpress1px");
                        onImpress1px();

                        if (hasAdditionalImpressionEvents()) {
                            fireViewImp1pxEvent();
                        }
                    })
                    .addImpressionObserver(activeViewImpressionType.getThresholdRatio(),
                            activeViewImpressionType.getDurationMillis(),
                            (prevEntry, entry) -> {
                                NasLogger.i(TAG, "ViewObserver: onActiveView");
                                onActiveView();
                            });

            // onFulfilled receives the times that have been reached: 0 fires the 100 event and
            // ONE_SECOND_MILLIS fires the 100p event.
            if (hasAdditionalImpressionEvents()) {
                this.viewObserver.addImpressionObserver(IMPRESSION_RATIO, Set.of(0L, ONE_SECOND_MILLIS), new ImpressionObserverCallback<DefaultViewObserverEntry>() {
                    @Override
                    public void onFulfilled(Set<Long> times) {
                        if (times.contains(0L)) {
                            fireViewImp100Event();
                        }
                        if (times.contains(ONE_SECOND_MILLIS)) {
                            fireViewImp100pEvent();
                        }
                    }

                    // Left empty; only the time-set callback above reacts.
                    @Override
                    public void onFulfilled(DefaultViewObserverEntry prevEntry, DefaultViewObserverEntry entry) {

                    }
                });
            }

            UserShowInterestListener userShowInterestListener = getUserShowInterestListener();
            // The interest observer is registered only when a subclass supplies a listener; it
            // reports whether the view intersects.
            if (userShowInterestListener != null) {
                this.viewObserver.addInterestObserver(IMPRESSION_RATIO, ONE_SECOND_MILLIS, (prevEntry, entry) -> {
                    userShowInterestListener.onUserShowInterestChanged(entry.isIntersecting());
                });
            }

            // 클릭 후 다시 화면에 노출되면 bounce 이벤트 발생
            this.viewObserver.addExposureChangeObserver((prevEntry, entry) -> {
                // Only a hidden-to-visible transition counts, and compareAndSet clears the flag:
                // click, scroll away and back gives one bounce, and a second return gives none.
                if (!prevEntry.isIntersecting() && entry.isIntersecting()) {
                    if (clicked.compareAndSet(true, false)) {
                        fireBounceEvent();
                    }
                }
            });
            this.viewObserver.observe(activateObservingOnBackground);
        } else {
            // Re-attaches the existing observer to a possibly new view without adding callbacks.
            this.viewObserver.observe(adView, activateObservingOnBackground);
        }
    }

    /**
     * GfpAdAdapter 광고 중단
     * Timeout 등 Action 처리 위한 핸들러 해제
     */
    public void stopAllAction() {
        // Only the timeout is stopped here; the view observer keeps running.
        timeoutAction.stop();
    }

    /**
     * ViewObserver를 정지한다.
     */
    public final void stopViewObserver() {
        if (this.viewObserver != null) {
            this.viewObserver.disconnect();
            // Nulled so the next startViewObserver call builds a fresh observer with fresh
            // callbacks.
            this.viewObserver = null;
        }
    }

    /**
     * breadcrumb 로깅
     *
     * @param eventName breadcrumb title
     * @param gfpError  error
     */
    public final void addBreadcrumb(String eventName, GfpError gfpError) {
        Map<String, Object> map = new HashMap<>();
        map.put("adUnitId", adParam.getAdUnitId());
        map.put("adProviderName", ad.getProviderName());
        map.put("creativeType", ad.getCreative());
        map.put("renderType", ad.getRender());
        map.put("adapter", getAdapterName());
        // Error fields are added only when an error is given.
        if (gfpError != null) {
            map.put("errorCode", gfpError.getErrorCode());
            map.put("errorSubCode", gfpError.getErrorSubCode());
            map.put("errorMessage", gfpError.getErrorMessage());
        }
        // Locale.ROOT keeps lowercasing independent of the device locale: OCCURRED_V_IMP_1PX
        // becomes "adapter.occurred_v_imp_1px".
        InternalGfpSdk.recordBreadcrumb("adapter." + eventName.toLowerCase(Locale.ROOT), map);
    }

    /**
     * Default no-op hook for attach, 1px and active-view callbacks; subclasses override the ones
     * they need.
     */
    public void onAttached() {
    }

    public void onImpress1px() {
    }

    public void onActiveView() {
    }

    /**
     * Returning true before the first startViewObserver call enables the 1px tracking event and
     * the 100 and 100p impression observer.
     */
    public boolean hasAdditionalImpressionEvents() {
        return false;
    }

    /**
     * A non-null listener here makes startViewObserver register the interest observer.
     */
    public UserShowInterestListener getUserShowInterestListener() {
        return null;
    }

    /**
     * Fired one second into full visibility; does nothing while inactive.
     */
    public final void fireViewImp100pEvent() {
        NasLogger.i(TAG, createEventLogMessage("fireVImp100pEvent"));
        if (!isActive()) return;

        saveStateLog("OCCURRED_V_IMP_100P");
        eventReporter.trackVImp100p(new AdEvent.EventBuilder().setCreativeType(CreativeType2.NATIVE).build());
    }

    /**
     * Fired by the exposure observer after a click; does nothing while inactive.
     */
    public final void fireBounceEvent() {
        NasLogger.i(TAG, createEventLogMessage("fireBounceEvent"));
        if (!isActive()) return;

        saveStateLog("OCCURRED_BOUNCE");
        eventReporter.trackBounce(new AdEvent.EventBuilder().build());
    }

    /**
     * Fired as soon as full visibility is reached; does nothing while inactive.
     */
    public final void fireViewImp100Event() {
        NasLogger.i(TAG, createEventLogMessage("fireVImp100Event"));
        if (!isActive()) return;

        saveStateLog("OCCURRED_V_IMP_100");
        eventReporter.trackVImp100(new AdEvent.EventBuilder().setCreativeType(CreativeType2.NATIVE).build());
    }

}
