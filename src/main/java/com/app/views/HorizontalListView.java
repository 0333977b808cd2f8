/*
 * A horizontally scrolling adapter view that builds only the rows overlapping the visible window
 * and recycles the rest into per-view-type queues. Touch events reach a GestureDetector, which
 * moves mCurrentX or starts the Scroller and then requests layout. onLayout reads the scroller,
 * clamps the offset between 0 and mMaxX, and calls fill to trim, add and position children. While
 * the scroller runs, onLayout posts another layout request, so each layout pass moves a fling or
 * scrollTo one step further.
 */
package com.app.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A list that lays its adapter's rows side by side and scrolls them sideways (drag and fling).
 * Rows are made as they come into view and reused as they leave it; a tap on a row calls the
 * item click listener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    private final Scroller mScroller;
    private final GestureDetector mGesture;
    /**
     * Indexed by adapter view type. recycle grows the list to reach a type; obtainView polls from
     * it.
     */
    private final ArrayList<LinkedList<View>> mRecycled = new ArrayList<>();
    /** The view type each row was made for. */
    private final Map<View, Integer> mTypes = new WeakHashMap<>();
    /** Adapter position and content x of the first child on screen. */
    private int mFirstPos = 0;
    /**
     * Content coordinates, like mCurrentX: child i starts at mFirstLeft plus the widths of the
     * children before it.
     */
    private int mFirstLeft = 0;
    /** The scroll position shown and the largest one allowed (known once the last row is made). */
    private int mCurrentX = 0;
    /**
     * Stays MAX_VALUE until fill has built the adapter's last row, so the right-hand clamp in
     * onLayout does nothing before then.
     */
    private int mMaxX = Integer.MAX_VALUE;
    private boolean mDataChanged = false;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // The scroll offset is kept; the next onLayout recycles every child and rebuilds from
            // position 0 at that offset.
            mDataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            mDataChanged = true;
            // Unlike onChanged, an invalidation also returns to the start.
            mCurrentX = 0;
            mScroller.forceFinished(true);
            requestLayout();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Once a drag begins, the parent (such as a vertical scroller) can no longer steal
                // the gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
                // distanceX is positive when the finger moves left, which shows content further
                // right.
                mCurrentX += (int) distanceX;
                requestLayout();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The velocity is negated because a rightward finger motion must lower the offset;
                // while mMaxX is still unknown, only the clamp in onLayout stops the fling on the
                // right.
                mScroller.fling(mCurrentX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
                requestLayout();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // a tap anywhere in a row's column picks that row
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        // Children sit side by side in adapter order starting at mFirstPos, so
                        // child index i is position mFirstPos + i.
                        int position = mFirstPos + i;
                        performItemClick(child, position, mAdapter.getItemId(position));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        // The queued views were made by the previous adapter, so they are dropped rather than
        // handed to the new one.
        mRecycled.clear();
        removeAllViewsInLayout();
        mFirstPos = 0;
        mFirstLeft = 0;
        mCurrentX = 0;
        mMaxX = Integer.MAX_VALUE;
        mScroller.forceFinished(true);
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    /**
     * Scrolls smoothly so that content position x is at the left edge.
     */
    public void scrollTo(int x) {
        // x is not range-checked here; onLayout clamps the animated offset to 0..mMaxX.
        mScroller.startScroll(mCurrentX, 0, x - mCurrentX, 0);
        requestLayout();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        // The detector sees every event, even those a child consumed, so a drag that starts on a
        // clickable row still scrolls.
        handled |= mGesture.onTouchEvent(ev);
        return handled;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // For a wrap-content height, row 0 is measured without limits: a 48px row with 4px top and
        // bottom padding gives 56, capped by an AT_MOST size.
        if (heightMode != MeasureSpec.EXACTLY && mAdapter != null && mAdapter.getCount() > 0) {
            View child = obtainView(0);
            measureRow(child, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            // Row 0 goes straight back to the queues, so the first fill can reuse it.
            recycle(0, child);
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mAdapter == null) {
            return;
        }
        if (mDataChanged) {
            mDataChanged = false;
            // Children are recycled under their old positions; recycle skips positions past the
            // new count.
            for (int i = getChildCount() - 1; i >= 0; i--) {
                recycle(mFirstPos + i, getChildAt(i));
            }
            removeAllViewsInLayout();
            mFirstPos = 0;
            mFirstLeft = 0;
            mMaxX = Integer.MAX_VALUE;
        }
        // Moves the scroller to the current time and reports whether it is still running.
        if (mScroller.computeScrollOffset()) {
            mCurrentX = mScroller.getCurrX();
        }
        if (mCurrentX < 0) {
            mCurrentX = 0;
            mScroller.forceFinished(true);
        }
        fill();
        // mMaxX may only become known during this fill, so the offset is clamped afterwards and
        // the rows are placed again.
        if (mCurrentX > mMaxX) {
            mCurrentX = mMaxX;
            mScroller.forceFinished(true);
            fill();
        }
        if (!mScroller.isFinished()) {
            // Schedules the next animation step while the scroller runs.
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }

    /**
     * Drops the rows that left the screen, adds the rows that came into it, and places them all
     * for the current scroll position.
     */
    private void fill() {
        int count = mAdapter.getCount();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewLeft = mCurrentX;
        int viewRight = mCurrentX + width;

        // rows gone off the left edge
        while (getChildCount() > 0 && mFirstLeft + getChildAt(0).getMeasuredWidth() <= viewLeft) {
            View child = getChildAt(0);
            mFirstLeft += child.getMeasuredWidth();
            removeViewInLayout(child);
            recycle(mFirstPos, child);
            mFirstPos++;
        }
        // rows gone off the right edge
        int childRight = mFirstLeft;
        for (int i = 0; i < getChildCount(); i++) {
            childRight += getChildAt(i).getMeasuredWidth();
        }
        while (getChildCount() > 0) {
            View last = getChildAt(getChildCount() - 1);
            // The last child stays while its left edge is still left of the window's right edge.
            if (childRight - last.getMeasuredWidth() < viewRight) {
                break;
            }
            childRight -= last.getMeasuredWidth();
            removeViewInLayout(last);
            // After the removal, mFirstPos + getChildCount() is the removed row's own position.
            recycle(mFirstPos + getChildCount(), last);
        }
        if (getChildCount() == 0) {
            // Every child was dropped. If the data shrank below mFirstPos, filling restarts at
            // position 0.
            if (mFirstPos >= count) {
                mFirstPos = 0;
                mFirstLeft = 0;
            }
            childRight = mFirstLeft;
        }
        // rows coming in from the left
        while (mFirstLeft > viewLeft && mFirstPos > 0) {
            View child = obtainView(mFirstPos - 1);
            addAndMeasure(child, 0);
            mFirstPos--;
            mFirstLeft -= child.getMeasuredWidth();
        }
        // rows coming in from the right
        int pos = mFirstPos + getChildCount();
        while (childRight < viewRight && pos < count) {
            View child = obtainView(pos);
            addAndMeasure(child, -1);
            childRight += child.getMeasuredWidth();
            pos++;
            // After a long jump with no children left, rows are built and dropped one by one until
            // one reaches the window; each still costs a getView call.
            if (getChildCount() == 1 && childRight <= viewLeft) {
                // still left of the screen: step over it
                removeViewInLayout(child);
                recycle(pos - 1, child);
                mFirstPos = pos;
                mFirstLeft = childRight;
            }
        }
        if (pos >= count) {
            // Content 1000 wide in a 400 window gives mMaxX 600; content narrower than the window
            // gives 0.
            mMaxX = Math.max(0, childRight - width);
        }

        // Converts content x to view coordinates by subtracting the scroll offset and adding the
        // left padding.
        int x = mFirstLeft - mCurrentX + getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            child.layout(x, getPaddingTop(), x + w, getPaddingTop() + child.getMeasuredHeight());
            x += w;
        }
    }

    private View obtainView(int position) {
        int type = mAdapter.getItemViewType(position);
        View convert = null;
        // A type that is negative or has no queue yet gets no convert view, and the adapter builds
        // a fresh row.
        if (type >= 0 && type < mRecycled.size()) {
            convert = mRecycled.get(type).poll();
        }
        View view = mAdapter.getView(position, convert, this);
        // The type is recorded at creation, because recycle cannot rely on the row's current
        // position.
        mTypes.put(view, type);
        return view;
    }

    private void recycle(int position, View view) {
        // A position past the adapter's end no longer exists, so the view is not queued.
        if (position >= mAdapter.getCount()) {
            return;
        }
        // the type the row was made for: after a data change the position may hold another type
        Integer type = mTypes.get(view);
        if (type == null || type < 0) {
            return;
        }
        while (mRecycled.size() <= type) {
            mRecycled.add(new LinkedList<View>());
        }
        mRecycled.get(type).offer(view);
    }

    private void addAndMeasure(View child, int index) {
        LayoutParams params = child.getLayoutParams();
        if (params == null) {
            // Rows without params wrap their width and fill the height.
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        }
        addViewInLayout(child, index, params, true);
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The inner height is the upper limit, clamped at 0 before the first layout.
        measureRow(child, MeasureSpec.makeMeasureSpec(Math.max(height, 0), MeasureSpec.AT_MOST));
    }

    private void measureRow(View child, int heightSpec) {
        LayoutParams params = child.getLayoutParams();
        int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        // Only a positive pixel width is exact; wrap or match widths get UNSPECIFIED, so rows take
        // their natural width.
        if (params != null && params.width > 0) {
            widthSpec = MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY);
        }
        if (params != null && params.height > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
        } else if (params != null && params.height == ViewGroup.LayoutParams.MATCH_PARENT
                && MeasureSpec.getMode(heightSpec) == MeasureSpec.AT_MOST) {
            heightSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightSpec), MeasureSpec.EXACTLY);
        }
        child.measure(widthSpec, heightSpec);
    }
}
