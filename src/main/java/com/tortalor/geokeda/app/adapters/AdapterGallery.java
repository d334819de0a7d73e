/*
 * Shows photos in square image views, reading rows from its own mItems list. setData replaces that
 * list and addData appends one photo. A photo with a URL is loaded through Universal Image Loader
 * with options from GeoKedaApplication; a photo without one shows a white placeholder.
 */
package com.tortalor.geokeda.app.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.tortalor.geokeda.GeoKedaApplication;
import com.tortalor.geokeda.R;
import com.tortalor.geokeda.content.model.Photo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import es.tortalor.lib.view.SquareImageView;

import java.util.ArrayList;
import java.util.List;

public class AdapterGallery extends ArrayAdapter<Photo> {
	
	/**
	 * Starts empty so getCount is 0 before any data arrives.
	 */
	private List<Photo> mItems = new ArrayList<Photo>();

	/**
	 * @param context
	 */
	public AdapterGallery(Context context) {
		super(context, 0);
	}
	

	@Override
	public int getCount() {
		// The row count comes from mItems; ArrayAdapter's own store is never filled.
		return mItems.size();
	}

	public void setData(List<Photo> items) {
		mItems = items;
	}
	
	public void addData(Photo item) {
		// Creates a list if setData left mItems null, so the first addData still works.
		if(mItems == null)
			mItems = new ArrayList<Photo>();
		
		mItems.add(item);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		ViewHolderImage holder;

		// A view with no holder tag is inflated fresh; a tagged recycled view reuses its holder.
		if (v == null || v.getTag() == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.row_image_for_gallery, null);

			holder = new ViewHolderImage();
			holder.image = (SquareImageView) v.findViewById(R.id.rowimageforgalleryImage);
			v.setTag(holder);
			
		} else
			holder = (ViewHolderImage) v.getTag();

		Photo image = mItems.get(position);

		if (image != null) {
			
			// TextUtils.isEmpty treats both null and "" as no URL, which leads to the placeholder.
			if(!TextUtils.isEmpty(image.url_photo)) {
				DisplayImageOptions options = GeoKedaApplication.configurationWhiteAlbum(true);
				// The image loads asynchronously and fills the view when it arrives.
				ImageLoader.getInstance().displayImage(image.url_photo, holder.image, options);	
			} else holder.image.setImageDrawable(getContext().getResources().getDrawable(R.drawable.placeholder_white));
			
		}

		return v;
	}
	
	
	/** 
	 * This class keeps the row's views so they are not looked up again.
	 */
	private static class ViewHolderImage {
		SquareImageView image;
	}
}
