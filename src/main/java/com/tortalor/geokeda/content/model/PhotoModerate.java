/*
 * Extends Photo with eight more fields and carries them through a parcel after Photo's own fields.
 * IdComparator sorts instances by the id inherited from Photo.
 */
package com.tortalor.geokeda.content.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;

public class PhotoModerate extends Photo implements Parcelable {
	
	public String titulo;
	public String eid;
	public String group_id;
	public String explicacion;
	public String causa;
	public String username_reporta;
	public long fecha_reporte;
	public String cat_id;
	
	public PhotoModerate(){
		super();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The base class writes its part first, so the Parcel constructor must call super(in)
		// before reading these fields, in this same order.
		super.writeToParcel(dest, flags);
		
		dest.writeString(titulo);
		dest.writeString(eid);
		dest.writeString(group_id);
		dest.writeString(explicacion);
		dest.writeString(causa);
		dest.writeString(username_reporta);
		dest.writeLong(fecha_reporte);
		dest.writeString(cat_id);
	}

	private PhotoModerate(Parcel in){
		super(in);
		
		// super(in) has already consumed Photo's part of the parcel, so these reads start at
		// titulo.
		titulo = in.readString();
		eid = in.readString();
		group_id = in.readString();
		explicacion = in.readString();
		causa = in.readString();
		username_reporta = in.readString();
		fecha_reporte = in.readLong();
		cat_id = in.readString();
	}

    public static final Parcelable.Creator<PhotoModerate> CREATOR = new Parcelable.Creator<PhotoModerate>()
    {
    	@Override
		public PhotoModerate createFromParcel(Parcel source) {
    		return new PhotoModerate(source);
    	}

    	@Override
		public PhotoModerate[] newArray(int size) {
    		return new PhotoModerate[size];
    	}
    };

	// Comparadores //

	/**
     * Un comparador para usar en un sort()
     */
	public static class IdComparator implements Comparator<PhotoModerate> {
		@Override
		public int compare(PhotoModerate o1, PhotoModerate o2) {
			// Ascending order by the inherited id's own compareTo.
			return o1.id.compareTo(o2.id);
		}
	 }
}
