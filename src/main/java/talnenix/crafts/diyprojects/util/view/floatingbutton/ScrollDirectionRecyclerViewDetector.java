/*
 * Turns RecyclerView scroll events into up and down callbacks on a ScrollDirectionListener. It
 * estimates the vertical offset from the first visible position and the top child, then reports
 * only when the first visible item is unchanged and the offset has moved past a threshold read
 * from a dimension resource. setRecyclerView must be called before scrolling with a listener set,
 * and the layout manager must be a LinearLayoutManager. The checks in onScrolled short-circuit, so
 * each one updates its own saved state only when the earlier checks pass.
 */
package talnenix.crafts.diyprojects.util.view.floatingbutton;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import talnenix.crafts.diyprojects.R;

public abstract class ScrollDirectionRecyclerViewDetector extends RecyclerView.OnScrollListener {

    private RecyclerView mRecyclerView;

    public int mLastChangeY;
    private int mPreviousFirstVisibleItem;
    private int mPreviousScrollY;

    /**
     * Stays 0 until the first scroll state change, so before that any nonzero delta counts as
     * significant.
     */
    private int mMinSignificantScroll;

    private ScrollDirectionListener mScrollDirectionListener;

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        mMinSignificantScroll = recyclerView.getContext().getResources().getDimensionPixelOffset(R.dimen.fab_min_significant_scroll);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        final int newScrollY = estimateScrollY();
        // Evaluation order matters: the row check runs only with a listener, the delta check only
        // on the same row, and the direction check only on a significant delta, each saving its
        // state as it runs.
        if (null != mScrollDirectionListener && isSameRow(getFirstVisibleItem()) && isSignificantDelta(newScrollY)) {
            if (isScrollUp(newScrollY)) {
                mScrollDirectionListener.onScrollUp();
            } else {
                mScrollDirectionListener.onScrollDown();
            }
        }
    }

    public ScrollDirectionListener getScrollDirectionListener() {
        return mScrollDirectionListener;
    }

    public void setScrollDirectionListener(ScrollDirectionListener mScrollDirectionListener) {
        this.mScrollDirectionListener = mScrollDirectionListener;
    }

    private boolean isScrollUp(int newScrollY) {
        // Compared against the offset at the last reported event; a larger offset is reported as
        // onScrollUp.
        final boolean scrolledUp = newScrollY > mPreviousScrollY;
        mPreviousScrollY = newScrollY;
        return scrolledUp;
    }

    private boolean isSignificantDelta(int newScrollY) {
        // Measured from the last significant offset, e.g. threshold 4, last 650, new 653 gives 3,
        // which is not significant and leaves mLastChangeY at 650.
        final boolean significant = Math.abs(mLastChangeY - newScrollY) > mMinSignificantScroll;
        if (significant) {
            mLastChangeY = newScrollY;
        }
        return significant;
    }

    private boolean isSameRow(int firstVisibleItem) {
        // The first visible position is saved on every call, so an event where it changed is
        // skipped, because the estimate then comes from a different top child.
        final boolean sameRow = firstVisibleItem == mPreviousFirstVisibleItem;
        mPreviousFirstVisibleItem = firstVisibleItem;
        return sameRow;
    }

    // Approximates the scroll offset assuming every row has the height of the top child
    private int estimateScrollY() {
        int scrollY = 0;
        if (mRecyclerView != null && mRecyclerView.getChildAt(0) != null) {
            final View topChild = mRecyclerView.getChildAt(0);
            // Example: position 3, top child 200 px tall with top at -50 gives 3 * 200 + 50 = 650.
            scrollY = getFirstVisibleItem() * topChild.getHeight() - topChild.getTop();
        }

        return scrollY;
    }

    private int getFirstVisibleItem() {

        // Unlike estimateScrollY this does not check mRecyclerView for null.
        final RecyclerView.LayoutManager mLayoutManager = mRecyclerView.getLayoutManager();

        if (null == mLayoutManager) {
            throw new IllegalStateException("Your RecyclerView does not have a LayoutManager.");
        }

        // Subclasses such as GridLayoutManager also pass this check.
        if (mLayoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) mLayoutManager).findFirstVisibleItemPosition();
        } else {
            throw new RuntimeException("Currently only LinearLayoutManager is supported for the RecyclerView.");
        }

    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.mRecyclerView = recyclerView;
    }

}
