/*
 * Shows the photos of one album in a paging grid with pull-to-refresh, filled by a web-service
 * album request. The album comes from a factory or from the activity intent's "album" extra, is
 * saved with the instance state, and album.photos is the only source the grid adapter is filled
 * from. getData sends the request. ResultGetAlbumListener then clears the loading indicators and
 * passes the returned list to updatePhotos. That list is appended when the load-more listener has
 * set mIsPaging, and replaces the album's list on the first load and on refresh. Photos added in
 * the upload screen or deleted in the full-screen gallery are applied locally, and the album name
 * and photo count are set as the hosting activity's result.
 */
package com.tortalor.geokeda.app.fragments.photo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.activities.ActivityAlbumGalleryFullScreen;
import com.tortalor.geokeda.app.activities.ActivityAlbumUploadPhoto;
import com.tortalor.geokeda.app.activities.ActivityEventDetail;
import com.tortalor.geokeda.app.adapters.AdapterAlbum;
import com.tortalor.geokeda.app.fragments.generic.FragmentCustomGridViewPagination;
import com.tortalor.geokeda.app.managers.ManagerClientMessages;
import com.tortalor.geokeda.app.ws.ErrorHandleRequestListener;
import com.tortalor.geokeda.app.ws.results.Result;
import com.tortalor.geokeda.app.ws.results.ResultList;
import com.tortalor.geokeda.app.ws.rsclients.ClientPhotos;
import com.tortalor.geokeda.content.model.Album;
import com.tortalor.geokeda.content.model.EventFull;
import com.tortalor.geokeda.content.model.Photo;

import java.util.ArrayList;

import z.lib.paginggridview.PagingGridView;

public class FragmentAlbum extends FragmentCustomGridViewPagination {

	/**
	 * Leaves album unset, so readArguments must find it under the activity intent's "album" extra
	 * before onCreate dereferences it; the go-to-event item stays allowed.
	 */
	public static FragmentAlbum newInstance(){
		FragmentAlbum fragment = new FragmentAlbum();
		fragment.hideButonMenuGoToEvent = false;
		return fragment;
	}

