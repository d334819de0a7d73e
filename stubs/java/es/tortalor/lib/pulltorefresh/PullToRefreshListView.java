/* Stand-in for the maker's pull-to-refresh library: pull-to-refresh around a ListView that also reports when its last row comes into view. */
package es.tortalor.lib.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    private OnLastItemVisibleListener onLastItemVisibleListener;
    private boolean lastItemVisible;
    private int lastTotalItemCount;

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        InternalListView listView = new InternalListView(context);
        listView.setId(android.R.id.list);
        // The widget's own header row sits in the list as position 0 (callers subtract it).
        listView.addHeaderView(new android.widget.FrameLayout(context), null, false);
        return listView;
    }

    @Override
    protected boolean isReadyForPull() {
        ListView listView = getRefreshableView();
        return listView.getChildCount() == 0 || !listView.canScrollVertically(-1);
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        onLastItemVisibleListener = listener;
    }

    /** The inner list keeps its own scroll listener for the last-item check and forwards to any other. */
    private class InternalListView extends ListView {
        private OnScrollListener onScrollListener;

        InternalListView(Context context) {
            super(context);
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
                    boolean visible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
                    // Reported when the last row comes into view, and again when rows were added while it was shown.
                    if (visible && (!lastItemVisible || totalItemCount != lastTotalItemCount)
                            && onLastItemVisibleListener != null) {
                        onLastItemVisibleListener.onLastItemVisible();
                    }
                    lastItemVisible = visible;
                    lastTotalItemCount = totalItemCount;
                }
            });
        }

        @Override
        public void setOnScrollListener(OnScrollListener listener) {
            onScrollListener = listener;
        }
    }
}
