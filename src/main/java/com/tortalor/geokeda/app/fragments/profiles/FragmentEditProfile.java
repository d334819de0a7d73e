/*
 * Lets the signed-in user edit their profile and avatar. initView fills the form from the user
 * object held by mDomain and opens the photo chooser when the avatar area is tapped;
 * onActivityResult previews the chosen image. The save menu item sends an edit request through
 * spiceManager, and when ResultEditProfileListener accepts the reply, processEditionSuccessful
 * copies the form into the local user and saves it. It then either uploads the picked avatar or
 * finishes the activity with result 110, so the inherited imagePath links the preview step to the
 * later upload.
 */
package com.tortalor.geokeda.app.fragments.profiles;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.dialogs.AlertDialogListener;
import com.tortalor.geokeda.app.dialogs.AlertOKDialogFragment;
import com.tortalor.geokeda.app.fragments.generic.FragmentTakePhoto;
import com.tortalor.geokeda.app.managers.ManagerClientMessages;
import com.tortalor.geokeda.app.ws.ErrorHandleRequestListener;
import com.tortalor.geokeda.app.ws.results.Result;
import com.tortalor.geokeda.app.ws.rsclients.ClientUser;
import com.tortalor.geokeda.common.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.io.File;

import z.lib.roboto.widget.RobotoEditText;

public class FragmentEditProfile extends FragmentTakePhoto {

	private RelativeLayout rlEditAvatar;
	private ImageView ivAvatar;
	private RadioGroup rgGender;
	private RobotoEditText etAge;
	private RobotoEditText etLocation;
	private RobotoEditText etSports;
	private RobotoEditText etLeisure;

	// Tags for dialog fragments.
	private static final int TAG_PHOTO_AVATAR = 1;

	public FragmentEditProfile() {
	}

	public static FragmentEditProfile newInstance() {
		return new FragmentEditProfile();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mDomain.getTracker().sendVisitScreen(getActivity(),
				mDomain.getProvince(getActivity()), "Editar perfil");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View v = inflater.inflate(R.layout.f_editprofile, container, false);

		initView(v);

		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Takes focus off the age field once the view exists, so it does not start focused.
		if (etAge != null)
			etAge.clearFocus();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

		// Only replies to request codes 300 or 400 are handled, and only with RESULT_OK, a
		// non-null inherited imagePath and a pending chooser opened with TAG_PHOTO_AVATAR.
		if (requestCode == 300
				|| requestCode == 400) {
			if (resultCode == Activity.RESULT_OK) {
				if (imagePath != null) {
					// The file is decoded at the avatar dimension, converted through
					// Utils.dpToPixels, for the preview only; the file itself is uploaded later by
					// processEditionSuccessful.
					if (getTagPhoto() == TAG_PHOTO_AVATAR) {
						// Se carga la foto seleccionada en el preview
						Bitmap bm = decodeFile(
								new File(imagePath),
								Utils.dpToPixels(
										getActivity(),
										getResources()
												.getDimension(
														R.dimen.dim_editprofile_avatar)));
						ivAvatar.setImageBitmap(bm);
					}
				}
			}
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.menu_save, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = true;
		switch (item.getItemId()) {
		// The keyboard is hidden before editProfile shows its progress dialog and sends the
		// request.
		case R.id.menusaveSave:
			// Se oculta el teclado
			Utils.hideSoftKeyboard(getActivity());

			editProfile();

			break;
		default:
			consumed = super.onOptionsItemSelected(item);
		}
		return consumed;
	}

	/**
	 * Every form view is looked up first, because setGenderInForm and the setText calls below need
	 * them; the fields are then filled from mDomain's user.
	 */
	private void initView(View v) {
		if (v != null) {

			rlEditAvatar = (RelativeLayout) v
					.findViewById(R.id.editprofileAvatarRL);
			ivAvatar = (ImageView) v.findViewById(R.id.editprofileAvatarIV);
			etAge = (RobotoEditText) v.findViewById(R.id.editprofileAge);
			rgGender = (RadioGroup) v.findViewById(R.id.editprofileGenderRG);
			etLocation = (RobotoEditText) v
					.findViewById(R.id.editprofileLocation);
			etSports = (RobotoEditText) v.findViewById(R.id.editprofileSports);
			etLeisure = (RobotoEditText) v
					.findViewById(R.id.editprofileLeisure);

			rlEditAvatar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					editAvatar();
				}
			});

			// cargar el avatar
			ImageLoader.getInstance().displayImage(
					mDomain.getUser(getActivity()).avatar,
					ivAvatar,
					new DisplayImageOptions.Builder().cacheInMemory(true)
							.cacheOnDisk(true)
							.showImageOnLoading(R.drawable.no_photo)
							.showImageOnFail(R.drawable.no_photo)
							.showImageForEmptyUri(R.drawable.no_photo)
							.displayer(new SimpleBitmapDisplayer()).build());

			// Se rellenan los datos del formulario

