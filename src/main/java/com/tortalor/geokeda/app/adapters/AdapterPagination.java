/*
 * Base for lists that load in pages. Subclasses draw rows in getView from the shared data list.
 * addData appends each newly fetched page and clear empties the list. Setting showAutoPagination
 * adds one extra slot past the data, for a loading row.
 */
package com.tortalor.geokeda.app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class AdapterPagination<T> extends BaseAdapter {
    private Context context; //Providing a local reference of the context, this can be used to gain access to device resources by subclasses

    List<T> data;
    ListenerAdapterAutoPagination listener;

    public boolean showAutoPagination;

    public AdapterPagination(Context context, ListenerAdapterAutoPagination l) {
        this.context = context;
        listener = l;
        showAutoPagination = false;
        data = new ArrayList<T>();
    }

    public Context getContext() {
        return context;
    }

    @Override
    public int getCount() {
        // With 20 items and the flag on, the count is 21, and the last position has no data behind
        // it.
        return showAutoPagination ? data.size() + 1 : data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for that extra position, for example position 20 when there are 20 items.
        return position>=data.size() ? null:data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);

    public void addData(List<T> data) {
        this.data.addAll(data);
    }

    public int getNumData(){
        return data.size();
    }

    public void clear(){
        data.clear();
    }


    public interface ListenerAdapterAutoPagination {
        void onPaginationViewed();

    }
}
