/*
 * Builds a menu list with a profile header at position 0, followed by one row per entry of a
 * two-column int table. An entry whose first column is 0 is a section title; otherwise the first
 * column is the icon drawable and the second the text string resource. The header reads the
 * signed-in user and the province from Domain.Singleton. Option rows highlight the selected entry
 * and show message or notification counts. setData and setSelectedItem only change state, which
 * the next getView reads.
 */
package com.tortalor.geokeda.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.tortalor.geokeda.GeoKedaApplication;
import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.view.RoundedImageView;
import com.tortalor.geokeda.content.data.Domain;
import com.nostra13.universalimageloader.core.ImageLoader;

import z.lib.roboto.widget.RobotoTextView;

public class AdapterMenu extends ArrayAdapter<int[][]>{
	
	private static final int ROW_HEADER=0;
	private static final int ROW_SECTION=1;
	private static final int ROW_OPTION=2;
	/**
	 * Each entry holds {icon drawable or 0, string resource}; menu row p reads items[p-1].
	 */
	int[][] items;	
	/**
	 * String resource of the highlighted option, compared with each option's second column.
	 */
	private int selectedItemID;
	
	public AdapterMenu(Context context,int[][] options){
		super(context,0);
		items=options;
	}	
	public int getCount() {
		// One extra row for the header, so 6 entries give 7 rows.
		return items.length+1;
	}
	public void setData(int[][] options){
		items=options;
	}
	public int getItemIdResource(int position){
		// The header maps to the profile string; other positions give their entry's string
		// resource, e.g. position 3 gives items[2][1].
		if(position==0){
			return R.string.menu_profile;
		}
		else				
			return items[position-1][1];
	}
	public  int getItemViewType(int pos) { 
        if (pos == 0)
        	return ROW_HEADER;
        else{
        	/*Tipo secccion o no*/
        	return items[pos-1][0]==0 ? ROW_SECTION : ROW_OPTION; 
        }
        	
        	
    } 
	@Override
	public int getViewTypeCount() {
		// Matches the header, section and option types returned by getItemViewType.
		return 3;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderHeader holderHeader;
		ViewHolderOptions  holderOpt;
		int rowtype=getItemViewType(position);
		View v=convertView;
		switch(rowtype){
		case ROW_HEADER:
			if(v==null || v.getTag()==null){
				LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflating with the parent and false applies the parent's layout params without
				// attaching the view.
				v = vi.inflate(R.layout.row_menu_header, parent,false);
				holderHeader=new ViewHolderHeader();
				holderHeader.avatar=(RoundedImageView) v.findViewById(R.id.rowmenuheaderImage);
				holderHeader.username=(RobotoTextView)v.findViewById(R.id.rowmenuheaderUsername);
				holderHeader.province=(RobotoTextView)v.findViewById(R.id.rowmenuheaderProvince);
				holderHeader.imageProvince=(ImageView)v.findViewById(R.id.parallax_background);
				v.setTag(holderHeader);
			}
			// With no domain or no user the header view is kept and its text fields are cleared
			// for this row.
			if(Domain.Singleton==null || Domain.Singleton.getUser(getContext())==null){
				holderHeader=(ViewHolderHeader)v.getTag();
				holderHeader.username.setText("");
				holderHeader.province.setText("");
			}
			else{				
				holderHeader=(ViewHolderHeader)v.getTag();
				// The province name is shown upper-cased.
				holderHeader.province.setText(Domain.Singleton.getProvince(getContext()).name.toUpperCase());
				// ImageLoader loads the avatar and the province photo into the views
				// asynchronously.
				ImageLoader.getInstance().displayImage(Domain.Singleton.getUser(getContext()).avatar, holderHeader.avatar, Domain.Singleton.getLoadAvatarImageOptions(getContext(),5));
				holderHeader.username.setText(Domain.Singleton.getUser(getContext()).username);
				ImageLoader.getInstance().displayImage(Domain.Singleton.getProvince(getContext()).url_photo, holderHeader.imageProvince, GeoKedaApplication.configurationBlackAlbum());
			}			
			break;
		case ROW_SECTION:
			if(v==null || v.getTag()==null){
				LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.row_menu_section, parent,false);
				holderOpt=new ViewHolderOptions();
				holderOpt.text=(RobotoTextView) v.findViewById(R.id.rowmenusectionText);
				v.setTag(holderOpt);
			}
			holderOpt = (ViewHolderOptions)v.getTag();
			// Section rows show only the text from the entry's second column.
			holderOpt.text.setText(getContext().getResources().getString(items[position-1][1]));
			
			break;
		case ROW_OPTION:
			if(v==null || v.getTag()==null){
				LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.row_menu_option, parent,false);
				holderOpt=new ViewHolderOptions();
				holderOpt.icon=(ImageView)v.findViewById(R.id.rowmenuoptionIcon);
				holderOpt.text=(RobotoTextView)v.findViewById(R.id.rowmenuoptionItem);
				holderOpt.num_msgs=(RobotoTextView)v.findViewById(R.id.rowmenuoptionNumMsgs);
				v.setTag(holderOpt);
			}
			holderOpt = (ViewHolderOptions)v.getTag();
			// For option rows the first column is a drawable id; it is nonzero, since zero would
			// have made the row a section.
			holderOpt.icon.setImageDrawable(getContext().getResources().getDrawable(items[position-1][0]));
			int resourceID=items[position-1][1];
			holderOpt.text.setText(getContext().getResources().getString(resourceID));
			// Both selected states are set on every bind so a recycled row does not keep a
			// previous highlight.
			if(resourceID==selectedItemID){			
				holderOpt.text.setSelected(true);
				holderOpt.icon.setSelected(true);
			}
			else{
				holderOpt.text.setSelected(false);
				holderOpt.icon.setSelected(false);
			}
			// Only the messages and notifications options show a badge, and only when their count
			// is nonzero. All other rows hide it with GONE, which also clears a badge left on a
			// recycled view.
			if(Domain.Singleton.getUser(getContext())!=null && Domain.Singleton.getUser(getContext()).getNumMsgs()!=0 && resourceID==R.string.menu_mensajes){
				holderOpt.num_msgs.setVisibility(View.VISIBLE);
				holderOpt.num_msgs.setText(String.valueOf(Domain.Singleton.getUser(getContext()).getNumMsgs()));
			}
			else if(Domain.Singleton.getUser(getContext())!=null && Domain.Singleton.getUser(getContext()).getNumNotifs()!=0 && resourceID==R.string.menu_notifications){
				holderOpt.num_msgs.setVisibility(View.VISIBLE);
				holderOpt.num_msgs.setText(String.valueOf(Domain.Singleton.getUser(getContext()).getNumNotifs()));
				
			}else{
				holderOpt.num_msgs.setVisibility(View.GONE);
			}
				
			break;
		}
		return v;
	}	
	public void setSelectedItem(int idItem){
		selectedItemID=idItem;
	}
	private static class ViewHolderHeader{
		RobotoTextView username;
		RobotoTextView province;
		ImageView imageProvince;
		RoundedImageView avatar;
	}
	private static class ViewHolderOptions{	
		ImageView icon;
		RobotoTextView text;
		RobotoTextView num_msgs;
	}
}
