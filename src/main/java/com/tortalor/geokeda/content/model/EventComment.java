/*
 * A comment on an event, with its author, text, time in ms, avatar, an optional photo and optional
 * coordinates, passed between components as a Parcelable. getID gives every comment a key even
 * when id is empty. fetchLists uses that key to merge incoming comments into a list without adding
 * ones already there. CommentComparator puts newer comments first. The comment text is treated as
 * HTML when it is shown.
 */
package com.tortalor.geokeda.content.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class EventComment implements Parcelable 
{
	/** Campos de la clase **/
	public String id;
	public String idAuthor;	// idAutor del que envia el mensaje
    public String usernameAuthor;
	public String comment;	// Mensaje	
	public long date;		// Fecha en ms
    public String avatar;	// Avatar del usuario
    public Photo photo;
    public double latitude;
    public double longitude;



    /** Comparador */
    public static class CommentComparator implements Comparator<EventComment> {

        @Override
        public int compare(EventComment comment1, EventComment comment2) {
			// comment2 is compared to comment1, so later dates come first: dates 100 and 200 sort
			// as 200, 100.
			return Long.valueOf(comment2.date).compareTo(comment1.date);
        }
    }


    /** Constructores */
	public EventComment() {
        init();
	}

	public EventComment(String id, String idAutor, String username, String mensaje, long fecha, String avatar, double latitude, double longitude) {
        init();
        this.id = id;
		this.idAuthor = idAutor;
        this.usernameAuthor = username;
		this.comment = mensaje;
		this.date = fecha;
        this.avatar = avatar;
        this.latitude = latitude;
        this.longitude = longitude;
	}

    protected void init() {
        this.id = "";
        this.idAuthor = "";
        this.usernameAuthor = "";
        this.comment = "";
        this.date = 0;
        this.avatar = "";
        this.latitude = 0;
        this.longitude = 0;
    }

    /** Fin de Constructores */

    public String getID() {
        // When id is empty, the key is author id + comment text + username concatenated. Example:
        // "u7", "hola" and "ana" give "u7holaana", so two identical comments from the same author
        // get the same key. idAuthor must be non-null in that case.
        return !TextUtils.isEmpty(this.id) ? this.id : this.idAuthor.concat(this.comment).concat(this.usernameAuthor);
    }

    public Spanned getCommentText() {
        // Html.fromHtml parses the stored text as HTML into styled text for display.
        return Html.fromHtml(this.comment);
    }

    public boolean hasLocation() {
        // A value of 0 in either coordinate counts as no location, so a point on the equator or on
        // the prime meridian reads as missing.
        return this.latitude != 0 && this.longitude != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
        dest.writeString(this.idAuthor);
        dest.writeString(this.usernameAuthor);
        dest.writeString(this.comment);
        dest.writeLong(this.date);
        dest.writeString(this.avatar);
        // A presence byte comes before the photo, and the photo is written only when it is
        // non-null; the parcel constructor reads the same layout back.
        dest.writeByte((byte) (this.photo == null ? 0 : 1));
        if (this.photo != null) {
            dest.writeParcelable(this.photo, 0);
        }
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
    }

    private EventComment(Parcel in) {
        // init sets defaults first; the fields are then read in writeToParcel's order.
        init();
		this.id = in.readString();
        this.idAuthor = in.readString();
        this.usernameAuthor = in.readString();
        this.comment = in.readString();
        this.date = in.readLong();
        this.avatar = in.readString();
        if (in.readByte() == 1) {
            // Photo's class loader lets readParcelable resolve the Photo type.
            this.photo = in.readParcelable(Photo.class.getClassLoader());
        } else {
            this.photo = null;
        }
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
    }

    public static final Parcelable.Creator<EventComment> CREATOR = new Parcelable.Creator<EventComment>() {

        @Override
        public EventComment createFromParcel(Parcel source) {
            return new EventComment(source);
        }

        @Override
        public EventComment[] newArray(int size) {
            return new EventComment[size];
        }
    };

    /** Funcion auxiliar encargada de añadir objetos a una lista, si todavia no se encuentran en la lista **/
    public static void fetchLists(List<EventComment> inputList, ArrayList<EventComment> mainList) {
        // fetchCount counts the items appended during this call. The inner loop stops at
        // mainList.size() - fetchCount, so each input is compared only with the entries present
        // before the call. Example: mainList [A,B] and input [B,C]: B matches and is skipped, C is
        // appended, giving [A,B,C].
        int fetchCount = 0;
        for (int i = 0; i < inputList.size(); i++) {
            boolean yaExiste = false;
            for (int j = 0; j < mainList.size() - fetchCount; j++) {
                if (inputList.get(i).getID().equals(mainList.get(j).getID())) {
                    yaExiste = true;
                    break;
                }
            }
            if (!yaExiste) {
                // New comments go at the end, so the existing order is kept and additions follow
                // in input order.
                mainList.add(inputList.get(i));
                fetchCount++;
            }
        }
    }
}
