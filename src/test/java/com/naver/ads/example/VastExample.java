package com.naver.ads.example;

import com.naver.ads.video.VastRequestSource;
import com.naver.ads.video.vast.ResolvedAd;
import com.naver.ads.video.vast.ResolvedVast;
import com.naver.ads.video.vast.SelectedAd;
import com.naver.ads.video.vast.VastParser;
import com.naver.ads.video.vast.VastParserListener;
import com.naver.ads.video.vast.VastParserOptions;

/**
 * The VAST layer's example host: what an app does with com.naver.ads' VastParser. Its ad server is
 * the one -Dgfp.server.url names (the stand-in gfp.server.GfpServer answers /vast).
 */
public final class VastExample {
    private VastExample() {
    }

    /** The app's ad tag: an ad behind {@code wrappers} wrapper documents. */
    public static String adTagUrl(int wrappers) {
        return System.getProperty("gfp.server.url", "http://127.0.0.1:8096") + "/vast?wrappers=" + wrappers;
    }

    /** Loads an ad tag, following at most {@code maxRedirects} wrappers; the listener hears the ad or the load error. */
    public static void load(String adTagUrl, int maxRedirects, VastParserListener listener) {
        VastParser.create().parse(new VastRequestSource.UrlSource(adTagUrl),
                new VastParserOptions.Builder().maxRedirects(maxRedirects).build(), listener);
    }

    /** Parses a VAST document the app already has (e.g. from its ad response). */
    public static void parse(String xml, VastParser parser, VastParserListener listener) {
        parser.parse(new VastRequestSource.XmlSource(xml), new VastParserOptions.Builder().build(), listener);
    }

    /** The ad to play: the first one with a playable linear creative, or null. */
    public static SelectedAd playable(ResolvedVast vast) {
        for (ResolvedAd ad : vast.getResolvedAds()) {
            if (ad instanceof SelectedAd && ((SelectedAd) ad).isLinear()) return (SelectedAd) ad;
        }
        return null;
    }
}
