/*
 * Builds the rows of an event detail screen: one detail row always, plus a second row with a
 * horizontal strip of recommended events when eventsRecommended is non-empty. getView picks the
 * row type from the position and fills the detail row through fillCellEventDetail. That method
 * binds text, date parts, author, category, participant count and follow state, then calls
 * manageRating and selectAssistant and wires buttons either to EventDetailListener callbacks or to
 * activity launches. The description HTML is parsed once and cached in htmlSpan until
 * notifyDataSetChanged clears it. The public event field must be set before the first getView,
 * because fillCellEventDetail reads its fields without a null check.
 */
package com.tortalor.geokeda.app.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.activities.ActivityEventDetail;
import com.tortalor.geokeda.app.activities.ActivityEventParticipants;
import com.tortalor.geokeda.app.activities.ActivityGroupDetail;
import com.tortalor.geokeda.app.activities.ActivityProfile;
import com.tortalor.geokeda.app.activities.ActivityRate;
import com.tortalor.geokeda.app.activities.ActivityRatings;
import com.tortalor.geokeda.app.view.viewholder.ViewHolderEventDetail;
import com.tortalor.geokeda.app.view.viewholder.ViewHolderRowEventsRecommended;
import com.tortalor.geokeda.app.ws.parsers.URLImageParser;
import com.tortalor.geokeda.common.Utils;
import com.tortalor.geokeda.content.data.Domain;
import com.tortalor.geokeda.content.model.Event;
import com.tortalor.geokeda.content.model.EventFull;
import com.tortalor.geokeda.content.model.Group;
import com.nostra13.universalimageloader.core.ImageLoader;

import es.tortalor.lib.util.LinkCheckMovementMethod;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.List;
import java.util.Locale;

public class AdapterEventDetail extends BaseAdapter {

    /**
     * Read again on every bind; after it changes, notifyDataSetChanged both redraws the rows and
     * drops the cached description.
     */
    public EventFull event;
    public List<Event> eventsRecommended;
    Context context;
    private EventDetailListener buttonsListener;
    /**
     * Cached result of parsing event.description; only notifyDataSetChanged resets it to null.
     */
    Spanned htmlSpan;
    AdapterCardEventsRecommended adapterEventRecommended;

    private final static int ROW_EVENTDETAIL = 0, ROW_EVENTSRECOMMENDED = 1;

    public static final int
            action_view_category = 0,
            action_view_participants = 1;

    /**
     * onAssist fires from the assist layout, onShare from the share button, and onStatusFollow
     * receives the follow state after it has been toggled.
     */
    public static interface EventDetailListener{
        public void onAssist();
        public void onShare();
        public void onStatusFollow(boolean status);
    }

    public AdapterEventDetail(Context context, EventDetailListener listener){
        this.context = context;
        buttonsListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the detail row. Position 1 is the strip only when recommendations
        // exist, otherwise it falls back to the detail type. Without recommendations getCount is
        // 1, so position 1 is not requested anyway.
        switch(position) {
            case ROW_EVENTDETAIL:
                return ROW_EVENTDETAIL;
            case ROW_EVENTSRECOMMENDED:
                return (eventsRecommended != null &&
                        eventsRecommended.size() > 0) ?
                        ROW_EVENTSRECOMMENDED : ROW_EVENTDETAIL;
            default:
                return ROW_EVENTDETAIL;
        }
    }

    /**
     * Known sections get fixed positions, detail 0 and strip 1, whatever position is passed; any
     * other section returns the given position unchanged.
     */
    public int getPositionForSection(int section, int position) {
        int pos = 0;
        switch (section) {
            case ROW_EVENTDETAIL:
                pos = 0;
                break;
            case ROW_EVENTSRECOMMENDED:
                pos = 1;
                break;

            default:
                pos = position;
                break;
        }

        return pos;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        // Either 1, detail only, or 2, detail plus the strip.
        int count = 1;
        if(eventsRecommended != null && eventsRecommended.size() > 0){
            count++;
        }
        return count;
    }

    Context getContext() {
        return context;
    }

