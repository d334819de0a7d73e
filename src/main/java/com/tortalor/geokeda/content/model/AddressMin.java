/*
 * Holds a one-line address text with its coordinates and passes it between Android components as a
 * Parcelable. The text is either given directly or built from an android.location.Address by
 * joining its street, street number, city and sub-admin area with ", ". The feature name is used
 * only when all four of those are empty. The parcel constructor reads text, latitude and longitude
 * in the same order that writeToParcel writes them.
 */
package com.tortalor.geokeda.content.model;

import android.location.Address;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tortalor.geokeda.common.Utils;

public class AddressMin implements Parcelable {

	public String direccion;
	public double latitud, longitud;
	
	public AddressMin() {
	}
	
	public AddressMin(String dir, double lat, double lng) {
		this.direccion = dir;
		this.latitud = lat;
		this.longitud = lng;
	}
	
	/**
	 * Each part is added only when it is non-empty, and it gets a ", " prefix only if the text
	 * already holds something, so the result never starts with a separator. Example: street
	 * "Mayor" with no number and city "Cartagena" gives "Mayor, Cartagena".
	 */
	public AddressMin(Address dir) {
		this.latitud = dir.getLatitude();
		this.longitud = dir.getLongitude();
		this.direccion = "";
		if (!TextUtils.isEmpty(dir.getThoroughfare()))				// Nombre de la calle
			this.direccion = dir.getThoroughfare();
		if (!TextUtils.isEmpty(dir.getSubThoroughfare())) {			// Numero de calle
			if (this.direccion.equals(""))
				this.direccion = dir.getSubThoroughfare();
			else
				this.direccion = this.direccion.concat(", ").concat(dir.getSubThoroughfare());
		}
		if (!TextUtils.isEmpty(dir.getLocality())) {				// Nombre de la ciudad
			if (this.direccion.equals(""))
				this.direccion = dir.getLocality();
			else
				this.direccion = this.direccion.concat(", ").concat(dir.getLocality());
		}
		if (!TextUtils.isEmpty(dir.getSubAdminArea())) {			// Nombre de la provincia
			if (this.direccion.equals("")) 
				this.direccion = dir.getSubAdminArea();
			else
				this.direccion = this.direccion.concat(", ").concat(dir.getSubAdminArea());
		}
		// This fallback applies only when none of the four parts added text; if the feature name
		// is empty too, the text stays "".
		if (this.direccion.equals("") && !Utils.isNullOrEmpty(dir.getFeatureName()))
			this.direccion = dir.getFeatureName();				
	}
	
	/**
	 * The read order must match writeToParcel exactly; changing one side alone shifts every field
	 * after it.
	 */
	public AddressMin(Parcel source) {
		this.direccion = source.readString();
		this.latitud = source.readDouble();
		this.longitud = source.readDouble();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.direccion);
		dest.writeDouble(this.latitud);
		dest.writeDouble(this.longitud);
	}
	
	public static final Parcelable.Creator<AddressMin> CREATOR = new Parcelable.Creator<AddressMin>() {

		@Override
		public AddressMin createFromParcel(Parcel source) {
			return new AddressMin(source);
		}

		@Override
		public AddressMin[] newArray(int size) {
			return new AddressMin[size];
		}
	};
}
