/*
 * Shows one event's details as a Google map inside a sliding-up panel, with a list below it backed
 * by AdapterEventDetail. The event comes from the host activity's intent extras on first creation,
 * or from saved state. A detail request then replaces adapter.event with the server's copy. That
 * reply may also start the recommended-events request, when the first copy had no author id. Taps
 * forwarded by the adapter (follow, assist, share) and the overflow dialog (edit, unpublish, add
 * to calendar) send requests through spiceManager or start activities, and the inner listener
 * classes apply each reply to adapter.event and then call notifyDataSetChanged. The map arrives
 * asynchronously through onMapReady, and camera centering depends on viewHeight, which is measured
 * after the first layout pass.
 */
package com.tortalor.geokeda.app.fragments.events;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ListView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.activities.ActivityCreateEventStep1;
import com.tortalor.geokeda.app.adapters.AdapterEventDetail;
import com.tortalor.geokeda.app.adapters.dialog.AdapterAssist;
import com.tortalor.geokeda.app.dialogs.AlertDialogFragment;
import com.tortalor.geokeda.app.dialogs.AlertDialogListener;
import com.tortalor.geokeda.app.dialogs.AlertOKDialogFragment;
import com.tortalor.geokeda.app.fragments.generic.FragmentPagination2;
import com.tortalor.geokeda.app.managers.ManagerClientMessages;
import com.tortalor.geokeda.app.managers.ManagerLocation;
import com.tortalor.geokeda.app.managers.ManagerRating;
import com.tortalor.geokeda.app.social.UtilsRRSS;
import com.tortalor.geokeda.app.view.SlideUpListView;
import com.tortalor.geokeda.app.ws.ErrorHandleRequestListener;
import com.tortalor.geokeda.app.ws.results.Result;
import com.tortalor.geokeda.app.ws.results.ResultGetEventDetail;
import com.tortalor.geokeda.app.ws.results.ResultList;
import com.tortalor.geokeda.app.ws.results.ResultPostEventAssist;
import com.tortalor.geokeda.app.ws.rsclients.ClientEvent;
import com.tortalor.geokeda.common.Utils;
import com.tortalor.geokeda.content.model.Configuration;
import com.tortalor.geokeda.content.model.Event;
import com.tortalor.geokeda.content.model.EventFull;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.GridHolder;
import com.orhanobut.dialogplus.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

import z.lib.ldialogs.BaseDialog;
import z.lib.ldialogs.CustomListDialog;
import z.lib.sothree.slidinguppanel.SlidingUpPanelLayoutOld;



/**
 * Holds the event in adapter.event, which every handler below reads without a null check, except
 * onActivityCreated and showOptionsMenu.
 */
public class FragmentEventDetail extends FragmentPagination2 implements SlidingUpPanelLayoutOld.PanelSlideListener, AdapterEventDetail.EventDetailListener, OnMapReadyCallback {

	AdapterEventDetail adapter;
	/**
	 * Kept only so that onCancel can cancel the pending detail request.
	 */
	ClientEvent clientEventDetailRequest;

