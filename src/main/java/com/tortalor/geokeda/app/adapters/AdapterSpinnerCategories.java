/*
 * Feeds a spinner with categories, each shown as an icon and a name on alternating row
 * backgrounds. The same row is used for the closed spinner and for its drop-down. Besides drawing
 * rows, the adapter maps between list positions and category ids, so callers can read a selection
 * or restore one.
 */
package com.tortalor.geokeda.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.content.model.Category;

import java.util.List;

public class AdapterSpinnerCategories extends ArrayAdapter<Category> {
    private List<Category> categories;

    public AdapterSpinnerCategories(Context context, int textViewResourceId, List<Category> categories) {
        // Only the resource id goes to ArrayAdapter. The list is kept here, and rows always come
        // from row_spinnercategories.
        super(context, textViewResourceId);
        this.categories = categories;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    public List<Category> getListOfCategories () {
        return categories;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Cuando se muestra la lista desplegable tambien vuelvo a mostrar en el mismo formato
        return getView(position, convertView, parent);
    }

    public String getIDOfCategory (int position) {
        return categories.get(position).id;
    }

    /**
     * Searches the list in order, comparing ids with equals. An id not in the list, or a null id,
     * gives position 0, the first category.
     */
    public int getPositionOfCategory (String catID) {

        for (int i=0; i<categories.size(); i++) {
            if (categories.get(i).id.equals(catID))
                return i;
        }

        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row;
        // Recycled rows are reused as they are, and their views are looked up again on every bind.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.row_spinnercategories, null);
        }
        else {
            row = convertView;
        }

        ImageView imageView = (ImageView) row.findViewById(R.id.rowspinnercategoriesIcon);
        imageView.setImageDrawable(getContext().getResources().getDrawable(categories.get(position).iconResourceRound));
        TextView textView = (TextView) row.findViewById(R.id.rowspinnercategoriesTitle);
        textView.setText(categories.get(position).name);

        // Even positions take the even background and odd positions take the odd one; for example,
        // position 3 is odd.
        if (position % 2 == 0)
        {
            row.setBackgroundResource(R.drawable.background_row_even);
        }
        else {
            row.setBackgroundResource(R.drawable.background_row_odd);
        }
        return row;
    }
}
