/*
 * Holds the full detail of an event on top of the base Event fields: description, comments, RSVP
 * and extra-info settings, a follow flag and ratings. Objects are built from all values at once,
 * from defaults, or from a Parcel. initWithEvent can copy the base fields of a summary Event into
 * a default-built object. Parcel reading and writing first hand over to Event, then handle these
 * fields in one fixed order, with comments last as a list. isEventFinished reads a wait time from
 * the app preferences to decide whether the event is over.
 */
package com.tortalor.geokeda.content.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import com.tortalor.geokeda.common.Utils;

import java.util.ArrayList;
import java.util.List;

public class EventFull extends Event implements Parcelable
{
	/**
	 * Values for status; the no-argument constructor starts with Unknown.
	 */
	public static final int Not_Assist = 0;
	public static final int Will_Assist = 1;
	public static final int May_Assist = 2;
	public static final int Unknown = -1;
	
	public String description;
	public long created;
	public List<EventComment> comments;
	public int status;
	public boolean commentAllow;
	public String moreinfo_level;
	public String moreinfo_age;
	public String moreinfo_meeting_point;
	public boolean rsvp_allow;
	public long rsvp_date;
	public int rsvp_max;
	public boolean comment_emailowner;
	public boolean follow;
	public double rating;
	public double authorRating;     // Rating author
	public double myRating;         // My rating
	public int count_rating;
	
	public EventFull()
	{
		init();
	}
	
	public EventFull(
			String id,
			String author,
			String idAuthor,
			String avatar,
			String category,
			String categoryTitle,
			long date,
			String place,
			String title,
			double latitude,
			double longitude,
			String description,
			long created,
			int numParticipants,
			int numImages,
			List<String> avatarsInscribed,
			int published,
			List<EventComment> comments,
			int status,
			boolean commentAllow,
			String moreinfo_level, 
			String moreinfo_age,
			String moreinfo_meeting_point,
			boolean rsvp_allow,
			long rsvp_date, 
			int rsvp_max,
			boolean comment_emailowner,
			boolean follow,
			double rating,
			double authorRating,
			double myRating,
			int count_rating)
	{
		// The comment count passed to Event is the size of the given list, or 0 when the list is
		// null, so it agrees with comments.
		super(
				id,
				author,
				idAuthor,
				avatar,
				category,
				categoryTitle,
				date,
				place,
				title,
				latitude,
				longitude,
				numParticipants,
				(null == comments) ? 0 : comments.size(),
				numImages,
				avatarsInscribed,
				published);
		
		// A null list is replaced with an empty one, so comments is never null after this
		// constructor.
		List<EventComment> newComments = (null == comments) ? new ArrayList<EventComment>()
				: comments;
		
		this.description = description;
		this.created = created;
		this.comments = newComments;
		this.status = status;
		this.commentAllow = commentAllow;
		this.moreinfo_level = moreinfo_level;
		this.moreinfo_age = moreinfo_age;
		this.moreinfo_meeting_point = moreinfo_meeting_point;
		this.rsvp_allow = rsvp_allow;
		this.rsvp_date = rsvp_date;
		this.rsvp_max = rsvp_max;
		this.comment_emailowner = comment_emailowner;
		this.follow = follow;
		this.place = place;
		
		this.rating = rating;
		this.authorRating = authorRating;
		this.myRating = myRating;
		this.count_rating = count_rating;
	}
	
	/**
	 * Defaults for a blank event: empty texts, no comments and status Unknown. Commenting and RSVP
	 * are allowed, the owner is emailed on comments, the event is not followed and all ratings are
	 * zero.
	 */
	private void init()
	{
		this.avatarAuthor = "";
		this.description = "";
		this.created = 0;
		this.comments = new ArrayList<EventComment>();
		this.status = Unknown;
		this.commentAllow = true;
		this.moreinfo_level = "";
		this.moreinfo_age = "";
        this.rsvp_allow = true;
        this.rsvp_date = 0;
        this.rsvp_max = 0;
        this.comment_emailowner = true;
        this.follow = false;
        
        this.rating = 0.0;
        this.authorRating = 0.0;
        this.myRating = 0.0;
        this.count_rating = 0;
	}
	