	View mTransparentHeaderView, mTransparentView, mSpaceHeaderTableView;
	SupportMapFragment mFragmentMap;
	SlidingUpPanelLayoutOld mSlidingUpPanelLayout;
	/**
	 * True only when onCreate saw no saved state, since it is recomputed there from the bundle's
	 * presence. It selects an animated camera move instead of an instant one.
	 */
	boolean firstLoad;
	View mView;
	/**
	 * Height in pixels of the fragment's root view, taken after the first layout and also saved
	 * and restored. It is 0 until one of those has happened.
	 */
	int viewHeight;
	GoogleMap mMap;
	/**
	 * Single marker for the event: null until setMarkerSpot creates it, and moved rather than
	 * recreated afterwards.
	 */
	Marker markerEvent;
	/**
	 * Sets no arguments: the event is read from the activity's intent or from saved state, not
	 * from fragment arguments.
	 */
	public static FragmentEventDetail newInstance() {
		FragmentEventDetail fragment = new FragmentEventDetail();
		return fragment;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_overflow, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Defaults to true so the overflow item is reported as consumed.
		boolean taken = true;
		switch (item.getItemId()) {

		case android.R.id.home:
			Intent upIntent = NavUtils.getParentActivityIntent(getActivity());
			// When Up must recreate the task, the parent activity is started with a synthesized
			// back stack and this activity is finished. Otherwise the superclass handles Up.
			if (upIntent != null  && NavUtils.shouldUpRecreateTask(getActivity(), upIntent)) {
				TaskStackBuilder.create(getActivity()).addNextIntentWithParentStack(upIntent).startActivities();
				getActivity().finish();
			}else{
				taken = super.onOptionsItemSelected(item);
			}

			break;
		case R.id.moreOptions:
			showOptionsMenu();

			break;

		default:
			taken = super.onOptionsItemSelected(item);
			break;
		}
		return taken;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new AdapterEventDetail(getActivity(), this);
		// readArguments also restores viewHeight when saved state exists, so it must run before
		// anything uses that field.
		adapter.event = readArguments(savedInstanceState);
		if(adapter.event !=null && adapter.event.categoryTitle!=null){
			// The screen visit is tracked with the category title when one is known, and without
			// it otherwise.
			mDomain.getTracker().sendVisitScreenEvent(getActivity(), mDomain.getProvince(getActivity()), "Detalle evento - Kedada", adapter.event.categoryTitle);
		}else{
			mDomain.getTracker().sendVisitScreen(getActivity(), mDomain.getProvince(getActivity()), "Detalle evento - Kedada");
		}
		// Whatever value of firstLoad was saved, a restored fragment always gets false here, so it
		// centers the camera instantly.
		firstLoad = savedInstanceState == null;
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.f_eventdetail, container, false);
		setListView((ListView) view.findViewById(R.id.list));
		mSlidingUpPanelLayout = (SlidingUpPanelLayoutOld) view.findViewById(R.id.slidingLayout);
		mTransparentView = view.findViewById(R.id.transparentView);

		
		// Needs mSlidingUpPanelLayout and the list view, so it must follow the lookups above.
		prepareView();
		