	/**
	 * An album passed here is kept, because readArguments only reads a bundle's "album" while
	 * album is still null.
	 */
	public static FragmentAlbum newInstance(Album album, boolean hideButonMenuGoToEvent){
		FragmentAlbum fragment = new FragmentAlbum();
		fragment.album = album;
		fragment.hideButonMenuGoToEvent = hideButonMenuGoToEvent;
		return fragment;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// The go-to-event menu is used only when the album belongs to an event (non-empty
		// event_id) and the caller did not ask to hide it; every other case gets the plain album
		// menu.
		if(album != null && !TextUtils.isEmpty(album.event_id) && !hideButonMenuGoToEvent){
			inflater.inflate(R.menu.menu_album_event, menu);
		}else{
			inflater.inflate(R.menu.menu_album, menu);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		Intent intent = null;
		switch(item.getItemId()){
		case android.R.id.home:
			// ActionBar up button was pressed.  Go up a step in the app's hierarchy.
			intent = NavUtils.getParentActivityIntent(getActivity());
			// When the parent intent resolves and the task must be recreated, a synthetic back
			// stack is started and this activity finished; otherwise navigation is left to the
			// superclass handler.
			if (intent != null && NavUtils.shouldUpRecreateTask(getActivity(), intent)) {
				// This activity is NOT part of this app's task, so create a new task
				// when navigating up, with a synthesized back stack.
				TaskStackBuilder.create(getActivity())
				// Add all of this activity's parents to the back stack
				.addNextIntentWithParentStack(intent)
				// Navigate up to the closest parent
				.startActivities();

				getActivity().finish();
			}else{
				result = super.onOptionsItemSelected(item);
			}
			break;
		case R.id.menuAddPhoto:
			// The upload screen receives the album, and its answer comes back in onActivityResult
			// under REQUEST_ADD_PHOTO.
			startActivityForResult(new Intent(getActivity(), ActivityAlbumUploadPhoto.class).putExtra("album", album), REQUEST_ADD_PHOTO);
			break;
		case R.id.menuGoToEvent:
			// The detail screen gets an EventFull carrying only the album's event id.
			EventFull evento = new EventFull();
			evento.id = album.event_id;
			startActivity(new Intent(getActivity(), ActivityEventDetail.class).putExtra("event", evento));
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	/* END OPTION MENU */

	/* FRAGMENT LIFECYCLE */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Fills album from saved state or intent extras; the tracking calls below require it to be
		// non-null.
		readArguments(savedInstanceState);

		// Exactly one tracking call is chosen: an event album with a category id reports as the
		// event gallery, else an album with a group id as the group gallery, else a plain album
		// screen.
		if(!TextUtils.isEmpty(album.event_id) && album.getCatID() != null){
			mDomain.getTracker().sendVisitScreenEvent(getActivity(), 
					mDomain.getProvince(getActivity()), 
					"Detalle evento - Galería", 
					album.getCatID());
		}else{
			if(album.getGroupID() != null){
				mDomain.getTracker().sendVisitScreenGroup(getActivity(), 
						mDomain.getProvince(getActivity()), 
						"Detalle grupo - Galería", 
						album.getGroupID());
			}else{
				mDomain.getTracker().sendVisitScreen(getActivity(), 
						mDomain.getProvince(getActivity()), 
						"Detalle álbum");
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saving the whole album, loaded photos included, lets a recreated fragment redraw the
		// grid from album.photos before the reload answers.
		outState.putParcelable("album", album);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.g_grid_ptr_pag, container, false);
		inflateView(view);
		// Filling right after inflation shows the photos already held in album.photos while the
		// first request is still pending.
		fillView();
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// First load: shows the loading state and asks for mSizePage photos from position 0;
		// mIsPaging is not set, so updatePhotos replaces the list.
		getData(true, mSizePage, 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The gallery returns the deleted photo; it is removed by id from both the album and the
		// adapter, and the album's name and new count are set as this activity's result.
		if(requestCode == REQUEST_FULL_GALLERY && resultCode == Activity.RESULT_OK){
			if(data != null && data.getExtras() != null){
				Photo photo= data.getExtras().getParcelable("photo");
				if(photo != null){
					album.removePhoto(photo.id);
					adapter.remove(photo.id);
					adapter.notifyDataSetChanged();
					Intent dataReturned = new Intent();
					dataReturned.putExtra("name_album", album.name);
					dataReturned.putExtra("numPhotos", album.numPhotos);
					getActivity().setResult(Activity.RESULT_OK, dataReturned);
				}
			}
		}else if(requestCode == REQUEST_ADD_PHOTO && resultCode == Activity.RESULT_OK){
			if(data != null && data.getExtras() != null){
				Photo photo= data.getExtras().getParcelable("photo");
				// Stamping the current user's id as owner is what makes the full-screen gallery
				// offer removal of this new photo, since it compares that id with photo.user_id.
				photo.user_id = mDomain.getUser(getActivity()).id;
				album.addPhoto(photo);
				adapter.add(photo);
				adapter.notifyDataSetChanged();
				Intent dataReturned = new Intent();
				dataReturned.putExtra("name_album", album.name);
				dataReturned.putExtra("numPhotos", album.numPhotos);
				getActivity().setResult(Activity.RESULT_OK, dataReturned);
			}
		}
	}

	/* END FRAGMENT LIFECYCLE */

	/* AUXILIAR METHODS INFLATE AND FILL*/

	void inflateView(View view){
		//INFLATE GRID
		setGridView((PagingGridView) view.findViewById(R.id.ggridGrid));
		mSwipeRL =  (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
		mSwipeRL.setColorSchemeResources(R.color.color_corporate_blue);
		mSwipeRL.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Refresh reloads mSizePage photos from position 0 without the full loading state;
				// mIsPaging stays false, so the list is replaced rather than appended.
				getData(false, mSizePage, 0);
			}
		});
	}

	void fillView(){
		// A new adapter is seeded from album.photos; updatePhotos calls this only while no adapter
		// exists and otherwise refills the existing one.
		adapter = new AdapterAlbum(getActivity());
		adapter.addAll(album.photos);
		setGridAdapter(adapter);

		getGridView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The host's action bar title, when it is an ActionBarActivity, is passed on as
				// the gallery title; the whole album and the tapped position let the gallery open
				// on that photo.
				String title = null;
				if(getActivity() instanceof ActionBarActivity){
					title = ((ActionBarActivity) getActivity()).getSupportActionBar().getTitle().toString();
				}
				Intent intent = new Intent(getActivity(), ActivityAlbumGalleryFullScreen.class)
				.putExtra("album", album)
				.putExtra("position", position);

				if(title != null){
					intent.putExtra("title", title);
				}

				startActivityForResult(intent, REQUEST_FULL_GALLERY);
			}
		});

