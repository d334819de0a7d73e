/*
 * Final step of the create or edit event flow. It copies the meeting point, age, level,
 * email-comments choice and participant count into the shared draft `mDomain.eventAux`, validates
 * them, and sends a create or edit request through `spiceManager`. The `editingEvent` flag, set in
 * `readArguments`, decides which options menu is built, the action bar title, whether the terms
 * row is shown and which request is sent. After a successful create, the queued photos go to
 * `ServiceUploadPhotos` and the main screen opens, after an interstitial ad if one has loaded. The
 * draft and the photo list are written to the instance state and read back when the shared draft
 * is null.
 */
package com.tortalor.geokeda.app.fragments.createevents;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.activities.ActivityEventDetail;
import com.tortalor.geokeda.app.activities.ActivityMain;
import com.tortalor.geokeda.app.activities.ActivityTerms;
import com.tortalor.geokeda.app.dialogs.AlertOKDialogFragment;
import com.tortalor.geokeda.app.fragments.generic.FragmentRequestClient;
import com.tortalor.geokeda.app.managers.ManagerClientMessages;
import com.tortalor.geokeda.app.managers.ServiceUploadPhotos;
import com.tortalor.geokeda.app.ws.ErrorHandleRequestListener;
import com.tortalor.geokeda.app.ws.results.Result;
import com.tortalor.geokeda.app.ws.results.ResultPostCreateEvent;
import com.tortalor.geokeda.app.ws.rsclients.ClientEvent;
import com.tortalor.geokeda.common.Utils;
import com.tortalor.geokeda.content.data.Domain;
import com.tortalor.geokeda.content.model.EventFull;
import com.tortalor.geokeda.content.model.FileToUpload;
import com.tortalor.geokeda.content.model.Group;

import java.util.ArrayList;

import z.lib.roboto.widget.RobotoCheckBox;
import z.lib.roboto.widget.RobotoTextView;

public class FragmentCreateEventStep4 extends FragmentRequestClient {
	
	/**
	 * Bound in `prepareView` and read back in `saveEditFieldsOnEvent` and `checkForm`, so those
	 * methods need the view to have been prepared.
	 */
	EditText editTextMeetingPoint;
	EditText editTextAge;
	EditText editTextLevel;
	
	RobotoCheckBox cbCheck;
	RobotoTextView tvCheck;
	
	TextView textViewHelp1;
	TextView textViewHelp2;
	
	RadioGroup commentsToEmailOwnerRadio;
	
	Spinner spinnerParticipants;
	
	/**
	 * True when an existing event is being edited; read from the "editingEvent" key of the saved
	 * state or of the launching intent's extras.
	 */
	boolean editingEvent;
	
