/*
 * Pages through an adapter's content one screen at a time, with at most three page views attached,
 * in slots PREV, CURRENT and NEXT laid out one width apart. refreshPage rebuilds all three slots
 * from the adapter and reports the page count. The scroll methods rotate the slots so only one new
 * page is requested, then animate the scroll offset back to zero. A view pushed out of a slot is
 * detached and kept as mSpare, which fillPage offers to the adapter as convertView when a slot is
 * empty. Every call that changes pages first ends a running animation, so a new move never starts
 * while the previous one is still sliding.
 */
package com.torvania.vod.view.custom.viewpager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * Horizontal pager for the remote control: it keeps three page views (previous, current, next)
 * side by side, asks its Adapter for them by page number, recycling the view that leaves, and
 * moves one page at a time, reporting the changes to its OnPageChangeListener.
 */
public class LtViewPager extends LtAbsLayout {

    /**
     * Slot indices into mPages; layoutPages puts slot i at (i - 1) widths from the left padding,
     * so PREV sits one width left of view and NEXT one width right.
     */
    private static final int PREV = 0;
    private static final int CURRENT = 1;
    private static final int NEXT = 2;

    private Adapter mAdapter;
    private OnPageChangeListener mListener;
    /** The page views of the previous, current and next page; null where there is no page. */
    private final PageView[] mPages = new PageView[3];
    /** A page view that left the slots, kept to be refilled rather than built again. */
    private PageView mSpare;
    /**
     * Zero-based page shown in the CURRENT slot; refreshPage clamps it into 0 to count - 1, or to
     * 0 when there are no pages.
     */
    private int mCurPage = 0;
    /**
     * Page count as of the last refreshPage; the scroll methods ask the adapter afresh instead.
     */
    private int mTotalPages = 0;
    /**
     * Non-null only while a smooth scroll runs; its end listener clears it.
     */
    private ValueAnimator mScroller;

    public LtViewPager(Context context) {
        super(context);
    }

    public LtViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(Adapter adapter) {
        // Ends any scroll and detaches every view, the spare included, so no view built by the old
        // adapter is handed to the new one as convertView; nothing is drawn again until
        // refreshPage.
        finishScroll();
        removeAllViews();
        mPages[PREV] = mPages[CURRENT] = mPages[NEXT] = mSpare = null;
        mCurPage = 0;
        mTotalPages = 0;
        mAdapter = adapter;
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mListener = listener;
    }

    /** Sets the current page number; the next refreshPage draws it. */
    public void setCurrentPageNumber(int page) {
        // Not clamped here: with five pages, 7 becomes 4 and -3 becomes 0 at the next refresh.
        mCurPage = page;
    }

    public PageView getPrevPageView() {
        return mPages[PREV];
    }

    public PageView getCurrentPageView() {
        return mPages[CURRENT];
    }

    public PageView getNextPageView() {
        return mPages[NEXT];
    }

    /**
     * Asks the adapter again for the current page (direction 0) and its neighbours (-1, 1),
     * back on page 0 if resetPageNumber, and reports a changed page count or page number. A list
     * shown from page 0 while the focus is outside the pager is a new list: it is reported as a
     * page count change even when the count is the same; a reset made from within the list (a
     * delete on a row) is a refresh.
     */
    public void refreshPage(boolean resetPageNumber) {
        if (mAdapter == null) return;
        finishScroll();
        // The old values decide below which listener call is made.
        int oldPage = mCurPage;
        int oldTotal = mTotalPages;
        mTotalPages = mAdapter.getCount();
        if (resetPageNumber || mCurPage < 0) {
            mCurPage = 0;
        }
        // Example: with 3 pages and mCurPage 5 after rows were removed, the page becomes 2; with 0
        // pages it becomes 0, and every fillPage below empties its slot.
        if (mCurPage > mTotalPages - 1) {
            mCurPage = Math.max(mTotalPages - 1, 0);
        }
        // Filled first so that, if its slot is empty, the current page gets the spare view ahead
        // of its neighbours.
        fillPage(CURRENT, mCurPage, 0);
        fillPage(PREV, mCurPage - 1, -1);
        fillPage(NEXT, mCurPage + 1, 1);
        if (mListener != null) {
            // && binds tighter than ||: a count change, or a reset while the pager lacks focus.
            // Same count of 4 with a reset from a focused row falls through to the page-number
            // check, which fires only if the page was not already 0.
            if (mTotalPages != oldTotal || resetPageNumber && !hasFocus()) {
                mListener.onTotalPageNumberChange(this, mCurPage, mTotalPages);
            } else if (mCurPage != oldPage) {
                mListener.onCurrentPageNumberChange(this, mCurPage);
            }
            // Called after every refresh that has a listener, even when nothing changed, so the
            // prev and next flags always match the new count.
            notifyDirection();
        }
    }

    /** Moves to the next page; nothing happens on the last page. */
    public void scrollToNextPage(boolean smooth) {
        if (mAdapter == null) return;
        finishScroll();
        // Reads the adapter's count, not mTotalPages, so pages added since the last refresh can be
        // reached.
        if (mCurPage >= mAdapter.getCount() - 1) return;
        // Rotation example: on page 2 the slots hold pages 1, 2, 3; afterwards they hold 2, 3 and
        // the old view of page 1, which is refilled below as page 4.
        PageView recycled = mPages[PREV];
        mPages[PREV] = mPages[CURRENT];
        mPages[CURRENT] = mPages[NEXT];
        mPages[NEXT] = recycled;
        mCurPage++;
        // CURRENT is empty only if NEXT was empty before, as when the count grew after the last
        // refresh; the page is then fetched now.
        if (mPages[CURRENT] == null) {
            fillPage(CURRENT, mCurPage, 1);
        }
        fillPage(NEXT, mCurPage + 1, 1);
        // The old current page now lies one width to the left: start there and slide to 0.
        startScroll(-getWidth(), smooth);
    }

