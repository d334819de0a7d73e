/* Stand-in for the HListView library: a horizontally scrolling list of the adapter's views, with fling and item clicks. */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

public class HListView extends AbsHListView {

    private ListAdapter adapter;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            populate();
        }

        @Override
        public void onInvalidated() {
            populate();
        }
    };

    private OverScroller scroller;
    private VelocityTracker velocityTracker;
    private int touchSlop;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    private int contentWidth;
    private float downX;
    private float lastX;
    private boolean dragging;

    public HListView(Context context) {
        super(context);
        init(context);
    }

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        setHorizontalScrollBarEnabled(true);
        setWillNotDraw(false);
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        scrollTo(0, 0);
        populate();
    }

    /** Builds one child per adapter item, handing back the previous child at that position for reuse. */
    private void populate() {
        List<View> old = new ArrayList<View>();
        for (int i = 0; i < getChildCount(); i++) {
            old.add(getChildAt(i));
        }
        removeAllViewsInLayout();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                View convertView = i < old.size() ? old.get(i) : null;
                View child = adapter.getView(i, convertView, this);
                ViewGroup.LayoutParams lp = child.getLayoutParams();
                if (lp == null) {
                    lp = generateDefaultLayoutParams();
                } else if (!checkLayoutParams(lp)) {
                    lp = generateLayoutParams(lp);
                }
                addViewInLayout(child, -1, lp, true);
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int verticalPadding = getPaddingTop() + getPaddingBottom();
        int maxChildHeight = 0;
        contentWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            int childWidthSpec = lp.width >= 0
                    ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int childHeightSpec;
            if (lp.height >= 0) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
            } else if (heightMode == MeasureSpec.UNSPECIFIED) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            } else {
                int available = Math.max(0, heightSize - verticalPadding);
                childHeightSpec = MeasureSpec.makeMeasureSpec(available,
                        lp.height == ViewGroup.LayoutParams.MATCH_PARENT && heightMode == MeasureSpec.EXACTLY
                                ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
            }
            child.measure(childWidthSpec, childHeightSpec);
            contentWidth += child.getMeasuredWidth();
            maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
        }
        int width = resolveSize(contentWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(maxChildHeight + verticalPadding, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Children sit edge to edge. The library's HListView also draws dividers between
            // items, and this layout leaves no room for them.
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
        scrollTo(clamp(getScrollX()), 0);
    }

    private int maxScroll() {
        return Math.max(0, contentWidth - (getWidth() - getPaddingLeft() - getPaddingRight()));
    }

    private int clamp(int x) {
        return Math.max(0, Math.min(maxScroll(), x));
    }

    @Override
    protected int computeHorizontalScrollRange() {
        return contentWidth;
    }

    @Override
    protected int computeHorizontalScrollOffset() {
        return getScrollX();
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return direction < 0 ? getScrollX() > 0 : getScrollX() < maxScroll();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(clamp(scroller.getCurrX()), 0);
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                dragging = !scroller.isFinished();
                scroller.forceFinished(true);
                trackVelocity(ev, true);
                break;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(ev, false);
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    startDragging(ev.getX());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    private void startDragging(float x) {
        dragging = true;
        lastX = x;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private void trackVelocity(MotionEvent ev, boolean reset) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else if (reset) {
            velocityTracker.clear();
        }
        velocityTracker.addMovement(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                scroller.forceFinished(true);
                trackVelocity(ev, true);
                return true;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(ev, false);
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    startDragging(ev.getX());
                }
                if (dragging) {
                    int dx = (int) (lastX - ev.getX());
                    lastX = ev.getX();
                    scrollTo(clamp(getScrollX() + dx), 0);
                }
                return true;
            case MotionEvent.ACTION_UP:
                trackVelocity(ev, false);
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int velocity = (int) velocityTracker.getXVelocity();
                    if (Math.abs(velocity) > minFlingVelocity) {
                        scroller.fling(getScrollX(), 0, -velocity, 0, 0, maxScroll(), 0, 0);
                        postInvalidateOnAnimation();
                    }
                } else {
                    // A tap fires the click at once on release, with no pressed state, long click
                    // or selection. HListView, like ListView, also handles those.
                    clickChildAt(ev.getX());
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
        }
        return false;
    }

    private void clickChildAt(float x) {
        float contentX = x + getScrollX();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE && contentX >= child.getLeft() && contentX < child.getRight()) {
                performItemClick(child, i, adapter.getItemId(i));
                return;
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
