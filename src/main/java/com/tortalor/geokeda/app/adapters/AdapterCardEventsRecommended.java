/*
 * Supplies event cards to a horizontal AbsHListView, building each card with
 * ViewHolderCardEventRecommended and sizing it from the card dimension resources. setData replaces
 * the whole content, and getView adds space to the left of the first card and to the right of the
 * last.
 */
package com.tortalor.geokeda.app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.view.viewholder.ViewHolderCardEventRecommended;
import com.tortalor.geokeda.common.Utils;
import com.tortalor.geokeda.content.model.Event;

import it.sephiroth.android.library.widget.AbsHListView;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class AdapterCardEventsRecommended extends ArrayAdapter<Event> {

	public AdapterCardEventsRecommended(Context context) {
		super(context, 0);
	}

	@SuppressLint("NewApi")
	public void setData(List<Event> data) {
		clear();
		if (Build.VERSION.SDK_INT >= 11) {
			addAll(data);
		} else {
			for (Event item : data) {
				add(item);
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		ViewHolderCardEventRecommended holderEvent;

		if (view != null && view.getTag() != null)
			holderEvent = (ViewHolderCardEventRecommended) view.getTag();
		else {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.card_event_recommended, null);

			holderEvent = new ViewHolderCardEventRecommended();
			holderEvent.inflateHolder(view);

			view.setTag(holderEvent);
		}

		Event event = getItem(position);

		holderEvent.fillView(getContext(), event);

		// dp holds the pixel value Utils.dpToPixels returns for 10, or 0 for middle cards, and is
		// added to the card width so the padding widens the card instead of shrinking its content.
		// With a single item, position 0 wins and only the left padding is set.
		int dp = 0;
		// Padding is set on every call, zero for middle cards, because a recycled view may still
		// carry an edge card's padding.
		if (position == 0) {
			dp = Utils.dpToPixels(getContext(), 10);
			view.setPadding(dp, 0, 0, 0);
		} else if (position == getCount() - 1) {
			dp = Utils.dpToPixels(getContext(), 10);
			view.setPadding(0, 0, dp, 0);
		} else
			view.setPadding(0, 0, 0, 0);

		// Width is card_event_recommended_width plus dp; e.g. a 300 px dimension with dp of 30
		// makes the first and last cards 330 px wide and middle cards 300 px.
		AbsHListView.LayoutParams params = new AbsHListView.LayoutParams(
				getContext().getResources().getDimensionPixelSize(
						R.dimen.card_event_recommended_width)
						+ dp, getContext().getResources()
						.getDimensionPixelSize(
								R.dimen.card_event_recommended_height));
		view.setLayoutParams(params);

		return view;
	}

	@Override
	public void addAll(Collection<? extends Event> collection) {
		if (Build.VERSION.SDK_INT < 11) {
			final Iterator<? extends Event> iterator = collection.iterator();
			while (iterator.hasNext()) {
				super.add(iterator.next());
			}
		} else
			super.addAll(collection);
	}
}
