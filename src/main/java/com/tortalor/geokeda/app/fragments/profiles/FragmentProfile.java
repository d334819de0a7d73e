package com.tortalor.geokeda.app.fragments.profiles;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.activities.ActivityEditProfile;
import com.tortalor.geokeda.app.activities.ActivityMyAlbums;
import com.tortalor.geokeda.app.activities.ActivityProfileEvents;
import com.tortalor.geokeda.app.activities.ActivityProfileGroups;
import com.tortalor.geokeda.app.activities.ActivitySendMessage;
import com.tortalor.geokeda.app.activities.ActivityZoomImage;
import com.tortalor.geokeda.app.adapters.AdapterProfileMedals;
import com.tortalor.geokeda.app.dialogs.AlertOKDialogFragment;
import com.tortalor.geokeda.app.fragments.generic.FragmentRequestClient;
import com.tortalor.geokeda.app.managers.ManagerClientMessages;
import com.tortalor.geokeda.app.managers.ManagerRating;
import com.tortalor.geokeda.app.view.AvatarView;
import com.tortalor.geokeda.app.view.ExpandableGridView;
import com.tortalor.geokeda.app.ws.ErrorHandleRequestListener;
import com.tortalor.geokeda.app.ws.results.Result;
import com.tortalor.geokeda.app.ws.results.ResultGetProfile;
import com.tortalor.geokeda.app.ws.rsclients.ClientUser;
import com.tortalor.geokeda.common.Utils;
import com.tortalor.geokeda.common.UtilsView;
import com.tortalor.geokeda.content.data.Domain;
import com.tortalor.geokeda.content.model.Medal;
import com.tortalor.geokeda.content.model.Photo;
import com.tortalor.geokeda.content.model.UserThird;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import z.lib.fabs.FloatingActionButton;
import z.lib.ldialogs.BaseDialog;
import z.lib.ldialogs.CustomListDialog;
import z.lib.roboto.widget.RobotoTextView;

public class FragmentProfile extends FragmentRequestClient {

	private AvatarView ivAvatar;
	private ImageView ivCover;
	private RobotoTextView tvSports, tvLeisure, tvMemberSince;
	private RobotoTextView tvLastConnection, tvNumRatings;
	private RatingBar rbRating;
	private RobotoTextView tvUsername, tvLocation, tvAge, tvGender;
	private RobotoTextView tvMyEvents, tvMyGroups, tvMyAlbum, tvScore;
	private ExpandableGridView gridMedals;
	private FloatingActionButton fabWrite;
	AdapterProfileMedals adapterMedals;
	private AdView mAdView;
	private boolean mIsMyProfile;
	private UserThird mUser;
	private String mID;

