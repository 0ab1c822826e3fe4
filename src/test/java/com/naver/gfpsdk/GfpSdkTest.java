/*
 * Tests the SDK's start-up and ad-call plumbing under Robolectric against a GfpServer that is
 * started before each test and stopped after it; the gfp.server.url system property carries the
 * server's base URL to the SDK. startApp puts the process-wide SDK flags back to a new process's
 * state and then creates the initializer provider, and initialized runs the example initialization
 * and waits for its first result. The tests cover the init request and its cached reply, failing
 * publisher codes, the ad-call query, the parsed ad-call response, the sending of event trackers
 * and the event order of an OMID session.
 */
package com.naver.gfpsdk;

import static io.adrop.ads.AdropTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.iab.omid.library.navercorp.adsession.AdSession;
import com.naver.ads.NasInitializer;
import com.naver.ads.deferred.Deferrer;
import com.naver.ads.network.Caller;
import com.naver.ads.network.Response;
import com.naver.ads.persistence.NasConsentFlags;
import com.naver.ads.persistence.files.FileHelper;
import com.naver.gfpsdk.example.GfpExample;
import com.naver.gfpsdk.example.NativeExample;
import com.naver.gfpsdk.internal.Ad;
import com.naver.gfpsdk.internal.AdCallResponse;
import com.naver.gfpsdk.internal.AdEvent;
import com.naver.gfpsdk.internal.CreativeType2;
import com.naver.gfpsdk.internal.EventLogSender;
import com.naver.gfpsdk.internal.EventTrackerMap;
import com.naver.gfpsdk.internal.InternalGfpSdk;
import com.naver.gfpsdk.internal.OmidManager;
import com.naver.gfpsdk.internal.OmidVisibilityTracker;
import com.naver.gfpsdk.internal.ProviderRegistry;
import com.naver.gfpsdk.internal.RequestFactory;
import com.naver.gfpsdk.provider.NdaProviderConfiguration;
import com.naver.gfpsdk.provider.ProviderConfiguration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import gfp.server.GfpServer;