    /** Moves to the previous page; nothing happens on the first page. */
    public void scrollToPrevPage(boolean smooth) {
        if (mAdapter == null) return;
        finishScroll();
        if (mCurPage <= 0) return;
        PageView recycled = mPages[NEXT];
        mPages[NEXT] = mPages[CURRENT];
        mPages[CURRENT] = mPages[PREV];
        mPages[PREV] = recycled;
        mCurPage--;
        if (mPages[CURRENT] == null) {
            fillPage(CURRENT, mCurPage, -1);
        }
        fillPage(PREV, mCurPage - 1, -1);
        // The old current page now lies one width to the right, so the slide starts at +width and
        // runs to 0.
        startScroll(getWidth(), smooth);
    }

    /**
     * Puts the adapter's view of the page into the slot, handing it the slot's old view to
     * refill; a page out of range empties the slot.
     */
    private void fillPage(int slot, int page, int direction) {
        // The adapter may refill old or return another view; in that case old is detached and
        // becomes the spare, replacing any earlier spare.
        PageView old = mPages[slot];
        PageView view = null;
        // Out-of-range pages never reach the adapter: view stays null and a view in the slot goes
        // to the spare.
        if (page >= 0 && page < mAdapter.getCount()) {
            if (old == null) {
                old = mSpare;
                mSpare = null;
            }
            view = mAdapter.getPage(page, old, this, direction);
        }
        if (old != null && old != view) {
            removeView(old);
            mSpare = old;
        }
        // The parent check keeps a view the adapter reused while still attached here from being
        // added a second time, which Android rejects.
        if (view != null && view.getParent() != this) {
            addView(view);
        }
        mPages[slot] = view;
        // Makes onLayout place the new view at its slot position.
        requestLayout();
    }

    private void startScroll(int fromX, boolean smooth) {
        // Pages are placed at their new slots before the offset is applied, so the slide shows
        // them where they now belong.
        layoutPages();
        // Without animation, or at zero width before the first layout, the offset is reset and the
        // end callbacks run at once.
        if (!smooth || fromX == 0) {
            scrollTo(0, 0);
            onScrollEnd();
            return;
        }
        // scrollTo shifts the content: at -width the view shows the region one width left of the
        // current slot; animating to 0 over 300 ms slides the new page in.
        scrollTo(fromX, 0);
        mScroller = ValueAnimator.ofInt(fromX, 0);
        mScroller.setDuration(300);
        mScroller.addUpdateListener(animation -> scrollTo((Integer) animation.getAnimatedValue(), 0));
        mScroller.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Cleared first so finishScroll no longer sees a running scroll.
                mScroller = null;
                scrollTo(0, 0);
                onScrollEnd();
            }
        });
        mScroller.start();
    }

    /** Ends a running scroll at once, so the next move starts from a settled page. */
    private void finishScroll() {
        if (mScroller != null) {
            // end() jumps the animator to its final value and runs onAnimationEnd, so an
            // interrupted move still ends at offset 0 with its callbacks.
            mScroller.end();
        }
    }

    /**
     * After every move the page number is reported, then completion, then the direction flags.
     */
    private void onScrollEnd() {
        if (mListener != null) {
            mListener.onCurrentPageNumberChange(this, mCurPage);
            mListener.onScrollComplete(this, mCurPage);
            notifyDirection();
        }
    }

    /**
     * Example: page 0 of 3 gives prev false, next true, first true, last false; page 0 of 0 gives
     * prev false, next false, first true, last true.
     */
    private void notifyDirection() {
        mListener.onPageDirectionChange(mCurPage > 0, mCurPage < mTotalPages - 1,
                mCurPage == 0, mCurPage >= mTotalPages - 1);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Replaces AbsoluteLayout's positioning: only views held in the three slots are placed,
        // other children get no position here.
        layoutPages();
    }

    /** Lays the previous, current and next page side by side, the current one in view. */
    private void layoutPages() {
        int width = getWidth();
        for (int i = 0; i < mPages.length; i++) {
            PageView page = mPages[i];
            if (page != null && page.getParent() == this) {
                // Example: width 1600 and no padding put PREV at -1600, CURRENT at 0 and NEXT at
                // 1600; the scroll offset decides which one is visible.
                int left = getPaddingLeft() + (i - 1) * width;
                int top = getPaddingTop();
                page.layout(left, top, left + page.getMeasuredWidth(), top + page.getMeasuredHeight());
            }
        }
    }

    /** One page of the pager; the adapter fills it. */
    public static class PageView extends LtAbsLayout {
        public PageView(Context context) {
            super(context);
        }

        public PageView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }

    public interface Adapter {
        /** The number of pages. */
        int getCount();

        /**
         * The view of the page: convertView refilled, or a new one when it is null. direction is
         * -1 for the page before the current one, 1 for the page after it, 0 for the current one.
         */
        PageView getPage(int page, PageView convertView, ViewGroup parent, int direction);

        /** Redraws convertView without loading data again. */
        PageView GetPageNoData(PageView convertView);
    }

    public interface OnPageChangeListener {
        void onPageDirectionChange(boolean enablePrev, boolean enableNext, boolean isFirst, boolean isLast);

        void onScrollComplete(LtViewPager pager, int page);

        void onCurrentPageNumberChange(LtViewPager pager, int currentPage);

        void onTotalPageNumberChange(LtViewPager pager, int currentPage, int totalPages);
    }
}
