/*
 * List fragment that combines pull-to-refresh with load-more paging. initPagination adds a loading
 * footer and a last-item listener that calls the Pagingable listener once per load. The subclass
 * clears the loading state with setIsLoading(false) when a page arrives, and calls
 * setHasMoreItems(false) to drop the footer. A page offset moves in steps of 10, and
 * setEnableLoading and setEmptyTextIfNeeded switch between the list, an empty panel and a progress
 * bar.
 */
package com.tortalor.geokeda.app.fragments.generic;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.tortalor.geokeda.R;

import es.tortalor.lib.pulltorefresh.PullToRefreshBase;
import es.tortalor.lib.pulltorefresh.PullToRefreshListView;

import z.lib.paginglistview.LoadingView;
import z.lib.roboto.widget.RobotoTextView;

public abstract class FragmentPullToRefreshPagingable extends FragmentRequestClient {

    /**
     * Interface principal de paginación
     */
    public interface Pagingable {
        public void onLoadMoreItems();
    }

    private Pagingable pagingableListener;
    private boolean isLoading;
    private boolean hasMoreItems;
    private LoadingView loadinView;

    /**
     * Never assigned in this class, so a subclass must set it before getListView, setListAdapter
     * or initPagination is called, since none of them checks for null.
     */
    protected PullToRefreshListView mPTRListView;
    private int mPosPagination;

    public int getPosPagination() {
        return mPosPagination;
    }

    public void resetPosPagination() {
        mPosPagination = 0;
    }

    public void increasePosPagination() {
        // The offset moves by a fixed 10 on each call: 0, 10, 20 and so on.
        mPosPagination = mPosPagination + 10;
    }

    public ListView getListView() {
        return mPTRListView.getRefreshableView();
    }

    public void setListAdapter(ListAdapter adapter) {
        mPTRListView.setAdapter(adapter);
    }

    /**
     * i is the item count: 0 hides the list and shows the empty panel, and a title or subtitle id
     * of 0 leaves that text as it is.
     */
    protected void setEmptyTextIfNeeded(final int i, final int title, final int subtitle) {
        if (getView() != null) {
            if (i == 0) {
                mPTRListView.setVisibility(View.GONE);
                getView().findViewById(R.id.includeEmpty).setVisibility(View.VISIBLE);
                RobotoTextView tx = (RobotoTextView) getView().findViewById(R.id.emptyTitle);
                RobotoTextView tx2 = (RobotoTextView) getView().findViewById(R.id.emptySubtitle);
                if (title != 0)
                    tx.setText(title);
                if (subtitle != 0)
                    tx2.setText(subtitle);
            } else {
                mPTRListView.setVisibility(View.VISIBLE);
                getView().findViewById(R.id.includeEmpty).setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void setEnableLoading(boolean enable) {
        // Calls made before the view exists, or before mPTRListView is set, are ignored.
        if (getView() != null && mPTRListView != null) {
            if (enable) {
                mPTRListView.setVisibility(View.GONE);
                getView().findViewById(R.id.includeEmpty).setVisibility(View.GONE);
                ((ProgressBar) getView().findViewById(R.id.glistptrProgress)).setVisibility(View.VISIBLE);
            } else {
                // Ends any pull-refresh spinner that is still running once loading stops.
                mPTRListView.onRefreshComplete();
                ((ProgressBar) getView().findViewById(R.id.glistptrProgress)).setVisibility(View.GONE);
                mPTRListView.setVisibility(View.VISIBLE);
            }
        }
    }


    public boolean isLoading() {
        return isLoading;
    }

    public void setIsLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }

    public void setPagingableListener(Pagingable pagingableListener) {
        this.pagingableListener = pagingableListener;
    }

    /**
     * Passing false removes the footer, and passing true later does not add it back.
     */
    public void setHasMoreItems(boolean hasMoreItems) {
        this.hasMoreItems = hasMoreItems;

        // Eliminamos footer cuando no haya más que cargar
        if (!this.hasMoreItems)
            getListView().removeFooterView(loadinView);
    }

    public boolean hasMoreItems() {
        return hasMoreItems;
    }


    /**
     * Must run after mPTRListView is set; on older Android versions ListView also needs footers
     * added before setAdapter.
     */
    protected void initPagination() {
        isLoading = false;

        loadinView = new LoadingView(getActivity());
        getListView().addFooterView(loadinView);

        mPTRListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // The isLoading guard stops repeated calls while the last row stays visible, and
                // no further page loads until the subclass calls setIsLoading(false).
                if (!isLoading && hasMoreItems && pagingableListener != null) {
                    isLoading = true;
                    pagingableListener.onLoadMoreItems();
                }
            }
        });
    }

    protected abstract void getData();
}
