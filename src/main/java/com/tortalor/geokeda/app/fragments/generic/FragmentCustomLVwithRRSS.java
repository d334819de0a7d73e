/*
 * Manages a list fragment built on FragmentRRSS whose layout may or may not carry its own progress
 * bar and empty panel. setEmptyTextIfNeeded and setEnableLoading switch between the list,
 * includeEmpty and glistProgress in the fragment's view. When glistProgress is missing,
 * setEnableLoading hands loading over to the parent. The list must be set through setListView
 * before any of these methods run.
 */
package com.tortalor.geokeda.app.fragments.generic;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.tortalor.geokeda.R;

import z.lib.roboto.widget.RobotoTextView;

abstract public class FragmentCustomLVwithRRSS extends FragmentRRSS {
    private ListView mListView;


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
     * Unlike setEnableLoading, this expects includeEmpty, emptyTitle and emptySubtitle to exist
     * whenever the view exists. A resource id of 0 leaves the matching text unchanged.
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
     * Checking for glistProgress first decides whether this class or the parent owns the loading
     * indicator.
     */
    @Override
    protected void setEnableLoading(boolean enable) {
        if (getView() != null && getView().findViewById(R.id.glistProgress) != null) {
            if (enable) {
                mListView.setVisibility(View.GONE);
                ((ProgressBar) getView().findViewById(R.id.glistProgress)).setVisibility(View.VISIBLE);
                // Layouts that have a progress bar may still lack the empty panel, so the panel is
                // hidden only when it is present.
                if (getView().findViewById(R.id.includeEmpty) != null){
                    getView().findViewById(R.id.includeEmpty).setVisibility(View.GONE);
                }
            } else {
                ((ProgressBar) getView().findViewById(R.id.glistProgress)).setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
            }
        }else{
            // Layout has no own progress view, let the parent handle it
            super.setEnableLoading(enable);
        }
    }
}
