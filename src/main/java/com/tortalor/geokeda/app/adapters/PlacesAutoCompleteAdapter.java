package com.tortalor.geokeda.app.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.tortalor.geokeda.content.model.PlaceAutocomplete;

import java.util.ArrayList;
import java.util.List;

/**
 * Sugerencias de lugares para un AutoCompleteTextView. Los datos llegan de fuera (setData), asi
 * que el filtro devuelve la lista actual sin filtrar. El texto de cada fila es item.toString().
 */
public class PlacesAutoCompleteAdapter extends ArrayAdapter<PlaceAutocomplete> {

	private List<PlaceAutocomplete> mItems = new ArrayList<PlaceAutocomplete>();

	public PlacesAutoCompleteAdapter(Context context, int resource) {
		super(context, resource);
	}

	public void setData(ArrayList<PlaceAutocomplete> data) {
		mItems = new ArrayList<PlaceAutocomplete>(data);
	}

	@Override
	public void clear() {
		mItems.clear();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public PlaceAutocomplete getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				List<PlaceAutocomplete> current = new ArrayList<PlaceAutocomplete>(mItems);
				results.values = current;
				results.count = current.size();
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				if (results != null && results.count > 0)
					notifyDataSetChanged();
				else
					notifyDataSetInvalidated();
			}

			@Override
			public CharSequence convertResultToString(Object resultValue) {
				return resultValue == null ? "" : resultValue.toString();
			}
		};
	}
}
