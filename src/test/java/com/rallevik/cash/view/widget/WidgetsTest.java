/*
 * Renders custom views in a Robolectric activity with native graphics, so real pixels can be
 * checked. It covers the waiting progress bar's two-second fill and its complete attribute, the
 * stroke text view's outline copy, the rounded-rectangle clip on two SDK levels, and a text view
 * sized to its glyph bounds with padding ignored. layOut measures with AT_MOST and lays the view
 * out at its measured size, and draw paints it into an ARGB bitmap of that size.
 */
package com.rallevik.cash.view.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rallevik.cash.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {

    /**
     * JUnit makes one instance per test method, so each test gets a new activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static void layOut(View view, int width, int height) {
        // AT_MOST lets the view choose its own size up to the bound, so the measured sizes below
        // are the views' own.
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    private static Bitmap draw(View view) {
        // The view must be laid out first, since Bitmap.createBitmap fails on a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void waitingProgressBarFillsOverTwoSeconds() {
        ShadowChoreographer.setPaused(true);
        WaitingProgressBar bar = new WaitingProgressBar(activity);
        layOut(bar, 1000, 1000);
        assertEquals(360, bar.getMeasuredWidth());
        assertFalse(bar.isComplete());
        bar.restart();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertFalse(bar.isComplete());
        // Not complete at 1 s, but complete by 3 s in total.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertTrue(bar.isComplete());

        WaitingProgressBar full = new WaitingProgressBar(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.wp_complete, "true").build());
        layOut(full, 1000, 1000);
        assertTrue(full.isComplete());
        // A bar made complete through wp_complete stays complete after restart and a draw half a
        // second later.
        full.restart();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        draw(full);
        assertTrue(full.isComplete());
    }

    @Test
    public void strokeTextViewOutlineFollowsTextAndLayout() {
        StrokeTextView view = new StrokeTextView(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.st_color, "#FFFF0000").build());
        // The private outline TextView is read by reflection.
        TextView outline = ReflectionHelpers.getField(view, "borderText");
        FrameLayout parent = new FrameLayout(activity);
        parent.addView(view);
        view.setText("$1.25");
        layOut(parent, 500, 200);
        assertEquals("$1.25", outline.getText().toString());
        // The outline mirrors the text and the layout, and takes st_color as its text color.
        assertEquals(view.getWidth(), outline.getWidth());
        assertEquals(Color.RED, outline.getCurrentTextColor());
        // setNewText changes the outline and the visible text together.
        view.setNewText("$2.50");
        assertEquals("$2.50", outline.getText().toString());
        assertEquals("$2.50", view.getText().toString());

        // Even without attributes, the outline follows the text after layout and drawing.
        StrokeTextView made = new StrokeTextView(activity);
        parent.addView(made);
        made.setText("$3.75");
        layOut(parent, 500, 200);
        draw(made);
        assertEquals("$3.75", ((TextView) ReflectionHelpers.getField(made, "borderText")).getText().toString());
    }

    @Test
    public void roundRectLayoutClipsToItsRoundedRectangle() {
        RoundRectLayout layout = new RoundRectLayout(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.corner, "20px").build());
        layout.setBackgroundColor(Color.BLUE);
        layout.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY));
        layout.layout(0, 0, 100, 100);
        for (int sdk : new int[]{27, 35}) {
            // SDK_INT is overwritten by reflection, so the same pixels are checked as if running
            // on API 27 and on API 35.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
            Bitmap bitmap = draw(layout);
            // (1, 1) is about 27 px from the corner circle's centre at (20, 20), outside the 20 px
            // radius, so it is clipped; (50, 1) on the straight top edge and the centre both keep
            // the blue.
            assertEquals(Color.TRANSPARENT, bitmap.getPixel(1, 1));
            assertEquals(Color.BLUE, bitmap.getPixel(50, 50));
            assertEquals(Color.BLUE, bitmap.getPixel(50, 1));
        }
    }

    @Test
    public void noPaddingTextViewFitsItsGlyphs() {
        NoPaddingTextView view = new NoPaddingTextView(activity);
        view.setTextSize(40);
        view.setTextColor(Color.BLACK);
        // Padding of 30 on each side should not show in the measured size.
        view.setPadding(30, 30, 30, 30);
        view.setText("Hg");
        layOut(view, 1000, 1000);
        Rect bounds = new Rect();
        // "Hg" reaches from the H's top down to the g's descender, so these bounds give the ink's
        // full height.
        view.getPaint().getTextBounds("Hg", 0, 2, bounds);
        assertEquals(bounds.width(), view.getMeasuredWidth());
        assertEquals(bounds.height(), view.getMeasuredHeight());
        // the glyphs fill the view from its top-left corner: ink on the first and last rows
        Bitmap bitmap = draw(view);
        // Ink on both the first and last rows shows the text sits flush with the top and bottom
        // edges.
        assertTrue(hasInk(bitmap, 0) && hasInk(bitmap, bitmap.getHeight() - 1));
    }

    private static boolean hasInk(Bitmap bitmap, int row) {
        for (int x = 0; x < bitmap.getWidth(); x++) {
            // Any pixel with non-zero alpha counts as ink.
            if (Color.alpha(bitmap.getPixel(x, row)) > 0) return true;
        }
        return false;
    }
}
