/*
 * Shows an album's photos full screen in a swipeable pager, opening at the position passed in, and
 * offers download, report and, for the photo's owner, removal. readArguments supplies album and
 * position, and onCreate builds the page adapter over album.photos. fillView then attaches that
 * adapter together with a DetailOnPageChangeListener that tracks the visible page, and each
 * per-photo action reads the photo at that page. A confirmed removal is sent to the web service;
 * on an "ok" reply the photo is dropped from the album and returned to the caller with RESULT_OK,
 * and the activity finishes. Zooming an image locks swiping, and a download broadcast opens a
 * share chooser for the saved file.
 */
package com.tortalor.geokeda.app.fragments.photo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.activities.ActivityReportPhoto;
import com.tortalor.geokeda.app.adapters.AdapterAlbumGalleryPageView;
import com.tortalor.geokeda.app.dialogs.AlertDialogFragment;
import com.tortalor.geokeda.app.dialogs.AlertDialogListener;
import com.tortalor.geokeda.app.fragments.generic.FragmentDownloadFiles;
import com.tortalor.geokeda.app.managers.ManagerClientMessages;
import com.tortalor.geokeda.app.persistence.FileUtils;
import com.tortalor.geokeda.app.ws.ErrorHandleRequestListener;
import com.tortalor.geokeda.app.ws.results.Result;
import com.tortalor.geokeda.app.ws.rsclients.ClientPhotos;
import com.tortalor.geokeda.content.model.Album;
import com.tortalor.geokeda.content.model.Photo;

import es.tortalor.lib.view.SwipeableViewPager;
import es.tortalor.lib.view.TouchImageView;

import java.io.File;

import z.lib.ldialogs.BaseDialog;
import z.lib.ldialogs.CustomListDialog;

public class FragmentAlbumGalleryFullScreen extends FragmentDownloadFiles implements TouchImageView.ListenerTouchImageView{

	/*PROPERTIES*/
	int position;

	AdapterAlbumGalleryPageView adapter;

	Album album;
	/*END PROPERTIES*/

	/* OPTION MENU */

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_photo, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch(item.getItemId()){
		case R.id.moreOptions:
			showOptionsMenu();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

	void removePhoto(){
		// Targets the photo on the visible page and sends its id and URL with the album's
		// category, group and event ids; the progress dialog shown afterwards is closed by
		// ResultRemovePhotoListener.commonCodeTask.
		Photo currentPhoto = album.photos.get(mDetailOnPageChangeListener.getCurrentPage());
		spiceManager.execute(ClientPhotos.requestRemovePhoto(
				mDomain.getUser(getActivity()).username, 
				mDomain.getUser(getActivity()).token, 
				mDomain.getProvince(getActivity()).id,
				album.getCatID(),
				album.getGroupID(),
				album.event_id, 
				currentPhoto.id,
				currentPhoto.url_photo), 
				new ResultRemovePhotoListener(getActivity()));
		showProgressVoidDialog(null, false);
	}

	private void showOptionsMenu(){
		// The photo is captured when the menu opens and used for the download; report and remove
		// look up the current page again when they run.
		final Photo photo = album.photos.get(mDetailOnPageChangeListener.getCurrentPage());
		String[] items = null;
		// Removal is offered only when the signed-in user's id equals the photo's user_id.
		if(mDomain.getUser(getActivity()).id.equals(photo.user_id)){
			items = new String[]{
					getString(R.string.photo_download),
					getString(R.string.photo_report_photo),
					getString(R.string.photo_remove_photo)};
		}else{
			items = new String[]{
					getString(R.string.photo_download),
					getString(R.string.photo_report_photo)};
		}

		CustomListDialog.Builder Builder = new CustomListDialog.Builder(getActivity(),
				null,
				items);

		Builder.titleAlignment(BaseDialog.Alignment.CENTER);
		Builder.itemAlignment(BaseDialog.Alignment.CENTER);
		Builder.titleTextSize(12);
		Builder.titleColor(getResources().getColor(android.R.color.darker_gray));
		Builder.itemColorRes(R.color.color_corporate_blue);
		Builder.itemTextSize(20);

		CustomListDialog customListDialog = Builder.build();
		customListDialog.setListClickListener(new CustomListDialog.ListClickListener() {

			@Override
			public void onListItemSelected(int groupPosition, String[] items, String item) {
				// Choices are matched by their displayed text, so each branch must compare against
				// the same string resource used to build the items. Remove asks for confirmation
				// first; report opens the report screen directly.
				if(item.equals(getString(R.string.photo_remove_photo))){
					dialogRemovePhoto();
				}else if(item.equals(getString(R.string.photo_report_photo))){
					reportPhoto();
				}else if(item.equals(getString(R.string.photo_download))){
					donwloadFile(getActivity(), photo.url_photo);
				}
			}
		});
		customListDialog.show();
	}  

	/* END OPTION MENU */

	/* FRAGMENT LIFECYCLE */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		readArguments(savedInstanceState);

		mDomain.getTracker().sendVisitScreen(getActivity(), 
				mDomain.getProvince(getActivity()), 
				"Galería fullscreen");

		// Needs album from readArguments; the adapter is created before any view exists and
		// attached to the pager in fillView.
		adapter = new AdapterAlbumGalleryPageView(getActivity(), album.photos, this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("album", album);
		// Saving the current page rather than the initial position reopens the pager on the photo
		// being viewed after recreation.
		outState.putInt("position", mDetailOnPageChangeListener.getCurrentPage());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.f_album_gallery, container, false);
		inflateView(view);
		fillView();
		return view;
	}

