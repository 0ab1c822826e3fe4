/*
 * Tests for the example layout's styled views, run with Robolectric at 360x640dp and mdpi, where
 * 1dp is 1px, so the sizes asserted are dp values. The first test reads measured sizes, then draws
 * the media view into a Recorder canvas to capture the clip path and border paint it uses. It
 * checks the corners by probing single pixels of that clip. The second test checks that the CTA
 * view turns its text's placeholder into one CenteredImageSpan, both through
 * NasViewsExample.showCta and when the text is set before the view is attached.
 */
package com.naver.ads.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.PaintDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.naver.ads.R;
import com.naver.ads.example.NasViewsExample;
import com.naver.ads.example.NasViewsExampleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The styled views inflated from the example host's layout: ratio, resize mode, corners, border, CTA arrow. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class NasViewsTest {

    /** Records what a view clips to and the border it draws. */
    private static final class Recorder extends Canvas {
        /**
         * A copy of the last path passed to clipPath, so later changes the view makes to its own
         * Path object cannot alter what the test probes.
         */
        Path clip;
        /**
         * The Paint of the last drawPath call; the test reads it as the border, and the path drawn
         * is ignored.
         */
        Paint border;

        @Override
        public boolean clipPath(Path path) {
            clip = new Path(path);
            // Returning true reports a non-empty clip, so the view's draw goes on to its border
            // instead of stopping at the clip.
            return true;
        }

        @Override
        public void drawPath(Path path, Paint paint) {
            border = paint;
        }
    }

    /**
     * Intersects a 1x1 square at (x, y) with the outline; a non-empty result means the outline
     * reaches into that pixel. For example, with an 8px rounded corner, pixel (0, 0) lies outside
     * the arc, so the intersection is empty.
     */
    private static boolean covers(Path outline, float x, float y) {
        Path dot = new Path();
        dot.addRect(x, y, x + 1, y + 1, Path.Direction.CW);
        dot.op(outline, Path.Op.INTERSECT);
        return !dot.isEmpty();
    }

    @Test
    public void viewsMeasureToTheirRatioAndDrawTheirCornersAndBorder() {
        // setupActivity creates, starts and resumes the activity and lays it out, so getWidth and
        // getHeight hold measured values.
        NasViewsExampleActivity screen = Robolectric.setupActivity(NasViewsExampleActivity.class);
        View media = screen.findViewById(R.id.naver_ads_example_media);
        View image = screen.findViewById(R.id.naver_ads_example_image);
        View badge = screen.findViewById(R.id.naver_ads_example_badge);
        // Width 360 at 3:2 gives 360 * 2 / 3 = 240; the image at 2:1 is bound by the width, 360 /
        // 2 = 180, which fits under 240; the badge's height of 20 at 3:1 gives 60.
        assertEquals(360, media.getWidth()); // fixed width, 3:2
        assertEquals(240, media.getHeight());
        assertEquals(360, image.getWidth()); // fit into 360x240, 2:1
        assertEquals(180, image.getHeight());
        assertEquals(60, badge.getWidth()); // fixed height 20, 3:1
        assertEquals(20, badge.getHeight());

        Recorder canvas = new Recorder();
        media.draw(canvas);
        assertEquals(0xFF3366CC, canvas.border.getColor());
        assertEquals(2f, canvas.border.getStrokeWidth(), 0f); // 1dp inside the outline
        assertFalse(covers(canvas.clip, 0, 0)); // 8dp corners
        assertFalse(covers(canvas.clip, 359, 239));
        assertTrue(covers(canvas.clip, 0, 239)); // but a square bottom left
        // The centre pixel must be covered too, so the false corner probes come from rounded
        // corners and not from an empty clip.
        assertTrue(covers(canvas.clip, 180, 120));
    }

    @Test
    public void ctaShowsItsArrowForThePlaceholder() {
        NasViewsExampleActivity screen = Robolectric.setupActivity(NasViewsExampleActivity.class);
        // showCta appends " %%GT_IMG%%" to the label, giving "Install %%GT_IMG%%", 18 characters.
        CtaTextView cta = NasViewsExample.showCta(screen, "Install");
        Spanned text = (Spanned) cta.getText();
        CenteredImageSpan[] arrows = text.getSpans(0, text.length(), CenteredImageSpan.class);
        assertEquals(1, arrows.length);
        // The span ends at 18, the text's end, so it sits on the trailing placeholder.
        assertEquals("Install %%GT_IMG%%".length(), text.getSpanEnd(arrows[0]));
        assertEquals(0x66000000, ((PaintDrawable) cta.getBackground()).getPaint().getColor());

        // text set in code before the view is shown is the one it shows
        LinearLayout root = (LinearLayout) LayoutInflater.from(screen).inflate(R.layout.naver_ads_example, null);
        // Inflated with no parent, so the view is not yet attached when its text is set.
        CtaTextView early = root.findViewById(R.id.naver_ads_example_cta);
        early.setText("Buy %%GT_IMG%%");
        screen.setContentView(root);
        // Runs the main looper's pending work from attaching, so any text handling done on attach
        // has happened before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Buy %%GT_IMG%%", early.getText().toString());
        // 14 is the length of "Buy %%GT_IMG%%", so the span search covers the whole text.
        assertEquals(1, ((Spanned) early.getText()).getSpans(0, 14, CenteredImageSpan.class).length);
    }
}
