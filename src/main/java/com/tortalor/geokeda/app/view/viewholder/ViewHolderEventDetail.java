/*
 * Holds references to the views of an event detail screen, looked up once by inflateView so that
 * other code can fill them without repeated findViewById calls. The class only caches views; it
 * sets no content, visibility or listeners itself.
 */
package com.tortalor.geokeda.app.view.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.tortalor.geokeda.R;

public class ViewHolderEventDetail {
    public TextView title;

    public TextView place;
    public TextView dateDayOfWeek;
    public TextView dateDay;
    public TextView dateMonth;
    public TextView dateHour;
    public TextView authorUsername;
    public TextView participants;
    /**
     * Declared as a plain View, like the other View-typed fields, so no cast is made and any
     * widget type in the layout fits.
     */
    public View textTitleDescription;
    public TextView description;

    /**
     * Filled from the eventdetailRating ids and eventdetailRateIV in inflateView.
     */
    public LinearLayout llRating;
    public View progressBarContentLoading;
    public View layoutContentButtonAction;
    public ImageView authorAvatar;
    public ImageView categoryIcon;
    public TextView categoryText;

    public TextView textParticipants;
    public View eventLayoutAssist;
    public ImageView eventLayoutAssistImageView;
    public TextView eventLayoutAssistTextView;
    public View eventButtonShare;

    public View followView;
    public TextView tvRating;
    public TextView tvNumRating;

    public RatingBar rbRating;
    public TextView tvTextRating;
    public View vRate;

    public TextView meetingPoint;

    public TextView levelLabel;
    public TextView level;
    public TextView ageLabel;
    public TextView age;
    /**
     * Plain View references to the category, participants and creator areas (eventDetailCategory,
     * eventDetailParticipants, eventCreator).
     */
    public View buttonCategory;
    public View buttonParticipants;
    public View buttonCreator;
    public RatingBar authorRating;

    /**
     * Must run before any field is read. Each field stays null if its id is absent from row, since
     * findViewById returns null then. A cast throws ClassCastException if the view found has
     * another type.
     */
    public void inflateView(View row) {
        title = (TextView) row.findViewById(R.id.eventTitle);
        place = (TextView) row.findViewById(R.id.eventPlace);
        dateDayOfWeek = (TextView) row.findViewById(R.id.eventDateDayOfWeek);
        dateDay = (TextView) row.findViewById(R.id.eventDateDay);
        dateMonth = (TextView) row.findViewById(R.id.eventDateMonth);
        dateHour = (TextView) row.findViewById(R.id.eventDateHour);

        // Author block: username, avatar and rating bar, then the category icon and name.
        authorUsername = (TextView) row.findViewById(R.id.textViewEventDetailCreator);
        authorAvatar = (ImageView) row.findViewById(R.id.eventdetailAvatar);
        authorRating = (RatingBar) row.findViewById(R.id.eventdetailAuthorRatingBar);
        categoryIcon = (ImageView) row.findViewById(R.id.eventCategoryIcon);
        categoryText = (TextView) row.findViewById(R.id.textViewEventNameCategory);

        // Participant count and label, followed by the assist control with its image and text, and
        // then the share control.
        participants = (TextView) row.findViewById(R.id.eventParticipants);
        textParticipants = (TextView) row.findViewById(R.id.detailEventTextParticipants);
        eventLayoutAssist = row.findViewById(R.id.eventLayoutAssist);
        eventLayoutAssistImageView = (ImageView) row.findViewById(R.id.eventLayoutAssistImageView);
        eventLayoutAssistTextView = (TextView) row.findViewById(R.id.eventLayoutAssistTextView);
        eventButtonShare = row.findViewById(R.id.eventButtonShare);

        followView = row.findViewById(R.id.eventFollow);

        llRating = (LinearLayout) row.findViewById(R.id.eventdetailRatingLL);
        tvRating = (TextView) row.findViewById(R.id.eventdetailRatingValue);
        tvNumRating = (TextView) row.findViewById(R.id.eventdetailNumRatingsTV);
        rbRating = (RatingBar) row.findViewById(R.id.eventdetailRatingBar);
        tvTextRating = (TextView) row.findViewById(R.id.eventdetailRatingText);
        vRate = row.findViewById(R.id.eventdetailRateIV);

        // Description text and its heading, the loading indicator and the action button container,
        // then the meeting point.
        description = (TextView) row.findViewById(R.id.eventDescription);
        textTitleDescription = row.findViewById(R.id.textTitleDescription);
        progressBarContentLoading = row.findViewById(R.id.progressBarContentLoading);
        layoutContentButtonAction = row.findViewById(R.id.layoutContentButtonAction);
        meetingPoint = (TextView) row.findViewById(R.id.textViewDetailEventMeetingPoint);

        // Level and age each have a label view and a value view, looked up as separate pairs.
        levelLabel = (TextView) row.findViewById(R.id.textViewEventLevel);
        level = (TextView) row.findViewById(R.id.eventLevel);
        ageLabel = (TextView) row.findViewById(R.id.textViewEventAge);
        age = (TextView) row.findViewById(R.id.eventAge);
        buttonCategory = row.findViewById(R.id.eventDetailCategory);
        buttonParticipants = row.findViewById(R.id.eventDetailParticipants);
        buttonCreator = row.findViewById(R.id.eventCreator);
    }
}
