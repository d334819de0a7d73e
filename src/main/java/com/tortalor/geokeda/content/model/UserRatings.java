/*
 * Extends User with a rating and a comment and makes the result Parcelable, writing id, username,
 * avatar, rating and comment in that order.
 */
package com.tortalor.geokeda.content.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * La valoracion que un usuario ha dado a un evento, con su comentario.
 */
public class UserRatings extends User implements Parcelable {

    public double rating;
    public String comment;

    public UserRatings(String id, String username, String avatar, double rating, String comment) {
        super(id, username, avatar);
        this.rating = rating;
        this.comment = comment;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * hasIdPush, inherited from User, is not written, so a copy read from a parcel always has it
     * false.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(username);
        dest.writeString(avatar);
        dest.writeDouble(rating);
        dest.writeString(comment);
    }

    protected UserRatings(Parcel in) {
        // Java evaluates arguments left to right, so the reads happen in the same order
        // writeToParcel wrote them. Reordering either side swaps values silently, because id,
        // username and avatar are all strings.
        this(in.readString(), in.readString(), in.readString(), in.readDouble(), in.readString());
    }

    public static final Parcelable.Creator<UserRatings> CREATOR = new Parcelable.Creator<UserRatings>() {
        @Override
        public UserRatings createFromParcel(Parcel source) {
            return new UserRatings(source);
        }

        @Override
        public UserRatings[] newArray(int size) {
            return new UserRatings[size];
        }
    };
}
