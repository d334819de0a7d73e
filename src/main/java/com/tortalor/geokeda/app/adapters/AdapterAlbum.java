/*
 * Backs a list of Photo thumbnails, building one view_photo row per item and reusing it through a
 * ViewHolder stored as the view's tag. Items come in through addAll, which also works before API
 * 11, and leave through remove by photo id.
 */
package com.tortalor.geokeda.app.adapters;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.tortalor.geokeda.GeoKedaApplication;
import com.tortalor.geokeda.R;
import com.tortalor.geokeda.content.model.Photo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import es.tortalor.lib.view.SquareImageView;

import java.util.Collection;
import java.util.Iterator;

public class AdapterAlbum extends ArrayAdapter<Photo> {

	private static class ViewHolder {
		SquareImageView photo;
		ImageView selected;
	}

	public AdapterAlbum(Context context) {
		super(context, 0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused only if it carries a holder tag; otherwise a new row is
		// inflated, looked up once and tagged.
		ViewHolder holder;
		if (convertView != null && convertView.getTag() != null)
			holder = (ViewHolder) convertView.getTag();
		else {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.view_photo, null);
			holder = new ViewHolder();

			holder.photo = (SquareImageView) convertView
					.findViewById(R.id.imageViewPhoto);
			holder.selected = (ImageView) convertView
					.findViewById(R.id.imageViewSelected);

			convertView.setTag(holder);
		}
		Photo p = getItem(position);
		// A thumbnail URL loads with the white album options; a null or empty URL sets the white
		// placeholder, so a recycled row does not keep an earlier image.
		if (!TextUtils.isEmpty(p.url_photo_thumbnail)) {
			DisplayImageOptions options = GeoKedaApplication
					.configurationWhiteAlbum(true);
			ImageLoader.getInstance().displayImage(p.url_photo_thumbnail,
					holder.photo, options);
		} else
			holder.photo.setImageResource(R.drawable.placeholder_white);

		return convertView;
	}

	/**
	 * Removes the first item whose id equals photoID and stops; with no match the adapter is
	 * unchanged. Every item is expected to have a non-null id.
	 */
	public void remove(String photoID) {
		for (int i = 0; i < getCount(); i++) {
			Photo p = getItem(i);
			if (p.id.equals(photoID)) {
				remove(p);
				break;
			}
		}
	}

	@Override
	public void addAll(Collection<? extends Photo> collection) {
		// ArrayAdapter.addAll exists only from API 11, so older platforms add the items one by
		// one.
		if (Build.VERSION.SDK_INT < 11) {
			final Iterator<? extends Photo> iterator = collection.iterator();
			while (iterator.hasNext()) {
				super.add(iterator.next());
			}
		} else
			super.addAll(collection);
	}
}