	public FragmentProfile() {
	}
	public static FragmentProfile newInstance(String idUser) {
		FragmentProfile f = new FragmentProfile();
		f.mID = idUser;
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getActivity() instanceof ActionBarActivity && ((ActionBarActivity) getActivity()).getSupportActionBar() != null) {
			((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(R.string.title_profile);
			((ActionBarActivity) getActivity()).getSupportActionBar().setSubtitle("");//Se borra el subtitulo
		}
		if(mDomain.isUserOfThisApp(getActivity(),mID)){
			mDomain.getTracker().sendVisitScreen(getActivity(), mDomain.getProvince(getActivity()), "Mi Perfil");
		}else{
			mDomain.getTracker().sendVisitScreen(getActivity(), mDomain.getProvince(getActivity()), "Perfil");
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View view;
		// Se recuperan los parámetros guardados (si los hay)
		if (savedInstanceState != null) {
			mIsMyProfile = savedInstanceState.getBoolean("mIsMyProfile");
			// Read under the same "uid" key that onSaveInstanceState writes, so the two keys must
			// be changed together.
			mID = savedInstanceState.getString("uid");
		} else {
			// With no saved state the flag is worked out from the id passed to newInstance; after
			// recreation both the flag and the id come from the bundle instead, because a field
			// set in newInstance does not survive the fragment being rebuilt by the system.
			mIsMyProfile = mDomain.isUserOfThisApp(getActivity(), mID);
		}
		// Without a user id there is nothing to request, so the hosting activity is closed and no
		// view is returned; every later step that reads the views relies on this branch never
		// inflating the layout.
		if(Utils.isNullOrEmpty(mID)){
			//No se ha informado el id del usuario del que se muestra el perfil
			Toast.makeText(getActivity(),R.string.error_generic,Toast.LENGTH_LONG).show();
			getActivity().finish();
			view = null;
		}else{
			view = inflater.inflate(R.layout.f_profile, container, false);
			ScrollView auxscroll = (ScrollView) view.findViewById(R.id.scrollprofile);

			SharedPreferences preferences = getActivity().getSharedPreferences("App_Preferences", 0);
			mAdView = (AdView)view.findViewById(R.id.adview);
			// The ads flag defaults to 1, so a preference that was never written still shows the
			// banner; any other stored value removes the banner view from its parent.
			if(preferences.getLong("ads_enable", 1) == 1){
				//Si se muestra el bloque de anuncios, se configura para que se coloque debajo
				RelativeLayout.LayoutParams auxparams = (RelativeLayout.LayoutParams) auxscroll.getLayoutParams();
				auxparams.addRule(RelativeLayout.BELOW, R.id.adview);
				view.setLayoutParams(auxparams);

				//Se carga en banner de anucnios
				AdRequest adRequest = new AdRequest.Builder().build();
				mAdView.loadAd(adRequest);
			}else{
				//Se elimina el bloque de publsidad
				((ViewGroup)mAdView.getParent()).removeView(mAdView);
			}

			// Runs only after the ad decision, so the listeners and visibility set here apply to
			// the final layout.
			initView(view,mIsMyProfile);
		}

		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Update ratings
		ManagerRating.doAction(getActivity(), "action_profile");
		// Request profile
		getProfile(true,mID);
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Both values are restored in onCreateView; without them a recreated fragment would lose
		// which user it shows.
		super.onSaveInstanceState(outState);
		outState.putBoolean("mIsMyProfile", mIsMyProfile);
		outState.putString("uid", mID);
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_profile, menu);

		MenuItem editMenu = menu.findItem(R.id.menuprofileEdit);
		MenuItem overflMenu = menu.findItem(R.id.menuprofileOverflow);
		// Both items stay hidden until the profile response says whose profile this is, so nothing
		// can be chosen before mUser is loaded; a menu made after the response shows them at once.
		editMenu.setVisible(mUser != null && mIsMyProfile);
		overflMenu.setVisible(mUser != null && !mIsMyProfile);

		// Kept so the result listener can change item visibility after the request finishes.
		this.menu = menu;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
			case R.id.menuprofileEdit:
				// Request code 114 is matched in onActivityResult together with result code 110.
				startActivityForResult(
						new Intent(getActivity(), ActivityEditProfile.class),114);
				break;
			case R.id.menuprofileOverflow:
				//En caso de ser pulsado el menu superior del perfil de un usuario
				showOptionsMenu();
				break;
			default:
				// Handle other action bar items...
				handled = super.onOptionsItemSelected(item);
		}
		
		return handled;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an edit that reports code 110 refreshes the screen; any other result leaves the
		// shown data as it was.
		if (requestCode == 114
				&& resultCode == 110) {
			//Si se accede a modificar el perfil y se cambia el contenido, se actualiza el contenido de la UI
			if(mUser != null){
				mUser.sex = mDomain.getUser(getActivity()).sex;
				mUser.age = mDomain.getUser(getActivity()).age;
				mUser.location = mDomain.getUser(getActivity()).location;
				mUser.favoriteSports = mDomain.getUser(getActivity()).favoriteSports;
				mUser.favoriteLeisure = mDomain.getUser(getActivity()).favoriteLeisure;
				// Redraws every field, not only the five copied above, from the current mUser.
				fillProfile(getView());
			}
		}
	}

