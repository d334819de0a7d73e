/*
 * Shows only the names of plan categories. Rows come from its own mItems list, and ArrayAdapter's
 * store is left empty. setData swaps the list, and getView looks rows up through the
 * bounds-checked getData.
 */
package com.tortalor.geokeda.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.content.model.CategoryForPlans;

import java.util.List;

public class AdapterFilterCategoriesForPlans extends ArrayAdapter<CategoryForPlans> {
	
	/**
	 * Held by reference, so changes the caller makes to the list appear on the next redraw.
	 */
	List<CategoryForPlans> mItems;
	
	
	/**
	 * @param context
	 * @param items
	 */
	public AdapterFilterCategoriesForPlans(Context context, List<CategoryForPlans> items) {
		super(context, 0);
		mItems = items;
	}
	
	@Override
	public int getCount() {
		// The row count comes from mItems, not from the superclass store.
		return mItems.size();
	}
	
	public CategoryForPlans getData(int position) {
		// Returns null for a null list or for a position outside 0 to size-1; for example,
		// position 3 of a 3-item list gives null.
		return mItems != null && position >= 0 && position < mItems.size() ? mItems.get(position) : null;
	}
	
	public void setData(List<CategoryForPlans> categories) {
		mItems = categories;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		
		ViewHolderCategories holderCat;
		
		// A view with no holder tag is inflated fresh; a tagged recycled view reuses its holder.
		if (v == null || v.getTag() == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.row_dialogcategories_for_plans, null);
			
			holderCat = new ViewHolderCategories();
			
			holderCat.title = (TextView) v.findViewById(R.id.rowdialogcategoriesTitle);
			
			v.setTag(holderCat);
		} else holderCat = (ViewHolderCategories) v.getTag();
		
		CategoryForPlans cat = getData(position);
		
		// A null category leaves the row's text unchanged.
		if(cat != null) {
			holderCat.title.setText(cat.name);
		}
		
		return v;
	}
	
	
	/*******************************************************************
	 ****************************** HOLDER *****************************
	 *******************************************************************/
	
	private static class ViewHolderCategories {
		TextView title;
	}
	
}
