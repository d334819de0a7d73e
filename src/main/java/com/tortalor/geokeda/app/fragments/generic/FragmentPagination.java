/*
 * Base for list fragments that load data in pages. It keeps an offset, paginationPointer, that
 * subclasses move forward with increasePointer, and a processingPagination flag that survives
 * recreation through the saved-state bundle. The list dividers are removed once the parent class
 * has built the view.
 */
package com.tortalor.geokeda.app.fragments.generic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class FragmentPagination extends FragmentCustomListView {

    protected int paginationPointer;
    protected boolean processingPagination;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // The key must match the one written in onSaveInstanceState.
            processingPagination = savedInstanceState.getBoolean("processingPagination");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        getListView().setDivider(null);
        getListView().setDividerHeight(0);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The offset restarts at 0 each time the activity is created, even when
        // processingPagination was restored as true from saved state.
        paginationPointer = 0;
    }

    protected void increasePointer(final int offset) {
        paginationPointer += offset;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("processingPagination", processingPagination);
    }
}
