/*
 * Parcelable region holding a name, a photo URL and its list of Province entries, so a region and
 * all its provinces can be passed between screens as one object.
 */
package com.tortalor.geokeda.content.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Una region con sus provincias, leida del XML de provincias.
 */
public class Region implements Parcelable
{
    public String name;
    public String url_photo;
    public List<Province> cities;

    public Region(String name, String url_photo, List<Province> cities)
    {
        this.name = name;
        this.url_photo = url_photo;
        this.cities = cities;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.url_photo);
        // writeTypedList writes the list size and then each Province through its own
        // writeToParcel, so Province must stay Parcelable; a null list comes back as an empty
        // list.
        dest.writeTypedList(this.cities);
    }

    protected Region(Parcel in) {
        this.name = in.readString();
        this.url_photo = in.readString();
        // A fresh list is needed because readTypedList fills an existing list rather than creating
        // one.
        this.cities = new ArrayList<Province>();
        in.readTypedList(this.cities, Province.CREATOR);
    }

    public static final Creator<Region> CREATOR = new Creator<Region>() {
        @Override
        public Region createFromParcel(Parcel source) {
            return new Region(source);
        }

        @Override
        public Region[] newArray(int size) {
            return new Region[size];
        }
    };
}
