/*
 * Tests native ads that NativeExample loads into a Robolectric activity against a GfpServer:
 * simple templates (an image banner, rich-media slots, shopping layouts), a normal native ad bound
 * into the host's views, the ad-mute flow and an unknown ad style. Heard records each listener
 * callback as a string and keeps the loaded ad, and load returns as soon as the first callback
 * arrives. Work posted to the main thread runs only when advance idles the looper for a span of
 * clock time, so each test advances after showing an ad before it reads views or trackers. tracked
 * checks what the server recorded, and changeSlotsAd wraps the server's slots unit so that its
 * markup differs before showSlots loads it.
 */
package com.naver.gfpsdk;

import static io.adrop.ads.AdropTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.naver.ads.NasInitializer;
import com.naver.gfpsdk.example.NativeExample;
import com.naver.gfpsdk.ext.nda.R;
import com.naver.gfpsdk.provider.NativeNormalApi;
import com.naver.gfpsdk.provider.NativeSimpleApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

import gfp.server.GfpServer;

@RunWith(RobolectricTestRunner.class)
public class NativeAdTest {
    private GfpServer server;
    private Activity host;
    /**
     * Kept so that tearDown can take the host through pause, stop and destroy.
     */
    private ActivityController<Activity> hostController;

    /** What the host's listener heard, and the ad it got. */
    static final class Heard extends NativeAdListener {
        /**
         * Each callback in order; both load callbacks add "loaded", and errors add their sub code,
         * as in "error GFP_NO_ADAPTER".
         */
        final List<String> calls = new ArrayList<>();
        /**
         * Set only when a normal ad loads; simple is set only when a simple ad loads, and the
         * other stays null.
         */
        NativeNormalApi normal;
        NativeSimpleApi simple;

        @Override
        public void onNativeAdLoaded(NativeNormalApi ad) {
            normal = ad;
            calls.add("loaded");
        }

        @Override
        public void onNativeSimpleAdLoaded(NativeSimpleApi ad) {
            simple = ad;
            calls.add("loaded");
        }

        @Override
        public void onAdClicked() {
            calls.add("clicked");
        }

        @Override
        public void onAdMuted() {
            calls.add("muted");
        }

        @Override
        public void onError(GfpError error) {
            calls.add("error " + error.getErrorSubCode());
        }
    }

    @Before
    public void setUp() throws Exception {
        server = GfpServer.start();
        System.setProperty("gfp.server.url", server.base());
        // the app's process starts: the system creates the SDK's initializer (manifest)
        Robolectric.setupContentProvider(NasInitializer.class);
        // Each test gets a started and resumed host activity to load and show ads in.
        hostController = Robolectric.buildActivity(Activity.class).setup();
        host = hostController.get();
    }

    @After
    public void tearDown() {
        hostController.pause().stop().destroy(); // the SDK counts started activities for the whole process
        server.stop();
        System.clearProperty("gfp.server.url");
    }

    /**
     * Returns after the first callback of either kind, so a test that expects an ad reads
     * heard.simple or heard.normal, and a test that expects an error reads heard.calls.
     */
    private Heard load(String unit, GfpTheme theme) throws Exception {
        Heard heard = new Heard();
        NativeExample.load(host, unit, theme, heard);
        await(() -> !heard.calls.isEmpty());
        return heard;
    }

    private static void advance(long millis) {
        // Moves the main looper's clock forward by millis and runs every task that falls due in
        // that span; with 0 it runs only the tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The views under root (itself first) that pass the test. */
    private static List<View> find(View root, Predicate<View> test) {
        // Depth-first and in child index order, so for example the first RecyclerView under an ad
        // view is the one nearest the top of the tree.
        List<View> found = new ArrayList<>();
        if (test.test(root)) found.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(find(((ViewGroup) root).getChildAt(i), test));
        }
        return found;
    }

    /**
     * Asserts that the view is visible and has non-empty text, then returns it for further checks
     * on its text, color or position.
     */
    private static TextView shownText(View root, int id) {
        TextView view = root.findViewById(id);
        assertTrue(view.isShown());
        assertTrue(view.getText().length() > 0);
        return view;
    }

