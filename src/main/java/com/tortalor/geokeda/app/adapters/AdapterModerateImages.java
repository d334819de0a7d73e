/*
 * Binds a list of PhotoModerate items to rows of a moderation screen, with one
 * ViewHolderModerateImage per row. getView reuses the holder stored in a recycled row's tag, or
 * inflates a new row, and lets the holder fill the row. It then wires two taps: the image opens
 * ActivityZoomImage with the photo, and textView6 opens ActivityEventDetail with an EventFull that
 * carries only the photo's event id.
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
import com.tortalor.geokeda.app.view.viewholder.ViewHolderModerateImage;
import com.tortalor.geokeda.content.model.EventFull;
import com.tortalor.geokeda.content.model.PhotoModerate;

import java.util.ArrayList;

public class AdapterModerateImages extends ArrayAdapter<PhotoModerate> {

    /**
     * The list is handed to ArrayAdapter, so the row count and getItem both come from that list.
     */
    public AdapterModerateImages(Context context, ArrayList<PhotoModerate> categories) {
        super(context, 0, categories);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderModerateImage holder;
        View rowView = convertView;

        // A recycled row without a holder tag is treated like no row at all and is replaced by a
        // new inflation.
        if (rowView == null || rowView.getTag() == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.row_admin_moderate_image, null);
            holder = new ViewHolderModerateImage();
            holder.inflateHolder(rowView);
            rowView.setTag(holder);
        }
        else {
            holder = (ViewHolderModerateImage) rowView.getTag();
        }

        PhotoModerate obj = getItem(position);


        holder.fillView(getContext(), obj);

        // The listener reads the photo back from the tag, which is rewritten on every bind, so a
        // recycled row opens the photo it now shows.
        holder.image.setTag(obj);
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(getContext(), ActivityZoomImage.class).putExtra("photo", (PhotoModerate) v.getTag()));
            }
        });


        holder.textView6.setTag(obj.eid);
        holder.textView6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Only the id is set on the event, so ActivityEventDetail receives nothing else
                // about it from here.
                EventFull someObject = new EventFull();
                someObject.id = (String) v.getTag();

                getContext().startActivity(new Intent(getContext(), ActivityEventDetail.class).putExtra("event", someObject));
            }
        });

        return rowView;
    }

}
