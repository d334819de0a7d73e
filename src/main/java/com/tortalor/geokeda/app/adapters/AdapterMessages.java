/*
 * Shows a box of user messages in a paged list, with a loading row after the last message when
 * auto pagination is on. Each message row shows the author, the time, an avatar and the body
 * rendered from HTML. Unread messages get bold text and a distinct background unless the box type
 * passed at construction is 1. Bold and light typefaces are loaded on first use and cached on the
 * adapter for all rows.
 */
package com.tortalor.geokeda.app.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.view.AvatarView;
import com.tortalor.geokeda.app.ws.parsers.URLImageParser;
import com.tortalor.geokeda.common.Utils;
import com.tortalor.geokeda.content.data.Domain;
import com.tortalor.geokeda.content.model.MessageUser;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import z.lib.roboto.util.RobotoTextViewUtils;
import z.lib.roboto.util.RobotoTypefaceManager;
import z.lib.roboto.widget.RobotoTextView;

public class AdapterMessages extends AdapterPagination<MessageUser>{
	private static final int ROW_MESSAGES=0;
	private static final int ROW_PAGINATION=1;
	/**
	 * Box type given by the caller; the value 1 turns off unread styling.
	 */
	private int mTypeBox;
	Typeface mTypefaceLight,mTypefaceBold;
	Spanned htmlSpan;
	public AdapterMessages(Context context,int typeBox,ListenerAdapterAutoPagination listeneAutoPagination) {
		super(context,listeneAutoPagination);
		mTypeBox=typeBox;
		data=new ArrayList<MessageUser>();
	}
	
	@Override
	public int getItemViewType(int pos) {
		int numItems=getNumData();
		// With 15 messages and pagination on, position 15 is the loading row.
		if (showAutoPagination && pos==numItems)
			return ROW_PAGINATION;
		else
			return ROW_MESSAGES;
		}

	@Override
	public int getViewTypeCount() {
		// Two types: message rows and the loading row.
		return 2;
	}
	
	public void setData(List<MessageUser> messages){
		// Copies the list, so later changes by the caller are not seen until the next setData.
		data=new ArrayList<MessageUser>(messages);
	}
	public MessageUser getMessageUser(int position){
		// Returns null when data is null; the position is not range-checked here.
		return data!=null ? data.get(position) : null;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderMessages holderMessage;
		View v=convertView;
		int rowType=getItemViewType(position);
		switch(rowType){
		case ROW_MESSAGES:
			if(v==null || v.getTag()==null){
				LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.row_message_new, null);
				holderMessage=new ViewHolderMessages();
				holderMessage.author=(RobotoTextView)v.findViewById(R.id.rowmessageAuthor);
				holderMessage.date=(RobotoTextView)v.findViewById(R.id.rowmessageDate);
				holderMessage.message=(RobotoTextView)v.findViewById(R.id.rowmessagePost);
				
				holderMessage.avatar=(AvatarView) v.findViewById(R.id.rowmessageAvatar);
				v.setTag(holderMessage);
			}
			holderMessage = (ViewHolderMessages)v.getTag();
			MessageUser message=data.get(position);			
			if(message!=null){
				holderMessage.author.setText(message.thirdUsername);
				// Shows hour and minute, then day and abbreviated month, following the pattern.
				holderMessage.date.setText(Utils.getDateString(message.date, "HH:mm - dd MMM"));
				
				// Html.fromHtml asks this parser for a drawable for each image in the body; a new
				// parser is built on each bind for the row's text view.
				URLImageParser imageParser = new URLImageParser(holderMessage.message, getContext());
				Spanned htmlSpan=Html.fromHtml(message.message, imageParser, null);
				
				holderMessage.message.setText(htmlSpan);
				
				holderMessage.avatar.setUser(message.thirdID);
				ImageLoader.getInstance().displayImage(message.avatar, holderMessage.avatar,Domain.Singleton.getLoadAvatarImageOptions());
				// Type box 1 holds sent messages, which are never shown as unread
				if(!message.read && mTypeBox!=1){
					RobotoTextViewUtils.setTypeface(holderMessage.author, getTypeFaceBold(getContext()));
					RobotoTextViewUtils.setTypeface(holderMessage.message, getTypeFaceBold(getContext()));
					v.setBackgroundColor(getContext().getResources().getColor(R.color.color_messages_bg_unread));	
				}
				else{
					// Both branches set the typefaces and the background so a recycled row does
					// not keep the styling of a previous message.
					RobotoTextViewUtils.setTypeface(holderMessage.author, getTypeFaceLight(getContext()));
					RobotoTextViewUtils.setTypeface(holderMessage.message, getTypeFaceLight(getContext()));
					v.setBackgroundColor(getContext().getResources().getColor(R.color.color_messages_bg_read));
				}
			}
			break;
		case ROW_PAGINATION:
			// This row is inflated fresh on each draw, and the listener is told so the next page
			// can be requested.
			v = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_pagination, null);
			listener.onPaginationViewed();
		}
		return v;
	}
	private static class ViewHolderMessages{
		RobotoTextView author;
		RobotoTextView date;
		RobotoTextView message;		
		AvatarView avatar;		
	}
	
	
	/**
	 * The typeface is fetched on first use and cached; later rows reuse the same Typeface.
	 */
	private Typeface getTypeFaceBold(Context c) {
		if(mTypefaceBold==null){
			
				mTypefaceBold =RobotoTypefaceManager.obtainTypeface(c, 8);
			
		}
		return mTypefaceBold;
	}
	private Typeface getTypeFaceLight(Context c){
		if(mTypefaceLight==null){
			mTypefaceLight =RobotoTypefaceManager.obtainTypeface(c, 2);
		}
		return mTypefaceLight;
	}

}
