/*
 * Shows an event's comments as a list, optionally with one extra first row holding a horizontal
 * strip of recommended events. When eventsRecommended is non-empty, getCount adds one,
 * getItemViewType marks position 0 as that row, and getView shifts each later position back by one
 * through getPositionForSection before calling getItem. Comment rows are bound through
 * ViewHolderComments, which also receives the listener, and a tap on the photo opens the zoom
 * screen. The recommended row reuses one AdapterCardEventsRecommended across binds, and a tap on a
 * card opens the event detail screen. Assigning eventsRecommended changes the row count and row
 * types, so the list has to be notified before the change shows.
 */
package com.tortalor.geokeda.app.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.activities.ActivityEventDetail;
import com.tortalor.geokeda.app.activities.ActivityZoomImage;
import com.tortalor.geokeda.app.view.viewholder.ViewHolderComments;
import com.tortalor.geokeda.app.view.viewholder.ViewHolderRowEventsRecommended;
import com.tortalor.geokeda.content.data.Domain;
import com.tortalor.geokeda.content.model.Album;
import com.tortalor.geokeda.content.model.Event;
import com.tortalor.geokeda.content.model.EventComment;
import com.tortalor.geokeda.content.model.EventFull;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.List;

public class AdapterComments extends ArrayAdapter<EventComment> {

    /**
     * Callback handed to each comment row; ACTION_OPTIONS_COMMENT is the only action code declared
     * here, and the two booleans carry the remove and report rights computed in getView.
     */
    public interface ListenerForAdapterComments {
        int ACTION_OPTIONS_COMMENT = 101;

        void doAction(int action, EventComment comment, View view, boolean hasPermissionRemove,
                boolean hasPermissionReport);
    }

    /**
     * Null or empty means there is no recommended row; a non-empty list pushes every comment down
     * one position.
     */
    public List<Event> eventsRecommended;

    /**
     * Values are both view types and section ids, so they must stay within 0..getViewTypeCount()-1
     * as ListView requires.
     */
    private final static int ROW_COMMENT = 0, ROW_EVENTSRECOMMENDED = 1;

    /**
     * When true, the user may remove any comment, not only comments they wrote.
     */
    private boolean mHasPermissionRemove = false;
    ListenerForAdapterComments mListener;
    AdapterCardEventsRecommended adapterEventRecommended;

    public AdapterComments(Context ctx, ArrayList<EventComment> comments, boolean hasPermissionRemove, ListenerForAdapterComments listener) {
        super(ctx, 0, comments);
        mHasPermissionRemove = hasPermissionRemove;
        mListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: 3 comments and 2 recommended events give a count of 4, with position 0 as the
        // strip and positions 1 to 3 as comments.
        return (position == 0 && eventsRecommended != null &&
                eventsRecommended.size() > 0) ?
                ROW_EVENTSRECOMMENDED : ROW_COMMENT;
    }

    /**
     * Turns a list position into an index for getItem: with the strip present, comment position 3
     * becomes index 2; without it, the position is unchanged. The recommended section always maps
     * to 0.
     */
    public int getPositionForSection(int section, int position) {

        switch (section) {
            case ROW_COMMENT:
                // the recommended events row occupies the first position
                int auxCount = 0;
                if(eventsRecommended != null && eventsRecommended.size() > 0){
                    auxCount++;
                }
                position -= auxCount;
                break;
            case ROW_EVENTSRECOMMENDED:
                position = 0;
                break;
            default:
                break;
        }
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        // The superclass count is the number of comments only; the strip row is added on top.
        int count = super.getCount();
        if(eventsRecommended != null && eventsRecommended.size() > 0){
            count++;
        }
        return count;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolderComments holder = null;
        ViewHolderRowEventsRecommended holderER = null;

        int type = getItemViewType(position);

        switch (type) {
            case ROW_COMMENT:
                position = getPositionForSection(ROW_COMMENT, position);
                // A view without a holder tag is inflated again; otherwise the holder stored in
                // its tag is reused.
                if (v == null || v.getTag() == null) {
                    LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.row_comment, null);

                    holder = new ViewHolderComments();
                    holder.inflate(v);
                    v.setTag(holder);
                } else {
                    holder = (ViewHolderComments) v.getTag();
                }

                EventComment n = getItem(position);

                // Remove is allowed by the global permission or when the user id equals the
                // comment author id, ignoring case; the same author test is passed again as its
                // own flag.
                boolean canRemove = mHasPermissionRemove || Domain.Singleton.getUser(getContext()).id.equalsIgnoreCase(n.idAuthor);
                holder.fillView(getContext(), n, canRemove, Domain.Singleton.getUser(getContext()).id.equalsIgnoreCase(n.idAuthor), mListener);

                // Stores the already shifted comment index, because the click handler passes it
                // straight to getItem.
                holder.imageViewPhoto.setTag(position);
                holder.imageViewPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int posElement = (Integer) v.getTag();
                        EventComment comment = getItem(posElement);
                        if(comment != null){
                            new Album();
                            getContext().startActivity(new Intent(getContext(), ActivityZoomImage.class).
                                    putExtra("photo", comment.photo));

                        }
                    }
                });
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

                // Created lazily once and kept; setData on every bind gives it the current
                // recommended list.
                if(adapterEventRecommended == null){
                    adapterEventRecommended = new AdapterCardEventsRecommended(getContext());
                }
                adapterEventRecommended.setData(eventsRecommended);
                holderER.hListView.setAdapter(adapterEventRecommended);
                // The listener is set again on every bind; the chosen Event is wrapped in an
                // EventFull and sent as the "event" extra.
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
}
