/*
 * Lists groups either as full-width rows or as grid cells, chosen once in the constructor. Both
 * layouts show the group icon, title and member count. The list layout also shows a header
 * background image and the description, and its height is fixed from a dimension resource. Rows
 * are recycled through a small view holder kept in each view's tag.
 */
package com.tortalor.geokeda.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.common.Utils;
import com.tortalor.geokeda.content.model.Group;

import java.util.ArrayList;
import java.util.List;

import z.lib.roboto.widget.RobotoTextView;

public class AdapterGroups extends ArrayAdapter<Group> {

	/**
	 * Backing list read by getCount, getGroup and getView.
	 */
	List<Group> groups=new ArrayList<Group>();
	private boolean mGrid;
	private final static int ROW_LIST=0;
	private final static int ROW_GRID=1;
	public AdapterGroups(Context context, boolean grid) {
		super(context, 0);
		mGrid=grid;
	}
	public int getCount() {
		return groups.size();
	}	
	public void setList(List<Group> listGroups) {
		// Keeps the given list itself rather than a copy, so each redraw reads whatever the
		// caller's list holds at that time.
		groups=listGroups;
	}

	public Group getGroup(int position){		
		return groups.get(position);
	}

	@Override
	public int getItemViewType(int position) {
		// Every position gets the same type, so a recycled view always matches the layout in use.
		return mGrid ? ROW_GRID : ROW_LIST;
	}
	@Override
	public int getViewTypeCount() {
		// Declares both types even though one adapter instance only ever returns one of them.
		return 2;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int rowType=getItemViewType(position);
		ViewHolderGroups holder;
		View v=convertView;
		switch(rowType){
		case ROW_LIST:
			if(v==null || v.getTag()==null){
				LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.row_group, null);
				holder=new ViewHolderGroups();

				holder.icon=(ImageView)v.findViewById(R.id.rowgroupIcon);
				holder.title=(RobotoTextView)v.findViewById(R.id.rowgroupTitle);
				holder.numParticipants=(RobotoTextView)v.findViewById(R.id.rowgroupParticipants);
				holder.description=(RobotoTextView)v.findViewById(R.id.rowgroupDescription);
				holder.background=(ImageView)v.findViewById(R.id.parallax_background);
				v.setTag(holder);
			}
			holder = (ViewHolderGroups)v.getTag();
			Group group=groups.get(position);

			if(group!=null){
				holder.icon.setImageResource(group.getIconPinmap());
				holder.background.setImageResource(group.getHeaderImage(getContext()));
				
				holder.title.setText(groups.get(position).title);
				// Exactly one member uses the singular text; zero and larger counts use the
				// numbered form.
				if(groups.get(position).numParticipants==1){
					holder.numParticipants.setText(getContext().getString(R.string.one_member));
				}
				else{
					holder.numParticipants.setText(getContext().getString(R.string.n_members,String.valueOf(groups.get(position).numParticipants)));
				}
				if(Utils.isNullOrEmpty(groups.get(position).description)){
					// INVISIBLE rather than GONE keeps the description's space in the row.
					holder.description.setVisibility(View.INVISIBLE);
				}
				else{
					holder.description.setVisibility(View.VISIBLE);
					holder.description.setText(groups.get(position).description);
				}
			}		
			// Set on each bind, so every list row takes the height from dim_row_group_h regardless
			// of the inflated layout.
			v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)getContext().getResources().getDimension(R.dimen.dim_row_group_h)));
			break;
		case ROW_GRID:
			if(v==null || v.getTag()==null){
				LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.row_group_grid, null);
				holder=new ViewHolderGroups();
				holder.icon=(ImageView)v.findViewById(R.id.rowgroupIcon);
				holder.title=(RobotoTextView)v.findViewById(R.id.rowgroupTitle);
				holder.numParticipants=(RobotoTextView)v.findViewById(R.id.rowgroupParticipants);
				v.setTag(holder);
			}
			holder = (ViewHolderGroups)v.getTag();
			group=groups.get(position);
			if(group!=null){
				holder.icon.setImageResource(group.getIconPinmap());
				holder.title.setText(groups.get(position).title);
				
				if(groups.get(position).numParticipants==1){
					holder.numParticipants.setText(getContext().getString(R.string.one_member));
				}
				else{
					// Grid cells format the count with Utils.formatNumber, while list rows show
					// the plain number.
					holder.numParticipants.setText(getContext().getString(R.string.n_members,Utils.formatNumber(groups.get(position).numParticipants)));
				}
			}		
			break;
		}
		return v;

	}
	/**
	 * Grid rows fill only icon, title and numParticipants; description and background stay null
	 * there and are used only by list rows.
	 */
	private static class ViewHolderGroups{
		ImageView icon;
		RobotoTextView title;
		RobotoTextView numParticipants;
		RobotoTextView description;		
		ImageView background;
	}
}