	@Override
	public void onDestroy() {
		try{
			// Android throws IllegalArgumentException when the receiver is not registered; that
			// case is ignored so destruction continues.
			getActivity().unregisterReceiver(mReceiverDownloads);
		}catch(IllegalArgumentException e){

		}
		super.onDestroy();
	}

	/* END FRAGMENT LIFECYCLE */

	/* AUXILIAR METHODS INFLATE AND FILL*/

	void inflateView(View view){
		mPager = (SwipeableViewPager) view.findViewById(R.id.pager);
	}

	void fillView(){	
		mPager.setAdapter(adapter);
		// The listener is created after setCurrentItem and seeded with position because it does
		// not see that first selection; without the seed it would report page 0.
		mPager.setCurrentItem(position);
		mDetailOnPageChangeListener = new DetailOnPageChangeListener(position);
		mPager.setOnPageChangeListener(mDetailOnPageChangeListener);
	}

	/*END AUXILIAR METHODS INFLATE AND FILL */

	/*AUXILIAR METHODS*/

	void readArguments(Bundle savedInstanceState){
		if(savedInstanceState == null){
			if(getActivity().getIntent().getExtras() != null){
				readArguments(getActivity().getIntent().getExtras());
			}
		}else{
			// Reached directly with saved state or through the recursive call with the intent
			// extras, so both read the "album" and "position" keys; a missing position reads as 0.
			album = savedInstanceState.getParcelable("album");
			position = savedInstanceState.getInt("position");
		}
	}

	void dialogRemovePhoto(){
		AlertDialogFragment alert = AlertDialogFragment.newInstance(
				R.string.photo_remove_photo, 
				R.string.photo_remove_photo_question,
				R.string.accept,
				new AlertDialogListener() {

					@Override
					public void doButton(int which) {
						// Runs from the dialog's accept button; which is not inspected.
						removePhoto();
					}
				});
		alert.show(getActivity().getSupportFragmentManager(), "dialog");
	}

	void dialogReportPhoto(){
		AlertDialogFragment alertReport = AlertDialogFragment.newInstance(
				R.string.photo_report_photo,
				R.string.photo_report_photo_question, 
				R.string.accept, 
				new AlertDialogListener() {

					@Override
					public void doButton(int which) {
						reportPhoto();
					}
				});                  
		alertReport.show(getActivity().getSupportFragmentManager(), "alertReport");
	}

