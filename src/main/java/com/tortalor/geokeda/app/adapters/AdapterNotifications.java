/*
 * Shows notifications as rows built by ViewHolderGeoActivity. The list lives in mNotification
 * rather than in ArrayAdapter's own storage. getCount, getView and getNotification all read that
 * field, and setData swaps it for another list.
 */
package com.tortalor.geokeda.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.view.viewholder.ViewHolderGeoActivity;
import com.tortalor.geokeda.content.model.Notification;

import java.util.ArrayList;
import java.util.List;

public class AdapterNotifications extends ArrayAdapter<Notification> {

    List<Notification> mNotification;
    public AdapterNotifications(Context context, List<Notification> notification) {
        // No list is passed to the superclass. A null argument becomes an empty list, so getCount
        // returns 0 instead of failing.
        super(context, 0);
        if (notification == null ) {
            mNotification = new ArrayList<Notification>();
        }
        else {
            mNotification = notification;
        }
    }

    @Override
    public int getCount() {
        return mNotification.size();

    }

    /**
     * Only the reference is replaced. The list view shows the new rows once the caller notifies
     * the adapter of the change.
     */
    public void setData(List<Notification> data) {
        mNotification = data;
    }

    public Notification getNotification(int position) {
        // Any index outside 0 to size minus 1 yields null, for example position 3 on a three-item
        // list.
        if (mNotification == null || position < 0 || position >= mNotification.size()) return null;
        return mNotification.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderGeoActivity holder;
        View rowView = convertView;


        if (rowView == null || rowView.getTag() == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.row_geoactivity, null);
            holder = new ViewHolderGeoActivity();
            holder.inflateHolder(rowView);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolderGeoActivity) rowView.getTag();
        }

        holder.fillView(getContext(), mNotification.get(position));

        return rowView;
    }


}
