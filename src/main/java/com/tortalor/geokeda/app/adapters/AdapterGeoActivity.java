/*
 * Feeds geo activities to an Android list view, one row per item of the adapter's own list rather
 * than ArrayAdapter's internal storage. setData replaces that list, and getView reuses or inflates
 * a row and lets the view holder fill it.
 */
package com.tortalor.geokeda.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.view.viewholder.ViewHolderGeoActivity;
import com.tortalor.geokeda.content.model.GeoActivity;

import java.util.ArrayList;
import java.util.List;

public class AdapterGeoActivity extends ArrayAdapter<GeoActivity> {

	/**
	 * Backing list read by getCount, getGeoActivity and getView; the constructor adds nothing to
	 * ArrayAdapter's own storage.
	 */
	List<GeoActivity> mGeoActivities=new ArrayList<GeoActivity>();

	public AdapterGeoActivity(Context context) {
		super(context, 0);
	}

	@Override
	public int getCount() {
		return mGeoActivities.size();
	}	

	public void setData(List<GeoActivity> data){
		// Copies the given list, so later changes to the caller's list are not seen; no change
		// notification is sent here.
		mGeoActivities=new ArrayList<GeoActivity>(data);
	}

	public GeoActivity getGeoActivity(int position){
		// Returns null instead of throwing for positions out of range, e.g. -1 or a position equal
		// to the size.
		return mGeoActivities!=null && position>=0 && position<mGeoActivities.size() ? mGeoActivities.get(position) : null;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderGeoActivity holder;
		View v=convertView;
		// A recycled view without a holder tag is treated like a new one and inflated again.
		if(v==null || v.getTag()==null){
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.row_geoactivity, null);
			holder=new ViewHolderGeoActivity();
			holder.inflateHolder(v);		
			v.setTag(holder);
		}		
		holder = (ViewHolderGeoActivity)v.getTag();
		GeoActivity mGeoActivity=mGeoActivities.get(position);

		holder.fillView(getContext(),mGeoActivity);		
		return v;
	}	
}
