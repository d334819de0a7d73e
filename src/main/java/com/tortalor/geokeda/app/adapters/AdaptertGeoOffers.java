package com.tortalor.geokeda.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.view.viewholder.ViewHolderGeoOffers;
import com.tortalor.geokeda.content.model.GeoOffer;

import java.util.ArrayList;
import java.util.List;

/**
 * Geo offer cells for the asymmetric grid. Keeps its own list reference, so clear() never empties
 * the list the fragment keeps and passes back with setData.
 */
public class AdaptertGeoOffers extends ArrayAdapter<GeoOffer> {

	List<GeoOffer> mItems;

	public AdaptertGeoOffers(Context context, List<GeoOffer> items) {
		super(context, 0);
		mItems = items != null ? items : new ArrayList<GeoOffer>();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public GeoOffer getItem(int position) {
		return position >= 0 && position < mItems.size() ? mItems.get(position) : null;
	}

	public void setData(List<GeoOffer> items) {
		mItems = items != null ? items : new ArrayList<GeoOffer>();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolderGeoOffers holder;
		if (v == null || v.getTag() == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.row_geooffer, parent, false);
			holder = new ViewHolderGeoOffers();
			holder.inflateHolder(v);
			v.setTag(holder);
		} else {
			holder = (ViewHolderGeoOffers) v.getTag();
		}
		holder.fillView(getContext(), getItem(position));
		return v;
	}
}