	void reportPhoto(){
		// Opens the report screen for the photo on the current page.
		Photo photo = album.photos.get(mDetailOnPageChangeListener.getCurrentPage());
		startActivity(new Intent(getActivity(), ActivityReportPhoto.class)
		.putExtra("photo", photo));
	}
	private void shareImage(Uri uriToImage) {
		Intent shareIntent = new Intent();
		// Sends the image URI through a chooser; any failure to launch is only printed.
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_STREAM, uriToImage);
		shareIntent.setType("image/*");
		try{
			// Launch sharing dialog for image
			startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.share_image)));
		}catch(Exception e){
			e.printStackTrace();
		}
	}


	/*END AUXILIAR METHODS*/

	/*LISTENERS*/

	/**
	 * Esta clase sirve para darse cuenta en que página se encuentra el usuario
	 *
	 */
	public class DetailOnPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
		/**
		 * Starts at the constructor's position and then follows onPageSelected; getCurrentPage is
		 * the index every action uses into album.photos.
		 */
		private int currentPage = 0;

		public DetailOnPageChangeListener(){
			super();
			this.currentPage = 0;
		}

		public DetailOnPageChangeListener(int position){
			super();
			this.currentPage = position;
		}
		@Override
		public void onPageSelected(int position) {
			currentPage = position;

		}

		public final int getCurrentPage() {
			return currentPage;
		}
	}

	private final class ResultRemovePhotoListener extends ErrorHandleRequestListener<Result> {
		public ResultRemovePhotoListener(Context context) {
			super(context);
		}
		@Override
		protected void commonCodeTask() {
			// Closes the progress dialog opened by removePhoto.
			dismissProgressVoidDialog();
		}
		@Override
		public void onRequestSuccess(Result result) {
			super.onRequestSuccess(result);
			if(checkResult(result)){
				// Only "ok" counts as success. The photo at the current page is removed from
				// album.photos and returned, with that page index, as this activity's result, and
				// the activity finishes. The album screen matches it by photo id. Any other
				// message is shown to the user instead.
				if(result.responseMessage.equals("ok")){

					Toast.makeText(getActivity(), R.string.photo_remove_done, Toast.LENGTH_SHORT).show();

					Photo photo = album.photos.remove(mDetailOnPageChangeListener.getCurrentPage());

							Intent data = new Intent();
							data.putExtra("photo", photo);
							data.putExtra("position", mDetailOnPageChangeListener.getCurrentPage());
							getActivity().setResult(Activity.RESULT_OK, data);
							getActivity().finish();
				}else {
					ManagerClientMessages.processImageMessage(getActivity(), result.responseMessage);
				}
			}
		}
	}

	@Override
	public void onStateChangue(int oldState, int newState) {
		//Nothing
	}

	@Override
	public void onScaleChange(float scaleFactor) {
		// Unzoomed (scale exactly 1) the pager can swipe; at any other scale paging is disabled so
		// drags do not change the page.
		if(scaleFactor == 1){
			mPager.enablePaging();
		}else{
			mPager.disablePaging();
		}
	}

	public BroadcastReceiver mReceiverDownloads = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Acts only once a downloaded file name is known; the file is looked up as the app
			// name folder plus that name under the public Pictures directory and shared if a URI
			// is obtained.
			if(file_name_downloaded != null ){
				//Share Image
				File file = Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_PICTURES.concat(File.separator)
						.concat(getString(R.string.app_name)
								.concat(File.separator).concat(file_name_downloaded)));

				if(file != null){
					Uri uri = FileUtils.getUri(file);
					if(uri != null){
						shareImage(uri);
					}
				}

			}
		}
	};
	/* END LISTENERS*/

	/*PROPERTIES*/
	SwipeableViewPager mPager;
	/**
	 * Created in fillView; the menu, removal and save-state code read the current page through it,
	 * so they need the view built first.
	 */
	DetailOnPageChangeListener mDetailOnPageChangeListener;
	/*END PROPERTIES*/
}
