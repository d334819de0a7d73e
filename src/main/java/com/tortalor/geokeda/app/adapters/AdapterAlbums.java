/*
 * Backs a list of Album rows, inflating row_album only when no tagged view can be reused and
 * leaving lookup and filling to ViewHolderAlbum through inflateHolder and fillView. addAll keeps
 * bulk adds working below API 11.
 */
package com.tortalor.geokeda.app.adapters;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.view.viewholder.ViewHolderAlbum;
import com.tortalor.geokeda.content.model.Album;

import java.util.Collection;
import java.util.Iterator;

public class AdapterAlbums extends ArrayAdapter<Album> {

	public AdapterAlbums(Context context) {
		super(context, 0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderAlbum holder;

		// A recycled row is reused only when it carries a holder tag; new rows are inflated, bound
		// once by inflateHolder and tagged.
		if (convertView != null && convertView.getTag() != null)
			holder = (ViewHolderAlbum) convertView.getTag();
		else {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.row_album, null);

			holder = new ViewHolderAlbum();
			holder.inflateHolder(convertView);
			convertView.setTag(holder);
		}

		Album data = getItem(position);

		holder.fillView(getContext(), data);

		return convertView;
	}

	@Override
	public void addAll(Collection<? extends Album> collection) {
		// Before API 11 ArrayAdapter has no addAll, so the items are added one at a time.
		if (Build.VERSION.SDK_INT < 11) {
			final Iterator<? extends Album> iterator = collection.iterator();
			while (iterator.hasNext()) {
				super.add(iterator.next());
			}
		} else
			super.addAll(collection);
	}
}
