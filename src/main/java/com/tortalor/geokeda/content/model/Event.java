/*
 * An event with author, category, place, coordinates, counters and the avatars of people signed
 * up, passed between components as a Parcelable. Two comparators sort events by date, one newest
 * first and one oldest first. filterEventByDistance keeps the events that lie within a radius, in
 * km, of a location. A published value equal to UNPUBLISHED marks an event as unpublished, while
 * init sets it to 0. The avatar list is parcelled behind a presence byte, so a null list stays
 * null across the round trip.
 */
package com.tortalor.geokeda.content.model;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class Event implements Parcelable {
	/**
	 * A sentinel value for published, which isUnpublished checks.
	 */
	public static final int UNPUBLISHED = -1;

    public String id;

	public List<String> avatarsInscribed;

	public String author;
	public String idAuthor;
    public String avatarAuthor;

	public String category;
	public String categoryTitle;

	public long date;
	public String place;
	public String title;
	public double latitude;
	public double longitude;

	public int numParticipants;
	public int numComments;
	public int numImages;

	public int published;


    /**
     * Comparadores
     */
    public static class EventsCompLF implements Comparator<Event> {

        @Override
        public int compare(Event e1, Event e2) {
			// e2 is compared to e1, so larger dates come first: dates 100 and 200 sort as 200,
			// 100.
			return Long.valueOf(e2.date).compareTo(e1.date);
        }
    }

    public static class EventsCompFL implements Comparator<Event> {

        @Override
        public int compare(Event e1, Event e2) {
			// Ascending by date: dates 200 and 100 sort as 100, 200.
			return Long.valueOf(e1.date).compareTo(e2.date);
        }
    }

	/** Constructores */
    public Event() {
        init();
    }

	/**
	 * Fields not passed here keep init's defaults: empty strings, zero coordinates and counters,
	 * and an empty avatar list.
	 */
	public Event(String id, String title, int numParticipants, long date){
		init();
		this.id = id;
		this.title = title;
		this.numParticipants = numParticipants;
		this.date = date;
	}

    public Event(String id, String author, String idAuthor, String avatarAuthor,
                 String category, String categoryTitle, long date, String place, String title,
                 double latitude, double longitude, int numParticipants, int numComments,
                 int numImages, List<String> avatarsInscribed, int published) {

        init();
		this.id = id;
        this.author = author;
		this.idAuthor = idAuthor;
        this.avatarAuthor = avatarAuthor;
        this.category = category;
        this.categoryTitle = categoryTitle;
        this.date = date;
        this.place = place;
        this.title = title;
        this.latitude = latitude;
        this.longitude = longitude;
        this.numParticipants = numParticipants;
        this.numComments = numComments;
        this.numImages = numImages;
		// The list argument is assigned directly and may be null; writeToParcel handles a null
		// list.
		this.avatarsInscribed = avatarsInscribed;
		this.published = published;
    }

    private void init() {
		this.id = "";
        this.author = "";
		this.idAuthor = "";
        this.avatarAuthor = "";
        this.category = "";
        this.categoryTitle = "";
        this.date = 0;
        this.place = "";
        this.title = "";
        this.latitude = 0;
        this.longitude = 0;
        this.numParticipants = 0;
        this.numComments = 0;
        this.numImages = 0;
        this.avatarsInscribed = new ArrayList<>();
		this.published = 0;
    }

	public boolean isUnpublished() {
		return this.published == UNPUBLISHED;
	}

	/**
	 * Fin de Constructores
	 */

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
		out.writeString(this.id);
        out.writeString(this.author);
		out.writeString(this.idAuthor);
        out.writeString(this.avatarAuthor);
        out.writeString(this.category);
        out.writeString(this.categoryTitle);
        out.writeLong(this.date);
        out.writeString(this.place);
        out.writeString(this.title);
        out.writeDouble(this.latitude);
        out.writeDouble(this.longitude);
        out.writeInt(this.numParticipants);
        out.writeInt(this.numComments);
        out.writeInt(this.numImages);
        // A marker byte, 0 or 1, comes before the list so the reader knows whether a list follows.
        if (this.avatarsInscribed == null){
            out.writeByte((byte) 0);
        } else {
            out.writeByte((byte) 1);
            out.writeList(this.avatarsInscribed);
        }
        out.writeInt(this.published);
    }

    public Event(Parcel in) {
		// this() runs init first; every field is then overwritten from the parcel in
		// writeToParcel's order.
		this();
		this.id = in.readString();
        this.author = in.readString();
		this.idAuthor = in.readString();
        this.avatarAuthor = in.readString();
        this.category = in.readString();
        this.categoryTitle = in.readString();
        this.date = in.readLong();
        this.place = in.readString();
        this.title = in.readString();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.numParticipants = in.readInt();
        this.numComments = in.readInt();
        this.numImages = in.readInt();
        // Byte 1 rebuilds the list; any other value leaves it null rather than empty, so a null
        // list comes back as null.
        if (in.readByte() == 1){
            this.avatarsInscribed = new ArrayList<>();
            in.readList(this.avatarsInscribed, String.class.getClassLoader());
        } else {
            this.avatarsInscribed = null;
        }
		this.published = in.readInt();
    }

    public static final Creator<Event> CREATOR = new Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel in) {
            return new Event(in);
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };

	// Filtra los eventos que estan a menos de la distancia indicada (en km) del origen
	public static ArrayList<Event> filterEventByDistance(List<Event> origenListEvents, Location origen, float distance) {
		ArrayList<Event> resultEvents;
		// A null input list gives an empty result.
		if (origenListEvents == null) {
			resultEvents = new ArrayList<Event>();
		} else if ((origen == null || distance <= 0) || distance >= 70.0F) {
			resultEvents = new ArrayList<Event>(origenListEvents);
		} else {
			// Kilometres are converted to metres because Location.distanceTo returns metres.
			// Example: 5 km becomes 5000, so an event 4200 m away is kept and one 5100 m away is
			// dropped.
			distance = distance * 1000;
			// One Location object is reused for every event; only its coordinates change on each
			// pass.
			Location auxLocation = new Location("manual");
			resultEvents = new ArrayList<Event>();
			for (Event event : origenListEvents) {
				auxLocation.setLatitude(event.latitude);
				auxLocation.setLongitude(event.longitude);
				// The bound is inclusive, so an event lying exactly on the radius is kept.
				if (auxLocation.distanceTo(origen) <= distance) {
					resultEvents.add(event);
				}
			}
		}

		return resultEvents;
	}
}
