/*
 * Horizontally scrolling tab bar whose only direct child is a PageIndicator strip holding one tab
 * view per pager page. setViewPager clears the strip, installs an internal page-change listener on
 * the pager and builds the tabs; settings read while building, such as setDistributeEvenly, must
 * be made before that call. Pager scroll events move the indicator and scroll the bar to keep the
 * current tab in view, and tab clicks change the pager's page. A listener set through
 * setOnPageChangeListener receives each pager event after this class has handled it.
 */
package mk.pjonceski.numberflash.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SlidingTabLayout extends HorizontalScrollView {

    public interface TabColorizer {
        public int getIndicatorColor(int position);
    }

    private int tabLayoutResId;
    private int tabTitleResId;

    private boolean distributeEvenly;

    private ViewPager.OnPageChangeListener pageChangeListener;

    private final PageIndicator tabStrip;

    private int titleOffset;

    private SparseArray<String> tabContentDescriptions = new SparseArray<>();
    private ViewPager viewPager;

    public SlidingTabLayout(final Context context) {
        this(context, null);
    }

    public SlidingTabLayout(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(final Context context, final AttributeSet attrs,
                            final int defStyle) {
        super(context, attrs, defStyle);

        this.setHorizontalScrollBarEnabled(false);

        // Fill viewport stretches the strip to at least this view's width, so evenly distributed
        // tabs share the full width.
        this.setFillViewport(true);

        // Keeps 24 dp of the preceding tab visible left of the selected one; at density 2 this is
        // 48 px.
        this.titleOffset = (int) (24.0f * getResources().getDisplayMetrics().density);

        this.tabStrip = new PageIndicator(context);
        addView(this.tabStrip, android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Adds one tab for each index below adapter.getCount(). With a zero tabLayoutResId every tab is
     * the default TextView.
     */
    private void populateTabStrip() {
        // Tabs reflect the adapter at this moment; later adapter changes show only after
        // setViewPager is called again.
        final PagerAdapter adapter = this.viewPager.getAdapter();
        final TabClickListener tabClickListener = new TabClickListener();

        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView = null;
            TextView tabTitleView = null;
            if (this.tabLayoutResId != 0) {
                tabView = LayoutInflater.from(this.getContext()).inflate(
                        this.tabLayoutResId, this.tabStrip, false);
                tabTitleView = (TextView) tabView
                        .findViewById(this.tabTitleResId);
            }
            if (tabView == null) {
                tabView = this.createDefaultTabView(this.getContext());
            }

            if (tabTitleView == null && TextView.class.isInstance(tabView)) {
                tabTitleView = (TextView) tabView;
            }
            if (this.distributeEvenly) {
                // Zero width with weight 1 gives every tab an equal share of the strip.
                final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView
                        .getLayoutParams();
                lp.width = 0;
                lp.weight = 1;
            }
            tabTitleView.setText(adapter.getPageTitle(i));
            tabView.setOnClickListener(tabClickListener);

            final String desc = this.tabContentDescriptions.get(i, null);
            if (desc != null) {
                tabView.setContentDescription(desc);
            }
            this.tabStrip.addView(tabView);

            // Only the pager's current page starts selected.
            if (i == this.viewPager.getCurrentItem()) {
                tabView.setSelected(true);
            }
        }

    }

    private void scrollToTab(final int tabIndex, final int positionOffset) {
        final int tabStripChildCount = this.tabStrip.getChildCount();
        // Out-of-range indexes, including calls before any tabs exist, do nothing.
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }

        final View selectedChild = this.tabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            // Only the first tab at rest scrolls flush to the left edge. Example: at density 2,
            // tab 2 at left 300 with offset 0 scrolls to 252.
            final int extraOffset = (tabIndex > 0 || positionOffset > 0) ? this.titleOffset
                    : 0;
            this.scrollTo(selectedChild.getLeft() + positionOffset - extraOffset, 0);
        }
    }

    protected TextView createDefaultTabView(final Context context) {
        final TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setBackgroundColor(Color.TRANSPARENT);
        textView.setAllCaps(true);

        final int padding = (int) (16 * getResources().getDisplayMetrics().density);

        // Horizontal padding is the dot radius plus 2 dp, plus 2 px; at density 2 that is 16 px,
        // with 32 px vertically.
        final int paddingHorizontal = (int) ((PageIndicator.defaultRadiusDp + 2) * getResources().getDisplayMetrics().density) + 2;

        textView.setPadding(paddingHorizontal, padding, paddingHorizontal,
                padding);

        return textView;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Scrolls to the pager's current tab on attach so the bar opens at that tab.
        if (this.viewPager != null) {
            this.scrollToTab(this.viewPager.getCurrentItem(), 0);
        }
    }

    public void setCustomTabColorizer(final TabColorizer tabColorizer) {
        this.tabStrip.setCustomTabColorizer(tabColorizer);
    }

    public void setDistributeEvenly(final boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setOnPageChangeListener(final ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public void setSelectedIndicatorColors(final int... colors) {
        this.tabStrip.setSelectedIndicatorColors(colors);
    }

    public void setViewPager(final ViewPager viewPager) {
        // Clears the old tabs first, so calling again, or with null, leaves no stale tabs.
        this.tabStrip.removeAllViews();

        this.viewPager = viewPager;
        if (viewPager != null) {

            // This replaces any listener the pager had; outside code should register through
            // setOnPageChangeListener here to keep receiving events.
            viewPager.setOnPageChangeListener(new InternalPageChangeListener());
            this.populateTabStrip();
        }
    }

    private class InternalPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Starts at 0, which is ViewPager.SCROLL_STATE_IDLE, and follows onPageScrollStateChanged.
         */
        private int scrollState;

        @Override
        public void onPageSelected(final int i) {
            // While dragging or settling, onPageScrolled moves the indicator and bar; only an idle
            // selection jumps them here.
            if (this.scrollState == ViewPager.SCROLL_STATE_IDLE) {
                SlidingTabLayout.this.tabStrip.setScrollPosition(i, 0f);
                SlidingTabLayout.this.scrollToTab(i, 0);
            }

            // Marks exactly the new page's tab as selected and clears the rest.
            for (int j = 0; j < SlidingTabLayout.this.tabStrip.getChildCount(); j++) {
                SlidingTabLayout.this.tabStrip.getChildAt(j).setSelected(i == j);
            }

            if (SlidingTabLayout.this.pageChangeListener != null) {
                SlidingTabLayout.this.pageChangeListener.onPageSelected(i);
            }
        }

        @Override
        public void onPageScrolled(final int position, final float positionOffset,
                      final int positionOffsetPixels) {
            final int tabStripChildCount = SlidingTabLayout.this.tabStrip
                    .getChildCount();
            if (tabStripChildCount == 0 || position < 0 || position >= tabStripChildCount) {
                return;
            }

            SlidingTabLayout.this.tabStrip.setScrollPosition(position,
                    positionOffset);

            final View selectedTitle = SlidingTabLayout.this.tabStrip
                    .getChildAt(position);
            // Converts the page fraction to pixels of the current tab. Example: offset 0.5 on a
            // 200 px tab scrolls 100 px toward the next tab.
            final int extraOffset = (selectedTitle != null ? (int) (positionOffset * selectedTitle
                    .getWidth()) : 0);
            SlidingTabLayout.this.scrollToTab(position, extraOffset);

            if (SlidingTabLayout.this.pageChangeListener != null) {
                SlidingTabLayout.this.pageChangeListener.onPageScrolled(
                        position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(final int state) {
            this.scrollState = state;

            if (SlidingTabLayout.this.pageChangeListener != null) {
                SlidingTabLayout.this.pageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }

    private class TabClickListener implements OnClickListener {
        @Override
        public void onClick(final View v) {
            for (int i = 0; i < SlidingTabLayout.this.tabStrip.getChildCount(); i++) {
                // Matches by identity, since one listener instance serves every tab; a view not in
                // the strip changes nothing.
                if (v == SlidingTabLayout.this.tabStrip.getChildAt(i)) {
                    SlidingTabLayout.this.viewPager.setCurrentItem(i);
                    return;
                }
            }
        }
    }

}
