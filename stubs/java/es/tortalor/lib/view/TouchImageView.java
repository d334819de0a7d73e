/* Stand-in for the maker's view library: an ImageView with pinch-zoom, double-tap zoom and pan that reports its touch state and scale to a listener. */
package es.tortalor.lib.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class TouchImageView extends ImageView {

    public interface ListenerTouchImageView {
        void onStateChangue(int oldState, int newState);

        void onScaleChange(float scaleFactor);
    }

    public static final int NONE = 0;
    public static final int DRAG = 1;
    public static final int ZOOM = 2;

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 3f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private Matrix baseMatrix;
    private Matrix userMatrix;
    private final Matrix drawMatrix = new Matrix();
    private final RectF rect = new RectF();
    private float scale = 1f;
    private int state = NONE;
    private ListenerTouchImageView listener;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        baseMatrix = new Matrix();
        userMatrix = new Matrix();
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                setState(ZOOM);
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomTo(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (state != ZOOM && scale > MIN_SCALE) {
                    setState(DRAG);
                    userMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoomTo(scale > MIN_SCALE ? MIN_SCALE : DOUBLE_TAP_SCALE, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }
        });
    }

    public void setListener(ListenerTouchImageView listener) {
        this.listener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView's own constructor can set a drawable before init() has run.
        if (userMatrix != null) {
            resetZoom();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (userMatrix != null) {
            resetZoom();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetZoom();
    }

    private void resetZoom() {
        userMatrix.reset();
        float oldScale = scale;
        scale = 1f;
        computeBaseMatrix();
        applyMatrix();
        if (oldScale != scale && listener != null) {
            listener.onScaleChange(scale);
        }
    }

    private void computeBaseMatrix() {
        baseMatrix.reset();
        Drawable d = getDrawable();
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        if (d == null || vw <= 0 || vh <= 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        baseMatrix.setRectToRect(rect, new RectF(0, 0, vw, vh), Matrix.ScaleToFit.CENTER);
    }

    private void zoomTo(float newScale, float focusX, float focusY) {
        newScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, newScale));
        float factor = newScale / scale;
        if (factor == 1f) {
            return;
        }
        userMatrix.postScale(factor, factor, focusX, focusY);
        scale = newScale;
        if (scale == MIN_SCALE) {
            userMatrix.reset();
        }
        applyMatrix();
        if (listener != null) {
            listener.onScaleChange(scale);
        }
    }

    /** Keeps the image over the view: centred when smaller, edges clamped when larger. */
    private void applyMatrix() {
        Drawable d = getDrawable();
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(userMatrix);
        if (d != null) {
            rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            drawMatrix.mapRect(rect);
            float vw = getWidth() - getPaddingLeft() - getPaddingRight();
            float vh = getHeight() - getPaddingTop() - getPaddingBottom();
            float dx = 0;
            float dy = 0;
            if (rect.width() <= vw) {
                dx = (vw - rect.width()) / 2f - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < vw) {
                dx = vw - rect.right;
            }
            if (rect.height() <= vh) {
                dy = (vh - rect.height()) / 2f - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < vh) {
                dy = vh - rect.bottom;
            }
            userMatrix.postTranslate(dx, dy);
            drawMatrix.postTranslate(dx, dy);
        }
        setImageMatrix(drawMatrix);
    }

    private void setState(int newState) {
        if (state != newState) {
            int oldState = state;
            state = newState;
            if (listener != null) {
                listener.onStateChangue(oldState, newState);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN && scale > MIN_SCALE) {
            // A zoomed image pans instead of letting the parent pager swipe.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            setState(NONE);
        }
        return true;
    }
}
