/*
 * Feeds a ViewPager with one zoomable page per Photo, inflating a fresh v_photo_detail page in
 * instantiateItem and removing it in destroyItem. Each page is filled by fillViewPage, which
 * starts the image load, shows a progress view until the loader reports back, and shows an author
 * line that opens that user's profile. The photo list is the caller's own list held by reference,
 * so clear() empties it for the caller too, and as with any PagerAdapter changes must be followed
 * by notifyDataSetChanged.
 */
package com.tortalor.geokeda.app.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tortalor.geokeda.GeoKedaApplication;
import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.activities.ActivityProfile;
import com.tortalor.geokeda.content.model.Photo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import es.tortalor.lib.view.TouchImageView;

import java.util.List;

public class AdapterAlbumGalleryPageView extends PagerAdapter {
	Context context;
	List<Photo> images;
	/**
	 * Touch listener handed to the TouchImageView of every page.
	 */
	TouchImageView.ListenerTouchImageView listener;

	/**
	 * Per-page view references; each instance is stored as the image view's tag so the load
	 * callbacks can reach the progress view.
	 */
	class ViewHolderPhotoDetail {
		public TouchImageView imageViewPhoto;
		public View progressView;
		public TextView textViewAuthor;
	}

	public AdapterAlbumGalleryPageView(Context context, List<Photo> images,
			TouchImageView.ListenerTouchImageView listener) {
		this.context = context;
		this.images = images;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public Object instantiateItem(View collection, int position) {
		LayoutInflater inflater = (LayoutInflater) collection.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Pages are not recycled: every call inflates a new layout.
		View view = inflater.inflate(R.layout.v_photo_detail, null);

		ViewHolderPhotoDetail holder = new ViewHolderPhotoDetail();
		holder.imageViewPhoto = (TouchImageView) view
				.findViewById(R.id.imageViewZoom);
		holder.progressView = view.findViewById(R.id.progressBar);
		holder.textViewAuthor = (TextView) view
				.findViewById(R.id.textViewAuthor);

		Photo photo = images.get(position);

		fillViewPage(holder, photo);

		// Pages are tagged with the photo id plus "_view", e.g. id "42" becomes "42_view"; photos
		// without an id get no tag.
		if (photo.id != null)
			view.setTag(photo.id.concat("_view"));

		((ViewPager) collection).addView(view, 0);
		// The page view itself is the key object, which is why isViewFromObject compares by
		// identity.
		return view;
	}

	@Override
	public void destroyItem(View collection, int position, Object view) {
		((ViewPager) collection).removeView((View) view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == ((View) object);
	}

	@Override
	public void finishUpdate(View view) {
		view.refreshDrawableState();
	}

	@Override
	public void startUpdate(View container) {
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {
	}

	/**
	 * No pager state is saved, so after recreation the pages are rebuilt from the list alone.
	 */
	@Override
	public Parcelable saveState() {
		return null;
	}

	public void clear() {
		images.clear();
	}

	/**
	 * Linear search returning the first photo with a matching id, or null; each photo in the list
	 * needs a non-null id.
	 */
	Photo search(String photoID) {
		for (int i = 0; i < images.size(); i++) {
			if (images.get(i).id.equals(photoID))
				return images.get(i);
		}
		return null;
	}

	void fillViewPage(final ViewHolderPhotoDetail holder, final Photo photo) {

		holder.imageViewPhoto.setListener(listener);
		// Only photos with a URL get a spinner, an author line and a load request; the rest hide
		// the spinner and show the black placeholder.
		if (!TextUtils.isEmpty(photo.url_photo)) {
			holder.progressView.setVisibility(View.VISIBLE);

			// Without a username the label is made INVISIBLE, which keeps its space in the layout
			// instead of collapsing it.
			if (!TextUtils.isEmpty(photo.username)) {
				holder.textViewAuthor.setVisibility(View.VISIBLE);
				holder.textViewAuthor.setText(context.getString(
						R.string.photo_author, photo.username));
				// The user id travels as the label's tag, and the click handler reads it back from
				// the clicked view to start ActivityProfile with extra "uid".
				holder.textViewAuthor.setTag(photo.user_id);
				holder.textViewAuthor.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						context.startActivity(new Intent(context, ActivityProfile.class).putExtra("uid",
								(String) v.getTag()));
					}
				});
			} else
				holder.textViewAuthor.setVisibility(View.INVISIBLE);

			// Must be set before displayImage, since the failure and completion callbacks cast the
			// view's tag back to the holder to hide the spinner.
			holder.imageViewPhoto.setTag(holder);
			ImageLoader.getInstance().displayImage(
					photo.url_photo,
					holder.imageViewPhoto,
					GeoKedaApplication.configurationBlackAlbum(),
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							ViewHolderPhotoDetail holder = (ViewHolderPhotoDetail) view
									.getTag();
							holder.progressView.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							ViewHolderPhotoDetail holder = (ViewHolderPhotoDetail) view
									.getTag();
							holder.progressView.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
							// Unlike the other callbacks, cancellation checks the view and its tag
							// for null before hiding the spinner.
							if ( view != null ){
								ViewHolderPhotoDetail holder = (ViewHolderPhotoDetail) view
										.getTag();
								if (holder != null)
									holder.progressView.setVisibility(View.GONE);
							}
						}
					});
		} else {
			holder.progressView.setVisibility(View.GONE);
			holder.imageViewPhoto.setImageResource(R.drawable.placeholder_black);
		}
	}
}