    private String landing() {
        // The application's shadow hands out each started activity intent only once, so each call
        // returns the landing opened since the previous call, or null if there is none.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : intent.getDataString();
    }

    private boolean tracked(String prefix) {
        // Matches by prefix because every recorded tracker call carries query parameters after its
        // path.
        return server.tracked().stream().anyMatch(call -> call.startsWith(prefix));
    }

    @Test
    public void aSimpleImageBannerShowsItsImageAndOpensItsLinkOnClick() throws Exception {
        Heard heard = load(GfpServer.NATIVE_IMAGE_UNIT, ResolvedTheme.LIGHT);
        // The simple ad shown in a view the example builds; advancing 100 ms lets the image be set
        // before visible image views are counted.
        GfpNativeSimpleAdView adView = NativeExample.show(host, heard.simple);
        advance(100);
        List<View> images = find(adView, v -> v instanceof ImageView && ((ImageView) v).getDrawable() != null && v.isShown());
        assertTrue(images.size() >= 1);
        // One click opens the landing with the unit in its query and sends both the ad's own click
        // tracker and the gfp/clicks tracker.
        adView.performClick();
        assertEquals(server.base() + "/landing?unit=" + GfpServer.NATIVE_IMAGE_UNIT, landing());
        await(() -> tracked("click?unit=" + GfpServer.NATIVE_IMAGE_UNIT) && tracked("gfp/clicks?"));
        assertEquals(List.of("loaded", "clicked"), heard.calls);
    }

    /** Loads and shows the slots unit's ad; its slots are the list it shows. */
    private RecyclerView showSlots() throws Exception {
        // Advancing 500 ms after showing lets the slot list lay out; the first RecyclerView in the
        // tree is the list of slots.
        GfpNativeSimpleAdView adView = NativeExample.show(host, load(GfpServer.NATIVE_SLOTS_UNIT, ResolvedTheme.LIGHT).simple);
        advance(500);
        return (RecyclerView) find(adView, v -> v instanceof RecyclerView).get(0);
    }

    @Test
    public void richMediaSlotsScrollAndSendEachSlotImpressionOnce() throws Exception {
        RecyclerView slots = showSlots();
        assertEquals(4, slots.getAdapter().getItemCount());
        // Each of the 4 slots is scrolled into view in turn, with 500 ms for its visibility check,
        // and then slot 0 is shown again.
        for (int i = 0; i < 4; i++) {
            slots.scrollToPosition(i);
            advance(500);
        }
        slots.scrollToPosition(0);
        advance(500);
        await(() -> server.tracked().stream().filter(c -> c.startsWith("slot?")).count() == 4);
        // A further second gives any repeat impression time to arrive; the sorted list must still
        // be exactly slot=0 to slot=3, so showing slot 0 again sent nothing.
        advance(1_000);
        List<String> impressions = server.tracked().stream().filter(c -> c.startsWith("slot?")).sorted().toList();
        assertEquals(List.of(0, 1, 2, 3).stream().map(i -> "slot?unit=" + GfpServer.NATIVE_SLOTS_UNIT + "&slot=" + i).toList(), impressions);
    }

    @Test
    public void aSlotsImageOpensThatSlotsOwnLink() throws Exception {
        RecyclerView slots = showSlots();
        // The holder for position 1 exists only because showSlots has laid the list out.
        View slot = slots.findViewHolderForAdapterPosition(1).itemView;
        find(slot, v -> v instanceof GfpMediaView).get(0).performClick();
        // Idles without moving the clock so that the click's posted work starts the landing before
        // it is read; the query carries slot=1, the slot's own link.
        advance(0);
        assertEquals(server.base() + "/landing?unit=" + GfpServer.NATIVE_SLOTS_UNIT + "&slot=1", landing());
    }