	/**
	 * Copies only the base Event fields, and the detail fields keep their current values. The
	 * avatarsInscribed list is shared with the source event, not copied.
	 */
	public void initWithEvent(Event event)
	{
		this.id = event.id;
		this.author = event.author;
		this.idAuthor = event.idAuthor;
		this.avatarAuthor = event.avatarAuthor;
		this.category = event.category;
		this.categoryTitle = event.categoryTitle;
		this.date = event.date;
		this.place = event.place;
		this.title = event.title;
		this.latitude = event.latitude;
		this.longitude = event.longitude;
		this.numParticipants = event.numParticipants;
		this.numComments = event.numComments;
		this.numImages = event.numImages;
		this.avatarsInscribed = event.avatarsInscribed;
		this.published = event.published;
	}

    /**
     * Decides whether the event is over using a wait time from the time_to_wait_vote preference,
     * in milliseconds; the default is 5 h, that is 18,000,000 ms.
     */
    public boolean isEventFinished(Context context)
    {
        boolean finished;
        SharedPreferences pref = context.getSharedPreferences("App_Preferences", Context.MODE_PRIVATE);
        // Default 5 horas
        long time_to_wait_vote = pref.getLong("time_to_wait_vote", 5*60*60*1000); // mS
        // The test is strict: with date 1,000,000 and the default wait, the result is true only
        // once the current time passes 19,000,000.
        finished = (this.date + time_to_wait_vote) < Utils.getCurrentTimeInMillis();
        return finished;
    }

	public static final Creator<EventFull> CREATOR = new Creator<EventFull>()
	{
		@Override
		public EventFull createFromParcel(Parcel parcel)
		{
			return new EventFull(parcel);
		}

		@Override
		public EventFull[] newArray(int size)
		{
			return new EventFull[size];
		}
	};

	/**
	 * Reads in exactly the order writeToParcel writes: Event's fields first, then these fields,
	 * then the comment list. A change on one side must be mirrored on the other, or every later
	 * value is read from the wrong place.
	 */
	public EventFull(Parcel in)
	{
		super(in);
		
		description = in.readString();
		status = in.readInt();
		created = in.readLong();
		moreinfo_level = in.readString();
		moreinfo_age = in.readString();
		moreinfo_meeting_point = in.readString();
		// Booleans travel through the parcel as ints, via Utils.intToBoolean and
		// Utils.booleanToInt.
		commentAllow = Utils.intToBoolean(in.readInt());
		rsvp_allow = Utils.intToBoolean(in.readInt());
		rsvp_date = in.readLong();
		rsvp_max = in.readInt();
		comment_emailowner = Utils.intToBoolean(in.readInt());
		follow = Utils.intToBoolean(in.readInt());
		
		rating = in.readDouble();
		authorRating = in.readDouble();
		myRating = in.readDouble();
		count_rating = in.readInt();
		
		// This constructor does not call init, so comments has not been assigned yet and must be
		// created before readList can fill it.
		if (null == comments)
			comments = new ArrayList<EventComment>();
		
		in.readList(comments, EventComment.class.getClassLoader());
	}


	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		super.writeToParcel(dest, flags);
		
		dest.writeString(description);
		dest.writeInt(status);
		dest.writeLong(created);
		dest.writeString(moreinfo_level);
		dest.writeString(moreinfo_age);
		dest.writeString(moreinfo_meeting_point);
		dest.writeInt(Utils.booleanToInt(commentAllow));
		dest.writeInt(Utils.booleanToInt(rsvp_allow));
		dest.writeLong(rsvp_date);
		dest.writeInt(rsvp_max);
		dest.writeInt(Utils.booleanToInt(comment_emailowner));
		dest.writeInt(Utils.booleanToInt(follow));
		dest.writeDouble(rating);
		dest.writeDouble(authorRating);
		dest.writeDouble(myRating);
		dest.writeInt(count_rating);
		
		// A null list is swapped for an empty one so the reader always finds a list to read.
		if (null == comments)
			comments = new ArrayList<EventComment>();
		
		dest.writeList(comments);
	}
}