@RunWith(RobolectricTestRunner.class)
public class GfpSdkTest {
    /**
     * A new server for each test, so the requests, ad calls and tracker hits it records start
     * empty.
     */
    private GfpServer server;
    private Application app;
    /**
     * Collects initialization callbacks; initialized clears it first, so each call reads only its
     * own result.
     */
    private final List<GfpSdk.InitializationResult> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = GfpServer.start();
        // The URL is known only once the server has started, and it is set before any test starts
        // the app, so the SDK's requests reach this server's recorded lists.
        System.setProperty("gfp.server.url", server.base());
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        ProviderRegistry.INSTANCE.registerProviderTypes(List.of()); // the registry lives on in the next tests
        server.stop();
        System.clearProperty("gfp.server.url");
    }

    /** The app's process starts (the SDK's state as a new process has it): the system creates NasInitializer. */
    private void startApp() {
        // The SDK keeps these flags and callbacks in singletons that outlive a test; a second
        // startApp in the same test would otherwise find the SDK already started and skip
        // initialization.
        InternalGfpSdk.INSTANCE.setStarted(false);
        InternalGfpSdk.INSTANCE.setInitializing(false);
        InternalGfpSdk.INSTANCE.setInitialized(false);
        InternalGfpSdk.INSTANCE.getInitCallbacks().clear();
        // Drops the consent flags' held preferences, as a new process would not have them, so
        // values that a test writes before startApp are read fresh.
        NasConsentFlags.INSTANCE.setSharedPreferences$fever(null);
        // Creating the provider runs its onCreate, which starts the SDK; the blank publisher code
        // test shows that this step checks the manifest metadata and throws.
        Robolectric.setupContentProvider(NasInitializer.class);
    }

    /**
     * Returns the first result only; initialization reports through the callback, so the wait ends
     * as soon as results has one entry.
     */
    private GfpSdk.InitializationResult initialized() throws Exception {
        results.clear();
        GfpExample.initialize(app, results::add);
        await(() -> !results.isEmpty());
        return results.get(0);
    }

    /**
     * The NDA provider as the registry holds it after initialization; orElseThrow fails the test
     * with NoSuchElementException if none is registered.
     */
    private static ProviderConfiguration nda() {
        return ProviderRegistry.INSTANCE.getProviderConfigurations().stream()
                .filter(c -> c instanceof NdaProviderConfiguration).findFirst().orElseThrow();
    }

    @Test
    public void theAppsStartInitializesTheSdkOnceAndTheNextStartUsesTheCachedAnswer() throws Exception {
        // The first start sends one init request carrying the publisher code and a providers list
        // of the single SF type; its reply sets the NDA place id and marks the provider
        // INITIALIZED.
        startApp();
        GfpSdk.InitializationResult result = initialized();
        assertTrue(result.getSuccess());
        assertEquals("GFP SDK is initialized.", result.getMessage());
        assertEquals(1, server.initRequests().size());
        assertEquals(GfpServer.PUBLISHER, server.initRequests().get(0).getAsJsonObject("context").get("publisherCd").getAsString());
        assertEquals("[{\"type\":\"SF\"}]", server.initRequests().get(0).get("providers").toString());
        assertEquals("example-publisher-SF", nda().getInitPlaceId());
        assertEquals(ProviderConfiguration.InitializationStatus.INITIALIZED, nda().getCurrentInitializationStatus());
        // Waits until the reply is written to the gfp_init_response file, because the second start
        // can use only a reply that is already on disk.
        await(() -> FileHelper.INSTANCE.readFileAsJSONObject("gfp_init_response") != null);

        // The second start reads the cached reply: the request count stays at 1, yet the NDA place
        // id is set again from the file.
        startApp();
        assertTrue(initialized().getSuccess());
        assertEquals(1, server.initRequests().size());
        assertEquals("example-publisher-SF", nda().getInitPlaceId());
    }

    @Test
    public void aRenderTypeTheInitializationNamesInvalidGetsNoAdapter() throws Exception {
        // The server marks the NS render type invalid for this publisher, so the native image
        // unit's ad finds no adapter: the load ends in GFP_NO_ADAPTER and no tracker is hit.
        server.invalidRenderTypes.put(GfpServer.PUBLISHER, List.of("NS"));
        startApp();
        assertTrue(initialized().getSuccess());
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        NativeAdTest.Heard heard = new NativeAdTest.Heard();
        NativeExample.load(host.get(), GfpServer.NATIVE_IMAGE_UNIT, ResolvedTheme.LIGHT, heard);
        await(() -> !heard.calls.isEmpty());
        // The host is torn down before the assertions so that the SDK's process-wide count of
        // started activities is back to its earlier value for later tests.
        host.pause().stop().destroy();
        assertEquals(List.of("error GFP_NO_ADAPTER"), heard.calls);
        assertEquals(List.of(), server.tracked());
    }

    @Test
    public void aPublisherCodeTheServerDoesNotKnowFailsWithItsMessage() throws Exception {
        // With no known publishers, the server rejects the init request; the result carries the
        // server's message with its code 4001 appended in brackets.
        server.publishers.clear();
        startApp();
        GfpSdk.InitializationResult result = initialized();
        assertEquals(false, result.getSuccess());
        assertEquals("Unknown publisher code example-publisher. [4001]", result.getMessage());
    }

    @Test
    public void aBlankPublisherCodeStopsTheAppsStart() {
        // an app whose manifest gives a blank publisher code
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("com.naver.gfpsdk.PUBLISHER_CD", " ");
        // startApp throws because creating the initializer provider checks the metadata, and a
        // single space counts as a blank value.
        IllegalStateException e = assertThrows(IllegalStateException.class, this::startApp);
        assertEquals("com.naver.gfpsdk.PUBLISHER_CD metadata must have a string value.", e.getMessage());
    }

    @Test
    public void anAdParamGivesTheAdCallQueryWithTheDeviceAppAndConsentValues() throws Exception {
        // commit writes synchronously, so both consent values are stored under their IAB keys
        // before startApp and come back in the query as iabtcstring and iabuspstring.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("IABTCF_TCString", "CP-example")
                .putString("IABUSPrivacy_String", "1YNN").commit();
        startApp();
        List<String> queries = new ArrayList<>();
        GfpExample.adCallQuery(app, GfpExample.adParam(GfpServer.REWARDED_UNIT), new AdParam.Callback() {
            @Override public void onFailure(String error) { queries.add("failure " + error); }
            @Override public void onSuccess(String result) { queries.add(result); }
        });
        await(() -> !queries.isEmpty());
        // The leading "?" makes Uri.parse read the string as a query, and getQueryParameter
        // decodes each value once.
        Uri query = Uri.parse("?" + queries.get(0));
        assertEquals(GfpServer.REWARDED_UNIT, query.getQueryParameter("u"));
        assertEquals("section:running", query.getQueryParameter("p"));
        // Decoding once leaves the url inside cti still percent-encoded, so it was encoded twice
        // in the query; c, for example, decodes to https%3A%2F%2Fhost.example%2Farticles%2F7
        // rather than to a plain URL.
        assertEquals("id:article-7,url:https%3A%2F%2Fhost.example%2Farticles%2F7", query.getQueryParameter("cti"));
        assertEquals("https%3A%2F%2Fhost.example%2Farticles%2F7", query.getQueryParameter("c"));
        assertEquals("Android", query.getQueryParameter("sn"));
        assertEquals("1.0.0", query.getQueryParameter("sv"));
        assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName, query.getQueryParameter("av"));
        assertEquals("CP-example", query.getQueryParameter("iabtcstring"));
        assertEquals("1YNN", query.getQueryParameter("iabuspstring"));
        assertNotNull(query.getQueryParameter("ua"));
    }

    @Test
    public void anAdParamBuiltUponKeepsItsPrebidAndApsParameters() {
        // buildUpon copies the built param into a new builder; the prebid entry comes back as
        // key:value, here hb_pb:1.00, and the APS string comes back unchanged.
        AdParam copy = new AdParam.Builder().setAdUnitId(GfpServer.REWARDED_UNIT).addPrebidParam("hb_pb", "1.00")
                .setApsParam(new GfpApsAdParam("amzn_b=1")).build().buildUpon().build();
        assertEquals("hb_pb:1.00", copy.getPrebidParameter());
        assertEquals("amzn_b=1", copy.getApsParameter());
    }

    /** The ad call for a unit, as the SDK's loaders make it. */
    private AdCallResponse adCall(String unit) throws Exception {
        // Holds either the response body or the exception; when the call fails, the cast on return
        // throws ClassCastException, which fails the test at that point.
        List<Object> replies = new ArrayList<>();
        // The ad call that the loaders make, built from a param that has only the unit id, an
        // already resolved empty Bundle, no third argument and an empty map.
        RequestFactory.createAdRequest(new AdParam.Builder().setAdUnitId(unit).build(), Deferrer.forResult(new Bundle()),
                null, Map.of()).enqueue(new Caller.Callback<AdCallResponse>() {
            @Override public void onResponse(Caller<AdCallResponse> caller, Response<AdCallResponse> response) {
                replies.add(response.getBody());
            }
            @Override public void onFailure(Caller<AdCallResponse> caller, Exception exception) { replies.add(exception); }
        });
        await(() -> !replies.isEmpty());
        return (AdCallResponse) replies.get(0);
    }

    @Test
    public void theAdCallGivesTheUnitsAdsAndNoFillForAnUnknownUnit() throws Exception {
        startApp();
        // The rewarded unit's ad is a GV render of a VIDEO creative with a 10,000 ms timeout, a
        // reward after 5 seconds, VAST markup and an ackImpressions tracker that points back to
        // the server.
        AdCallResponse response = adCall(GfpServer.REWARDED_UNIT);
        assertNull(response.getError());
        Ad ad = response.getAds().get(0);
        assertEquals("GV", ad.getRender());
        assertEquals("VIDEO", ad.getCreative());
        assertEquals(10_000L, ad.getInfo().getTimeoutMillis());
        assertEquals(5, ad.getInfo().getRewardInfo().getRewardGrantSeconds());
        assertTrue(ad.getInfo().getVast().startsWith("<VAST"));
        assertEquals(List.of(server.base() + "/track/gfp/ackImpressions?unit=" + GfpServer.REWARDED_UNIT),
                ad.getEventTracking().getTrackers().get("ackImpressions"));
        // The server's record of the call shows the unit was sent as the u parameter.
        assertEquals(GfpServer.REWARDED_UNIT, server.adCalls().get(0).get("u"));

        // An unknown unit is a successful response that carries a no-fill error, not a failed
        // call.
        GfpError noFill = adCall("unknown-unit").getError();
        assertEquals(GfpErrorType.LOAD_NO_FILL_ERROR, noFill.getErrorType());
        assertEquals("No ad for unit unknown-unit", noFill.getErrorMessage());
    }

    @Test
    public void eventTrackersAreSentWithTheEventsValuesAndOneTimeTrackersOnce() throws Exception {
        startApp();
        Ad ad = adCall(GfpServer.REWARDED_UNIT).getAds().get(0);
        List<String> sent = new ArrayList<>();
        // A sender over the ad's own tracker map plus an empty second map; the listener records
        // each URI it sends or fails to send.
        EventLogSender sender = new EventLogSender(ad.getEventTracking().toEventTrackerMap(), new EventTrackerMap(),
                new EventLogSender.EventLogListener() {
                    @Override public void onFailure(String uri, String errorMessage) { sent.add("failed " + uri); }
                    @Override public void onSuccess(String uri) { sent.add(uri); }
                });
        // The event's creative type and time become the tracker's ct and et parameters, so this
        // ack is sent as ackImpressions?unit=…&ct=VIDEO&et=120.
        AdEvent ack = new AdEvent.EventBuilder().setCreativeType(CreativeType2.VIDEO).setEventTimeMillis(120).build();
        sender.trackAckImpression(ack);
        // Ack impression is a one-time tracker, so the second call sends nothing, while each click
        // is sent: three sends in total, which the wait counts.
        sender.trackAckImpression(ack);
        sender.trackClicked(new AdEvent.EventBuilder().setCreativeType(CreativeType2.VIDEO).build());
        sender.trackClicked(new AdEvent.EventBuilder().setCreativeType(CreativeType2.VIDEO).build());
        await(() -> sent.size() == 3);
        String unit = "?unit=" + GfpServer.REWARDED_UNIT;
        List<String> tracked = new ArrayList<>(server.tracked());
        // Sends run asynchronously and can finish in any order, so the recorded calls are sorted
        // before being compared.
        tracked.sort(null);
        assertEquals(List.of("gfp/ackImpressions" + unit + "&ct=VIDEO&et=120", "gfp/clicks" + unit + "&ct=VIDEO",
                "gfp/clicks" + unit + "&ct=VIDEO"), tracked);
    }

    @Test
    public void omidRecordsANativeDisplaySessionsImpressionAndFinish() {
        startApp();
        // Activating OMID with the application must enable it before a tracker can open a session.
        OmidManager.activate$fever(app);
        assertTrue(OmidManager.isEnabled$fever());
        // A native display tracker over a bare view with an empty set as its second argument.
        OmidVisibilityTracker tracker = OmidVisibilityTracker.createNativeDisplayTracker(new View(app), Set.of());
        tracker.trackImpression(); // before the session starts: not told
        tracker.startTracking();
        tracker.trackImpression();
        tracker.trackImpression(); // once per session
        tracker.finishTracking();
        // The tracker's session is the last one in AdSession's list of sessions.
        List<AdSession> sessions = AdSession.sessions();
        AdSession session = sessions.get(sessions.size() - 1);
        assertEquals(List.of("start", "impression", "finish"), session.events());
        assertEquals(AdSession.State.FINISHED, session.getState());
    }
}
