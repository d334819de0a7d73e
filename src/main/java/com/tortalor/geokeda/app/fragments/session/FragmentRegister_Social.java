/*
 * Runs the second step of a social sign-up. It takes the email, password, social id, platform and
 * avatar handed over by the previous step, collects a screen name, an optional age and a sex
 * choice, and sends one signup request through the spice manager. The form values survive
 * recreation through onSaveInstanceState, are read back in onCreateView, and are applied to the
 * widgets by configureView. When the response arrives, the listener does one of three things: it
 * broadcasts a confirm-signup alert, shows the server's message, or stores the new user and
 * configuration, opens the tour and finishes the activity.
 */
package com.tortalor.geokeda.app.fragments.session;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.activities.ActivityTour;
import com.tortalor.geokeda.app.fragments.generic.FragmentRequestClient;
import com.tortalor.geokeda.app.managers.ManagerClientMessages;
import com.tortalor.geokeda.app.pushnotification.GCMManager;
import com.tortalor.geokeda.app.ws.ErrorHandleRequestListener;
import com.tortalor.geokeda.app.ws.results.Result;
import com.tortalor.geokeda.app.ws.results.ResultPostLogin;
import com.tortalor.geokeda.app.ws.rsclients.ClientSession;
import com.tortalor.geokeda.common.Constants;
import com.tortalor.geokeda.common.Utils;
import com.tortalor.geokeda.content.data.Domain;
import com.tortalor.geokeda.content.model.UserPersistence;

import z.lib.roboto.widget.RobotoEditText;
import z.lib.roboto.widget.RobotoTextView;

public class FragmentRegister_Social extends FragmentRequestClient {
	protected EditText edittextAge;
	protected CheckBox checkboxMale;
	protected CheckBox checkboxFemale;
	protected TextView tvTerms;
	
	private RobotoEditText edittextUsername;
	private RobotoTextView tvRegister;
	
	/**
	 * The first group comes from newInstance. username, age and the two check flags hold the
	 * snapshot taken in toRegister, which the listener reads later when it builds the stored user.
	 */
	private String mEmail,mPass,username,mISocial,mPlatform,mAvatarSocial;
	private String age;
	private boolean checkMale,checkFemale;
	
	/**
	 * The values are set on the instance and also put into the arguments bundle. onCreate reads
	 * them back from the arguments, so they survive when the system recreates the fragment through
	 * its no-arg constructor.
	 */
	public static FragmentRegister_Social newInstance(String email,String password,String idSocial, String platform,String avatarSocial) {
		FragmentRegister_Social f = new FragmentRegister_Social();
		
		f.mEmail = email;
		f.mPass = password;
		f.mISocial = idSocial;
		f.mPlatform = platform;
		f.mAvatarSocial = avatarSocial;
		
		Bundle args = new Bundle();
		args.putString("email", email);
		args.putString("password", password);
		args.putString("idSocial", idSocial);
		args.putString("platform", platform);
		args.putString("avatarSocial", avatarSocial);
		f.setArguments(args);
		
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle args = getArguments();
		if (args != null) {
			mEmail = args.getString("email");
			mPass = args.getString("password");
			mISocial = args.getString("idSocial");
			mPlatform = args.getString("platform");
			mAvatarSocial = args.getString("avatarSocial");
		}
		
		// The screen visit is tracked every time onCreate runs, including after recreation.
		mDomain.getTracker().sendVisitScreen(getActivity(), mDomain.getProvince(getActivity()), "Registro II");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		// These restored values are only pushed into the widgets later, inside configureView, so
		// this block has to run before configureView is called.
		if (savedInstanceState != null) {
			username = savedInstanceState.getString("username");
			age =  savedInstanceState.getString("age");
			checkMale =  savedInstanceState.getBoolean("checkMale");
			checkFemale =  savedInstanceState.getBoolean("checkFemale");
		}
		
		View view = inflater.inflate(R.layout.f_register_social, container, false);
		configureView(view);
		return view;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// These are read straight from the widgets rather than from the fields, so edits that were
		// never submitted are also kept.
		outState.putString("username", edittextUsername.getText().toString());
		outState.putString("age", edittextAge.getText().toString());
		outState.putBoolean("checkMale", checkboxMale.isChecked());
		outState.putBoolean("checkFemale", checkboxFemale.isChecked());
	}
	
