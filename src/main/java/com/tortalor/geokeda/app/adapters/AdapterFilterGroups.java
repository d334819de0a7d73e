/*
 * Lists groups with an icon, a title and a checkbox, reading rows from its own groups list;
 * ArrayAdapter's store is left empty. Clicking a checkbox writes its state into the group's
 * selected field and then calls the optional listener. setData swaps the list the rows come from.
 */
package com.tortalor.geokeda.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.content.model.Group;

import java.util.List;

/**
 * 
 * This class is an Adapter for list of groups Filter.
 */
public class AdapterFilterGroups extends ArrayAdapter<Group> {

	/**
	 * The list the rows are read from; getCount, getView and the click handler all index into it.
	 */
	private List<Group> groups;
	ListenerForAdapter mListener;
	
	/**
	 * @param context
	 */
	public AdapterFilterGroups(Context context, List<Group> groups, ListenerForAdapter listenerForAdapter) {
		super(context, 0);
		this.groups = groups;
		this.mListener = listenerForAdapter;
	}

	@Override
	public int getCount() {
		// The row count comes from groups, not from the superclass store.
		return groups.size();
	}
	
	
	/** Set the data of the adapter.
	 * @param _groups
	 */
	public void setData(List<Group> _groups) {
		// Replaces the list by reference; the rows show it from the next redraw.
		groups = _groups;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;

		ViewHolderCategories holderCat;

		// Reuses the category row layout and its view ids.
		if (v == null || v.getTag() == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.row_dialogcategories, null);

			holderCat = new ViewHolderCategories();
			holderCat.icon = (ImageView) v.findViewById(R.id.rowdialogcategoriesIcon);
			holderCat.check = (CheckBox) v.findViewById(R.id.rowdialogcategoriesCheckBox);
			holderCat.title = (TextView) v.findViewById(R.id.rowdialogcategoriesTitle);

			v.setTag(holderCat);
		} else
			holderCat = (ViewHolderCategories) v.getTag();

		Group group = groups.get(position);

		if (group != null) {
			holderCat.title.setText(group.title);
			// The icon is whatever drawable resource getIconPinmap returns for this group.
			holderCat.icon.setImageDrawable(getContext().getResources().getDrawable(group.getIconPinmap()));
			
			holderCat.check.setChecked(group.selected);
			
			// The position is captured for the listener, which is replaced on each bind so a
			// recycled checkbox updates the group now shown.
			final int fPos = position;
			holderCat.check.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The click writes back into the list, so the next bind's setChecked shows the
					// same state after recycling.
					groups.get(fPos).selected = ((CheckBox) v).isChecked();
					
					if(mListener != null)
						mListener.doAction(102);
				}
			});
		}

		return v;
	}
	

	/*******************************************************************
	 ****************************** HOLDER *****************************
	 *******************************************************************/

	private static class ViewHolderCategories {
		CheckBox check;
		ImageView icon;
		TextView title;
	}
}