    /** The slots unit serves its ad with the text in its adm replaced. */
    private void changeSlotsAd(String text, String replacement) {
        // Keeps the current generator so the wrapper can call it; this runs before the load, since
        // the server applies it per ad call.
        Function<String, JsonArray> slotsAd = server.units.get(GfpServer.NATIVE_SLOTS_UNIT);
        server.units.put(GfpServer.NATIVE_SLOTS_UNIT, unit -> {
            JsonArray ads = slotsAd.apply(unit);
            JsonObject adInfo = ads.get(0).getAsJsonObject().getAsJsonObject("adInfo");
            // A plain string replace on the first ad's adm; every occurrence of text is replaced.
            adInfo.addProperty("adm", adInfo.get("adm").getAsString().replace(text, replacement));
            return ads;
        });
    }

    @Test
    public void slotsWithoutSlotImpressionTrackersScrollWithoutSendingAny() throws Exception {
        // Renaming slot_impression_1px to slot_viewable leaves the slots with no slot impression
        // trackers, so slot 3 becomes visible and no slot? call is recorded.
        changeSlotsAd("slot_impression_1px", "slot_viewable");
        RecyclerView slots = showSlots();
        slots.scrollToPosition(3);
        advance(500);
        assertTrue(slots.findViewHolderForAdapterPosition(3).itemView.isShown());
        assertFalse(tracked("slot?"));
    }

    @Test
    public void shoppingSearchSlotsWithoutAStarRatingAreShown() throws Exception {
        changeSlotsAd("SHOPPING_NDA", "SHOPPING_SEARCH"); // the same slots in the shopping-search template
        // The slots ad shown directly; product and price are still filled and visible in this
        // template.
        GfpNativeSimpleAdView adView = NativeExample.show(host, load(GfpServer.NATIVE_SLOTS_UNIT, ResolvedTheme.LIGHT).simple);
        advance(500);
        assertEquals("Product 0", shownText(adView, R.id.product).getText().toString());
        assertEquals("10,900", shownText(adView, R.id.price).getText().toString());
    }

    @Test
    public void shoppingTemplatesShowTextsPricesAndBadgesInLightAndDarkTheme() throws Exception {
        // One color per theme, light first: the advertiser text of the label ad and the product
        // text of the slots ad.
        List<Integer> advertiserColors = new ArrayList<>(), priceColors = new ArrayList<>();
        for (ResolvedTheme theme : new ResolvedTheme[] {ResolvedTheme.LIGHT, ResolvedTheme.DARK}) {
            // The label unit's shopping template; every shownText call asserts its view is visible
            // and filled before the text is compared.
            GfpNativeSimpleAdView label = NativeExample.show(host, load(GfpServer.NATIVE_LABEL_UNIT, theme).simple);
            advance(100);
            advertiserColors.add(shownText(label, R.id.advertiser).getCurrentTextColor());
            assertEquals("Winter coat 39,000", shownText(label, R.id.body).getText().toString());
            assertEquals("Buy now", shownText(label, R.id.cta).getText().toString());
            assertEquals("Free shipping", shownText(label, R.id.first_text_badge).getText().toString());
            View notice = shownText(label, R.id.notice), image = label.findViewById(R.id.media_container);
            // The notice must sit below the media container, and the attention badge must be laid
            // out at a non-negative left edge.
            assertTrue(notice.getTop() >= image.getBottom() && shownText(label, R.id.attention_badge).getLeft() >= 0);

            GfpNativeSimpleAdView slots = NativeExample.show(host, load(GfpServer.NATIVE_SLOTS_UNIT, theme).simple);
            advance(500);
            assertEquals("10,900", shownText(slots, R.id.price).getText().toString());
            assertEquals("5%", shownText(slots, R.id.discount).getText().toString());
            assertEquals("Product 0", shownText(slots, R.id.product).getText().toString());
            assertEquals("Best", shownText(slots, R.id.badge).getText().toString());
            priceColors.add(((TextView) slots.findViewById(R.id.product)).getCurrentTextColor());
        }
        // The light and dark themes must resolve to different text colors in both templates.
        assertNotEquals(advertiserColors.get(0), advertiserColors.get(1));
        assertNotEquals(priceColors.get(0), priceColors.get(1));
    }