	private InterstitialAd mInterstitialAd;
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		if (editingEvent)
			inflater.inflate(R.menu.menu_edit, menu);
		else
			inflater.inflate(R.menu.menu_create, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menuCreate:
				// The widget values are copied into the draft before the request is built, so the
				// request carries what is on screen rather than what was saved at the last pause.
				if (checkForm()) {
					saveEditFieldsOnEvent();
					spiceManager.execute(ClientEvent.requestCreateEvent(mDomain.getUser(getActivity()).username,
					                                                    mDomain.getUser(getActivity()).token,
					                                                    mDomain.getProvince(getActivity()).id,
					                                                    mDomain.eventAux.title, mDomain.eventAux.category,
					                                                    mDomain.eventAux.description, mDomain.eventAux.place,
					                                                    String.valueOf(
							                                                    mDomain.eventAux.latitude),
					                                                    String.valueOf(
							                                                    mDomain.eventAux.longitude),
					                                                    mDomain.eventAux.date / 1000L,
					                                                    mDomain.eventAux.rsvp_max,
					                                                    mDomain.eventAux.comment_emailowner,
					                                                    mDomain.eventAux.moreinfo_level,
					                                                    mDomain.eventAux.moreinfo_age,
					                                                    mDomain.eventAux.moreinfo_meeting_point),
					             new ResultCreateEventListener(getActivity(), true));
					// The progress dialog is closed by the listener's `commonCodeTask`.
					showProgressVoidDialog(null, false);
				}
				// The item counts as handled even when validation fails, because `checkForm` has
				// already shown its alert.
				return true;
			
			case R.id.menuEdit:
				if (checkForm()) {
					saveEditFieldsOnEvent();
					// Same fields as the create request plus the draft's id, so the server can
					// tell which event to change.
					spiceManager.execute(ClientEvent.requestEditEvent(mDomain.getUser(getActivity()).username,
					                                                  mDomain.getUser(getActivity()).token,
					                                                  mDomain.getProvince(getActivity()).id,
					                                                  mDomain.eventAux.id, mDomain.eventAux.title,
					                                                  mDomain.eventAux.category,
					                                                  mDomain.eventAux.description, mDomain.eventAux.place,
					                                                  String.valueOf(mDomain.eventAux.latitude),
					                                                  String.valueOf(mDomain.eventAux.longitude),
					                                                  mDomain.eventAux.date / 1000L,
					                                                  mDomain.eventAux.rsvp_max,
					                                                  mDomain.eventAux.comment_emailowner,
					                                                  mDomain.eventAux.moreinfo_level,
					                                                  mDomain.eventAux.moreinfo_age,
					                                                  mDomain.eventAux.moreinfo_meeting_point),
					             new ResultEditEventListener(getActivity(), true));
					showProgressVoidDialog(null, false);
				}
				return true;
			
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reports a screen visit for the current province each time the fragment is created.
		mDomain.getTracker()
		       .sendVisitScreen(getActivity(), mDomain.getProvince(getActivity()), "Crear evento IV");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.f_create_event_step4, container, false);
		
