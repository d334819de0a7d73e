package com.tortalor.geokeda.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.view.viewholder.ViewHolderRatings;
import com.tortalor.geokeda.content.model.UserRatings;

import java.util.ArrayList;
import java.util.List;

/**
 * Valoraciones de un evento. Guarda su propia lista: clear() no vacia la lista del que llama, que
 * la vuelve a pasar justo despues con setData.
 */
public class AdaptertRatings extends ArrayAdapter<UserRatings> {

    private List<UserRatings> mItems = new ArrayList<UserRatings>();

    public AdaptertRatings(Context context) {
        super(context, 0);
    }

    public void setData(List<UserRatings> data) {
        mItems = data != null ? new ArrayList<UserRatings>(data) : new ArrayList<UserRatings>();
    }

    @Override
    public void clear() {
        mItems = new ArrayList<UserRatings>();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public UserRatings getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolderRatings holder;

        if (rowView == null || rowView.getTag() == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.row_ratings, parent, false);
            holder = new ViewHolderRatings();
            holder.inflateHolder(rowView);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolderRatings) rowView.getTag();
        }

        holder.fillView(getContext(), getItem(position));
        return rowView;
    }
}