		getGridView().setPagingableListener(new PagingGridView.Pagingable() {

			@Override
			public void onLoadMoreItems() {
				// Advances mPage and marks the load as paging so the result is appended; each
				// extra page is fixed at 30 photos, matching the 30-item test in updatePhotos.
				increaseForPagination();
				mIsPaging = true;
				getData(false, 30, mPage);
			}
		});
	}

	/*END AUXILIAR METHODS INFLATE AND FILL */

	/* AUXILIAR METHODS DATA */

	public void getData(boolean enableLoading, int tamPagination, int posPagination){
		// Within this class only the first load passes enableLoading true; refresh and paging use
		// their own indicators. The request carries the user's credentials, the province and the
		// album's category, group and event ids, with tamPagination as page size and posPagination
		// as position.
		if(enableLoading){
			setEnableLoading(true);
		}
		spiceManager.execute(ClientPhotos.requestGetAlbum(
				mDomain.getUser(getActivity()).username, 
				mDomain.getUser(getActivity()).token, 
				mDomain.getProvince(getActivity()).id,
				album.getCatID(),
				album.getGroupID(),
				album.event_id,
				tamPagination,
				posPagination
				), 
				new ResultGetAlbumListener(getActivity()));
	}

	private void updatePhotos(ArrayList<Photo> items, boolean add) {

		// Null lists become empty ones, so the size checks and the adapter refill below never see
		// null.
		if(album.photos == null){
			album.photos = new ArrayList<Photo>();
		}

		if(items == null){
			items = new ArrayList<Photo>();
		}

		// Appending a non-empty page also grows mSizePage by 30 while it is at most 100, so later
		// loads from position 0 ask for more; from 30 it goes 60, 90, 120 and then stops. An empty
		// page while paging leaves the list unchanged.
		if(add && !items.isEmpty()){
			album.photos.addAll(items);
			if(mSizePage <= 100){
				mSizePage += 30;
			}
		}else if(!add){
			album.photos = items;
		}

		// A full page of 30 or more means more may exist; a reply of 12 photos, or none, turns
		// paging off.
		if(items.size() >= 30){
			getGridView().setHasMoreItems(true);
		}else{
			getGridView().setHasMoreItems(false);
		}

		// If the result arrives before any adapter exists, fillView builds one; otherwise the
		// adapter is cleared and refilled from album.photos.
		if(adapter == null){
			fillView();
		}else{
			adapter.clear();
			adapter.addAll(album.photos);
			adapter.notifyDataSetChanged();
		}
		setEmptyTextIfNeeded(album.photos.size(), 
				R.string.photo_empty_list_album_title, 
				R.string.photo_empty_list_album_action);
	}

	/*END AUXILIAR METHODS DATA */

	/*AUXILIAR METHODS*/

	void readArguments(Bundle savedInstanceState){
		// With no saved state the method calls itself with the intent extras as the bundle, so
		// both paths read the same "album" key.
		if(savedInstanceState == null){
			if(getActivity().getIntent().getExtras() != null){
				readArguments(getActivity().getIntent().getExtras());
			}
		}else{
			if(album == null){
				album = savedInstanceState.getParcelable("album");
			}
		}
	}

	/*END AUXILIAR METHODS*/

	/* LISTENERS */

	private final class ResultGetAlbumListener extends ErrorHandleRequestListener<Result> {
		public ResultGetAlbumListener(Context context) {
			super(context);
		}
		@Override
		protected void commonCodeTask() {
			// Resets every loading indicator and clears mIsPaging, so the next result replaces the
			// list unless the load-more listener sets it again.
			setEnableLoading(false);
			mSwipeRL.setRefreshing(false);
			getGridView().setIsLoading(false);
			mIsPaging = false;
		}
		@Override
		public void onRequestSuccess(Result result) {
			if(checkResult(result)){
				// A non-empty message other than "ok" is shown to the user and the grid left
				// untouched. An empty or "ok" message means the result carries a photo list, which
				// is appended when mIsPaging is set and otherwise replaces the album's list.
				if(!TextUtils.isEmpty(result.responseMessage)
						&& !result.responseMessage.equals("ok")){
					ManagerClientMessages.processImageMessage(getActivity(), result.responseMessage);
				}else{
					updatePhotos(((ResultList<Photo>) result).list, mIsPaging);
				}
			}
			super.onRequestSuccess(result);
		}
	}
	/*END LISTENERS*/

	ClientPhotos client;

	/**
	 * Set only by the factories; true suppresses the go-to-event menu item.
	 */
	boolean hideButonMenuGoToEvent;
	AdapterAlbum adapter;

	Album album;

	/**
	 * Request codes that tell the gallery and upload answers apart in onActivityResult.
	 */
	final static int REQUEST_FULL_GALLERY = 110;
	final static int REQUEST_ADD_PHOTO = 111;
}
