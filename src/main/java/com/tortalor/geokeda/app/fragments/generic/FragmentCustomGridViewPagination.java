/*
 * Switches a paging grid between the grid, the includeEmpty panel and ggridProgress in the same
 * way as the plain grid fragment, and also keeps a page offset. onCreate starts each instance at
 * offset 0 with a page size of 30 and paging off. These values are not restored from saved state,
 * so a recreated fragment starts again from the first page. The grid must be set through
 * setGridView before the adapter, empty or loading methods run.
 */
package com.tortalor.geokeda.app.fragments.generic;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;

import com.tortalor.geokeda.R;

import z.lib.paginggridview.PagingGridView;
import z.lib.roboto.widget.RobotoTextView;

abstract public class FragmentCustomGridViewPagination extends FragmentRequestClient{
    private PagingGridView mGridView;
    protected SwipeRefreshLayout mSwipeRL;
    /**
     * Holds the offset of the next page, not a page number, and grows by 30 with each
     * increaseForPagination call.
     */
    protected int mPage;
    protected int mSizePage;
    protected boolean mIsPaging;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsPaging = false;
        mPage = 0;
        mSizePage = 30;
    }

    public PagingGridView getGridView() {
        return mGridView;
    }

    public GridView setGridView(PagingGridView gridview) {
        mGridView = gridview;
        return mGridView;
    }

    public void setGridAdapter(ListAdapter adapter) {
        mGridView.setAdapter(adapter);
    }

    protected void setEmptyTextIfNeeded(int count, int resTitle, int resSubtitle) {
        if (getView() != null) {
            if (count == 0) {
                mGridView.setVisibility(View.GONE);
                getView().findViewById(R.id.includeEmpty).setVisibility(View.VISIBLE);
                RobotoTextView tv1 = ((RobotoTextView) getView().findViewById(R.id.emptyTitle));
                RobotoTextView tv2 = ((RobotoTextView) getView().findViewById(R.id.emptySubtitle));
                if (resTitle != 0){
                    tv1.setText(resTitle);
                }
                if (resSubtitle != 0){
                    tv2.setText(resSubtitle);
                }

            }else{
                mGridView.setVisibility(View.VISIBLE);
                getView().findViewById(R.id.includeEmpty).setVisibility(View.GONE);

            }
        }

    }

    @Override
    protected void setEnableLoading(boolean enable) {
        if (getView() != null) {
            if (enable) {
                mGridView.setVisibility(View.GONE);
                getView().findViewById(R.id.includeEmpty).setVisibility(View.GONE);
                ((ProgressBar) getView().findViewById(R.id.ggridProgress)).setVisibility(View.VISIBLE);
            } else {
                ((ProgressBar) getView().findViewById(R.id.ggridProgress)).setVisibility(View.GONE);
                mGridView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Adds a fixed 30, which matches the mSizePage default; starting from 0, two calls give 60.
     */
    protected void increaseForPagination(){
        mPage+=30;
    }
}
