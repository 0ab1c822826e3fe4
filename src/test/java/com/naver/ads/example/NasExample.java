package com.naver.ads.example;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.naver.ads.image.ImageCallback;
import com.naver.ads.image.ImageLoader;
import com.naver.ads.image.ImageRequest;
import com.naver.ads.image.decode.Decoder;
import com.naver.ads.persistence.NasConsentFlags;
import com.naver.ads.persistence.files.FileHelper;

import org.json.JSONObject;

import java.util.Collection;

/**
 * The com.naver.ads module's example host: what an app (or the ad SDK on top) does with it. The
 * module starts with the app's process (its NasInitializer provider in the manifest).
 */
public final class NasExample {
    private NasExample() {
    }

    /** An image for a 2x screen, carrying the tag its answer is looked up by. */
    public static ImageRequest image(String url, String tag) {
        Bundle extra = new Bundle();
        extra.putString("tag", tag);
        return new ImageRequest(Uri.parse(url), 2.0, null, extra);
    }

    /** The same, decoded as the given factory says (e.g. without the size cap). */
    public static ImageRequest image(String url, Decoder.Factory decoder) {
        return new ImageRequest(Uri.parse(url), 1.0, null, null, decoder);
    }

    /** Loads the images in the background; each one's bitmap or failure reaches the callback on the main thread. */
    public static void load(Collection<ImageRequest> requests, ImageCallback callback) {
        ImageLoader.enqueue(requests, callback);
    }

    /** Loads one image on this (background) thread, waiting at most timeoutMillis. */
    public static Bitmap loadNow(ImageRequest request, long timeoutMillis) throws Exception {
        return ImageLoader.execute(request, timeoutMillis);
    }

    /** The user's privacy choices as the app's consent tool stored them under the IAB keys. */
    public static String consent() {
        return "tcf=" + NasConsentFlags.getTcfTcString()
                + " gdprApplies=" + NasConsentFlags.getTcfGdprApply()
                + " usPrivacy=" + NasConsentFlags.getUsPrivacyString();
    }

    /** Keeps a JSON document in the module's file store. */
    public static boolean save(String name, JSONObject json) {
        return FileHelper.INSTANCE.writeFile(name, json.toString());
    }

    /** The document kept under name, or null. */
    public static JSONObject read(String name) {
        return FileHelper.INSTANCE.readFileAsJSONObject(name);
    }

    public static boolean delete(String name) {
        return FileHelper.INSTANCE.deleteFile(name);
    }
}