    @Override
    public Object getItem(int position) {
        // Rows are built from the event and eventsRecommended fields rather than from items, so
        // there is nothing to return.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public void notifyDataSetChanged(){
        // Cleared before the superclass call so the rebind that follows parses the possibly
        // changed description again.
        htmlSpan = null;
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolderEventDetail holder = null;
        ViewHolderRowEventsRecommended holderER = null;

        int type = getItemViewType(position);

        switch (type) {
            case ROW_EVENTDETAIL:
                if (v == null || v.getTag() == null) {
                    LayoutInflater vi = (LayoutInflater)
                            getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.row_eventdetail, null);

                    holder = new ViewHolderEventDetail();
                    holder.inflateView(v);
                    v.setTag(holder);
                } else {
                    holder = (ViewHolderEventDetail) v.getTag();
                }

                // Runs in full on every bind, so all texts, listeners and visibilities are set
                // afresh each time.
                fillCellEventDetail(holder);

                break;

            case ROW_EVENTSRECOMMENDED:
                if (v == null || v.getTag() == null) {
                    LayoutInflater vi = (LayoutInflater)
                            getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.row_events_recommended, null);

                    holderER = new ViewHolderRowEventsRecommended();
                    holderER.hListView = (HListView) v.findViewById(R.id.hListView);
                    v.setTag(holderER);
                } else {
                    holderER = (ViewHolderRowEventsRecommended) v.getTag();
                }