		getListView().setDivider(null);
		getListView().setDividerHeight(0);
		return view;
	}



	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		ManagerRating.doAction(getActivity(), "action_eventdetail");


		if(adapter.event!=null){
			// The request is kept in a field so onCancel can cancel it. The trailing argument is
			// passed as 0.
			clientEventDetailRequest = ClientEvent.requestEventDetail(mDomain.getUser(getActivity()).username,
					mDomain.getUser(getActivity()).token,  mDomain.getProvince(getActivity()).id, adapter.event.id, 0);
			spiceManager.execute(clientEventDetailRequest, new ResultGetEventDetailListener(getActivity()));
		}else{
			EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
			// With no event, no request is sent and the screen stays empty. The case is only
			// reported to Google Analytics as an exception.
			easyTracker.send(MapBuilder.createException("Evento nulo en FragmentEvent", true).build());
		}

		// A null event sends nothing here. Without an author id, the recommended request is
		// deferred until the detail response provides one.
		if (adapter.event != null && !TextUtils.isEmpty(adapter.event.idAuthor))
		{
			// The author id is already known, so recommendations are requested at once, in
			// parallel with the detail request.
			spiceManager.execute(ClientEvent.requestEventRecommended(mDomain.getUser(getActivity()).username,
					mDomain.getUser(getActivity()).token, mDomain.getProvince(getActivity()).id, adapter.event.id, adapter.event.idAuthor, adapter.event.category),
					new ResultEventRecommendedListener(getActivity()));
		}else if (adapter.event != null){
			// Shows loading until ResultGetEventDetailListener.commonCodeTask turns it off.
			setEnableLoading(true);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mView = view;
		// One-shot listener that captures the root height once layout has given it a size.
		mView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@SuppressWarnings("deprecation")
			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
				// API 16 renamed the removal method, so the older deprecated name is used below
				// that level.
				if (Build.VERSION.SDK_INT >=  16)
					mView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				else
					mView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				// Overwrites any restored viewHeight with the freshly measured one.
				viewHeight  = getView().getHeight();
			}
		});
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("firstLoad", firstLoad);
		outState.putInt("viewHeight", viewHeight);
		// Storing the event means a recreated fragment does not depend on the intent again, and it
		// keeps changes applied after loading, such as status or follow.
		outState.putParcelable("event", adapter.event);
	}

	/**
	 * With saved state, reads "viewHeight" and "event" from it. Without saved state, it passes the
	 * intent extras back into itself, which takes the non-null branch and reads the same two keys
	 * from the extras ("viewHeight" is 0 if absent). It returns null when there are no extras or
	 * no "event" entry.
	 */
	protected EventFull readArguments(Bundle savedInstanceState) {
		EventFull event = null;
		if (savedInstanceState == null){
			if(getActivity().getIntent().getExtras()!=null){
				event = readArguments(getActivity().getIntent().getExtras());
			}
		}else{
			viewHeight = savedInstanceState.getInt("viewHeight");
			event = savedInstanceState.getParcelable("event");
		}
		return event;
	}

	void prepareView(){

		GoogleMapOptions options=new GoogleMapOptions();
		options.mapToolbarEnabled(true);

		// The map fragment is added through the child fragment manager, so it belongs to this
		// fragment. getMapAsync later calls onMapReady.
		mFragmentMap = SupportMapFragment.newInstance(options);
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.add(R.id.mapContainer, mFragmentMap);
		ft.commit();
		mFragmentMap.getMapAsync(this);
		// Adds the list header; this must happen before setAdapter below, which ListView on older
		// platforms requires.
		preapreViewSlidingUpPanel(getListView());

		// Starts collapsed; the map's visibility is then set up through onPanelCollapsed.
		mSlidingUpPanelLayout.collapsePane();
		getListView().setAdapter(adapter);
	}

	/**
	 * Keeps the first map it receives and configures its UI controls. Then, if no marker exists
	 * yet, it positions the camera. A location of exactly (0, 0) counts as unknown: the camera
	 * then goes to the province's city at zoom 14, or to (0, 0) at zoom 5 if the city is not
	 * found. Otherwise the pin is centered and the marker is placed.
	 */
	private void setUpMapIfNeeded(GoogleMap googleMap)
	{
		// Do a null check to confirm that we have not already instantiated the map.
		if (mMap == null) {
			mMap=googleMap;
			// Check if we were successful in obtaining the map.
			if (mMap != null) {

				// The built-in location button stays hidden here; onPanelCollapsed shows it later.
				mMap.setMyLocationEnabled(true);
				mMap.getUiSettings().setZoomControlsEnabled(false);
				mMap.getUiSettings().setCompassEnabled(false);
				mMap.getUiSettings().setMyLocationButtonEnabled(false);

			}
		}
		if(mMap!=null && markerEvent==null){
			if(adapter.event.latitude==0 && adapter.event.longitude==0){
				LatLng coord = ManagerLocation.getLocationOfCity(mDomain.getProvince(getActivity()).name);
				if(coord!=null){
					mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(coord, 14f));
				}else{
					LatLng myloc = new LatLng(0, 0);
					mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myloc, 5f));
				}
			}else{
				LatLng myloc = new LatLng(adapter.event.latitude, adapter.event.longitude);
				centerPinmapOnSpaceMap();
				setMarkerSpot(myloc);
			}
		}


	}

	/**
	 * Creates the marker only when the event has a category. Without one, and with no existing
	 * marker, nothing is drawn. A later call only moves the marker already on the map.
	 */
	void setMarkerSpot(LatLng loc){
		if(markerEvent==null && !TextUtils.isEmpty(adapter.event.category)){

			int resId = Utils.getCategoryResourceMarker(getActivity(), adapter.event.category);
			// A result of 0 means no marker drawable matched the category, so the generic create
			// marker is used.
			if (resId == 0)
			{
				resId = R.drawable.marker_create;
			}

			markerEvent=mMap.addMarker(new MarkerOptions()
			.title(adapter.event.title).snippet(adapter.event.place).position(loc)
			.draggable(true)
			.icon(BitmapDescriptorFactory.fromResource(resId)));
		}else if(markerEvent!=null){
			markerEvent.setPosition(loc);
		}
	}

	private void preapreViewSlidingUpPanel(final ListView listView){
		
		// Turns off over-scroll so list drags feed the sliding panel instead of the edge glow.
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		
		mSlidingUpPanelLayout.setEnableDragViewTouchEvents(true);

		// The gap dimension is also used by centerPinmapOnSpaceMap to work out the visible map
		// area, so the two must stay the same.
		int parallaxHeight = getResources().getDimensionPixelSize(R.dimen.gap_listview_height);
		mSlidingUpPanelLayout.setScrollableView(getListView(), parallaxHeight);
		mSlidingUpPanelLayout.setPanelSlideListener(this);

		// The transparent header leaves a see-through gap at the top of the list where the map
		// shows. Tapping its space view expands the panel.
		mTransparentHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.transparent_header_view, null, false);
		mSpaceHeaderTableView = mTransparentHeaderView.findViewById(R.id.space);
		listView.addHeaderView(mTransparentHeaderView);
		mSpaceHeaderTableView.setClickable(true);
		mSpaceHeaderTableView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				mSlidingUpPanelLayout.expandPane();

			}
		});

	}

	@SuppressWarnings("deprecation")
	private void collapseMap() {
		// Used while the panel is expanded: the header space takes clicks and the overlay is
		// removed from layout.
		mSpaceHeaderTableView.setVisibility(View.VISIBLE);
		mTransparentView.setVisibility(View.GONE);
	}

	@SuppressWarnings("deprecation")
	private void expandMap() {
		// Used while the panel is collapsed: the header space is removed, and the overlay is
		// hidden but still takes up its layout space.
		mSpaceHeaderTableView.setVisibility(View.GONE);
		mTransparentView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onPanelSlide(View panel, float slideOffset) {
	}

	@Override
	public void onPanelCollapsed(View view) {
		// Collapsed means the map is fully revealed. List scrolling is turned off so drags go to
		// the panel, and the location button is shown.
		expandMap();
		((SlideUpListView)getListView()).setScrollingEnabled(false);
		if(mMap!=null){
			mMap.getUiSettings().setMyLocationButtonEnabled(true);
		}

	}

	@Override
	public void onPanelExpanded(View view) {
		// Expanded means the list covers most of the map, so list scrolling is turned back on.
		collapseMap();
		((SlideUpListView)getListView()).setScrollingEnabled(true);
		if(mMap!=null){
			mMap.getUiSettings().setMyLocationButtonEnabled(false);
		}
		// Re-centers the pin in the strip of map still visible above the list.
		centerPinmapOnSpaceMap();
	}

	@Override
	public void onPanelAnchored(View view) {
	}

	/**
	 * Does nothing for an unknown (0, 0) location. Otherwise it zooms to the pin at level 17, then
	 * scrolls vertically by (viewHeight - gap)/2 - mapHeight/2 using integer division. For
	 * example, a height of 1200, a gap of 400 and a map height of 300 give 400 - 150 = 250, and
	 * scrollBy(0, 250) moves the pin 250 px up on screen. With viewHeight still 0, the shift is
	 * negative.
	 */
	public void centerPinmapOnSpaceMap(){
		if(mMap!=null && (adapter.event.latitude!=0 || adapter.event.longitude !=0)){
			CameraUpdate cam = CameraUpdateFactory.newLatLngZoom(new LatLng(adapter.event.latitude, adapter.event.longitude), 17);
			if(firstLoad){
				// On first load the shift waits for the zoom animation to finish. A cancelled
				// animation skips the shift.
				mMap.animateCamera(cam, new GoogleMap.CancelableCallback() {
					@Override
					public void onFinish() {
						int gap_listview_height = getResources().getDimensionPixelSize(R.dimen.gap_listview_height);
						int map_height = getResources().getDimensionPixelSize(R.dimen.map_height);
						int shift = (viewHeight - gap_listview_height)/2 - map_height/2;
						mMap.animateCamera(CameraUpdateFactory.scrollBy(0, shift));
					}

					@Override
					public void onCancel() {}
				});
			}else{
				// When restored, both moves are applied instantly, one after the other.
				mMap.moveCamera(cam);
				int gap_listview_height = getResources().getDimensionPixelSize(R.dimen.gap_listview_height);
				int map_height = getResources().getDimensionPixelSize(R.dimen.map_height);
				int shift = (viewHeight - gap_listview_height)/2 - map_height/2;
				mMap.moveCamera(CameraUpdateFactory.scrollBy(0, shift));
			}

		}
	}

	@Override
	public void onCancel (DialogInterface dialog){
		super.onCancel(dialog);
		// Null until onActivityCreated sends the detail request, which it does not do for a null
		// event.
		if(clientEventDetailRequest!=null){
			spiceManager.cancel(clientEventDetailRequest);
		}
	}


	@Override
	public void onStatusFollow(boolean newStatusFollow) {
		// ResultFollowListener undoes a failure by inverting adapter.event.follow, which restores
		// the old value only if the flag already holds newStatusFollow.
		spiceManager.execute(ClientEvent.requestFollow(mDomain.getUser(getActivity()).username,
				mDomain.getUser(getActivity()).token,  mDomain.getProvince(getActivity()).id, adapter.event.id, newStatusFollow),
				new ResultFollowListener(getActivity()));
	}

	@Override
	public void onAssist() {
		// Past events show a toast and open no dialog.
		if(isComingEvent(adapter.event)){
			
			DialogPlus.Builder dialogBuilder =  new DialogPlus.Builder(getActivity())
			.setAdapter(new AdapterAssist(getActivity(), adapter.event.status))
			.setGravity(DialogPlus.Gravity.CENTER).setContentHolder(new GridHolder(3))
		    .setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
					
					// Grid positions map to statuses: 0 to 1, 1 to 2, 2 to 0.
					int newStatus = 0;
					
					if(position == 0){
						newStatus = 1;
					}else if(position == 1){
						newStatus = 2;
					}else if(position == 2){
						newStatus = 0;
					}
					
					//No hacemos nada si se selecciona el mismo status en el que se está
					//Por ejemplo, si estas cool y seleccionas assist no queremos que se haga nada
					if(adapter.event.status != newStatus)
					{
						// A status of 0 must pass the RSVP checks before changing; a nonzero
						// status may always change. Example: status 0 and position 1 give
						// newStatus 2, and if manageAssist passes, the request is sent and the
						// dialog is dismissed. Picking the current status sends nothing and leaves
						// the dialog open.
						if (adapter.event.status > 0 || manageAssist(adapter.event))
						{
							 // Going from 2 to 1 is checked against the RSVP limits again. If that
							 // check fails, the dialog only closes.
							 if(adapter.event.status == 2 && newStatus == 1){
								 if (manageAssist(adapter.event))
								 {
									 //Si Weekend cambia a Assist, enviamos petición
										if(adapter.event.status != newStatus)
										{
											 spiceManager.execute(ClientEvent.requestAssist(mDomain.getUser(getActivity()).username, mDomain.getUser(getActivity()).token,  
													  mDomain.getProvince(getActivity()).id, adapter.event.id, newStatus), new ResultAssistListener(getActivity()));
											 showProgressVoidDialog(null, true);
										}
										dialog.dismiss();
								 }else{
									 dialog.dismiss();
								 }
							 }else{
								 //Si se selecciona otro status diferente pero no es el caso anterior, se ejecuta la request
								 if(adapter.event.status != newStatus){
									 spiceManager.execute(ClientEvent.requestAssist(mDomain.getUser(getActivity()).username, mDomain.getUser(getActivity()).token,  
												  mDomain.getProvince(getActivity()).id, adapter.event.id, newStatus), new ResultAssistListener(getActivity()));
									 showProgressVoidDialog(null, true);
							 }
							 dialog.dismiss();
						 }
					 }else{
						 dialog.dismiss();
					}
				}
			}
		});
			
			// API 10 and below get explicit fade animations.
			if(Build.VERSION.SDK_INT <= 10)
			{
				dialogBuilder.setInAnimation(R.anim.fadein);
				dialogBuilder.setOutAnimation(R.anim.fadeout);

			}
			
			dialogBuilder.create().show();
		}
	}

	@Override
	public void onShare() {
		shareEvent();

	}

	void shareEvent(){

		// The share link is built from the province id and the event id.
		String urlWebEvent = String.format("http://%s.events-portal.example/index.php?option=com_zcalendar&task=view&vmode=e&eid=%s&Itemid=388&view=%s", mDomain.getProvince(getActivity()).id,
				adapter.event.id, Integer.valueOf(1));
		// Title joins the event title and its capitalized date string.
		String title  = String.format("%s - %s", adapter.event.title, Utils.capitalizeFirstLetter(Utils.getDateString(adapter.event.date, null)));
		String textTweet = getResources().getString(R.string.action_share_whatsapp, title.concat(" ").concat(urlWebEvent));

		// fromHtml removes the markup so the shared description is plain text.
		String descriptionEvent = Html.fromHtml(adapter.event.description).toString();
		String tWhatsApp = String.format(getResources().getString(R.string.share_whatsapp_text), adapter.event.title, Utils.getDateString(adapter.event.date, "dd"),
				Utils.getDateString(adapter.event.date, "MMMM"), Utils.getDateString(adapter.event.date, "HH:mm"), urlWebEvent).
				concat(" - ").concat(getResources().getString(R.string.share_download_app));
		// The tweet is shortened to 140 characters and the description to 300. The WhatsApp text
		// is not shortened.
		textTweet = UtilsRRSS.getTextShortened(textTweet, 140);
		descriptionEvent = UtilsRRSS.getTextShortened(descriptionEvent, 300);
		shareDialog(textTweet, title, descriptionEvent, urlWebEvent, tWhatsApp);
	}

	/**
	 * An event whose date equals the current time already counts as past. Returns false and shows
	 * a toast.
	 */
	private boolean isComingEvent(EventFull event){
		boolean ok = true;
		if(event.date <= Utils.getCurrentTimeInMillis()){
			Toast.makeText(getActivity(), R.string.event_register_event_past, Toast.LENGTH_LONG).show();
			ok = false;
		}
		return ok;
	}

	/**
	 * Blocks the change when RSVP is disabled, when a nonzero RSVP deadline has passed, or when a
	 * nonzero cap is reached; 0 means no deadline or no cap. Example: rsvp_max 20 with
	 * numParticipants 20 is blocked. Only the first failing reason is shown as a toast, in that
	 * order.
	 */
	private boolean manageAssist(EventFull event) {
		boolean ok = true;
		if((!event.rsvp_allow) ||
			(event.rsvp_date!=0 && event.rsvp_date <= Utils.getCurrentTimeInMillis()) ||
			(event.rsvp_max!=0 && event.rsvp_max <= event.numParticipants) )
		{

			if(!event.rsvp_allow){
				Toast.makeText(getActivity(), R.string.event_register_cannot, Toast.LENGTH_LONG).show();
			}else if(event.rsvp_date!=0 && event.rsvp_date <= Utils.getCurrentTimeInMillis()){
				Toast.makeText(getActivity(), R.string.event_register_date_expired, Toast.LENGTH_LONG).show();
			}else if(event.rsvp_max!=0 && event.rsvp_max <= event.numParticipants){
				Toast.makeText(getActivity(), R.string.event_register_max_assists, Toast.LENGTH_LONG).show();
			}
			
			ok = false;
		}

		return ok;
	}



	/**
	 * Handles the detail reply; loading is turned off through commonCodeTask.
	 */
	private final class ResultGetEventDetailListener extends ErrorHandleRequestListener<Result> {

		public ResultGetEventDetailListener(Context context) {
			super(context);
		}


		@Override
		protected void commonCodeTask() {
			setEnableLoading(false);
		}

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			super.onRequestFailure(spiceException);
		}

		@Override
		public void onRequestSuccess(final Result resu) {
			super.onRequestSuccess(resu);
			if (checkResult(resu)) {
				// A missing response message counts as success, just like "ok".
				if(resu.responseMessage==null || resu.responseMessage.equals("ok")){
					ResultGetEventDetail result = (ResultGetEventDetail)resu;
					if(result.event!=null){
						// Must be computed before adapter.event is replaced. It matches the case
						// where onActivityCreated skipped the recommended request.
						boolean needCallEvensRecommended = TextUtils.isEmpty(adapter.event.idAuthor);
						adapter.event  = result.event;
						// Asks the activity to rebuild its options menu now that the event has
						// changed.
						getActivity().supportInvalidateOptionsMenu();
						adapter.notifyDataSetChanged();
						if (needCallEvensRecommended)
						{
							spiceManager.execute(ClientEvent.requestEventRecommended(mDomain.getUser(getActivity()).username,
									mDomain.getUser(getActivity()).token, mDomain.getProvince(getActivity()).id, adapter.event.id, adapter.event.idAuthor, adapter.event.category),
									new ResultEventRecommendedListener(getActivity()));
						}
					}

				}else{
					// Any other message is passed to ManagerClientMessages.
					ManagerClientMessages.processEventsMessage(getActivity(), resu.responseMessage);
				}
			}
		}
	}



	/**
	 * Applies an assist reply and closes the progress dialog opened in onAssist.
	 */
	private final class ResultAssistListener extends ErrorHandleRequestListener<Result> {

		public ResultAssistListener(Context context) {
			super(context);
		}

		@Override
		protected void commonCodeTask() {
			dismissProgressVoidDialog();		
		}

		@Override
		public void onRequestSuccess(Result resu) {
			super.onRequestSuccess(resu);
			if (checkResult(resu)) {
				if(resu.responseMessage.equals("ok")){

					// Going from 0 to 1 or 2 adds one participant and marks the event followed.
					// Going from a nonzero status to 0 removes one participant, never going below
					// 0. Moving between 1 and 2 leaves the count alone. Example: status 2, reply 0
					// and 1 participant give 0.
					if(adapter.event.status == 0){
						//voy a indicar que voy a asistir
						ResultPostEventAssist result = (ResultPostEventAssist)resu;
						if(result.statusOfUser==1 || result.statusOfUser ==2){
							adapter.event.numParticipants +=1;
							adapter.event.follow  = true;
						}
					}else{
						//voy a indicar que ya no voy a asistir
						ResultPostEventAssist result = (ResultPostEventAssist)resu;
						if(result.statusOfUser ==0 ){
							adapter.event.numParticipants = Math.max(adapter.event.numParticipants -= 1, 0);					}
					}
					ResultPostEventAssist result = (ResultPostEventAssist)resu;
					// The server's status is stored whatever the counting branch did.
					adapter.event.status = result.statusOfUser;
					adapter.notifyDataSetChanged();

				}else{
					ManagerClientMessages.processEventsMessage(getActivity(), resu.responseMessage);
				}
			}
		}

	}

	/**
	 * Reverts the follow flag when the request fails or the reply is not HTTP 200.
	 */
	private final class ResultFollowListener extends ErrorHandleRequestListener<Result> {

		public ResultFollowListener(Context context) {
			super(context);
		}


		@Override
		protected void commonCodeTask() {
		}

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			super.onRequestFailure(spiceException);
			adapter.event.follow=!adapter.event.follow;
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onRequestSuccess(Result result) {
			super.onRequestSuccess(result);
			if (result.httpstatus != 200) {
				adapter.event.follow=!adapter.event.follow;
				adapter.notifyDataSetChanged();
			}
		}
	}



	@Override
	public void onMapReady(GoogleMap googleMap) {

		setUpMapIfNeeded(googleMap);

	}


	/**
	 * Edit and Unpublish appear when the province configuration allows editing all events, or when
	 * the user is the event's author. Add-to-calendar needs API 14. With an empty list, no dialog
	 * is shown.
	 */
	private void showOptionsMenu() {
		Configuration conf = mDomain.getManagerConfigurations(getActivity()).getConfiguration(getActivity(),mDomain.getProvince(getActivity()).id);
		List<String> listOptions = new ArrayList<String>();

		if (conf != null && conf.permiso_editar_todos_eventos)
		{
			listOptions.add(getString(R.string.Edit));
			listOptions.add(getString(R.string.Unpublish));
		}else{
			if (adapter !=null && adapter.event!=null && adapter.event.idAuthor!=null && adapter.event.idAuthor.equals(mDomain.getUser(getActivity()).id)){
				listOptions.add(getString(R.string.Edit));
				listOptions.add(getString(R.string.Unpublish));
			}
		}

		if(Build.VERSION.SDK_INT >= 14)
		{
			listOptions.add(getString(R.string.calendar_add));
		}


		String[] items = new String[listOptions.size()];
		items = listOptions.toArray(items);
		if (items.length > 0) {
			CustomListDialog.Builder builder = new CustomListDialog.Builder(getActivity(), null, items);

			// set the alignment of dialog title & body items
			builder.titleAlignment(BaseDialog.Alignment.CENTER);
			builder.itemAlignment(BaseDialog.Alignment.CENTER);
			builder.titleTextSize(12);
			// set the color of dialog title & body items
			builder.titleColor(getResources().getColor(android.R.color.darker_gray));
			builder.itemColorRes(R.color.color_corporate_blue);
			builder.itemTextSize(18);
			CustomListDialog listDialog = builder.build();
			// set the click listener
			listDialog.setListClickListener( new CustomListDialog.ListClickListener() {
				@Override
				public void onListItemSelected(int position, final String[] items, String item) {

					// Items are matched by their label text, not by position, so the three labels
					// must differ.
					if(item.equals(getString(R.string.Edit))){
						goToEdit();
					}else if(item.equals(getString(R.string.calendar_add))){
						addToCalendar();
					}else if (item.equals(getString(R.string.Unpublish)))
					{
						unpublish();
					}
				}
			});
			listDialog.show();
		}
	}
	
	private void goToEdit(){
		// The activity receives the whole current event together with the "editingEvent" flag.
		startActivity(new Intent(getActivity(), ActivityCreateEventStep1.class).putExtra("editingEvent", true)
				.putExtra("event", adapter.event));
	}

	/**
	 * Método que te abre un intent para guardar la kedada en el calendario del terminal
	 * Se requiere una versión de la API mayor o igual a 14
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void addToCalendar(){
		try
		{
			// Only a start time is given, in epoch milliseconds, and the event is marked free. The
			// calendar app fills in the rest.
			Intent intent = new Intent(Intent.ACTION_INSERT)
			.setData(CalendarContract.Events.CONTENT_URI)
			.putExtra(CalendarContract.Events.DTSTART, adapter.event.date)
			.putExtra(CalendarContract.Events.TITLE, adapter.event.title)
			.putExtra(CalendarContract.Events.DESCRIPTION, adapter.event.description)
			.putExtra(CalendarContract.Events.EVENT_LOCATION, adapter.event.place)
			.putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_FREE);
			startActivity(intent);
		}catch(Exception e){
			// Any failure, such as no app handling ACTION_INSERT, shows a generic error toast.
			Toast.makeText(getActivity(), R.string.error_generic, Toast.LENGTH_LONG).show();
		}

	}
	



	/**
	 * Lanza un cuadro de diálogo para preguntar si de verdad queremos despublicar el evento.
	 * Si se acepta, se lanza el cliente para despublicarlo
	 */
	private void unpublish()
	{
		// The unpublish request is sent from the dialog's doButton callback.
		DialogFragment unpublishDialog = AlertDialogFragment.newInstance(R.string.Unpublish, R.string.unpublish_alert, R.string.accept, new AlertDialogListener()
		{
			@Override
			public void doButton(int which)
			{
				spiceManager.execute(ClientEvent.requestForEventsUnpublish(mDomain.getUser(getActivity()).username,
						mDomain.getUser(getActivity()).token, mDomain.getProvince(getActivity()).id, adapter.event.id), new ResultEventUnpublishListener(getActivity()));
			}
		});

		unpublishDialog.show(getFragmentManager(), "unpublishDialog");
	}

	/**
	 * Handler para gestionar el resultado de una petición para despublicar un evento
	 */
	private final class ResultEventUnpublishListener extends ErrorHandleRequestListener<Result> {
		public ResultEventUnpublishListener(Context context) {
			super(context, false);
		}

		@Override
		protected void commonCodeTask() {
			dismissProgressDialog();
		}

		@Override
		public void onRequestSuccess(Result result){
			super.onRequestSuccess(result);

			// Only HTTP 201 counts as unpublished. The event is then marked with published -1
			// locally, and a confirmation dialog is shown.
			if (result != null && result.httpstatus == 201)
			{
				adapter.event.published = -1;

				//Mostramos un cuadro de diálogo indicando que se ha despublicado el evento
				DialogFragment unpublishedDialog = AlertOKDialogFragment.newInstance(R.string.Unpublished, R.string.unpublished_alert);

				unpublishedDialog.show(getFragmentManager(), "unpublishedDialog");
			}
		}
	}

	/**
	 * Handler para gestionar el resultado obtenido por lanzar la petición para que nos devuelva los
	 * eventos recomendables
	 */
	private final class ResultEventRecommendedListener extends ErrorHandleRequestListener<Result> {
		public ResultEventRecommendedListener(Context context) {
			super(context, false);
		}

		@Override
		protected void commonCodeTask() {
			dismissProgressDialog();
		}

		@Override
		public void onRequestSuccess(Result result){
			super.onRequestSuccess(result);

			// A reply of HTTP 200 with an empty list keeps any recommendations already shown.
			if (result.httpstatus == 200)
			{
				ResultList<Event> resultList = (ResultList<Event>)result;

				if (resultList.list.size() > 0)
				{
					adapter.eventsRecommended = resultList.list;
					adapter.notifyDataSetChanged();
				}

			}
		}
	}
}
