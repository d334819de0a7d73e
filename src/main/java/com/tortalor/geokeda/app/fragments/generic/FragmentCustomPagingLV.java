/*
 * Manages a paging list together with a pagination position that subclasses advance as items
 * arrive. Switching between the list, the includeEmpty panel and glistProgress works as in the
 * other list fragments. The position is a plain counter: resetPosPagination sets it to 0 and
 * increasePosPagination adds the caller's amount, so after loads of 20 and 15 items it reads 35.
 * mIsPaging is left to subclasses, and nothing here reads or writes it. The list must be set with
 * setListView before the adapter, empty or loading methods are called.
 */
package com.tortalor.geokeda.app.fragments.generic;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ProgressBar;

import com.tortalor.geokeda.R;

import z.lib.paginglistview.PagingListView;
import z.lib.roboto.widget.RobotoTextView;

abstract public class FragmentCustomPagingLV extends FragmentRequestClient {
    private PagingListView mListView;
    protected boolean mIsPaging;
    private int mPosPagination;

    public int getPosPagination() {
        return mPosPagination;
    }

    public void resetPosPagination(){
        mPosPagination = 0;
    }

    public void increasePosPagination(int increase){
        mPosPagination+= increase;
    }

    public PagingListView getListView() {
        return mListView;
    }

    public PagingListView setListView(PagingListView listview) {
        mListView = listview;
        return mListView;
    }

    public void setListAdapter(ListAdapter adapter) {
        mListView.setAdapter(adapter);
    }

    /**
     * A count of 0 shows the empty panel, and resource ids of 0 keep the current title or
     * subtitle. Calls are ignored while there is no view.
     */
    protected void setEmptyTextIfNeeded(int count, int resTitle, int resSubtitle) {
        if (getView() != null) {
            if (count == 0) {
                mListView.setVisibility(View.GONE);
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
                mListView.setVisibility(View.VISIBLE);
                getView().findViewById(R.id.includeEmpty).setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void setEnableLoading(boolean enable) {
        if (getView() != null) {
            if (enable) {
                mListView.setVisibility(View.GONE);
                getView().findViewById(R.id.includeEmpty).setVisibility(View.GONE);
                ((ProgressBar) getView().findViewById(R.id.glistProgress)).setVisibility(View.VISIBLE);
            } else {
                ((ProgressBar) getView().findViewById(R.id.glistProgress)).setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
            }
        }
    }
}
