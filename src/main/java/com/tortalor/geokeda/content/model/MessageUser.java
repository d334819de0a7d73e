/*
 * Holds one message exchanged with another user: that user's id, name and avatar, a reply id, a
 * timestamp and a read flag. It passes between Android components as a Parcelable.
 * MessageUserComparator sorts messages newest first by date.
 */
package com.tortalor.geokeda.content.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;

public class MessageUser implements Parcelable {
	
	public String id;
	public String thirdID;
	public String thirdUsername;
	public String replyID;
	public String message;
	public long date;
	public boolean read;
	public String avatar;
	
	public MessageUser(){
		init();
	}
	
	/**
	 * The fromID and fromUsername arguments are stored in thirdID and thirdUsername.
	 */
	public MessageUser(String id, String fromID, String fromUsername, String replyID, String message, long date, boolean read, String avatar){
		init();
		
		this.id = id;
		this.thirdID = fromID;
		this.thirdUsername = fromUsername;
		this.replyID = replyID;
		this.message = message;
		this.date = date;
		this.read = read;
		this.avatar = avatar;
	}

	private void init(){
		this.id = "";
		this.thirdID = "";
		this.thirdUsername = "";
		// replyID defaults to "0" instead of an empty string.
		this.replyID = "0";
		this.message = "";
		this.date = 0;
		this.read = false;
		this.avatar = "";
	}

	/**
     * Un comparador para usar en un sort()
     */
	public static class MessageUserComparator implements Comparator<MessageUser> {
		@Override
		public int compare(MessageUser o1, MessageUser o2) {
			// Both dates are boxed so Long.compareTo can be used, and comparing o2 to o1 reverses
			// the order. For example, dates 200 and 100 put the message dated 200 first.
			Long fecha1 = o1.date;
			Long fecha2 = o2.date;
			
			return fecha2.compareTo(fecha1);	//Descendente
		}
		 
	 }

	// ***** Parcelable Implementation *****

	private MessageUser(Parcel in){
		// Reads fields in the same order and types that writeToParcel writes them, with read
		// carried as one byte where nonzero means true.
		readFromParcel(in);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(thirdID);
		dest.writeString(thirdUsername);
		dest.writeString(replyID);
		dest.writeString(message);
		dest.writeLong(date);
		dest.writeByte((byte) (read ? 1 : 0));
		dest.writeString(avatar);
	}
	
	public void readFromParcel(Parcel in) {
		id = in.readString();
		thirdID = in.readString();
		thirdUsername = in.readString();
		replyID = in.readString();
		message = in.readString();
		date = in.readLong();
		read = in.readByte() != 0;
		avatar = in.readString();
	}
	
	public static final Parcelable.Creator<MessageUser> CREATOR = new Parcelable.Creator<MessageUser>() {
		public MessageUser createFromParcel(Parcel in) {
            return new MessageUser(in);
        }

        public MessageUser[] newArray(int size) {
            return new MessageUser[size];
        }
	};
}