                if(adapterEventRecommended == null){
                    adapterEventRecommended = new AdapterCardEventsRecommended(getContext());
                }
                adapterEventRecommended.setData(eventsRecommended);
                holderER.hListView.setAdapter(adapterEventRecommended);
                holderER.hListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        Event event_selected = adapterEventRecommended.getItem(i);
                        if(event_selected != null){
                            EventFull event = new EventFull();
                            event.initWithEvent(event_selected);
                            getContext().startActivity(new Intent(getContext(), ActivityEventDetail.class)
                                    .putExtra("event", event));
                        }

                    }
                });

                break;
        }

        return v;
    }

    void fillCellEventDetail(ViewHolderEventDetail holder){

        holder.title.setText(event.title);

        // An empty or null place hides the place line instead of showing blank text.
        if(!TextUtils.isEmpty(event.place)){
            holder.place.setText(event.place);
        } else {
            holder.place.setVisibility(View.GONE);
        }

        // Day-of-week and month are upper-cased with the English locale.
        holder.dateDayOfWeek.setText(Utils.getDateString(event.date, "EEEE").toUpperCase(Locale.ENGLISH));
        holder.dateDay.setText(Utils.getDayString(getContext(), event.date));
        holder.dateMonth.setText(Utils.getMonthString(getContext(), event.date).toUpperCase(Locale.ENGLISH));
        holder.dateHour.setText(Utils.getHourString(getContext(), event.date));

        holder.authorUsername.setText(event.author);

        ImageLoader.getInstance().displayImage(event.avatarAuthor, holder.authorAvatar,
                Domain.Singleton.getLoadAvatarImageOptions());
        holder.authorRating.setRating((float) event.authorRating);

        holder.categoryIcon.setImageResource(Utils.getCategoryResourceIcon(getContext(), event.category));
        holder.categoryText.setText(event.categoryTitle);

        holder.participants.setText(String.valueOf(event.numParticipants));

        // The singular label is used only for exactly 1; 0 and every other count use the plural.
        if(event.numParticipants == 1){
            holder.textParticipants.setText(getContext().getResources().getString(R.string.assistant).toUpperCase(Locale.getDefault()));
        } else {
            holder.textParticipants.setText(getContext().getResources().getString(R.string.assistants).toUpperCase(Locale.getDefault()));
        }

        holder.eventLayoutAssist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (buttonsListener != null) {
                    buttonsListener.onAssist();
                }
            }
        });

        holder.eventButtonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (buttonsListener != null) {
                    buttonsListener.onShare();
                }
            }
        });

        // The author's own event always shows as followed and cannot be toggled. For others, a tap
        // flips event.follow in place, mirrors it in the selected state and reports the new value.
        if(event.idAuthor.equals(Domain.Singleton.getUser(getContext()).id)){
            holder.followView.setSelected(true);
            holder.followView.setEnabled(false);
        } else {
            holder.followView.setEnabled(true);
            holder.followView.setSelected(event.follow);
            holder.followView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    event.follow = !event.follow;
                    view.setSelected(event.follow);
                    buttonsListener.onStatusFollow(event.follow);
                }
            });
        }

        // Runs before the loading check at the end of this method, which may hide llRating again
        // while content is still loading.
        manageRating(context, holder, event);

        // Parsed only once per data change; URLImageParser is bound to this holder's description
        // view, which receives the images in the HTML.
        if(htmlSpan == null){
            URLImageParser p = new URLImageParser(holder.description, getContext());
            htmlSpan = Html.fromHtml(event.description, p, null);
        }
        holder.description.setText(htmlSpan);
        holder.description.setMovementMethod(LinkCheckMovementMethod.getInstance(getContext()));

        // Empty level or age shows the " - " placeholder; an empty meeting point shows a string
        // resource instead.
        if(TextUtils.isEmpty(event.moreinfo_level)){
            holder.level.setText(" - ");
        } else {
            holder.level.setText(event.moreinfo_level);
        }

        if(TextUtils.isEmpty(event.moreinfo_age)){
            holder.age.setText(" - ");
        } else {
            holder.age.setText(event.moreinfo_age);
        }

        if(!TextUtils.isEmpty(event.moreinfo_meeting_point)){
            holder.meetingPoint.setText(event.moreinfo_meeting_point);
        } else {
            holder.meetingPoint.setText(getContext().getResources().getString(R.string.event_no_meeting_point));
        }

        selectAssistant(holder, event.status);

        holder.buttonCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The group id comes from the event category through Group.getIDGroup and is sent
                // as "gid".
                getContext().startActivity(new Intent(getContext(), ActivityGroupDetail.class)
                        .putExtra("gid", Group.getIDGroup(event.category)));
            }
        });

        holder.buttonParticipants.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getContext().startActivity(new Intent(getContext(), ActivityEventParticipants.class)
                        .putExtra("eid", event.id));
            }
        });

        // The author id travels in the view tag and is cast back to String in the click handler.
        holder.buttonCreator.setTag(event.idAuthor);
        holder.buttonCreator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getContext().startActivity(new Intent(getContext(), ActivityProfile.class)
                        .putExtra("uid", (String)view.getTag()));
            }
        });

        // status -1 with no description means the full event is still loading
        if(event.status == -1 && TextUtils.isEmpty(event.description)){
            // Loading state: hides the progress-replaced parts, including llRating, overriding the
            // visibility manageRating set earlier; otherwise all of them are shown.
            holder.progressBarContentLoading.setVisibility(View.VISIBLE);
            holder.layoutContentButtonAction.setVisibility(View.GONE);
            holder.textTitleDescription.setVisibility(View.GONE);
            holder.description.setVisibility(View.GONE);
            holder.llRating.setVisibility(View.GONE);
        } else {
            holder.progressBarContentLoading.setVisibility(View.GONE);
            holder.layoutContentButtonAction.setVisibility(View.VISIBLE);
            holder.textTitleDescription.setVisibility(View.VISIBLE);
            holder.description.setVisibility(View.VISIBLE);
            holder.llRating.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Maps the status code to text, color and icon: 1 selects the will-assist string with orange
     * and a check icon, 2 the maybe string with orange and a question icon, 0 the no-assist string
     * with semi-black, and -1 the unknown string with semi-black. Any other value changes nothing,
     * so the view keeps what it showed before.
     */
    private void selectAssistant(ViewHolderEventDetail holder, int status){
        if(status == 1){
            holder.eventLayoutAssistTextView.setText(R.string.event_assist_will_assist);
            holder.eventLayoutAssistTextView.setTextColor(context.getResources().getColor(R.color.color_corporate_orange));
            holder.eventLayoutAssistImageView.setImageResource(R.drawable.ic_check_black_24dp_hover);
        } else if(status == 2){
            holder.eventLayoutAssistTextView.setText(R.string.event_assist_maybe_assist);
            holder.eventLayoutAssistTextView.setTextColor(context.getResources().getColor(R.color.color_corporate_orange));
            holder.eventLayoutAssistImageView.setImageResource(R.drawable.ic_question_black_24dp_hover);
        } else if(status == 0){
            holder.eventLayoutAssistTextView.setText(R.string.event_assist_no_assist);
            holder.eventLayoutAssistTextView.setTextColor(context.getResources().getColor(R.color.color_semiblack));
            holder.eventLayoutAssistImageView.setImageResource(R.drawable.selector_ic_action_asistir_no);
        } else if(status == -1){
            holder.eventLayoutAssistTextView.setText(R.string.event_assist_unknown);
            holder.eventLayoutAssistTextView.setTextColor(context.getResources().getColor(R.color.color_semiblack));
            holder.eventLayoutAssistImageView.setImageResource(R.drawable.ic_group_add_black_24dp);
        }
    }

    /**
     * Three cases. A finished event that the user attended (status 1) and did not author shows the
     * full rating and opens ratings with canRate true. Any other finished event shows a read-only
     * rating. An unfinished event shows only instruction text, and a tap gives a toast.
     */
    private void manageRating(final Context context, ViewHolderEventDetail holder, final EventFull event){

        if( event.isEventFinished(getContext())
                && event.status == 1
                && !event.idAuthor.equals(Domain.Singleton.getUser(getContext()).id)){

            holder.llRating.setVisibility(View.VISIBLE);
            holder.tvRating.setVisibility(View.VISIBLE);
            holder.tvNumRating.setVisibility(View.VISIBLE);
            holder.rbRating.setVisibility(View.VISIBLE);
            holder.tvTextRating.setVisibility(View.VISIBLE);

            holder.llRating.setClickable(true);
            holder.llRating.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getContext().startActivity(new Intent(getContext(), ActivityRatings.class)
                            .putExtra("eid", event.id)
                            .putExtra("canRate", true));
                }
            });
            // One decimal in the default locale, so 3.67 shows as "3.7", or "3,7" where the comma
            // is the decimal separator.
            holder.tvRating.setText(String.format("%.1f", this.event.rating));
            holder.tvNumRating.setText(context.getString(R.string.num_ratings, this.event.count_rating));
            holder.rbRating.setRating((float)this.event.rating);

            // A myRating of 0 means this user has not rated yet, so the rate button is shown and
            // opens ActivityRate.
            if(event.myRating == 0){
                holder.vRate.setVisibility(View.VISIBLE);
                holder.tvTextRating.setText(R.string.rating_instructions_3);
                holder.vRate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getContext().startActivity(new Intent(getContext(), ActivityRate.class)
                                .putExtra("eid", event.id));
                    }
                });
            } else {
                // Already rated: the rate button is hidden and a different instruction text is
                // shown.
                holder.vRate.setVisibility(View.GONE);
                holder.tvTextRating.setText(R.string.rating_instructions_4);
            }

        } else if(event.isEventFinished(getContext())){

            holder.llRating.setVisibility(View.VISIBLE);
            holder.tvRating.setVisibility(View.VISIBLE);
            holder.tvNumRating.setVisibility(View.VISIBLE);
            holder.rbRating.setVisibility(View.VISIBLE);
            holder.tvTextRating.setVisibility(View.VISIBLE);
            holder.vRate.setVisibility(View.GONE);

            holder.llRating.setClickable(true);
            holder.llRating.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getContext().startActivity(new Intent(getContext(), ActivityRatings.class)
                            .putExtra("eid", event.id)
                            .putExtra("canRate", false));
                }
            });
            holder.tvRating.setText(String.format("%.1f", this.event.rating));
            holder.tvNumRating.setText(context.getString(R.string.num_ratings, this.event.count_rating));
            holder.rbRating.setRating((float) this.event.rating);
            // The author gets a message that they cannot rate themselves; others get the general
            // instruction text.
            if(event.idAuthor.equals(Domain.Singleton.getUser(getContext()).id)){
                holder.tvTextRating.setText(R.string.rating_cant_rate_yourself);
            } else {
                holder.tvTextRating.setText(R.string.rating_instructions_2);
            }

        } else {
            holder.llRating.setVisibility(View.VISIBLE);
            holder.tvRating.setVisibility(View.GONE);
            holder.tvNumRating.setVisibility(View.GONE);
            holder.rbRating.setVisibility(View.GONE);
            holder.tvTextRating.setVisibility(View.VISIBLE);
            holder.vRate.setVisibility(View.GONE);

            holder.tvTextRating.setText(R.string.rating_instructions_1);
            holder.llRating.setClickable(true);
            holder.llRating.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(context != null){
                        SharedPreferences prefs = context.getSharedPreferences("App_Preferences", Context.MODE_PRIVATE);
                        // The wait value comes from the "App_Preferences" store, defaults to
                        // 18000000, and is added to event.date; Utils.timeTo turns the sum into
                        // the text of the toast.
                        long time_to_wait = prefs.getLong("time_to_wait_vote", 18000000);
                        Toast.makeText(context, context.getResources().getString(R.string.rating_too_soon,
                                Utils.timeTo(context, event.date+time_to_wait)), Toast.LENGTH_LONG).show();
                    }
                }
            });
        }

    }

}