    @Test
    public void aNormalNativeAdFillsTheHostsViewsAndItsClickIsTracked() throws Exception {
        Heard heard = load(GfpServer.NATIVE_NORMAL_UNIT, ResolvedTheme.LIGHT);
        // The example binds the normal ad into a GfpNativeAdView whose title, body, advertiser and
        // call-to-action views the ad fills with its assets.
        GfpNativeAdView adView = NativeExample.bind(host, heard.normal);
        advance(100);
        assertEquals("Normal native title", ((TextView) adView.getTitleView()).getText().toString());
        assertEquals("The body of the normal native ad", ((TextView) adView.getBodyView()).getText().toString());
        assertEquals("Advertiser Inc.", ((TextView) adView.getAdvertiserView()).getText().toString());
        assertEquals("Open", ((TextView) adView.getCallToActionView()).getText().toString());
        assertTrue(find(adView.getMediaView(), v -> v instanceof ImageView && ((ImageView) v).getDrawable() != null).size() >= 1);
        // A click on the title opens the ad's landing and sends its gfp/clicks tracker.
        adView.getTitleView().performClick();
        assertEquals(server.base() + "/landing?unit=" + GfpServer.NATIVE_NORMAL_UNIT, landing());
        await(() -> tracked("gfp/clicks?unit=" + GfpServer.NATIVE_NORMAL_UNIT));
        // the view's first pixel on screen is its rendered impression, sent once
        await(() -> tracked("gfp/renderedImpressions?unit=" + GfpServer.NATIVE_NORMAL_UNIT));
        // A further second must not send a second rendered impression, so exactly one is recorded.
        advance(1_000);
        assertEquals(1, server.tracked().stream().filter(c -> c.startsWith("gfp/renderedImpressions?")).count());
    }

    @Test
    public void theAdMuteFlowGoesFromThePrivacyIconToBlockedAndReachesTheMuteTracker() throws Exception {
        Heard heard = load(GfpServer.NATIVE_NORMAL_UNIT, ResolvedTheme.LIGHT);
        GfpNativeAdView adView = NativeExample.bind(host, heard.normal);
        advance(100);
        // The privacy icon that the SDK adds to the bound view; its click opens the mute
        // confirmation.
        View icon = adView.getAdChoicesView();
        assertNotNull(icon);
        icon.performClick();
        // Each step of the flow posts its view change, so the looper is idled before the next view
        // is looked up.
        advance(0);
        adView.findViewById(R.id.gfp__ad__ad_mute_confirm_positive_btn).performClick();
        advance(0);
        View feedback = adView.findViewById(R.id.gfp__ad__ad_mute_feedback_container);
        assertTrue(feedback.isShown());
        // The reason is chosen by its visible text, "Not interested", among the feedback
        // container's text views.
        List<View> reasons = find(feedback, v -> v instanceof TextView && ((TextView) v).getText().toString().equals("Not interested"));
        reasons.get(0).performClick();
        advance(0);
        // Choosing a reason shows the blocked title and sends the gfp/mute tracker; the listener
        // hears onAdMuted after the load.
        assertTrue(adView.findViewById(R.id.gfp__ad__ad_mute_block_title_view).isShown());
        await(() -> tracked("gfp/mute?unit=" + GfpServer.NATIVE_NORMAL_UNIT));
        assertEquals(List.of("loaded", "muted"), heard.calls);
    }

    @Test
    public void anAdStyleTheSdkDoesNotKnowIsAResolveError() throws Exception {
        // The unknown unit's ad has a style the SDK cannot resolve, so the load ends with
        // GFP_FAILED_TO_RESOLVE and no ad.
        Heard heard = load(GfpServer.NATIVE_UNKNOWN_UNIT, ResolvedTheme.LIGHT);
        assertEquals(List.of("error GFP_FAILED_TO_RESOLVE"), heard.calls);
    }
}
