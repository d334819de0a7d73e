/*
 * Holds the same pagination state as FragmentPagination but builds on FragmentCustomLVwithRRSS and
 * leaves the dividers alone. The offset is reset to 0 in onActivityCreated and moved forward by
 * increasePointer, and the processingPagination flag is saved and restored under the same key.
 */
package com.tortalor.geokeda.app.fragments.generic;

import android.os.Bundle;

public abstract class FragmentPagination2 extends FragmentCustomLVwithRRSS {

    protected int paginationPointer;
    protected boolean processingPagination;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            processingPagination = savedInstanceState.getBoolean("processingPagination");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        paginationPointer = 0;
    }

    protected void increasePointer(final int offset) {
        // The offset is a plain sum of the offsets passed in, so callers decide the page size, and
        // a negative offset moves it back.
        paginationPointer += offset;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("processingPagination", processingPagination);
    }
}
