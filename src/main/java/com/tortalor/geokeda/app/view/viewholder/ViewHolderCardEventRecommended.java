/*
 * Fills a recommended-event card. inflateHolder looks up the card's icon and five text views once,
 * and fillView writes an event's category icon, creator, title, hour, weekday and participant
 * count into them.
 */
package com.tortalor.geokeda.app.view.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.common.Utils;
import com.tortalor.geokeda.content.model.Event;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import z.lib.roboto.widget.RobotoTextView;

/**
 * Class to hold view item card. This class optimize ListView and
 * GridView efficient technique by minimize findViewById() calls.
 */
public class ViewHolderCardEventRecommended {

    public ImageView imageViewCat;
    public RobotoTextView textViewHour;
    public RobotoTextView textViewDayMonth;
    public RobotoTextView textViewTitle;
    public RobotoTextView textViewCreator;
    public RobotoTextView textViewNumParticipants;

    public void inflateHolder(View row) {
        imageViewCat = (android.widget.ImageView) row.findViewById(R.id.imageViewERcat);
        textViewHour = (RobotoTextView) row.findViewById(R.id.textViewERHour);
        textViewDayMonth = (RobotoTextView) row.findViewById(R.id.textViewERdayMonth);
        textViewTitle = (RobotoTextView) row.findViewById(R.id.textViewERTitle);
        textViewCreator = (RobotoTextView) row.findViewById(R.id.textViewERCreator);
        textViewNumParticipants = (RobotoTextView) row.findViewById(R.id.textViewERNumParticipants);

    }

    public void fillView(Context context, Event event) {
        imageViewCat.setImageResource(Utils.getCategoryResourceIcon(context, event.category));
        // The author is upper-cased with the default locale, so it must be non-null.
        textViewCreator.setText(event.author.toUpperCase(Locale.getDefault()));
        textViewTitle.setText(event.title);
        textViewHour.setText(Utils.getHour(event.date));
        // The day label holds only the full weekday name of the event time; no day number or month
        // is written. For example, an event on a Monday gives MONDAY in an English locale.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(event.date);
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE", Locale.getDefault());
        textViewDayMonth.setText(sdf.format(c.getTime()).toUpperCase(Locale.getDefault()));

        // Exactly one participant takes the singular string. Every other count, including 0, is
        // formatted into n_assistants; for example, 3 gives that string with 3 filled in.
        if (event.numParticipants == 1) {
            textViewNumParticipants.setText(context.getString(R.string.one_assistant).toUpperCase(Locale.getDefault()));
        } else {
            textViewNumParticipants.setText(context.getString(R.string.n_assistants, event.numParticipants).toUpperCase(Locale.getDefault()));
        }
    }
}
