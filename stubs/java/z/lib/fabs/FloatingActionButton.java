/* Stand-in for the floating action button library: an ImageButton that hides on scroll-down and shows on scroll-up of an attached list. */
package z.lib.fabs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;

public class FloatingActionButton extends ImageButton {

    private static final int ANIMATION_DURATION = 200;

    private boolean visible = true;

    public FloatingActionButton(Context context) {
        super(context);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingActionButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void show() {
        toggle(true);
    }

    private void hide() {
        toggle(false);
    }

    private void toggle(boolean show) {
        if (visible == show) {
            return;
        }
        visible = show;
        int offset = 0;
        if (!show) {
            offset = getHeight();
            if (getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                offset += ((ViewGroup.MarginLayoutParams) getLayoutParams()).bottomMargin;
            }
        }
        animate().translationY(offset).setDuration(ANIMATION_DURATION).start();
    }

    public void attachToListView(AbsListView listView) {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int lastFirstVisibleItem;
            private int lastTop;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (view.getChildCount() == 0) {
                    return;
                }
                int top = view.getChildAt(0).getTop();
                if (firstVisibleItem == lastFirstVisibleItem) {
                    if (top < lastTop) {
                        hide();
                    } else if (top > lastTop) {
                        show();
                    }
                } else if (firstVisibleItem > lastFirstVisibleItem) {
                    hide();
                } else {
                    show();
                }
                lastFirstVisibleItem = firstVisibleItem;
                lastTop = top;
            }
        });
    }
}
