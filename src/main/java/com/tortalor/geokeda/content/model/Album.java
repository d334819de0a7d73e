/*
 * An album of photos linked to an event and to a category or group, passed between components as a
 * Parcelable. numPhotos is a separate counter that addPhoto and removePhoto keep in step with the
 * photos list, and it is parcelled on its own, apart from the list. Category and group IDs are
 * stored separately, and each getter derives a missing one from the other through Group's mapping.
 */
package com.tortalor.geokeda.content.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

public class Album implements Parcelable {

	public String name;
	public long date;
	public int numPhotos;
	public String event_id;
	public ArrayList<Photo> photos;
	public String url_cover;
	public String author;
	
    private String group_id;
    private String cat_id;
	
	public Album() {
		init();
	}
	
	public Album(String eventID, String categoryID) {
		init();
		
		this.event_id = eventID;
		this.cat_id = categoryID;
	}
	
	/**
	 * Creates the empty photo list that addPhoto and the parcel constructor's readTypedList then
	 * fill.
	 */
	private void init() {
		this.date = 0;
		this.numPhotos = 0;
		this.photos = new ArrayList<Photo>();
	}
	
	// Obtiene el ID de la categoria correspondiente
	public String getCatID() {
		// Returns cat_id when it is set. Otherwise it parses group_id as an int and maps it
		// through Group.getIDCategory. It returns null when both are empty. A non-numeric group_id
		// throws NumberFormatException.
		return TextUtils.isEmpty(this.cat_id) ? 
				!TextUtils.isEmpty(this.group_id) ?
				Group.getIDCategory(Integer.parseInt(this.group_id)) : null : this.cat_id;
	}
	
	// Obtiene el ID del grupo correspondiente
	public String getGroupID() {
		// This mirrors getCatID: it returns group_id when set, otherwise Group.getIDGroup(cat_id)
		// as a string, and null when both are empty.
		return TextUtils.isEmpty(this.group_id) ? 
				!TextUtils.isEmpty(this.cat_id) ? 
				String.valueOf(Group.getIDGroup(this.cat_id)) : null : this.group_id;
	}
	
	public void setGroupID(String idGroup) {
		this.group_id = idGroup;
	}

	public void setCategoryID(String idCategory) {
		this.cat_id = idCategory;
	}
	
	// Metodo auxiliar para añadir fotografias al álbum
	public void addPhoto(Photo photo) {
		// photos is public and may have been set to null, so the list is recreated before adding.
		if (this.photos == null)
			this.photos = new ArrayList<Photo>();
		this.photos.add(photo);
		this.numPhotos++;		
	}
	
	// Metodo auxiliar para eliminar fotografias del álbum
	public void removePhoto(String idPhoto) {
		// Only the first photo whose id matches, ignoring case, is removed, and then the counter
		// drops by one. If nothing matches, both stay unchanged. Breaking right after the removal
		// also keeps the loop from indexing past the shortened list, whose bound len was taken
		// before the removal.
		if (this.photos != null) {
			int len = this.photos.size();
			for (int i=0; i < len; i++) {
				if (this.photos.get(i).id.equalsIgnoreCase(idPhoto)) {
					this.photos.remove(i);
					this.numPhotos--;
					break;
				}
			}
		}
	}	

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.name);
		dest.writeLong(this.date);
		dest.writeInt(this.numPhotos);
		dest.writeString(this.event_id);
		dest.writeString(this.url_cover);
		dest.writeString(this.author);
		// The list is written between author and group_id, and the parcel constructor reads it
		// back at the same position.
		dest.writeTypedList(this.photos);
		dest.writeString(this.group_id);
		dest.writeString(this.cat_id);
	}

	private Album(Parcel in) {
		// this() runs init, which creates the empty list that readTypedList fills below.
		this();
		this.name = in.readString();
		this.date = in.readLong();
		this.numPhotos = in.readInt();
		this.event_id = in.readString();
		this.url_cover = in.readString();
		this.author = in.readString();
		in.readTypedList(this.photos, Photo.CREATOR);
		this.group_id = in.readString();
		this.cat_id = in.readString();
	}

	public static final Parcelable.Creator<Album> CREATOR = new Parcelable.Creator<Album>() {

		@Override
		public Album createFromParcel(Parcel source) {
			return new Album(source);
		}

		@Override
		public Album[] newArray(int size) {
			return new Album[size];
		}
	};


}
