/*
 * A selectable category with a marker icon, a round icon and a parent ID, passed between
 * components as a Parcelable. A new category defaults to selected, with empty strings and zero
 * icon resources. CategoryComparator orders categories by name.
 */
package com.tortalor.geokeda.content.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;

public class Category implements Parcelable {

	public String id;
	public String name;
	// Icono para el marcador
	public int iconResourceMarker;
	// Icono para el placeManager
	public int iconResourceRound;
	public boolean selected;
	public String parent;

	public Category() {
		init();
	}
	
	public Category(String id, String name, int iconResourceMarker, int iconResourceRound, boolean selected, String parent) {
		init();
		this.id = id;
		this.name = name;
		this.iconResourceMarker = iconResourceMarker;
		this.selected = selected;
		this.parent = parent;
		this.iconResourceRound = iconResourceRound;
	}
	
	private void init() {
		this.id = "";
		this.name = "";
		this.iconResourceRound = 0;
		this.iconResourceMarker = 0;
		this.selected = true;
		this.parent = "";
	}
	
	/**
	 * init sets defaults first. readFromParcel then overwrites every field in the order that
	 * writeToParcel wrote them.
	 */
	private Category(Parcel in) {
		init();
		readFromParcel(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeString(this.name);
		dest.writeInt(this.iconResourceMarker);
		// selected travels as a byte, 1 or 0, and readFromParcel treats any non-zero byte as true.
		// iconResourceRound is written last here, unlike its place in the constructor; only this
		// order and readFromParcel's order have to match.
		dest.writeByte((byte) (this.selected ? 1 : 0));
		dest.writeString(this.parent);
		dest.writeInt(this.iconResourceRound);
	}

	/**
	 * readFromParcel is public, so it can also refill an existing instance from a parcel.
	 */
	public void readFromParcel(Parcel in) {
		this.id = in.readString();
		this.name = in.readString();
		this.iconResourceMarker = in.readInt();
		this.selected = in.readByte() != 0;
		this.parent = in.readString();
		this.iconResourceRound = in.readInt();
	}

	public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {

		@Override
		public Category createFromParcel(Parcel source) {
			return new Category(source);
		}

		@Override
		public Category[] newArray(int size) {
			return new Category[size];
		}
	};

	public static class CategoryComparator implements Comparator<Category> {
		@Override
		public int compare(Category c1, Category c2) {
			// The comparison ignores case, so "bar" sorts before "Foo". A null name in either
			// category throws NullPointerException.
			return c1.name.compareToIgnoreCase(c2.name);
		}
	}
}
