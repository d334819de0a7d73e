/*
 * Shows a ranking of top members, with rank, name and rating. setData supplies the list, and
 * getCount and getView read it directly instead of ArrayAdapter's own storage. getIDUser maps a
 * tapped position back to the member's id.
 */
package com.tortalor.geokeda.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RatingBar;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.content.model.UserTopMember;

import java.util.ArrayList;
import java.util.List;

import z.lib.roboto.widget.RobotoTextView;

public class AdapterTopMembers extends ArrayAdapter<UserTopMember> {

    /**
     * Starts empty, so getCount returns 0 before setData is called.
     */
    List<UserTopMember> topMembers = new ArrayList<UserTopMember>();
    public AdapterTopMembers(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    @Override
    public int getCount() {
        return topMembers.size();
    }

    /**
     * Only the reference changes. The caller must notify the adapter for the rows to redraw.
     */
    public void setData(List<UserTopMember> data) {
        topMembers = data;
    }


    public String getIDUser(int position) {
        return topMembers.get(position).id;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderTopMembers holder;
        View rowView = convertView;

        if (rowView != null && rowView.getTag() != null) {
            holder = (ViewHolderTopMembers) rowView.getTag();
        } else {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.row_topmember, null);
            holder = new ViewHolderTopMembers();

            holder.position = (RobotoTextView) rowView.findViewById(R.id.rowtopmemberPosition);
            holder.name = (RobotoTextView) rowView.findViewById(R.id.rowtopmemberName);
            holder.tvScore = (RobotoTextView) rowView.findViewById(R.id.profileScore);
            holder.rbRating = (RatingBar) rowView.findViewById(R.id.profileRatingBar);
            holder.tvNumRatings = (RobotoTextView) rowView.findViewById(R.id.profileNumRatingsTV);

            rowView.setTag(holder);
        }

        UserTopMember topmember = topMembers.get(position);

        if (topmember != null) {
            // The rank is the list position plus one, so the list is expected to arrive in ranking
            // order.
            holder.position.setText(String.valueOf(position + 1));
            holder.name.setText((topmember).username);

            // A rating of 0 is read as no rating. The placeholder text replaces the score, and
            // both the stars and the rating count are hidden.
            if ((topmember).rating_user != 0) {
                // Formats with one decimal in the default locale. For example, 3.75 shows as 3.8,
                // or as 3,8 where the comma is the decimal separator.
                holder.tvScore.setText(String.format("%.1f", (topmember).rating_user));
                holder.rbRating.setRating( (float)(topmember).rating_user);
                holder.rbRating.setVisibility(View.VISIBLE);
                holder.tvNumRatings.setVisibility(View.VISIBLE);
                // The rating count is substituted into the num_ratings format string.
                holder.tvNumRatings.setText(getContext().getResources().getString(R.string.num_ratings, ((topmember).count_rating)));
            } else {
                holder.tvScore.setText(R.string.rating_without);
                holder.rbRating.setVisibility(View.GONE);
                holder.tvNumRatings.setVisibility(View.GONE);
            }
        }



        return rowView;
    }

    /**
     * Caches the row's views, so lookups happen once per inflated row.
     */
    private static class ViewHolderTopMembers {
        RobotoTextView name;
        RobotoTextView position;

        private RobotoTextView tvScore, tvNumRatings;
        private RatingBar rbRating;
    }
}
