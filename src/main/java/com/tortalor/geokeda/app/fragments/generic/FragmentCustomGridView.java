/*
 * Switches a grid fragment between three states, all found in the fragment's view: the grid, a
 * shared empty panel (includeEmpty, with a title and a subtitle) and a progress bar
 * (ggridProgress). A subclass must hand over its grid through setGridView before it calls
 * setGridAdapter, setEmptyTextIfNeeded or setEnableLoading, because each of these uses the stored
 * grid. Turning loading off shows the grid again but leaves the empty panel as it was, so call
 * setEmptyTextIfNeeded after setEnableLoading(false) to settle the final state.
 */
package com.tortalor.geokeda.app.fragments.generic;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;

import com.tortalor.geokeda.R;

import z.lib.roboto.widget.RobotoTextView;

abstract public class FragmentCustomGridView extends FragmentRequestClient{
    private GridView mGridView;
    protected SwipeRefreshLayout mSwipeRL;

    public GridView getGridView() {
        return mGridView;
    }

    public GridView setGridView(GridView gridview) {
        mGridView = gridview;
        return mGridView;
    }

    public void setGridAdapter(ListAdapter adapter) {
        mGridView.setAdapter(adapter);
    }

    /**
     * A count of 0 hides the grid and shows the empty panel, and a resource id of 0 keeps that
     * text view's current text. Nothing happens while getView() is null, that is before the view
     * exists or after it is destroyed.
     */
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
}
