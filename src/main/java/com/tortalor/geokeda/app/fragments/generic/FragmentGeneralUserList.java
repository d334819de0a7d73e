/*
 * Base fragment for paged user lists. Subclasses fill usersList, move paginationPointer with
 * increasePointer and then call updateUserList. That method pushes the list and the
 * showAutoPagination flag into adapterList and switches between the list and the empty block. The
 * ListView is handed in through setListView and must be set before updateUserList runs with a view
 * attached. processingPagination survives recreation through the saved state, while the pointer is
 * reset in onActivityCreated only when no users were kept.
 */
package com.tortalor.geokeda.app.fragments.generic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.adapters.AdapterGeneralUserList;
import com.tortalor.geokeda.content.model.UserGeneralList;

import java.util.ArrayList;

import z.lib.roboto.widget.RobotoTextView;

/**
 * Base for paged lists of users (group members, event participants): keeps the list, the page
 * pointer and the pagination flags, and shows the empty block when there is nobody.
 */
public abstract class FragmentGeneralUserList extends FragmentRequestClient {

    protected AdapterGeneralUserList adapterList;
    /** Kept across view recreation, so the users are not fetched again. */
    protected ArrayList<UserGeneralList> usersList;
    /**
     * Offset of the next page to ask for. It changes only through increasePointer and is reset to
     * 0 when there are no kept users.
     */
    protected int paginationPointer;
    /**
     * True while a page request is running; it is written to the saved state so a recreated
     * fragment keeps it.
     */
    protected boolean processingPagination;
    /**
     * Copied into the adapter on every updateUserList call.
     */
    protected boolean showAutoPagination;

    private ListView mListView;


    public ListView getListView() {
        return mListView;
    }

    public void setListView(ListView listView) {
        mListView = listView;
    }

    public void setListAdapter(ListAdapter adapter) {
        mListView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            processingPagination = savedInstanceState.getBoolean("processingPagination");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The pointer starts again only when no users were kept; with a kept list the next page
        // goes on from where it was.
        if (usersList == null || usersList.isEmpty()) {
            paginationPointer = 0;
        }
    }

    /**
     * Adds the size of the page just received; for example, 0 becomes 20 after a first page of 20
     * users.
     */
    protected void increasePointer(int offset) {
        paginationPointer += offset;
    }

    /**
     * Shows the kept users; with none, hides the list and shows the empty block. A zero resource
     * id keeps the existing text.
     */
    protected void updateUserList(int resTitle, int resSubtitle) {
        // Without an adapter nothing is updated, not even the empty block.
        if (adapterList == null) {
            return;
        }
        // A null list is passed as an empty one, so the adapter always has data.
        adapterList.setData(usersList != null ? usersList : new ArrayList<UserGeneralList>());
        adapterList.showAutoPagination = showAutoPagination;
        adapterList.notifyDataSetChanged();

        // Once the view is gone, only the adapter is refreshed.
        if (getView() == null) {
            return;
        }
        View empty = getView().findViewById(R.id.includeEmpty);
        if (usersList == null || usersList.isEmpty()) {
            mListView.setVisibility(View.GONE);
            if (empty != null) {
                empty.setVisibility(View.VISIBLE);
                if (resTitle != 0) {
                    ((RobotoTextView) getView().findViewById(R.id.emptyTitle)).setText(resTitle);
                }
                if (resSubtitle != 0) {
                    ((RobotoTextView) getView().findViewById(R.id.emptySubtitle)).setText(resSubtitle);
                }
            }
        } else {
            mListView.setVisibility(View.VISIBLE);
            if (empty != null) {
                empty.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("processingPagination", processingPagination);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
