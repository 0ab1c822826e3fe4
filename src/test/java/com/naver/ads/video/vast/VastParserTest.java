/*
 * Parses VAST through VastExample, both from XML strings and from GfpServer wrapper chains reached
 * through the gfp.server.url property. The listener adds each resolved document or load error to
 * its own list. The tests check media selection, duration, trackers merged across wrappers and
 * companions. They also check the error codes for a wrapper limit, a document that is not VAST and
 * one that is not well-formed.
 */
package com.naver.ads.video.vast;

import static io.adrop.ads.AdropTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.naver.ads.example.VastExample;
import com.naver.ads.video.VideoAdLoadError;
import com.naver.ads.video.VideoAdMimeType;
import com.naver.ads.video.vast.raw.Extension;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import gfp.server.GfpServer;

@RunWith(RobolectricTestRunner.class)
public class VastParserTest {
    private GfpServer server;
    private final List<ResolvedVast> parsed = new ArrayList<>();
    private final List<VideoAdLoadError> errors = new ArrayList<>();
    /**
     * Extensions passed with a failure are ignored; only the error is kept.
     */
    private final VastParserListener listener = new VastParserListener() {
        @Override
        public void onParsedResolvedVast(ResolvedVast resolvedVast) {
            parsed.add(resolvedVast);
        }

        @Override
        public void onFailedToParse(VideoAdLoadError error, List<Extension> extensions) {
            errors.add(error);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = GfpServer.start();
        System.setProperty("gfp.server.url", server.base());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("gfp.server.url");
    }

    /**
     * Each MediaFile's URL ends with its bitrate, so the chosen URL shows which file was picked.
     */
    private static String media(String type, int bitrate) {
        return "<MediaFile delivery=\"progressive\" type=\"" + type + "\" width=\"640\" height=\"360\" bitrate=\""
                + bitrate + "\">http://m/" + bitrate + "</MediaFile>";
    }

    @Test
    public void anInlineDocumentAndAWrapperChainResolveToAPlayableAd() throws Exception {
        String inline = "<VAST version=\"4.1\"><Ad><InLine><Creatives><Creative><Linear><Duration>00:00:15.500</Duration>"
                + "<MediaFiles>" + media("video/webm", 800) + media("video/mp4", 1500) + media("video/mp4", 500)
                + "</MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";
        // The options keep MP4 files at or under 1000 kbps. The WebM file at 800 falls to the type
        // check, the MP4 at 1500 to the bitrate cap, and the MP4 at 500 remains.
        VastExample.parse(inline, VastParser.create(new VastParser.PreOptimizationOptions(1000, List.of(VideoAdMimeType.MP4))), listener);
        await(() -> parsed.size() == 1);
        SelectedAd ad = VastExample.playable(parsed.get(0));
        // an MP4 (not the WebM) within 1000 kbps (not the 1500 one)
        assertEquals("http://m/500", ad.getAdMediaInfo().getMediaUrl());
        // "00:00:15.500" is 15 * 1000 + 500 = 15500 ms.
        assertEquals(15500L, ad.getLinear().getDuration());

        // Two wrappers, within the limit of 5, resolve to the ad behind them.
        VastExample.load(VastExample.adTagUrl(2), 5, listener);
        await(() -> parsed.size() == 2);
        ad = VastExample.playable(parsed.get(1));
        String track = server.base() + "/track/";
        assertEquals(server.base() + "/media/ad1-720.mp4?duration=10", ad.getAdMediaInfo().getMediaUrl());
        assertEquals(10_000L, ad.getLinear().getDuration());
        // Trackers from all three documents are kept in order from the outermost wrapper inward:
        // wrapper 2, then wrapper 1, then the ad.
        assertEquals(List.of(track + "impression?ad=ad1&wrapper=2", track + "impression?ad=ad1&wrapper=1",
                track + "impression?ad=ad1"), ad.getImpressionUrlTemplates());
        List<String> starts = new ArrayList<>();
        for (Tracking t : ad.getLinear().getTrackingEvents()) if (t.getEvent() == TrackingEvent.START) starts.add(t.getUrl());
        assertEquals(List.of(track + "start?ad=ad1&wrapper=2", track + "start?ad=ad1&wrapper=1", track + "start?ad=ad1"), starts);
        // One click tracker comes from each of the three documents.
        assertEquals(3, ad.getLinear().getClickTrackingUrlTemplates().size());
        // The companion is the second creative, after the linear one.
        ResolvedCompanion companion = (ResolvedCompanion) ad.getCreatives().get(1);
        assertEquals(server.base() + "/media/ad1-companion.png", companion.getStaticResources().get(0).getContent());
        assertEquals(server.base() + "/adchoices?ad=ad1", ad.getAdChoiceUrl());
        assertTrue(errors.isEmpty());
    }

    @Test
    public void tooManyWrappersAndADocumentThatIsNotVastAreLoadErrors() throws Exception {
        // Three wrappers against a limit of 2 fail the load with 302.
        VastExample.load(VastExample.adTagUrl(3), 2, listener);
        await(() -> errors.size() == 1);
        assertEquals(302, errors.get(0).getErrorCode());
        // each wrapper read reports the error code to its Error URL
        await(() -> server.tracked().size() == 3);
        // Compared as a set because the error hits may arrive in any order.
        assertEquals(Set.of("error?ad=ad1&wrapper=1&code=302", "error?ad=ad1&wrapper=2&code=302",
                "error?ad=ad1&wrapper=3&code=302"), new TreeSet<>(server.tracked()));

        // A well-formed document whose root is not VAST fails with 101.
        VastExample.parse("<html><body>no ad here</body></html>", VastParser.create(), listener);
        await(() -> errors.size() == 2);
        assertEquals(101, errors.get(1).getErrorCode());
        // a document cut off with its elements open is not well-formed XML
        VastExample.parse("<VAST version=\"4.0\"><Ad><InLine><Creatives><Creative><Linear><MediaFiles>"
                + media("video/mp4", 500) + "</MediaFiles>", VastParser.create(), listener);
        await(() -> errors.size() == 3);
        // The cut-off document fails with 100, a different code from the one for a document that
        // is not VAST.
        assertEquals(100, errors.get(2).getErrorCode());
        // None of the three cases reaches onParsedResolvedVast.
        assertTrue(parsed.isEmpty());
    }
}
