/*
 * Lists users with an avatar and a name, using the data list inherited from AdapterPagination.
 * When showAutoPagination is on, one extra row follows the last user. getView inflates that row
 * and calls listener.onPaginationViewed each time it is drawn.
 */
package com.tortalor.geokeda.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.view.AvatarView;
import com.tortalor.geokeda.content.data.Domain;
import com.tortalor.geokeda.content.model.UserGeneralList;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import z.lib.roboto.widget.RobotoTextView;

public class AdapterGeneralUserList extends AdapterPagination<UserGeneralList> {
	
	/**
	 * View-type codes 0 and 1, matching getViewTypeCount.
	 */
	protected static final int ROW_GENERALUSERLIST = 0, ROW_PAGINATION = 1;


	/**
	 * @param context
	 */
	public AdapterGeneralUserList(Context context, ListenerAdapterAutoPagination listener) {
		super(context, listener);
		
		// Starts empty so the adapter can draw before any users are set.
		data = new ArrayList<UserGeneralList>();
	}
	
	
	@Override
	public int getItemViewType(int position) {
		// The row at position getNumData() is the pagination row when showAutoPagination is set;
		// for example, if getNumData() returns 10, position 10 is that row.
		return showAutoPagination && position == getNumData() ? ROW_PAGINATION : ROW_GENERALUSERLIST;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	
	public String getIDUser(int position){
		// Reads straight from data, so the position must be a user row and not the pagination row.
		return data.get(position).id;
	}
	
	public void setData(List<UserGeneralList> data) {
		// Copies the given list, so later changes to the caller's list do not reach the adapter.
		this.data = new ArrayList<UserGeneralList>(data);
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		int type = getItemViewType(position);
		
		ViewHolderUserList holderUsers;
		
		switch (type) {
		case ROW_GENERALUSERLIST:

			if (v == null || v.getTag() == null) {
				LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.row_user, null);

				holderUsers = new ViewHolderUserList();

				holderUsers.username = (RobotoTextView) v.findViewById(R.id.rowgeneraluserlistName);
				holderUsers.avatar = (AvatarView) v.findViewById(R.id.rowgeneraluserlistImage);

				v.setTag(holderUsers);
			} else
				holderUsers = (ViewHolderUserList) v.getTag();

			UserGeneralList userlist = data.get(position);
			// Gives the avatar view the user id before the image is requested.
			holderUsers.avatar.setUser(userlist.id);
			
			ImageLoader.getInstance().displayImage(
					userlist.avatar,
					holderUsers.avatar,
					Domain.Singleton.getLoadAvatarImageOptions());
			
			holderUsers.username.setText(userlist.username);
			break;

		case ROW_PAGINATION:
			// A new pagination row is inflated on every call, with no holder.
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.row_pagination, null);
			
			// Called each time the row is drawn, which can happen more than once for the same
			// position.
			listener.onPaginationViewed();
			break;

		default:
			break;
		}

		return v;
	}

	// ******************************************
	// HOLDER
	// ******************************************
	private static class ViewHolderUserList {
		RobotoTextView username;
		AvatarView avatar;
	}
	
}
