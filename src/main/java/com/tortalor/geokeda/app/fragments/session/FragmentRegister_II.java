/*
 * Second step of sign-up: it collects an optional age and sex, then sends the sign-up request
 * using the credentials from the first step. The credentials arrive through newInstance and are
 * stored in the arguments, and onCreate reads them back. Age and checkbox states go through
 * onSaveInstanceState and are restored in onCreateView before configureView applies them. The
 * register button runs toRegister, which checks the age, turns loading on and executes
 * ClientSession.requestSignup on spiceManager. ResultSignupListener turns loading off and then
 * takes one of three paths depending on the response message: a pending-activation notice, a
 * server message to display, or storing the new user and moving on to the tour.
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

import com.facebook.AppEventsConstants;
import com.facebook.AppEventsLogger;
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

import z.lib.roboto.widget.RobotoTextView;

public class FragmentRegister_II extends FragmentRequestClient {

    /**
     * These are assigned in newInstance and reassigned from the arguments in onCreate; if the
     * fragment is built without arguments they stay null and are sent as null.
     */
    private String mUsername;
    private String mEmail;
    private String mPass;

    protected EditText edittextAge;
    protected CheckBox checkboxMale, checkboxFemale;

    protected TextView tvTerms;
    private RobotoTextView tvRegister;

    /**
     * These hold restored state until configureView applies it. toRegister then overwrites them
     * with the submitted values, which the response listener reads to build the stored user.
     */
    private String age;
    private boolean checkMale;
    private boolean checkFemale;

    /**
     * Credentials are kept in arguments, so they are restored if the system recreates this
     * fragment from saved state.
     */
    public static FragmentRegister_II newInstance(String username, String email, String password) {
        FragmentRegister_II f = new FragmentRegister_II();
        f.mUsername = username;
        f.mEmail = email;
        f.mPass = password;
        Bundle args = new Bundle();
        args.putString("username", username);
        args.putString("email", email);
        args.putString("password", password);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mUsername = args.getString("username");
            mEmail = args.getString("email");
            mPass = args.getString("password");
        }
        // tracker
        mDomain.getTracker().sendVisitScreen(getActivity(), mDomain.getProvince(getActivity()), "Registro II");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Age and checkbox states are restored here; the credentials from newInstance are restored
        // from the arguments in onCreate.
        if (savedInstanceState != null) {
            age = savedInstanceState.getString("age");
            // getBoolean returns false when the key is missing, so an older saved state leaves
            // both boxes unchecked.
            checkMale = savedInstanceState.getBoolean("checkMale");
            checkFemale = savedInstanceState.getBoolean("checkFemale");
        }

        View view = inflater.inflate(R.layout.f_register_ii, container, false);
        configureView(view);
        return view;
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The age is saved untrimmed; it is trimmed only when toRegister submits it.
        outState.putString("age", edittextAge.getText().toString());
        outState.putBoolean("checkMale", checkboxMale.isChecked());
        outState.putBoolean("checkFemale", checkboxFemale.isChecked());
    }

    private void configureView(View view) {
        if (view != null) {
            edittextAge = (EditText) view.findViewById(R.id.registeriiAgeEdit);
            checkboxMale = (CheckBox) view.findViewById(R.id.registeriiMaleCheckBox);
            checkboxFemale = (CheckBox) view.findViewById(R.id.registeriiFemaleCheckBox);
            tvTerms = (TextView) view.findViewById(R.id.registeriiTip);
            tvRegister = (RobotoTextView) view.findViewById(R.id.registeriiRegister);

            tvRegister.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Utils.hideSoftKeyboard(getActivity());
                    toRegister();

                }
            });

            // These two listeners make the checkboxes mutually exclusive but still allow both to
            // be unchecked, which keeps sex optional.
            checkboxMale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // Unchecking the other box fires its listener with false, which does
                        // nothing, so the two listeners cannot loop.
                        checkboxFemale.setChecked(false);
                    }

                }
            });

            checkboxFemale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        checkboxMale.setChecked(false);
                    }

                }
            });

            // The terms address is formatted into the help text and rendered as HTML, and a tap on
            // the text opens the same address.
            tvTerms.setText(Html.fromHtml(getResources().getString(R.string.sign_up_step_2_help,
                    "http://terms.app.example/index.php?option=com_content&view=article&id=55&Itemid=577&catid=60")));
            tvTerms.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Utils.openURL(getActivity(),
                            "http://terms.app.example/index.php?option=com_content&view=article&id=55&Itemid=577&catid=60");
                }
            });

            if (age != null) {
                edittextAge.setText(age);
            }
            // The listeners are already attached at this point, so restoring a checked box clears
            // the other one before that box is set from its own saved value.
            checkboxMale.setChecked(checkMale);
            checkboxFemale.setChecked(checkFemale);
        }
    }

    private void toRegister() {

        // An empty age is accepted and sent as an empty string; any non-empty age must match
        // Utils.checkPatternAge, or a toast is shown and nothing is sent.
        if (!Utils.isNullOrEmpty(edittextAge.getText().toString().trim()) && !Utils.checkPatternAge(edittextAge.getText().toString().trim())) {
            Toast.makeText(getActivity(), R.string.toast_register_invalid_age,
                    Toast.LENGTH_LONG).show();
        }
        else {

            age = edittextAge.getText().toString().trim();
            checkMale = checkboxMale.isChecked();
            checkFemale = checkboxFemale.isChecked();

            // Sex stays null when neither box is checked. Male is tested first, but the listeners
            // never leave both boxes checked.
            String sexo = null;
            if (checkMale) {
                sexo = "Masculino";
            } else {
                if (checkFemale) {
                    sexo = "Femenino";
                }
            }

            // Loading is turned on before the request; commonCodeTask in the listener turns it off
            // again.
            setEnableLoading(true);
            spiceManager
                    .execute(
                            ClientSession.requestSignup(mDomain.getProvince(getActivity()).id, mEmail,
                                    mUsername, mPass, age, sexo, null, null, null,
                                    null, getUniquePsuedoID()), new ResultSignupListener(getActivity()));
        }

    }
    /**
     * Returns the device's Settings.Secure.ANDROID_ID. It is sent with the sign-up request and
     * saved to preferences after a successful registration.
     */
    public String getUniquePsuedoID() {
        return Settings.Secure.getString(getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Being an inner class, this listener reads the fragment's credentials, age and sex fields and
     * its activity when the response arrives.
     */
    private final class ResultSignupListener extends ErrorHandleRequestListener<Result> {

        /**
         * The event logger is created together with the listener, from the activity that exists at
         * that moment.
         */
        AppEventsLogger logger =  AppEventsLogger.newLogger(getActivity());

        public ResultSignupListener(Context context) {
            super(context);
        }

        /**
         * Records a completed-registration app event, using the given text as the
         * registration-method parameter.
         */
        public void logCompletedRegistrationEvent(String registrationMethod) {
            Bundle params = new Bundle();
            params.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, registrationMethod);
            logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, params);
        }

        @Override
        protected void commonCodeTask() {
            setEnableLoading(false);
        }

        @Override
        public void onRequestSuccess(Result result) {
            super.onRequestSuccess(result);
            // When checkResult returns false, none of the branches below run.
            if (checkResult(result)) {
                // This response means the account was created but still needs activation. Two
                // local broadcasts go out, one for the confirmation alert and one for finishing
                // registration; the event is logged and the activity finishes without storing any
                // user.
                if ((result.responseMessage != null) && (result.responseMessage.equals("_NO_ACTIVATE"))) {

                    Intent signupAlert = new Intent(Constants.Login_Actions);
                    signupAlert.putExtra("action", "ACTION.CONFIRM_SIGNUP.ALERT");
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(signupAlert);

                    Intent intentRegister = new Intent(Constants.Finish_Action);
                    intentRegister.putExtra("Finish", "ACTION.FINISH.REGISTER");
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intentRegister);
                    logCompletedRegistrationEvent("Email tradicional");
                    getActivity().finish();

                } else if ((result.responseMessage != null) && (!result.responseMessage.equals("ok"))) {

                    // Any other message that is not "ok" is handed to ManagerClientMessages to
                    // display, and the screen stays open.
                    ManagerClientMessages.processUsersMessage(getActivity(), result.responseMessage);

                } else {

                    // Here a null or "ok" message counts as full success. Id, token and
                    // configuration are read by casting the result to ResultPostLogin. Unlike the
                    // request, the stored sex is "" rather than null when no box is checked.
                    String sex = "";
                    if (checkMale) {
                        sex = "Masculino";
                    } else if (checkFemale) {
                        sex = "Femenino";
                    }

                    UserPersistence user = new UserPersistence(((ResultPostLogin) result).id, mUsername, mEmail, mUsername, ((ResultPostLogin) result).token_api,
                            age, sex);
                    // The user must be stored before registerDevice below, which reads it back
                    // through Domain.Singleton.getUser.
                    mDomain.setUser(getActivity(), user);

                    // configurations
                    mDomain.getManagerConfigurations(getActivity()).configurations = ((ResultPostLogin) result).configuration;
                    // The server's configuration replaces the in-memory configuration and is then
                    // saved.
                    mDomain.getManagerConfigurations(getActivity()).saveConfigurations(getActivity());

                    startActivity(new Intent(getActivity(), ActivityTour.class).putExtra("goToMain", true));

                    // push
                    GCMManager.singleton.registerDevice(getActivity(), Domain.Singleton.getUser(getActivity()));

                    // save pseudoID
                    SharedPreferences sp = getActivity().getSharedPreferences("App_Preferences", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("pseudoID",   getUniquePsuedoID());
                    editor.apply();

                    // A finish broadcast tagged with the login action goes out, and then this
                    // activity finishes, leaving the tour started above on top.
                    Intent intent = new Intent(Constants.Finish_Action);
                    intent.putExtra("Finish", "ACTION.FINISH.LOGIN");
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                    getActivity().finish();
                }
            }
        }
    }
}
