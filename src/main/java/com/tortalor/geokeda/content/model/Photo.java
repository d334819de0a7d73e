/*
 * Parcelable photo record of five string fields that can travel between Android components inside
 * an Intent or Bundle. CREATOR rebuilds instances from a parcel through the protected Parcel
 * constructor.
 */
package com.tortalor.geokeda.content.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Una foto de un album, evento o grupo, con su miniatura y su autor.
 */
public class Photo implements Parcelable {

    public String id;
    public String url_photo;
    public String url_photo_thumbnail;
    public String user_id;
    public String username;

    public Photo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * El orden de escritura debe coincidir con el del constructor Parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(url_photo);
        dest.writeString(url_photo_thumbnail);
        dest.writeString(user_id);
        dest.writeString(username);
    }

    /**
     * Reads the fields back in exactly the sequence writeToParcel wrote them. Adding a field to
     * only one of the two methods shifts every later value into the wrong field, with no error,
     * because all five are strings.
     */
    protected Photo(Parcel in) {
        id = in.readString();
        url_photo = in.readString();
        url_photo_thumbnail = in.readString();
        user_id = in.readString();
        username = in.readString();
    }

    public static final Parcelable.Creator<Photo> CREATOR = new Parcelable.Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel source) {
            return new Photo(source);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };
}
