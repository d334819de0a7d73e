/*
 * Runs the opening login screen, where the user can sign in through Facebook, Twitter or a link to
 * the traditional form. A social login with an email is checked against the server for the current
 * province. The answer then either asks for activation, opens social registration, offers sign-up
 * in another city, shows a server message, or completes the login. A completed login saves the
 * user and configurations, registers the device for push, opens the main screen and broadcasts a
 * finish action before closing. A local broadcast receiver, registered in onCreate and removed in
 * onDestroy, lets other screens ask for the confirm-signup alert.
 */
package com.tortalor.geokeda.app.fragments.session;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.activities.ActivityLoginTraditional;
import com.tortalor.geokeda.app.activities.ActivityMain;
import com.tortalor.geokeda.app.activities.ActivityRegister_Social;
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
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

public class FragmentLogin extends FragmentLoginRoot {


    /**
     * FACTORY METHODS
     */

    /**
     * Empty public constructor, mandatory
     */
    public FragmentLogin() {

    }

    /**
     * Use this factory method to create a new instance of this fragment
     *
     * @return A new instance of fragment FragmentLogin.
     */
    public static FragmentLogin newInstance() {
        return new FragmentLogin();
    }


    /**
     * FRAGMENT LIFECYCLE
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDomain.getTracker().sendVisitScreen(getActivity(), mDomain.getProvince(getActivity()), "Inicio sesi\u00f3n - Inicial");

        // Registered here and not in onCreateView, so the receiver lives for the whole fragment
        // lifetime and matches the unregister in onDestroy.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(ReceiverLoginActions, new IntentFilter(Constants.Login_Actions));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View view = inflater.inflate(R.layout.f_login_i, container, false);
        // The lookup has to run before setupView, which uses tvProvince and btTraditional.
        inflateView(view);
        setupView(view);
        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any IllegalArgumentException from unregistering is ignored, so destroy always completes.
        try {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(ReceiverLoginActions);
        } catch (IllegalArgumentException e) {
        }
    }

    private void inflateView(View view) {
        if (view != null) {
            tvProvince = (TextView) view.findViewById(R.id.loginProvince);
            btTraditional = view.findViewById(R.id.loginTraditional);
        }
    }

    private void setupView(View view) {
        initButtonFacebook(view.findViewById(R.id.loginFB));
        initButtonTwitter((TwitterLoginButton) view.findViewById(R.id.loginTW));

        btTraditional.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideSoftKeyboard(getActivity());
                startActivity(new Intent(getActivity(), ActivityLoginTraditional.class));
            }
        });

        tvProvince.setText(mDomain.getProvince(getActivity()).name);
        // If the Lobster font asset cannot be loaded, the error is printed and the province name
        // keeps the default typeface.
        try {
            tfLobster = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lobster.ttf");
            tvProvince.setTypeface(tfLobster);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkSocial(String id_social, String platform, String email, String avatar_social) {
        // Loading stays on until ResultCheckSocialListener turns it off in commonCodeTask.
        setEnableLoading(true);

        // The check is scoped to the current province id, so the same social account can answer
        // differently per province.
        spiceManager.execute(ClientSession.requestCheckSocial(
                        mDomain.getProvince(getActivity()).id,
                        id_social,
                        platform,
                        email,
                        avatar_social
                )
                , new ResultCheckSocialListener(getActivity()));
    }


    @Override
    protected void onRRSSLogin(String platform, String idUser, String acces_token, String email, String name, String surnames, String gender, String avatar_social) {
        // A social login with no email stops here with a toast, and no request is sent.
        if (TextUtils.isEmpty(email)) {
            Toast.makeText(getActivity(), R.string.session_need_email, Toast.LENGTH_LONG).show();
        } else {
            // The access token is kept as the password, and it is the value handed on to social
            // registration or sign-up in another city.
            password = acces_token;
            currentPlatform = platform;
            idSocial = idUser;
            avatarSocial = avatar_social;

            checkSocial(idUser, platform, email, avatar_social);
        }
    }

    private final class ResultCheckSocialListener extends ErrorHandleRequestListener<Result> {

        public ResultCheckSocialListener(Context context) {
            super(context, true);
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
        public void onRequestSuccess(Result result) {
            super.onRequestSuccess(result);

            // Each branch below is chosen only after checkResult accepts the result.
            if (checkResult(result)) {
                if (result.responseMessage != null && result.responseMessage.equals("_NO_ACTIVATE")) {
                    displayAlertConfirmSignup();
                } else if (result.responseMessage != null && result.responseMessage.equals("NEWUSER")) {

                    Utils.hideSoftKeyboard(getActivity());

                    startActivity(new Intent(getActivity(), ActivityRegister_Social.class).putExtra("email", email).putExtra("password", password).putExtra("name", name).putExtra("surname", surnames).putExtra("gender", gender).putExtra("idSocial", idSocial).putExtra("platform", currentPlatform).putExtra("avatarSocial", avatarSocial));
                } else if (result.responseMessage != null && result.responseMessage.equals("_POSIBLE_ALTA_SOCIAL")) {
                    showAlertSignupInOtherCity(email, password, idSocial, currentPlatform, email, avatarSocial);
                } else if (result.responseMessage != null && !result.responseMessage.equals("ok")) {
                    ManagerClientMessages.processUsersMessage(getActivity(), result.responseMessage);
                } else {

                    // Reaching this branch assumes the result is a ResultPostLogin; another Result
                    // subtype would throw ClassCastException on these casts.
                    UserPersistence user = new UserPersistence(
                            ((ResultPostLogin) result).id,
                            ((ResultPostLogin) result).username,
                            ((ResultPostLogin) result).token_api,
                            ((ResultPostLogin) result).avatar
                    );

                    user.sex = ((ResultPostLogin) result).cb_sexo;
                    user.age = ((ResultPostLogin) result).cb_edad;
                    user.favoriteSports = ((ResultPostLogin) result).cb_deportesfavoritos;
                    user.favoriteLeisure = ((ResultPostLogin) result).cb_ocios;
                    user.location = ((ResultPostLogin) result).cb_localidad;

                    mDomain.setUser(getActivity(), user);

                    // The server's configurations replace the stored list and are saved at once,
                    // before the device is registered.
                    mDomain.getManagerConfigurations(getActivity()).configurations = ((ResultPostLogin) result).configuration;
                    mDomain.getManagerConfigurations(getActivity()).saveConfigurations(getActivity());

                    // The user is read back from Domain after setUser, so push registration uses
                    // the user just stored.
                    GCMManager.singleton.registerDevice(getActivity(), Domain.Singleton.getUser(getActivity()));

                    logUser(user.username, ((ResultPostLogin) result).email, user.username);

                    // CLEAR_TOP closes any main screen instances above an existing one. The finish
                    // broadcast then lets other login screens listening on Finish_Action close
                    // too.
                    startActivity(new Intent(getActivity(), ActivityMain.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

                    Intent i = new Intent(Constants.Finish_Action);
                    i.putExtra("Finish", "ACTION.FINISH.LOGIN");
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(i);

                    getActivity().finish();

                }
            }
        }

        /**
         * The username is passed both as identifier and as name, so crash reports are keyed by
         * username.
         */
        private void logUser(String identifier, String email, String username) {
            Crashlytics.setUserIdentifier(identifier);
            Crashlytics.setUserEmail(email);
            Crashlytics.setUserName(username);
        }

    }

    private BroadcastReceiver ReceiverLoginActions = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is compared ignoring case, so "action.confirm_signup.alert" sets the flag
            // too; any other action is ignored.
            if (intent.getStringExtra("action").equalsIgnoreCase("ACTION.CONFIRM_SIGNUP.ALERT")) {
                Domain.Singleton.setShowAlertConfirmSignup(true);
            }
        }
    };
}
