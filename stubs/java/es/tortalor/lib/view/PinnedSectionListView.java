/* Stand-in for the maker's view library: a ListView that keeps the current section-header row (a view type the adapter marks as pinned) drawn at its top. */
package es.tortalor.lib.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PinnedSectionListView extends ListView {

    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    private OnScrollListener onScrollListener;
    private View pinnedView;
    private int pinnedPosition = -1;
    private int pinnedTranslateY;

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            pinnedView = null;
            pinnedPosition = -1;
            post(new Runnable() {
                @Override
                public void run() {
                    updatePinned(getFirstVisiblePosition(), getChildCount());
                }
            });
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public PinnedSectionListView(Context context) {
        super(context);
        init();
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (onScrollListener != null) {
                    onScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (onScrollListener != null) {
                    onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                updatePinned(firstVisibleItem, visibleItemCount);
            }
        });
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        onScrollListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        ListAdapter old = getAdapter();
        if (old != null) {
            old.unregisterDataSetObserver(dataSetObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        pinnedView = null;
        pinnedPosition = -1;
    }

    private PinnedSectionListAdapter pinnedAdapter() {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof PinnedSectionListAdapter ? (PinnedSectionListAdapter) adapter : null;
    }

    private boolean isPinned(ListAdapter adapter, int position) {
        if (position < 0 || position >= adapter.getCount()) {
            return false;
        }
        int type = adapter.getItemViewType(position);
        return type >= 0 && pinnedAdapter().isItemViewTypePinned(type);
    }

    private void updatePinned(int firstVisibleItem, int visibleItemCount) {
        ListAdapter adapter = getAdapter();
        if (pinnedAdapter() == null || adapter == null || visibleItemCount == 0) {
            pinnedView = null;
            pinnedPosition = -1;
            return;
        }
        // A section header that is itself the top row needs no pinned copy while fully shown.
        int section = -1;
        for (int i = firstVisibleItem; i >= 0; i--) {
            if (isPinned(adapter, i)) {
                section = i;
                break;
            }
        }
        if (section < 0 || (section == firstVisibleItem && getChildAt(0) != null
                && getChildAt(0).getTop() >= getPaddingTop())) {
            pinnedView = null;
            pinnedPosition = -1;
            invalidate();
            return;
        }
        if (section != pinnedPosition || pinnedView == null) {
            View view = adapter.getView(section, null, this);
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
            int heightSpec = lp != null && lp.height > 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            view.measure(widthSpec, heightSpec);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            pinnedView = view;
            pinnedPosition = section;
        }
        // The next section header pushes the pinned one up as it arrives.
        pinnedTranslateY = 0;
        for (int i = 1; i < visibleItemCount; i++) {
            int position = firstVisibleItem + i;
            if (isPinned(adapter, position)) {
                View next = getChildAt(i);
                if (next != null) {
                    int overlap = next.getTop() - (getPaddingTop() + pinnedView.getHeight());
                    if (overlap < 0) {
                        pinnedTranslateY = overlap;
                    }
                }
                break;
            }
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (pinnedView != null) {
            int saved = canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop() + pinnedTranslateY);
            canvas.clipRect(0, 0, pinnedView.getWidth(), pinnedView.getHeight());
            pinnedView.draw(canvas);
            canvas.restoreToCount(saved);
        }
    }
}
