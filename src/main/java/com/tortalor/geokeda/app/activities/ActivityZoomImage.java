/*
 * Shows a single Photo full-screen in a zoomable TouchImageView and, when it was opened from a
 * push notification, sends the user on to an event or group screen. onCreate reads the photo and
 * its origin (mFrom, mFromID) from the intent or from the bundle written by onSaveInstanceState,
 * then loads url_photo through the shared ImageLoader. The home button and back share one routing
 * rule. donwloadFile queues the photo into an app-named folder under the public Pictures directory
 * and records the file name in file_name_downloaded, which mReceiverDownloads later reads to
 * rebuild the same path and offer the file in a share chooser.
 */
package com.tortalor.geokeda.app.activities;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;

import com.tortalor.geokeda.GeoKedaApplication;
import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.persistence.FileUtils;
import com.tortalor.geokeda.common.Utils;
import com.tortalor.geokeda.content.data.Domain;
import com.tortalor.geokeda.content.model.EventFull;
import com.tortalor.geokeda.content.model.Photo;
import com.nostra13.universalimageloader.core.ImageLoader;

import es.tortalor.lib.view.TouchImageView;

import java.io.File;

public class ActivityZoomImage extends ActivityWithAnimations {

	/**
	 * Origin markers compared against the "from" extra; only these two values make home and back
	 * open a detail screen instead of the default behaviour.
	 */
	public static final String FROM_PUSH_EVENTS = "ActivityZoomImage.FROM_PUSH_EVENTS";
	public static final String FROM_PUSH_GROUPS = "ActivityZoomImage.FROM_PUSH_GROUPS";

	/**
	 * Photo being shown; it must be non-null once onCreate has restored it, because url_photo is
	 * read right after.
	 */
	Photo mPhoto;