		// Prepare the ad
		mInterstitialAd = new InterstitialAd(getContext());
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.intersticial_ad_unit_id));
		requestNewInterstitial();
		
		// This must run before the title logic below and before the menu is built, because both
		// read `editingEvent`.
		readArguments(savedInstanceState);
		// Restore the event being edited if it was lost
		if (mDomain.eventAux == null) {
			if (savedInstanceState != null) {
				// These keys match the ones written in `onSaveInstanceState`.
				mDomain.eventAux = (EventFull) savedInstanceState.getParcelable("event_domain");
				SparseArray<FileToUpload> list = savedInstanceState.getSparseParcelableArray("event_photos");
				mDomain.setListOfFilesToUpload(list);
			}
			else { // This should not happen
				// Returning early skips `prepareView`, so no widget is bound in this case.
				getActivity().finish();
				return view;
			}
		}
		if (!editingEvent) {
			((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string
					.title_create_event));
			((ActionBarActivity) getActivity()).getSupportActionBar().setSubtitle(null);
		}
		else {
			((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string
					.title_edit_event));
			((ActionBarActivity) getActivity()).getSupportActionBar().setSubtitle(mDomain.eventAux.title);
		}
		
		prepareView(view);
		return view;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("editingEvent", editingEvent);
		outState.putParcelable("event_domain", mDomain.eventAux);
		outState.putSparseParcelableArray("event_photos", mDomain.getListOfFilesToUpload());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Keeps typed values in the shared draft when the screen is left or recreated.
		saveEditFieldsOnEvent();
	}
	
	// //////////////////////////////////////////////////////////////////////////
	//
	// Private methods
	//
	// //////////////////////////////////////////////////////////////////////////
	void saveEditFieldsOnEvent() {
		// Writes the widgets back into the draft; does nothing when the draft has already been
		// cleared.
		if (mDomain.eventAux != null) {
			mDomain.eventAux.moreinfo_meeting_point = editTextMeetingPoint.getText().toString();
			mDomain.eventAux.moreinfo_age = editTextAge.getText().toString();
			mDomain.eventAux.moreinfo_level = editTextLevel.getText().toString();
			// True only when the Yes button is checked; with no button checked it is stored as
			// false.
			mDomain.eventAux.comment_emailowner = (commentsToEmailOwnerRadio.getCheckedRadioButtonId() ==
					R.id.createeventCommentsByEmailYes);
			// Stores the spinner position, not a value from the array; `prepareView` restores it
			// with `setSelection` on the same index.
			mDomain.eventAux.rsvp_max = spinnerParticipants.getSelectedItemPosition();
		}
	}
	
	/**
	 * Binds the widgets and fills them from the draft, so `mDomain.eventAux` must not be null
	 * here.
	 */
	void prepareView(View view) {
		if (view != null) {
			textViewHelp1 = (TextView) view.findViewById(R.id.createEventHelpMeetingPoint);
			textViewHelp2 = (TextView) view.findViewById(R.id.CreateEventHelpAgeLevel);
			editTextMeetingPoint = (EditText) view.findViewById(R.id.createEventMeetingPoint);
			editTextAge = (EditText) view.findViewById(R.id.CreateEventEditTextAge);
			editTextLevel = (EditText) view.findViewById(R.id.CreateEventEditTextLevel);
			commentsToEmailOwnerRadio = (RadioGroup) view.findViewById(R.id.createEventCommentsByEmail);
			spinnerParticipants = (Spinner) view.findViewById(R.id.createeventNumParticipantsSpinner);
			cbCheck = (RobotoCheckBox) view.findViewById(R.id.createeventCheckCB);
			tvCheck = (RobotoTextView) view.findViewById(R.id.createeventCheckTV);
			
			// The help strings contain markup, so they are rendered through `Html.fromHtml`.
			textViewHelp1.setText(Html.fromHtml(getResources().getString(R.string.create_event_step_4_help_1)));
			textViewHelp2.setText(
					Html.fromHtml(getResources().getString(R.string.create_event_step_4_help_2)));
			editTextMeetingPoint.setText(mDomain.eventAux.moreinfo_meeting_point);
			editTextAge.setText(mDomain.eventAux.moreinfo_age);
			editTextLevel.setText(mDomain.eventAux.moreinfo_level);
			
			if (!mDomain.eventAux.comment_emailowner)
				commentsToEmailOwnerRadio.check(R.id.createeventCommentsByEmailNo);
			else
				commentsToEmailOwnerRadio.check(R.id.createeventCommentsByEmailYes);
			
			// Sets the 'participants' menu
			ArrayAdapter<CharSequence> adapterParticipants = ArrayAdapter.createFromResource(getActivity(), R.array
					.array_participants, R.layout.simple_spinner_item_black);
			adapterParticipants.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerParticipants.setAdapter(adapterParticipants);
			// A value of -1 selects the first entry, e.g. -1 selects position 0 and 3 selects
			// position 3.
			if (mDomain.eventAux.rsvp_max != -1)
				spinnerParticipants.setSelection(mDomain.eventAux.rsvp_max);
			else
				spinnerParticipants.setSelection(0);
			
			// In edit mode the terms row is hidden, and `checkForm` does not require the checkbox.
			if (editingEvent)
				view.findViewById(R.id.createeventCheckLL).setVisibility(View.GONE);
			else {
				view.findViewById(R.id.createeventCheckLL).setVisibility(View.VISIBLE);
				// Listeners for the terms
				tvCheck.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openTerms();
					}
				});
				// Any change of the checkbox, checking or unchecking, opens the terms while the
				// stored flag is false. `openTerms` then sets the flag, so later changes do not
				// open them again.
				cbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						boolean openTerms = !getActivity().getSharedPreferences("User_Preferences", 0).getBoolean
								("Terms_Create_Events_Checked", false);
						if (openTerms)
							openTerms();
					}
				});
			}
		}
	}
	
	/**
	 * Sets `editingEvent` from the saved state when recreating, and otherwise from the launching
	 * intent.
	 */
	protected void readArguments(Bundle savedInstanceState) {
		// If we start from scratch...
		if (savedInstanceState == null) {
			// The recursive call gets a non-null bundle and so takes the else branch, reading
			// "editingEvent" from the intent extras; it is false when that key is absent.
			if (getActivity().getIntent().getExtras() != null)
				readArguments(getActivity().getIntent().getExtras());
			else
				editingEvent = false;
		}
		// If we re-create the fragment...
		else
			editingEvent = savedInstanceState.getBoolean("editingEvent");
	}
	
	/**
	 * Accepts the form only if the meeting point is non-empty and, in create mode, the terms box
	 * is checked. For example, an empty meeting point shows its alert whatever the checkbox state,
	 * and a filled one with the box unchecked shows the terms alert.
	 */
	boolean checkForm() {
		boolean formOK = false;
		Utils.hideSoftKeyboard(getActivity());
		if (editTextMeetingPoint.getText().length() == 0) {
			AlertOKDialogFragment alert = AlertOKDialogFragment.newInstance(0, R.string
					.create_event_step_4_wrong_meet_point);
			alert.show(getActivity().getSupportFragmentManager(), "0");
		}
		else if (editingEvent || cbCheck.isChecked())
			formOK = true;
		else {
			AlertOKDialogFragment alert = AlertOKDialogFragment.newInstance(0, R.string
					.createevents_check_iv_alert);
			alert.show(getActivity().getSupportFragmentManager(), "0");
		}
		return formOK;
	}
	
	private void openTerms() {
		// Records that the terms have been opened before launching the terms screen; `apply`
		// writes the preference asynchronously.
		SharedPreferences.Editor mEditor = getActivity().getSharedPreferences("User_Preferences", 0).edit();
		mEditor.putBoolean("Terms_Create_Events_Checked", true);
		mEditor.apply();
		// `TERM_CREATEEVENTS` is passed as "type_terms" so the terms activity can tell which terms
		// were asked for.
		startActivity(new Intent(getActivity(), ActivityTerms.class)
				              .putExtra("type_terms", FragmentTerms.TERM_CREATEEVENTS)
		             );
	}
	
	// //////////////////////////////////////////////////////////////////////////
	//
	// Upload Photos
	//
	// //////////////////////////////////////////////////////////////////////////
	private void uploadPhotos(String idEvent, String idCat) {
		// Starts the upload service only when both ids are present and at least one photo is
		// queued.
		if (idEvent != null && idCat != null) {
			if (Domain.Singleton.getListOfFilesToUpload() != null &&
					Domain.Singleton.getListOfFilesToUpload().size() != 0) {
				ArrayList<FileToUpload> ftu = new ArrayList<>();
				int len = Domain.Singleton.getListOfFilesToUpload().size();
				// Flattens the `SparseArray` by index, looking up each key with `keyAt`. For
				// example, keys 0 and 3 yield a two-element list in key order.
				for (int i = 0; i < len; i++) {
					int key = Domain.Singleton.getListOfFilesToUpload().keyAt(i);
					ftu.add(Domain.Singleton.getListOfFilesToUpload().get(key));
				}
				Intent serviceForUpload = new Intent(getActivity(), ServiceUploadPhotos.class);
				serviceForUpload.putExtra("mIdUser", Domain.Singleton.getUser(getActivity()).username);
				serviceForUpload.putExtra("mPass", Domain.Singleton.getUser(getActivity()).token);
				serviceForUpload.putExtra("mProvince", Domain.Singleton.getProvince(getActivity()).id);
				serviceForUpload.putExtra("mIdEvent", idEvent);
				serviceForUpload.putExtra("mIdCat", idCat);
				// The group is derived from the category id.
				serviceForUpload.putExtra("mIdGroup", Group.getIDGroup(idCat));
				serviceForUpload.putExtra("mTitle", "");
				serviceForUpload.putExtra("mDescription", "");
				serviceForUpload.putExtra("mFilesToUpload", ftu);
				getActivity().startService(serviceForUpload);
			}
		}
	}
	
	/**
	 * Handles the edit reply: on success it reopens the event detail with the edited draft,
	 * otherwise it shows the server's message.
	 */
	private final class ResultEditEventListener extends ErrorHandleRequestListener<Result> {
		
		public ResultEditEventListener(Context context, boolean showErrors) {
			super(context, showErrors);
		}
		
		/**
		 * Closes the progress dialog opened when the edit was sent.
		 */
		@Override
		protected void commonCodeTask() {
			dismissProgressVoidDialog();
		}
		
		@Override
		public void onRequestSuccess(Result result) {
			super.onRequestSuccess(result);
			if (checkResult(result)) {
				// A null message or "ok" counts as success; any other text goes to
				// `ManagerClientMessages`.
				if (result.responseMessage == null || result.responseMessage.equals("ok")) {
					Toast.makeText(getActivity(), R.string.event_edited, Toast.LENGTH_LONG).show();
					// `FLAG_ACTIVITY_CLEAR_TOP` returns to an existing detail activity in the back
					// stack instead of stacking another one.
					startActivity(new Intent(getActivity(), ActivityEventDetail.class)
							              .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
							              .putExtra("event", mDomain.eventAux)
					             );
				}
				else
					ManagerClientMessages.processEventsMessage(getActivity(), result.responseMessage);
			}
		}
	}
	
	/**
	 * Handles the create reply: on success it uploads photos, clears the queue, and navigates to
	 * the main screen, possibly after an ad.
	 */
	private final class ResultCreateEventListener extends ErrorHandleRequestListener<Result> {
		
		public ResultCreateEventListener(Context context, boolean showErrors) {
			super(context, showErrors);
		}
		
		/**
		 * Closes the progress dialog opened when the create request was sent.
		 */
		@Override
		protected void commonCodeTask() {
			dismissProgressVoidDialog();
		}
		
		@Override
		public void onRequestSuccess(Result result) {
			super.onRequestSuccess(result);
			if (checkResult(result)) {
				if (result.responseMessage == null || result.responseMessage.equals("ok")) {
					Toast.makeText(getActivity(), R.string.event_created, Toast.LENGTH_LONG).show();
					// The result is cast to `ResultPostCreateEvent` to get the new event id. The
					// category is read from the singleton draft before the draft is cleared.
					uploadPhotos(((ResultPostCreateEvent) result).idEvent,
					             Domain.Singleton.eventAux.category);
					// Remove stored data
					Domain.Singleton.clearFilesToUpload();
					
					// The listener is set before `show()`, so closing the ad triggers the
					// navigation; a new ad is then requested for later use.
					mInterstitialAd.setAdListener(new AdListener() {
						@Override
						public void onAdClosed() {
							requestNewInterstitial();
							startActivity(new Intent(getActivity(), ActivityMain.class)
									              .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
									              .putExtra("event", mDomain.eventAux)
									              .putExtra("initFragment", 2));
							// The draft is dropped only after it has been put into the navigation
							// intent.
							Domain.Singleton.eventAux = null;
						}
					});
					
					// When no ad has loaded, the screen navigates at once with the same intent,
					// using `initFragment` 2 and the event extra.
					if (mInterstitialAd.isLoaded()) {
						mInterstitialAd.show();
					}
					else {
						startActivity(new Intent(getActivity(), ActivityMain.class)
								              .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
								              .putExtra("event", mDomain.eventAux)
								              .putExtra("initFragment", 2));
						Domain.Singleton.eventAux = null;
					}
				}
				else
					ManagerClientMessages.processEventsMessage(getActivity(), result.responseMessage);
			}
		}
	}
	
	/**
	 * Builds a request that marks the emulator as a test device and loads it into
	 * `mInterstitialAd`, which must already be created.
	 */
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.build();
		
		mInterstitialAd.loadAd(adRequest);
	}
}
