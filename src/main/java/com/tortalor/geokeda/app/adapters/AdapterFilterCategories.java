/*
 * Lists categories with an icon, a name and a checkbox. Clicking a checkbox writes its state into
 * the category's selected field and then calls the optional listener. When disableNewsCat is set,
 * one category id is forced checked and disabled. The second constructor passes no listener and
 * can hide every checkbox.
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
import com.tortalor.geokeda.content.model.Category;

import java.util.List;

/** 
 * 
 * This class is an Adapter for list of categories Filter.
 */
public class AdapterFilterCategories  extends ArrayAdapter<Category> {
	
	boolean disableNewsCat;
	ListenerForAdapter mListener;
	boolean hideCheckbox;
	
	
	/**
	 * @param context
	 * @param items
	 * @param disableNewsCat
	 * @param mListener
	 */
	public AdapterFilterCategories(Context context, List<Category> items, boolean disableNewsCat, ListenerForAdapter mListener) {
		// The items go into ArrayAdapter's own store, so getItem and getCount come from the
		// superclass.
		super(context, 0, items);
		this.disableNewsCat = disableNewsCat;
		this.mListener = mListener;
		this.hideCheckbox = false;
	}
	
	
	public AdapterFilterCategories(Context context, List<Category> items, boolean disableNewsCat, boolean hideCheckbox) {
	
		// The cast picks the listener constructor. That constructor writes false to hideCheckbox,
		// so the real value is set after it returns.
		this(context, items, disableNewsCat, (ListenerForAdapter) null);
		
		this.hideCheckbox = hideCheckbox;
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;

		ViewHolderCategories holderCat;
		
		// A view with no holder tag is inflated fresh; a tagged recycled view reuses its holder.
		if (v == null || v.getTag() == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.row_dialogcategories, null);
			
			holderCat = new ViewHolderCategories();
			holderCat.icon  = (ImageView) v.findViewById(R.id.rowdialogcategoriesIcon);
			holderCat.check = (CheckBox) v.findViewById(R.id.rowdialogcategoriesCheckBox);
			holderCat.title = (TextView) v.findViewById(R.id.rowdialogcategoriesTitle);
			
			v.setTag(holderCat);
		} else holderCat = (ViewHolderCategories) v.getTag();
		
		Category cat = getItem(position);
		
		if(cat != null) {
			holderCat.title.setText(cat.name);
			holderCat.icon.setImageDrawable(getContext().getResources().getDrawable(cat.iconResourceRound));
			
			if(cat.id.equals("44") && disableNewsCat) { //ID's category title = NEWS
				// This row gets no new click listener, but its checkbox is disabled and so takes
				// no clicks.
				holderCat.check.setChecked(true);
				holderCat.check.setEnabled(false);
			} else {
				
				holderCat.check.setChecked(cat.selected);
				holderCat.check.setEnabled(true);
				// The position is copied into a final for the anonymous listener. The listener is
				// replaced on each bind, so a recycled checkbox always updates the category now
				// shown.
				final int fPos = position;
				
				holderCat.check.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Writing the click back into the model keeps the choice when the row is
						// recycled, because each bind reads cat.selected again.
						getItem(fPos).selected = ((CheckBox) v).isChecked();
						if(mListener != null)
							mListener.doAction(102);
					}
				});
			}
			
			// hideCheckbox is fixed for the adapter's life, so either every row hides its checkbox
			// or none does.
			if(hideCheckbox)
				holderCat.check.setVisibility(View.GONE);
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
