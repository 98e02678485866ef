/*
 * Keeps a LinearLayout of tab views inside the scroll view, plus a listener on the ViewPager that
 * records the current page and scroll fraction. setViewPager rebuilds the tabs from the adapter.
 * After that, page events update mPosition and mPositionOffset and trigger a redraw, and
 * dispatchDraw paints the indicator from those two fields over the drawn tabs. setCustomTabView
 * must be called before setViewPager, because the tabs are inflated from its layout id.
 */
package talnenix.crafts.diyprojects.util.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Strip of tabs bound to a ViewPager, one evenly wide tab per page, with a line under the current
 * one. Tapping a tab selects its page, and page events are passed on to the listener set with
 * setOnPageChangeListener.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * The scroll view's only child; a tab's index in this strip equals its page index.
     */
    private final LinearLayout mTabStrip;
    private final Paint mIndicatorPaint = new Paint();
    private int mTabViewLayoutId;
    private int mTabViewTextViewId;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;
    /**
     * The page whose tab the indicator starts from; during a swipe it is the left page of the pair
     * being scrolled between.
     */
    private int mPosition;
    /**
     * Fraction from 0 to 1 of the way from mPosition toward the next page; it is 0 when the pager
     * rests on a page.
     */
    private float mPositionOffset;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to the scroll view's width so the weighted tabs share the whole
        // width instead of wrapping their content.
        setFillViewport(true);
        mIndicatorPaint.setColor(Color.WHITE);
        mTabStrip = new LinearLayout(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Each tab is inflated from layoutResId. A textViewId of 0 means the root view is the TextView.
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        mTabViewLayoutId = layoutResId;
        mTabViewTextViewId = textViewId;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mViewPagerPageChangeListener = listener;
    }

    /**
     * Builds one tab per page from the pager's adapter, so the adapter must be set first.
     */
    public void setViewPager(ViewPager viewPager) {
        // Drops tabs built for an earlier pager before building the new set.
        mTabStrip.removeAllViews();
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(new InternalViewPagerListener());
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView = LayoutInflater.from(getContext()).inflate(mTabViewLayoutId, mTabStrip, false);
            // With textViewId 0 the inflated root itself is cast to TextView, so that layout's
            // root must then be a TextView.
            TextView tabTitleView = (TextView) (mTabViewTextViewId != 0 ? tabView.findViewById(mTabViewTextViewId) : tabView);
            tabTitleView.setText(adapter.getPageTitle(i));
            // Copied into a final local so each click listener keeps its own page index.
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 gives every tab an equal share; for example, three tabs in a
            // 900 px strip are 300 px each.
            mTabStrip.addView(tabView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        // Picks up a page selected before binding, so the indicator and the selected tab start out
        // matching the pager.
        mPosition = viewPager.getCurrentItem();
        selectTab(mPosition);
    }

    private void selectTab(int position) {
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            mTabStrip.getChildAt(i).setSelected(i == position);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // getChildAt returns null when mPosition is outside the strip, for example when there are
        // no tabs, and then nothing is drawn.
        View tab = mTabStrip.getChildAt(mPosition);
        if (tab != null) {
            // While swiping, the line slides by the scrolled fraction of one tab width.
            float left = tab.getLeft() + mPositionOffset * tab.getWidth();
            // Three density-independent pixels: at density 2.0 the line is 6 px tall and sits
            // along the bottom edge.
            int thickness = (int) (3 * getResources().getDisplayMetrics().density);
            // Worked example: tab left 300, width 300, offset 0.5 gives left 450, so the line runs
            // from 450 to 750, halfway toward the next tab.
            canvas.drawRect(left, getHeight() - thickness, left + tab.getWidth(), getHeight(), mIndicatorPaint);
        }
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            mPosition = position;
            mPositionOffset = positionOffset;
            // Forces dispatchDraw on every scroll step so the indicator tracks the finger.
            invalidate();
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // The selected state changes here, when the pager reports a new page, not on each
            // scroll step.
            selectTab(position);
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageSelected(position);
            }
        }
    }
}
