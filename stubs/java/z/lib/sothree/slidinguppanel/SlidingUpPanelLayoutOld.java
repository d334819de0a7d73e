/* Stand-in for the sliding-up-panel library: holds a main child and a sliding panel child over it; the panel expands, collapses (showing only its top strip) or is dragged, and reports to a PanelSlideListener. */
package z.lib.sothree.slidinguppanel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SlidingUpPanelLayoutOld extends ViewGroup {

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelCollapsed(View panel);

        void onPanelExpanded(View panel);

        void onPanelAnchored(View panel);
    }

    private static final int ANIMATION_DURATION = 300;

    private final int touchSlop;
    private PanelSlideListener panelSlideListener;
    private View scrollableView;
    /** Height of the panel that stays visible while collapsed. */
    private int collapsedVisibleHeight;
    private boolean dragViewTouchEvents;
    /** 1 = expanded (panel at the top), 0 = collapsed. */
    private float slideOffset = 1f;
    private ValueAnimator animator;

    private float downX;
    private float downY;
    private float dragStartOffset;
    private boolean dragging;

    public SlidingUpPanelLayoutOld(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayoutOld(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingUpPanelLayoutOld(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        panelSlideListener = listener;
    }

    public void setEnableDragViewTouchEvents(boolean enabled) {
        dragViewTouchEvents = enabled;
    }

    public void setScrollableView(View scrollableView, int collapsedVisibleHeight) {
        this.scrollableView = scrollableView;
        this.collapsedVisibleHeight = collapsedVisibleHeight;
        applyOffset();
    }

    /**
     * Always returns true here, while the library returns false when the slide cannot start.
     */
    public boolean collapsePane() {
        smoothSlideTo(0f);
        return true;
    }

    public boolean expandPane() {
        smoothSlideTo(1f);
        return true;
    }

    private View panel() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private int slideRange() {
        return Math.max(0, getMeasuredHeight() - getPaddingTop() - getPaddingBottom() - collapsedVisibleHeight);
    }

    private void applyOffset() {
        View panel = panel();
        if (panel != null) {
            panel.setTranslationY((1f - slideOffset) * slideRange());
        }
    }

    private void setSlideOffset(float offset) {
        slideOffset = Math.max(0f, Math.min(1f, offset));
        applyOffset();
        View panel = panel();
        if (panelSlideListener != null && panel != null) {
            panelSlideListener.onPanelSlide(panel, slideOffset);
        }
    }

    /**
     * Never calls onPanelAnchored, since this stub has no anchor point; the library calls it when
     * the panel settles there.
     */
    private void dispatchSettled() {
        View panel = panel();
        if (panelSlideListener == null || panel == null) {
            return;
        }
        if (slideOffset >= 1f) {
            panelSlideListener.onPanelExpanded(panel);
        } else if (slideOffset <= 0f) {
            panelSlideListener.onPanelCollapsed(panel);
        }
    }

    private void smoothSlideTo(final float target) {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (getHeight() == 0 || slideOffset == target) {
            slideOffset = target;
            applyOffset();
            dispatchSettled();
            return;
        }
        animator = ValueAnimator.ofFloat(slideOffset, target);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setSlideOffset((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    slideOffset = target;
                    applyOffset();
                    dispatchSettled();
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidth = width - getPaddingLeft() - getPaddingRight();
        int childHeight = height - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.layout(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + child.getMeasuredWidth(),
                    getPaddingTop() + child.getMeasuredHeight());
        }
        applyOffset();
    }

    private boolean isInPanel(float y) {
        View panel = panel();
        return panel != null && panel.getVisibility() == VISIBLE
                && y >= panel.getTop() + panel.getTranslationY();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (!dragging && isInPanel(downY) && Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
                    boolean expanded = slideOffset >= 1f;
                    boolean listAtTop = scrollableView == null || !scrollableView.canScrollVertically(-1);
                    // Expanded, the list scrolls itself; only a pull down from its top moves the panel.
                    if (!expanded || (dy > 0 && listAtTop) || !dragViewTouchEvents) {
                        startDrag(ev.getY());
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    private void startDrag(float y) {
        dragging = true;
        downY = y;
        dragStartOffset = slideOffset;
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        getParent().requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                return isInPanel(downY);
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getY() - downY) > touchSlop) {
                    startDrag(ev.getY());
                }
                if (dragging) {
                    int range = slideRange();
                    if (range > 0) {
                        setSlideOffset(dragStartOffset - (ev.getY() - downY) / range);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Snaps by position alone, where the library also weighs the fling velocity on
                    // release.
                    smoothSlideTo(slideOffset >= 0.5f ? 1f : 0f);
                }
                return true;
        }
        return false;
    }
}