	/**
	 * Origin marker and the id of the event or group to return to; if either is null, navigation
	 * falls back to the default handling.
	 */
	private String mFrom;
	private String mFromID;
	/**
	 * Name of the last file queued by donwloadFile, null until then; the receiver does nothing
	 * while it is null.
	 */
	public String file_name_downloaded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.v_zoomimage);

		Domain.Singleton.getTracker().sendVisitScreen(this,
				Domain.Singleton.getProvince(this), "Imagen fullscreen");

		TouchImageView imageViewPhoto = (TouchImageView) findViewById(R.id.imageViewZoom);

		// A fresh launch reads the extras "photo", "from" and "from_id", while a recreation reads
		// the keys onSaveInstanceState wrote, so both key sets must stay in step.
		if (savedInstanceState == null) {
			mPhoto = getIntent().getExtras().getParcelable("photo");
			mFrom = getIntent().getExtras().getString("from");
			mFromID = getIntent().getExtras().getString("from_id");
		} else {
			mPhoto = savedInstanceState.getParcelable("mPhoto");
			mFrom = savedInstanceState.getString("mFrom");
			mFromID = savedInstanceState.getString("mFromID");
		}

		// A null or empty url_photo gets the black placeholder instead of a load request.
		if (!Utils.isNullOrEmpty(mPhoto.url_photo)) {
			ImageLoader.getInstance().displayImage(mPhoto.url_photo,
					imageViewPhoto,
					GeoKedaApplication.configurationBlackAlbum());
		} else
			imageViewPhoto.setImageResource(R.drawable.placeholder_black);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putParcelable("mPhoto", mPhoto);

		// Null fields are skipped; Bundle.getString returns null for a missing key, so the
		// restored fields come back null just as before.
		if (mFrom != null)
			outState.putString("mFrom", mFrom);

		if (mFromID != null)
			outState.putString("mFromID", mFromID);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_photo, menu);
		// moreOptions is hidden on this screen; the null check covers a menu resource without that
		// item.
		final MenuItem item = menu.findItem(R.id.moreOptions);
		if (item != null)
			item.setVisible(false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
		case android.R.id.home:
			// Same routing as onBackPressed: with a push origin, an id and an empty fragment back
			// stack, this screen is replaced by the detail screen; every other case goes to the
			// default handling.
			if (mFrom != null && mFromID != null && (mFrom.equals(FROM_PUSH_EVENTS) || mFrom.equals(FROM_PUSH_GROUPS) )) {
				int numberFragments = getSupportFragmentManager()
						.getBackStackEntryCount();
				if (numberFragments == 0) {
					
					if ( mFrom.equals(FROM_PUSH_EVENTS) ) {
						// The detail activity receives an EventFull that carries only its id.
						EventFull e = new EventFull();
						e.id = mFromID;
						// FLAG_ACTIVITY_SINGLE_TOP reuses the detail activity if it is already on
						// top, and finish() then removes this screen from the stack.
						startActivity(new Intent(this,
								ActivityEventDetail.class).putExtra("event", e)
								.addFlags(
										Intent.FLAG_ACTIVITY_SINGLE_TOP));
						finish();
					}else if ( mFrom.equals(FROM_PUSH_GROUPS) ){
						startActivity(new Intent(this,
								ActivityGroupDetail.class).putExtra("gid", mFromID)
								.addFlags(
										Intent.FLAG_ACTIVITY_SINGLE_TOP));
						finish();
					}
					
				}else
					result = super.onOptionsItemSelected(item);
			} else
				result = super.onOptionsItemSelected(item);
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	public void onBackPressed() {
		// For example, mFrom equal to FROM_PUSH_GROUPS with mFromID set and no fragments on the
		// back stack starts ActivityGroupDetail with extra "gid" and finishes; with fragments on
		// the stack, the normal back pops one of them.
		if (mFrom != null && mFromID != null && (mFrom.equals(FROM_PUSH_EVENTS) || mFrom.equals(FROM_PUSH_GROUPS)) ) {
			int numberFragments = getSupportFragmentManager()
					.getBackStackEntryCount();
			if (numberFragments == 0) {
				if ( mFrom.equals(FROM_PUSH_EVENTS) ) {
					EventFull e = new EventFull();
					e.id = mFromID;
					startActivity(new Intent(this,
							ActivityEventDetail.class).putExtra("event", e)
							.addFlags(
									Intent.FLAG_ACTIVITY_SINGLE_TOP));
					finish();
				}else if ( mFrom.equals(FROM_PUSH_GROUPS) ){
					startActivity(new Intent(this,
							ActivityGroupDetail.class).putExtra("gid", mFromID)
							.addFlags(
									Intent.FLAG_ACTIVITY_SINGLE_TOP));
					finish();
				}
			}else
				super.onBackPressed();
		} else
			super.onBackPressed();

	}
	

	/**
	 * Creates Pictures/<app name> if needed, names the file after the last URL segment, and queues
	 * a DownloadManager request over Wi-Fi or mobile, not while roaming, as JPEG into that folder.
	 * The download runs asynchronously and only file_name_downloaded is set here, so a second call
	 * before the first finishes replaces the name the receiver will use.
	 */
	public void donwloadFile(Context context, String url) {
		File direct = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES
						.concat(File.separator).concat(
								getString(R.string.app_name)));

		if (!direct.exists()) {
			direct.mkdirs();
		}

		String name = getNameUrlFile(url);
		if (name == null)
			name = "photo.jpg";

		DownloadManager mgr = (DownloadManager) context
				.getSystemService(Context.DOWNLOAD_SERVICE);

		Uri downloadUri = Uri.parse(url);
		DownloadManager.Request request = new DownloadManager.Request(
				downloadUri);

		request.setAllowedNetworkTypes(
				DownloadManager.Request.NETWORK_WIFI
						| DownloadManager.Request.NETWORK_MOBILE)
				.setAllowedOverRoaming(false).setTitle(name)
				.setMimeType("image/jpeg")
				.setDescription(
						context.getResources().getString(
								R.string.photo_downloading))
				.setDestinationInExternalPublicDir(
						Environment.DIRECTORY_PICTURES,
						File.separator.concat(getString(R.string.app_name).concat(File.separator).concat(name)));

		mgr.enqueue(request);
		
		file_name_downloaded = name;
	}


	/**
	 * On each broadcast it receives, rebuilds the path donwloadFile used from
	 * file_name_downloaded, turns it into a Uri through FileUtils.getUri and opens the share
	 * chooser; it acts on that field alone, not on data in the intent.
	 */
	public BroadcastReceiver mReceiverDownloads = new BroadcastReceiver() {
	      @Override
	      public void onReceive(Context context, Intent intent) {
	    	if ( file_name_downloaded != null ){ 
	    		File file_photo = Environment.getExternalStoragePublicDirectory(
	    				Environment.DIRECTORY_PICTURES.concat(File.separator).concat(
	    						ActivityZoomImage.this.getString(R.string.app_name).concat(File.separator).concat(file_name_downloaded)));
	    		if (file_photo != null ){
	    			Uri uri = FileUtils.getUri(file_photo);
	    			if (uri != null )
	    				shareImage(uri);
	    		}
	    	}
	      }
	};  
	
	
	/**
	 * Sends the image as EXTRA_STREAM with a generic image type through a chooser; if starting it
	 * fails, the exception is only printed and the user sees nothing.
	 */
	private void shareImage(Uri uriToImage) {
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_STREAM, uriToImage);
		shareIntent.setType("image/*");
		try {
			startActivity(Intent.createChooser(shareIntent, getResources()
					.getText(R.string.share_image)));
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Returns the text after the last '/', e.g. "albums/7/pic.jpg" gives "pic.jpg"; a string
	 * without '/' gives null, which donwloadFile replaces with "photo.jpg".
	 */
	public String getNameUrlFile(String url) {
		int pos = url.lastIndexOf('/');
		if (pos == -1)
			return null;
		else
			return url.substring(pos + 1);
	}

}
