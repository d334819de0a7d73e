/*
 * Shows a group's wall of posts in a paged list, where top-level posts and replies use separate
 * layouts and a loading row can follow the last post. getItemViewType picks the row kind for each
 * position. getView then inflates or reuses the matching layout, fills it through
 * ViewHolderRowPost and makes a tap on the photo open ActivityZoomImage. The loading row tells the
 * pagination listener it was shown so more posts can be requested. setData replaces the inherited
 * data list with a copy.
 */
package com.tortalor.geokeda.app.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.activities.ActivityZoomImage;
import com.tortalor.geokeda.app.view.viewholder.ViewHolderRowPost;
import com.tortalor.geokeda.content.data.Domain;
import com.tortalor.geokeda.content.model.Post;

import java.util.ArrayList;
import java.util.List;

public class AdapterGroupWall extends AdapterPagination<Post>{
	private static final int ROW_GROUPWALL=0;
	private static final int ROW_GROUPWALLRESPONSE=1;
	private final static int ROW_PAGINATION=2;
	private  ListenerForAdapterWall mListenerForActions;
	/**
	 * When true, top-level rows are filled with the reply option; reply rows always pass false.
	 */
	public boolean withReplyPost;
	/**
	 * Lets the user edit every post; without it only posts whose thirdID matches the signed-in
	 * user's id, ignoring case, are editable.
	 */
	private boolean mHasPermission=false;
	
	public AdapterGroupWall(Context context, Fragment fragment,int textViewResourceId,ListenerAdapterAutoPagination listeneAutoPagination, ListenerForAdapterWall listenerForActions, boolean hasPermission){
		super(context,listeneAutoPagination);
		data=new ArrayList<Post>();
		mListenerForActions=listenerForActions;
		withReplyPost=true;
		mHasPermission=hasPermission;

	}
	/**
	 * Runs the first constructor, then replaces its default of true for withReplyPost.
	 */
	public AdapterGroupWall(Context context, Fragment fragment,int textViewResourceId,ListenerAdapterAutoPagination listeneAutoPagination, ListenerForAdapterWall listenerForActions,boolean withReplyPost, boolean hasPermission){
		this(context,fragment,textViewResourceId,listeneAutoPagination,listenerForActions,hasPermission);
		this.withReplyPost=withReplyPost;
	}
	@Override
	public int getItemViewType(int pos) {
		int numItems=getNumData();
		// With auto pagination on, the position just past the last post is the loading row; with
		// 20 posts that is position 20.
		if (showAutoPagination && pos==numItems)
			return ROW_PAGINATION;
		else
			return data.get(pos).replyID.equals("0") ? ROW_GROUPWALL:ROW_GROUPWALLRESPONSE;
	}

	@Override
	public int getViewTypeCount() {
		// Must cover the three values getItemViewType returns, so the list recycles each layout
		// only for rows of its own kind.
		return 3;
	}
	public interface ListenerForAdapterWall{
		/**
		 * Action codes for the id argument of doAction.
		 */
		public int ACTION_REPLY_POST=101;
		public int ACTION_OPTIONS_WALL=102;
		public void doAction(int id, Post postSelected, View v);
	}
	public void setData(List<Post> comments){
		data=new ArrayList<Post>(comments);
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderRowPost holderPosts;
		View v=convertView;
		int rowType=getItemViewType(position);
		switch(rowType){
		case ROW_GROUPWALL:
			if(v==null || v.getTag()==null){
				LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.row_grouppost, null);
				holderPosts=new ViewHolderRowPost();
				holderPosts.inflateView(v);		
				v.setTag(holderPosts);
			}
			holderPosts = (ViewHolderRowPost)v.getTag();
			Post post=data.get(position);
			if(post!=null){
				
				boolean canEdit=(mHasPermission || Domain.Singleton.getUser(getContext()).id.equalsIgnoreCase(post.thirdID));
				holderPosts.fillRowPost(getContext(),post,withReplyPost,canEdit,mListenerForActions);
				// The row position is stored on the photo view so the click handler reads the
				// position of the row currently bound, not the one a recycled view held before.
				holderPosts.imageViewPhoto.setTag(position);
				holderPosts.imageViewPhoto.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Reads the bound position back from the tag and opens the zoom screen
						// with that post's photo.
						int position=(Integer) v.getTag();
						Post post=data.get(position);
						if(post!=null){
							getContext().startActivity(new Intent(getContext(),ActivityZoomImage.class).putExtra("photo", post.photo));
						}
					}
				});
			}
			break;
		case ROW_GROUPWALLRESPONSE:
			if(v==null || v.getTag()==null){
				LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.row_grouppostresponse, null);
				holderPosts=new ViewHolderRowPost();
				holderPosts.inflateView(v);		
				v.setTag(holderPosts);
			}
			holderPosts = (ViewHolderRowPost)v.getTag();
			post=data.get(position);
			if(post!=null){
				boolean canEdit=(mHasPermission || Domain.Singleton.getUser(getContext()).id.equalsIgnoreCase(post.thirdID));
				// Replies are never offered the reply option, whatever withReplyPost holds.
				holderPosts.fillRowPost(getContext(),post,false,canEdit,mListenerForActions);
				holderPosts.imageViewPhoto.setTag(position);
				holderPosts.imageViewPhoto.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int position=(Integer) v.getTag();
						Post post=data.get(position);
						if(post!=null){
							getContext().startActivity(new Intent(getContext(),ActivityZoomImage.class).putExtra("photo", post.photo));
						}
					}
				});
			}
			break;
			
		case ROW_PAGINATION:
			// This row is always inflated fresh rather than recycled. Each time it is drawn the
			// listener is told, so reaching the end of the list asks for the next page.
			v = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_pagination, null);
			listener.onPaginationViewed();
		}
		return v;
	}
	
	
}
