/*
 * Draws a row of page dots across the tab strip it lays out, one ring per child tab view, with a
 * filled dot on the selected page. The tab bar feeds it the current page and the scroll fraction
 * toward the next page through setScrollPosition, and each call repaints. The fill color comes
 * from a per-page colorizer, a custom one if set, else a default cycling through a color array,
 * and is blended between the current and next page while a scroll is in progress. Sizes are
 * derived from screen density once, at construction.
 */
package mk.pjonceski.numberflash.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

public class PageIndicator extends LinearLayout {

    /**
     * Read when a strip is constructed and when default tabs are created, so a change applies only
     * to views made afterwards.
     */
    public static int defaultRadiusDp = 5;
    private final int indicatorGap;
    private final Paint fillPaint;
    private final Paint selectedPaint;
    private final Paint strokePaint;
    private final int edgeOffset;
    private int selectedPosition;
    private float positionOffset;
    private int initialColorIndex = 0;

    private final DefaultTabColorizer defaultColorizer;
    private SlidingTabLayout.TabColorizer customColorizer;

    private int radius;

    private int spacing;

    PageIndicator(final Context context) {
        this(context, null);
    }

    PageIndicator(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // LinearLayout skips onDraw by default when it has no background; this turns drawing back
        // on so the dots appear.
        this.setWillNotDraw(false);

        final float density = this.getResources().getDisplayMetrics().density;

        final TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorForeground,
                outValue, true);
        final int themeForegroundColor = outValue.data;

        final int defaultColor = withAlpha(themeForegroundColor, (byte) 0x26);

        this.defaultColorizer = new DefaultTabColorizer();
        // A single default color, so the blend in onDraw has no effect until more colors are set.
        this.defaultColorizer.setColors(0xFF33B5E5);

        this.edgeOffset = (int) (0 * density);

        this.fillPaint = new Paint();
        this.fillPaint.setColor(defaultColor);

        this.indicatorGap = (int) (3 * density);

        this.selectedPaint = new Paint();

        this.strokePaint = new Paint();
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeWidth(2);
        this.strokePaint.setDither(true);

        this.radius = (int) (PageIndicator.defaultRadiusDp * getResources()
                .getDisplayMetrics().density);
        this.spacing = (int) (5 * getResources().getDisplayMetrics().density);
    }

    private static int withAlpha(final int color, final byte alpha) {
        return Color.argb(alpha, Color.red(color), Color.green(color),
                Color.blue(color));
    }

    /**
     * Weighs color1 by ratio and color2 by the rest, channel by channel; alpha is dropped, so the
     * result is opaque. Example: ratio 0.25 with red channels 200 and 0 gives 50.
     */
    private static int blendColors(final int color1, final int color2,
                                   final float ratio) {
        final float inverseRatio = 1f - ratio;
        final float r = (Color.red(color1) * ratio)
                + (Color.red(color2) * inverseRatio);
        final float g = (Color.green(color1) * ratio)
                + (Color.green(color2) * inverseRatio);
        final float b = (Color.blue(color1) * ratio)
                + (Color.blue(color2) * inverseRatio);
        return Color.rgb((int) r, (int) g, (int) b);
    }

    /**
     * Called by the tab bar on every scroll step and on idle selection; positionOffset runs from 0
     * at position toward 1 at the next page.
     */
    void setScrollPosition(final int position, final float positionOffset) {
        this.selectedPosition = position;
        this.positionOffset = positionOffset;
        this.invalidate();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        final int height = this.getHeight();
        final int childCount = this.getChildCount();

        final SlidingTabLayout.TabColorizer tabColorizer = (this.customColorizer != null) ? this.customColorizer
                : this.defaultColorizer;

        // Blend the selected page's color with the next page's color while scrolling
        int color = tabColorizer
                .getIndicatorColor(this.selectedPosition + 1);
        int color2 = tabColorizer.getIndicatorColor(this.selectedPosition);

        // Example: 25% through a scroll gives 25% next-page color and 75% current; the blend is
        // skipped when both pages share a color.
        if (color2 != color) {
            color2 = blendColors(color, color2, this.positionOffset);
        }

        final int heightCenter = height / 2;
        if (childCount > 0) {
            float cx = 0;
            // A single dot sits at the left edge; with more, the row starts spacing plus 4 px in,
            // clearing the ring's extra 4 px of radius.
            if (childCount == 1) {
                cx = this.getLeft();
            } else {
                cx = this.getLeft() + this.spacing + 4;
            }

            for (int i = 0; i < childCount; i++) {
                final float f = heightCenter;
                // Every child gets a ring 4 px larger than the dot; only the selected index is
                // filled.
                canvas.drawCircle(cx, f, this.radius + 4, this.strokePaint);

                if (this.selectedPosition != i) {
                    this.selectedPaint.setColor(Color.WHITE);
                } else {
                    this.selectedPaint.setColor(color2);
                    canvas.drawCircle(cx, f, this.radius, this.selectedPaint);
                }

                // Steps by one dot diameter plus 2 px plus spacing; at density 2 (radius 10,
                // spacing 10) that is 32 px per dot.
                cx += ((this.radius * 2) + 2 + this.spacing);
            }
        }
    }

    void setCustomTabColorizer(final SlidingTabLayout.TabColorizer customTabColorizer) {
        this.customColorizer = customTabColorizer;
        this.invalidate();
    }

    void setSelectedIndicatorColors(final int... colors) {
        // Make sure that the custom colorizer is removed
        this.customColorizer = null;
        this.defaultColorizer.setColors(colors);
        this.invalidate();
    }

    private static class DefaultTabColorizer implements SlidingTabLayout.TabColorizer {
        private int[] colors;

        @Override
        public final int getIndicatorColor(final int position) {
            // Wraps by modulo, so selected+1 past the last color reuses the first. Example: with
            // three colors, position 4 gives index 1.
            return this.colors[position % this.colors.length];
        }

        void setColors(final int... colors) {
            this.colors = colors;
        }
    }
}