			final String gender;
			// A stored sex of "Fem." maps to the form label "Femenino"; any other value, including
			// "Masc.", maps to "Masculino".
			if (mDomain.getUser(getActivity()).sex.equals("Fem."))
				gender = "Femenino";
			else
				gender = "Masculino";
			setGenderInForm(gender);
			etAge.setText(mDomain.getUser(getActivity()).age);
			etLocation.setText(mDomain.getUser(getActivity()).location);
			etSports.setText(mDomain.getUser(getActivity()).favoriteSports);
			etLeisure.setText(mDomain.getUser(getActivity()).favoriteLeisure);

		}
	}

	/**
	 * Reads the radio group back as a label; with no button checked, the default branch gives
	 * "Masculino".
	 */
	private String getGenderInForm() {
		final String s;
		switch (rgGender.getCheckedRadioButtonId()) {
		case R.id.editprofileFemaleRB:
			s = "Femenino";
			break;
		case R.id.editprofileMaleRB:
		default:
			s = "Masculino";
			break;
		}
		return s;
	}

	private void setGenderInForm(String gender) {
		if (gender.equals("Femenino"))
			rgGender.check(R.id.editprofileFemaleRB);
		else
			rgGender.check(R.id.editprofileMaleRB);
	}

	/**
	 * Sends the form values with the user's credentials and province id; the local user is left
	 * unchanged until ResultEditProfileListener reports success.
	 */
	private void editProfile() {
		showProgressDialog(R.string.dialog_editing_profile);

		spiceManager.execute(ClientUser.requestEditProfile(
				mDomain.getUser(getActivity()).username,
				mDomain.getUser(getActivity()).token,
				mDomain.getProvince(getActivity()).id, getGenderInForm(),
				etAge.getText().toString(), etLocation.getText().toString(),
				etSports.getText().toString(), etLeisure.getText().toString()),
				new ResultEditProfileListener(getActivity()));
	}

	/**
	 * Crop mode 0 and the avatar tag are set before the chooser opens; onActivityResult checks the
	 * same tag through getTagPhoto.
	 */
	private void editAvatar() {
		setCropImageMode(0);
		showChoosePhotoDialog(TAG_PHOTO_AVATAR);
	}

	/**
	 * Runs only after the server accepted the edit. It maps the gender label back ("Femenino" to
	 * "Fem.", anything else to "Masc."), copies the text fields and persists the user with
	 * saveUser.
	 */
	private void processEditionSuccessful() {
		// Se modifican los datos del usuario
		if (getGenderInForm().equals("Femenino"))
			mDomain.getUser(getActivity()).sex = "Fem.";
		else
			mDomain.getUser(getActivity()).sex = "Masc.";
		mDomain.getUser(getActivity()).age = etAge.getText().toString();
		mDomain.getUser(getActivity()).location = etLocation.getText()
				.toString();
		mDomain.getUser(getActivity()).favoriteSports = etSports.getText()
				.toString();
		mDomain.getUser(getActivity()).favoriteLeisure = etLeisure.getText()
				.toString();

		// se guardan los datos del usuario
		mDomain.getUser(getActivity()).saveUser(getActivity());

		// With a picked image, the upload follows as a second request that shows the progress
		// dialog again, and its listener decides when the activity ends; without one, the activity
		// finishes at once with result 110.
		if (imagePath != null) {
			showProgressDialog(R.string.dialog_editing_profile);
			spiceManager.execute(ClientUser
					.requestUploadAvatar(
							mDomain.getUser(getActivity()).username,
							mDomain.getUser(getActivity()).token,
							mDomain.getProvince(getActivity()).id, new File(
									imagePath)),
					new ResultUploadAvatarListener(getActivity()));
		} else {
			getActivity().setResult(110);
			getActivity().finish();
		}
	}

	/* Listeners de las peticiones */

	private final class ResultUploadAvatarListener extends
			ErrorHandleRequestListener<Result> {

		public ResultUploadAvatarListener(Context context) {
			super(context);
		}

		/**
		 * Closes the progress dialog shown in processEditionSuccessful before the upload.
		 */
		@Override
		protected void commonCodeTask() {
			dismissProgressDialog();
		}

		@Override
		public void onRequestSuccess(Result result) {
			super.onRequestSuccess(result);

			if (checkResult(result)) {
				// A "Pendiente de aprobacion" reply shows a non-cancelable alert whose button
				// handler sets result 110 and finishes. Any other non-null message goes to
				// ManagerClientMessages.processUsersMessage, and a null message triggers nothing
				// further.
				if ((result.responseMessage != null)
						&& result.responseMessage
								.equals("Pendiente de aprobacion")) {
					DialogFragment avatarpendingAlert = AlertOKDialogFragment
							.newInstance(
									R.string.dialog_avatar_pending_approval,
									R.string.dialog_avatar_pending_approval_message,
									new AlertDialogListener() {

										@Override
										public void doButton(
												int selectedPosition) {
											getActivity().setResult(110);
											getActivity().finish();
										}
									});
					avatarpendingAlert.setCancelable(false);
					avatarpendingAlert.show(getFragmentManager(),
							"avatarpendingAlert");
				} else if (result.responseMessage != null) {
					ManagerClientMessages.processUsersMessage(getActivity(),
							result.responseMessage);
				}
			}
		}
	}

	/**
	 * Handles the profile edit reply. A null message or "ok" counts as success and calls
	 * processEditionSuccessful; any other message is passed to
	 * ManagerClientMessages.processUsersMessage and the local user stays as it was.
	 */
	private final class ResultEditProfileListener extends
			ErrorHandleRequestListener<Result> {

		public ResultEditProfileListener(Context context) {
			super(context);
		}

		@Override
		protected void commonCodeTask() {
			dismissProgressDialog();
		}

		@Override
		public void onRequestSuccess(Result result) {
			super.onRequestSuccess(result);

			if (checkResult(result)) {

				if ((result.responseMessage != null)
						&& !result.responseMessage.equals("ok"))
					ManagerClientMessages.processUsersMessage(getActivity(),
							result.responseMessage);
				else {

					processEditionSuccessful();

				}

			}
		}
	}

}