	/**
	 * Binds the views and sets up actions that depend only on whether this is the logged user's
	 * own profile; the profile data itself is filled later by fillProfile.
	 */
	private void initView(View view, boolean isMyProfile) {
		if (view != null) {
			ivCover = (ImageView) view.findViewById(R.id.profileCover);
			ivAvatar = (AvatarView) view.findViewById(R.id.profileAvatar);
			tvUsername = (RobotoTextView) view.findViewById(R.id.profileUsername);
			tvLocation = (RobotoTextView) view.findViewById(R.id.profileLocation);
			tvAge = (RobotoTextView) view.findViewById(R.id.profileAge);
			tvGender = (RobotoTextView) view.findViewById(R.id.profileGender);
			tvMyEvents = (RobotoTextView) view.findViewById(R.id.profileMyEvents);
			tvMyGroups = (RobotoTextView) view.findViewById(R.id.profileMyGroups);
			tvMyAlbum = (RobotoTextView) view.findViewById(R.id.profileMyAlbum);
			tvScore = (RobotoTextView) view.findViewById(R.id.profileScore);
			rbRating = (RatingBar) view.findViewById(R.id.profileRatingBar);
			tvNumRatings = (RobotoTextView) view.findViewById(R.id.profileNumRatingsTV);
			gridMedals = (ExpandableGridView) view.findViewById(R.id.profileMedalsGrid);
			tvSports = (RobotoTextView) view.findViewById(R.id.profileSports);
			tvLeisure = (RobotoTextView) view.findViewById(R.id.profileLeisure);
			tvMemberSince = (RobotoTextView) view.findViewById(R.id.profileMemberSince);
			tvLastConnection = (RobotoTextView) view.findViewById(R.id.profileLastConnection);
			fabWrite = (FloatingActionButton) view.findViewById(R.id.profileWriteFAB);

			// Event listeners
			ivAvatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The avatar URL may still be absent before the profile arrives or for users
					// without one, and then the tap does nothing.
					if(mUser != null && mUser.avatar != null){
						//Se genera un objeto Photo
						Photo auxphoto = new Photo();
						auxphoto.url_photo = mUser.avatar;
						auxphoto.user_id = mUser.id;
						auxphoto.username = mUser.username;
						startActivity(new Intent(getActivity(), ActivityZoomImage.class).putExtra("photo", auxphoto));
					}
				}
			});
			tvMyEvents.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//Se muestra la pantalla de eventos propios
					if(mUser != null && mUser.username != null){
						startActivity(new Intent(getActivity(), ActivityProfileEvents.class).putExtra("title", mUser.username).putExtra("uid", mUser.id));
					}
				}
			});
			tvMyGroups.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mUser != null){
						startActivity(new Intent(getActivity(), ActivityProfileGroups.class).putExtra("title", mUser.username).putExtra("uid", mUser.id));
					}
				}
			});
			
			//Se muestra o no el bloque de "Mi album"
			if(isMyProfile){//Si es el perfil del usuario logueado en la app
				// On one's own profile the write button is hidden and the album entry shown; on
				// another user's profile it is the other way round.
				fabWrite.setVisibility(View.GONE);
				tvMyAlbum.setVisibility(View.VISIBLE);
				//Se le asigna al evento del pulsado para que muestre el album del usuario
				tvMyAlbum.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(getActivity(), ActivityMyAlbums.class));
					}
				});
			}else{//Si es el perfil de otro usuario
				fabWrite.setVisibility(View.VISIBLE);
				fabWrite.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(mUser != null){
							// The recipient id is mID, the id the screen was opened with, not
							// mUser.id.
							startActivity(new Intent(getActivity(), ActivitySendMessage.class)
									.putExtra("uid", mID)
									.putExtra("username", mUser.username)
									.putExtra("avatar", mUser.avatar));
						}
					}
				});
				tvMyAlbum.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Does nothing until both a view and a loaded user exist, so it is safe to call from the
	 * request callback and from onActivityResult.
	 */
	private void fillProfile(View view) {
		if (view != null && mUser != null) {
			// Profile cover
			ImageLoader.getInstance().displayImage(mUser.avatar,ivCover,mDomain.getLoadMediaImageOptions(),
					new ImageLoadingListener(){
						@Override
						public void onLoadingStarted(String imageUri,View view) {
						}
						@Override
						public void onLoadingFailed(String imageUri,View view,FailReason failReason) {
						}
						@Override
						public void onLoadingComplete(String imageUri,final View view,Bitmap loadedImage) {
							//En el caso que el Bitmap obtenido sea nulo, se reemplaza con uno de los recursos
							if(loadedImage == null){
								loadedImage = BitmapFactory.decodeResource(getResources(),R.drawable.no_photo);
							}
							
							//Se difumina la imagen obtenida
							UtilsView.blur(getActivity(), 10.0f, loadedImage, imageUri, new UtilsView.ListenerForBlur(){
								@Override
								public void onBlurDone(Bitmap blurBitmap, String identifier) {
									ivCover.setImageBitmap(blurBitmap);
								}
							});
						}
						@Override
						public void onLoadingCancelled(String imageUri,View view) {
						}
					});

			// Profile avatar
			ivAvatar.setUser(mUser.id);
			// The avatar is loaded with a second set of options taken from the domain, with 5
			// passed in.
			ImageLoader.getInstance().displayImage(mUser.avatar,ivAvatar,Domain.Singleton.getLoadAvatarImageOptions(getActivity(),5));

			// Username
			tvUsername.setText(mUser.username);
			
			// Location
			if (Utils.isNotNullOrEmpty(mUser.location)) {
				tvLocation.setText(mUser.location);
			} else {
				tvLocation.setVisibility(View.GONE);
			}

			// Age and Gender
			if (Utils.isNotNullOrEmpty(mUser.age)) {
				tvAge.setVisibility(View.VISIBLE);
				tvAge.setText(mUser.age);
				// Shows the age followed by a space and the localized "years" text, for example
				// "27 years".
				tvAge.append(" ");//Se añade también el texto de "años"
				tvAge.append(getResources().getString(R.string.profile_text_years));
			} else {
				tvAge.setVisibility(View.GONE);
			}
			if (Utils.isNotNullOrEmpty(mUser.sex)) {
				tvGender.setVisibility(View.VISIBLE);
				// Only the value "Fem." in any letter case gives the female text; every other
				// non-empty value shows male.
				if(mUser.sex.equalsIgnoreCase("Fem.")){
					tvGender.setText(R.string.female);
				}else{
					tvGender.setText(R.string.male);
				}
			} else {
				tvGender.setVisibility(View.GONE);
			}

			// Raiting
			if (mUser.rating_user != 0) {
				tvScore.setText(String.format("%.1f", mUser.rating_user));
				rbRating.setRating((float)mUser.rating_user);
				rbRating.setVisibility(View.VISIBLE);
				tvNumRatings.setVisibility(View.VISIBLE);
				tvNumRatings.setText(getResources().getString(R.string.num_ratings, mUser.count_rating));
			} else {
				tvScore.setText(R.string.rating_without);
				rbRating.setVisibility(View.GONE);
				tvNumRatings.setVisibility(View.GONE);
			}
			
			// Medals
			gridMedals.setExpanded(true);
			adapterMedals = new AdapterProfileMedals(getActivity(), mUser.medals);
			gridMedals.setAdapter(adapterMedals);
			gridMedals.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					Medal medalUSer = null;
					//Por si acaso, se obtiene la medalla que se ha pulsado
					Medal medalSelected = (Medal) adapterMedals.getItem(position);
					
					//Comprobamos que la lista de medallas del usuario no es null, y luego comprobamos cual de todas es la que hemos hecho pulsado
					if(medalSelected != null && mUser.medals != null){
						// The tapped item is matched by id against the user's medals; if no id
						// matches, no dialog is shown.
						for(int i=0;i<mUser.medals.size();i++){
							if(medalSelected.id == mUser.medals.get(i).id){
								medalUSer = mUser.medals.get(i);
								break;
							}
						}
						
						if(medalUSer != null){//Si la medalla existe.. se muestra en el Dialogo
							// Message is the description followed by the time since the medal date
							// in brackets, for example "First event (2 days ago)".
							String message = medalUSer.description.concat(" (").
									concat(Utils.timeAgo(getActivity(), medalUSer.date, true))
									.concat(")");
							DialogFragment newFragment = AlertOKDialogFragment.newInstance(0, message);
							newFragment.setCancelable(false);
							newFragment.show(getFragmentManager(), "medalAlert");
						}
					}
				}
			});

			// Favorite sports and leisure
			tvSports.setText(mUser.favoriteSports);
			tvLeisure.setText(mUser.favoriteLeisure);

			// Dates
			if (mUser.registerDate != 0)
				tvMemberSince.setText(Utils.timeAgo(getActivity(),mUser.registerDate, true));
			if (mUser.lastVisitDate != 0)
				tvLastConnection.setText(Utils.timeAgo(getActivity(),mUser.lastVisitDate, true));
		}
	}
	//////////////////////      WEB SERVICES TASKS		//////////////////////
	private void getProfile(boolean enableLoading, String idUser) {
		if (enableLoading)
			setEnableLoading(true);
		
		spiceManager.execute(
				ClientUser.requestGetProfile(
						mDomain.getUser(getActivity()).username, 
						mDomain.getUser(getActivity()).token, 
						mDomain.getProvince(getActivity()).id, 
						idUser), 
				new ResultGetProfileListener(getActivity()));
	}
	/**
	 * Bloquea al usuario con el "id" informado
	 * @param idToBlock: Id del usuario a bloquear
	 */
	private void blockUser(String idToBlock){
		showProgressVoidDialog(null, false);
		spiceManager.execute(
				ClientUser.requestBlock(
						mDomain.getUser(getActivity()).username, 
						mDomain.getUser(getActivity()).token, 
						mDomain.getProvince(getActivity()).id,
						mDomain.getUser(getActivity()).id, idToBlock), 
				new ResultBlockUserListener(getActivity(), true));
	}
	/**
	 * Desbloquea al usuario con el "id" informado
	 * @param idToUnblock: Id del usuario a desbloquear
	 */
	private void unblockUser(String idToUnblock){
		showProgressVoidDialog(null, false);
		spiceManager.execute(
				ClientUser.requestUnblock(
						mDomain.getUser(getActivity()).username, 
						mDomain.getUser(getActivity()).token, 
						mDomain.getProvince(getActivity()).id,
						mDomain.getUser(getActivity()).id, idToUnblock), 
				new ResultUnblockUserListener(getActivity(), true));
	}

	/**
	 * Muestra en un dialogo las opciones del menu superior según el estado actual del usuario del que se muestra el perfil
	 */
	private void showOptionsMenu(){
		// A single option is offered: Unblock when the user is already blocked, Block otherwise.
		String[] auxitems = new String[1];
		//Analizamos si el usuario a mostrar está o no bloqueado, para mostrar la opcion de bloqueo o la del desbloqueo
		if(mUser.isBlocked){
			auxitems[0] = getString(R.string.Unblock);
		}else{
			auxitems[0] = getString(R.string.Block);
		}
		CustomListDialog.Builder dialogBuilder = new CustomListDialog.Builder(getActivity(), null, auxitems);
		dialogBuilder.titleAlignment(BaseDialog.Alignment.CENTER);
		dialogBuilder.itemAlignment(BaseDialog.Alignment.CENTER);
		dialogBuilder.titleTextSize(12);
		dialogBuilder.titleColor(getResources().getColor(android.R.color.darker_gray));
		dialogBuilder.itemColorRes(R.color.color_corporate_blue);
		dialogBuilder.itemTextSize(18);
		CustomListDialog auxdialog = dialogBuilder.build();

		auxdialog.setListClickListener(new CustomListDialog.ListClickListener(){
			@Override
			public void onListItemSelected(int position, String[] items, String selectedValue) {
				//Si el seleccionado es el de bloquear
				if(selectedValue.equals(getString(R.string.Block))){
					blockUser(mID);
				}else if(selectedValue.equals(getString(R.string.Unblock))){
					unblockUser(mID);
				}
			}
		});
		auxdialog.show();
	}

	//////////////////////		WEB SERVICES LISTENERS	//////////////////////
	private final class ResultGetProfileListener extends ErrorHandleRequestListener<Result> {
		public ResultGetProfileListener(Context context) {
			super(context);
		}

		@Override
		protected void commonCodeTask() {
			setEnableLoading(false);
		}

		@Override
		public void onRequestSuccess(Result result) {
			super.onRequestSuccess(result);
			if (checkResult(result)) {
				// A successful call without a user object is passed to the message manager with
				// the server response text instead of drawing the profile.
				if (((ResultGetProfile) result).user != null) {
					mUser = ((ResultGetProfile) result).user;
					// If it's my profile, update info
					if (mIsMyProfile) {
						mDomain.getUser(getActivity()).updateUser(mUser);
					}
					fillProfile(getView());

					//Se activa o desactiva la visualizacion de opciones según de que perfil se trate la pantalla
					if(mIsMyProfile){//Si es el propio del usuario logueado en la app
						//Se asigan que solo se muestre el opcion de editar perfil
						if(menu != null && menu.findItem(R.id.menuprofileEdit) != null)
							menu.findItem(R.id.menuprofileEdit).setVisible(true);
						
						// Show the rate dialog once the profile is loaded
						ManagerRating.showRateDialog(getActivity(), getFragmentManager());
					}else{//Si es el perfil de otro usuario, ya sea bloqueado o no
						//Se asigna que solo se muestre la opcion de opciones
						if(menu != null && menu.findItem(R.id.menuprofileEdit) != null)
							menu.findItem(R.id.menuprofileOverflow).setVisible(true);

					}
				} else {
					ManagerClientMessages.processUsersMessage(getActivity(), result.responseMessage);
				}
			}
		}
	}
	
	private final class ResultBlockUserListener extends ErrorHandleRequestListener<Result> {
		public ResultBlockUserListener(Context context, boolean showErrors) {
			super(context, showErrors);
		}

		@Override
		protected void commonCodeTask() {
			dismissProgressVoidDialog();
		}

		@Override
		public void onRequestSuccess(Result result) {
			super.onRequestSuccess(result);
			if (checkResult(result)) {
				// Only the exact response text "ok" counts as a completed block; mUser.isBlocked
				// is then flipped so the options dialog offers Unblock next time.
				if (result.responseMessage.equals("ok")) {
					mUser.isBlocked = true;
					//Se muestra un Toast de aviso
					Toast.makeText(getActivity(), R.string.toast_blocked, Toast.LENGTH_LONG).show();
				} else {
					ManagerClientMessages.processUsersMessage(getActivity(), result.responseMessage);
				}
			}
		}
	}
	private final class ResultUnblockUserListener extends ErrorHandleRequestListener<Result> {
		public ResultUnblockUserListener(Context context, boolean showErrors) {
			super(context, showErrors);
		}

		@Override
		protected void commonCodeTask() {
			dismissProgressVoidDialog();
		}

		@Override
		public void onRequestSuccess(Result result) {
			super.onRequestSuccess(result);
			if (checkResult(result)) {
				// As with blocking, only "ok" flips the local flag, here back to not blocked.
				if (result.responseMessage.equals("ok")) {
					mUser.isBlocked = false;
					//Se muestra un Toast de aviso
					Toast.makeText(getActivity(), R.string.toast_unblocked, Toast.LENGTH_LONG).show();
				} else {
					ManagerClientMessages.processUsersMessage(getActivity(), result.responseMessage);
				}
			}
		}
	}
}