	private void configureView(View view) {
		if (view != null) {
			edittextUsername = (RobotoEditText) view.findViewById(R.id.registeriUsernameEdit);
			edittextAge = (EditText) view.findViewById(R.id.registeriiAgeEdit);
			checkboxMale = (CheckBox) view.findViewById(R.id.registeriiMaleCheckBox);
			checkboxFemale = (CheckBox) view.findViewById(R.id.registeriiFemaleCheckBox);
			tvTerms = (TextView) view.findViewById(R.id.registeriiTip);
			tvRegister = (RobotoTextView) view.findViewById(R.id.registeriiRegister);
			tvRegister.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Utils.hideSoftKeyboard(getActivity());
					toRegister();
				}
			});
			
			// Male and female are mutually exclusive
			checkboxMale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
					// The other box is cleared only when this one becomes checked. Clearing a box
					// fires the other listener with false, which does nothing, so the two
					// listeners never loop, and both boxes may end up unchecked.
					if(isChecked) checkboxFemale.setChecked(false);
				}
			});
			
			checkboxFemale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
					if(isChecked) checkboxMale.setChecked(false);
				}
			});
			
			String terms = "http://portal.example/index.php?option=com_content&view=article&id=55&Itemid=577&catid=60";
			// The address is passed as a format argument into the help string, and the result is
			// rendered as HTML. The whole text view also opens the same address when clicked.
			tvTerms.setText(Html.fromHtml(getResources().getString(R.string.sign_up_social_help, terms)));
			tvTerms.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Utils.openURL(getActivity(), "http://portal.example/index.php?option=com_content&view=article&id=55&Itemid=577&catid=60");
				}
			});
			
			// A null age means there was no saved state. A restored empty string is still written
			// into the field.
			if (age != null) edittextAge.setText(age);
			
			// Calling setChecked here fires the exclusivity listeners. Since saved state never has
			// both flags true, applying male first and female second leaves the saved combination
			// unchanged.
			checkboxMale.setChecked(checkMale);
			checkboxFemale.setChecked(checkFemale);
		}
	}
	
	private void toRegister() {
		// The username is trimmed before its length is checked. For example, "  ab " becomes "ab",
		// which has length 2, so the toast is shown. Age is optional: a blank value passes, and
		// only a non-blank value must satisfy Utils.checkPatternAge.
		if (edittextUsername.getText().toString().trim().length() < 3) {
			Toast.makeText(getActivity(), R.string.screenname_format_incorrect, Toast.LENGTH_LONG).show();
		} else if (!Utils.isNullOrEmpty(edittextAge.getText().toString().trim()) && !Utils.checkPatternAge(edittextAge.getText().toString().trim())) {
			Toast.makeText(getActivity(), R.string.toast_register_invalid_age, Toast.LENGTH_LONG).show();
		} else {
			// The values are copied into fields because ResultSignupListener reads them once the
			// response arrives, after the widgets may have changed.
			username = edittextUsername.getText().toString().trim();
			age = edittextAge.getText().toString().trim();
			checkMale = checkboxMale.isChecked();
			checkFemale = checkboxFemale.isChecked();
			
			// Male is tested first. With neither box checked, sex stays null and is sent as null.
			String sex = null;
			if (checkMale) {
				sex = "Masculino";
			} else if (checkFemale) {
				sex = "Femenino";
			}
			// The loading state is switched off again in the listener's commonCodeTask.
			setEnableLoading(true);
			spiceManager.execute(ClientSession.requestSignup(mDomain.getProvince(getActivity()).id, mEmail, username, mPass, age, sex, null, mISocial, mPlatform, mAvatarSocial, getUniquePsuedoID()), new ResultSignupListener(getActivity()));
		}
	}

	/**
	 * Return pseudo unique ID
	 *
	 * @return ID
	 */
	public String getUniquePsuedoID() {
		// ANDROID_ID is read through the attached context. The same value is sent with the signup
		// request and later stored in preferences.
		String ANDROID_ID = Settings.Secure.getString(getContext().getContentResolver(),
				Settings.Secure.ANDROID_ID);
		return ANDROID_ID;
	}
	/**
	 * RESULT LISTENER
	 *
	 */
	private final class ResultSignupListener extends ErrorHandleRequestListener<Result> {

		public ResultSignupListener(Context context) {
			super(context);
		}

		@Override
		protected void commonCodeTask() {
			// This hides the loading state that toRegister switched on.
			setEnableLoading(false);
		}

		@Override
		public void onRequestSuccess(Result result) {
			super.onRequestSuccess(result);

			// The branches are tested in order. "_NO_ACTIVATE" means the account awaits
			// confirmation. Any other non-null message except "ok" is shown to the user. A null
			// message or "ok" leads to the logged-in path.
			if (checkResult(result)) {
				if (result.responseMessage != null && result.responseMessage.equals("_NO_ACTIVATE")) {
					// The confirm-signup alert is broadcast before the register finish action, and
					// the hosting activity is finished after both.
					Intent intent = new Intent(Constants.Login_Actions);
					intent.putExtra("action", "ACTION.CONFIRM_SIGNUP.ALERT");
					LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

					Intent finishIntent = new Intent(Constants.Finish_Action);
					finishIntent.putExtra("Finish", "ACTION.FINISH.REGISTER");
					LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(finishIntent);

					getActivity().finish();
				} else if (result.responseMessage != null && !result.responseMessage.equals("ok")) {
					ManagerClientMessages.processUsersMessage(getActivity(), result.responseMessage);
				} else {
					// Sex is rebuilt from the snapshot taken in toRegister. Here, no choice gives
					// an empty string rather than the null that was sent in the request.
					String sex = "";
					if (checkMale) {
						sex = "Masculino";
					} else if (checkFemale) {
						sex = "Femenino";
					}

					// On this path the result is treated as a ResultPostLogin, which supplies the
					// id and the API token. The username fills both name positions of the user.
					UserPersistence user = new UserPersistence(
							((ResultPostLogin) result).id,
							username, mEmail, username, ((ResultPostLogin) result).token_api, mAvatarSocial, age,
							sex);

					mDomain.setUser(getActivity(), user);

					// The configurations from the response replace the current ones and are saved
					// right away.
					mDomain.getManagerConfigurations(getActivity()).configurations = ((ResultPostLogin) result).configuration;
					mDomain.getManagerConfigurations(getActivity()).saveConfigurations(getActivity());

					startActivity(new Intent(getActivity(), ActivityTour.class).putExtra("goToMain", true));
					// Device registration reads the user back from Domain.Singleton, so it depends
					// on setUser having run above.
					GCMManager.singleton.registerDevice(getActivity(), Domain.Singleton.getUser(getActivity()));

					// Register pseudoID in preferences
					SharedPreferences.Editor editPrefs = getActivity().getSharedPreferences("App_Preferences", 0).edit();
					editPrefs.putString("pseudoID",getUniquePsuedoID());
					editPrefs.apply();

					// The login finish action is broadcast before this activity finishes itself.
					Intent intent = new Intent(Constants.Finish_Action);
					intent.putExtra("Finish", "ACTION.FINISH.LOGIN");
					LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

					getActivity().finish();
				}
			}
		}
	}	
}
