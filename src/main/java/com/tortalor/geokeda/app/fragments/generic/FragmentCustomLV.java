/*
 * Gives list fragments the same switching between list, empty panel and loading state as the grid
 * fragments, using the glistProgress bar and the shared includeEmpty panel. mListView is
 * protected, so a subclass may assign it directly or through setListView. Either way it must be
 * set before setListAdapter, setEmptyTextIfNeeded or setEnableLoading is called.
 */
package com.tortalor.geokeda.app.fragments.generic;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.tortalor.geokeda.R;

import z.lib.roboto.widget.RobotoTextView;

abstract public class FragmentCustomLV extends FragmentRequestClient {
    protected ListView mListView;

    public ListView getListView() {
        return mListView;
    }

    public ListView setListView(ListView listview) {
        mListView = listview;
        return mListView;
    }

    public void setListAdapter(ListAdapter adapter) {
        mListView.setAdapter(adapter);
    }

    /**
     * A count of 0 swaps the list for the empty panel, and a title or subtitle id of 0 keeps that
     * view's existing text. The whole method is skipped when the fragment has no view.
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

    /**
     * The loading state hides both the list and the empty panel, and ending it brings back only
     * the list.
     */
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
