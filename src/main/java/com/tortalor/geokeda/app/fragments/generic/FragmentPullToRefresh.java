/*
 * Base for list fragments with pull-to-refresh. It inflates the layout, ties the pull gesture to
 * the subclass's getData, and starts in the refreshing state so that the first load shows the
 * progress indicator. Subclasses must set adapter before onResume, which calls
 * notifyDataSetChanged on it.
 */
package com.tortalor.geokeda.app.fragments.generic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tortalor.geokeda.R;

import es.tortalor.lib.pulltorefresh.PullToRefreshBase;
import es.tortalor.lib.pulltorefresh.PullToRefreshListView;

public abstract class FragmentPullToRefresh extends FragmentRequestClient {

    protected boolean isRefreshing = false;
    protected ArrayAdapter<?> adapter;
    protected PullToRefreshListView pullToRefreshListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflamos layout del fragmento
        View view = inflater.inflate(R.layout.f_list_pull_to_refresh, container, false);

        // Capturamos el lsitview
        pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.list_view_pull_refresh);

        // Each pull calls getData, and this class never ends the refreshing state, so subclasses
        // must do that when their data arrives.
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                getData();
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Mostramos barra de progreso mientras cargan datos en primera capa
        pullToRefreshListView.setRefreshing(true);
        // Kept in step with the spinner that was turned on just above.
        isRefreshing = true;
    }

    protected abstract void getData();

    @Override
    public void onResume() {
        super.onResume();
        // Calling this on a null adapter throws, so subclasses must have created it by this point.
        adapter.notifyDataSetChanged();
    }
}
