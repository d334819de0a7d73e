/* Stand-in for the maker's pull-to-refresh library: a vertical layout wrapping a refreshable view under a spinner header; pulling down from the top shows the spinner and calls the OnRefreshListener. */
package es.tortalor.lib.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    private static final float FRICTION = 2f;

    private final T refreshableView;
    private final ProgressBar headerSpinner;
    private final int touchSlop;
    private final int refreshThreshold;
    private OnRefreshListener<T> onRefreshListener;
    private boolean refreshing;
    private boolean beingDragged;
    private float initialY;
    private float lastY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshThreshold = (int) (64 * context.getResources().getDisplayMetrics().density);

        headerSpinner = new ProgressBar(context);
        headerSpinner.setIndeterminate(true);
        headerSpinner.setVisibility(GONE);
        LayoutParams headerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        headerParams.gravity = Gravity.CENTER_HORIZONTAL;
        super.addView(headerSpinner, -1, headerParams);

        refreshableView = createRefreshableView(context, attrs);
        super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the wrapped view is scrolled to its very top, so a pull down means refresh. */
    protected abstract boolean isReadyForPull();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    /** Shows the spinner and starts a refresh, as if the user had pulled. */
    public final void setRefreshing(boolean doScroll) {
        if (!refreshing) {
            startRefresh();
        }
    }

    public final void onRefreshComplete() {
        refreshing = false;
        headerSpinner.setVisibility(GONE);
        scrollTo(0, 0);
    }

    private void startRefresh() {
        refreshing = true;
        scrollTo(0, 0);
        headerSpinner.setVisibility(VISIBLE);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = lastY = ev.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - initialY;
                if (!beingDragged && dy > touchSlop && isReadyForPull()) {
                    beingDragged = true;
                    lastY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                break;
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing || !beingDragged) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                lastY = ev.getY();
                int pull = (int) Math.max(0, (lastY - initialY) / FRICTION);
                scrollTo(0, -pull);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                if (-getScrollY() >= refreshThreshold) {
                    startRefresh();
                } else {
                    scrollTo(0, 0);
                }
                return true;
        }
        return true;
    }
}
