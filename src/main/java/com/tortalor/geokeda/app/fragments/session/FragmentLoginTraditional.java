/*
 * Login screen. login validates the typed username and password and sends the request with the
 * current province id, while onRRSSLogin sends a social-network check instead; both replies go to
 * ResultLoginListener. Depending on the reply, the listener asks to activate the account, opens
 * social signup, offers signup in another city or shows the server message. Otherwise it stores
 * the user and configurations, registers the device for push, opens ActivityMain and closes the
 * login flow. Loading is turned on before each request and off in the listener's commonCodeTask.
 */
package com.tortalor.geokeda.app.fragments.session;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.activities.ActivityMain;
import com.tortalor.geokeda.app.activities.ActivityRecoverPass;
import com.tortalor.geokeda.app.activities.ActivityRegister_I;
import com.tortalor.geokeda.app.activities.ActivityRegister_Social;
import com.tortalor.geokeda.app.managers.ManagerClientMessages;
import com.tortalor.geokeda.app.managers.ManagerGoogleAnalytics;
import com.tortalor.geokeda.app.pushnotification.GCMManager;
import com.tortalor.geokeda.app.ws.ErrorHandleRequestListener;
import com.tortalor.geokeda.app.ws.results.Result;
import com.tortalor.geokeda.app.ws.results.ResultPostLogin;
import com.tortalor.geokeda.app.ws.rsclients.ClientSession;
import com.tortalor.geokeda.common.Constants;
import com.tortalor.geokeda.common.Utils;
import com.tortalor.geokeda.content.data.Domain;
import com.tortalor.geokeda.content.model.UserPersistence;

import z.lib.roboto.widget.RobotoButton;
import z.lib.roboto.widget.RobotoEditText;
import z.lib.roboto.widget.RobotoTextView;

/**
 * Inicio de sesion con usuario y contrasena; desde aqui se llega al registro y a recuperar la
 * contrasena.
 */
public class FragmentLoginTraditional extends FragmentLoginRoot {

    /**
     * Public no-argument constructor, which Android needs to recreate the fragment.
     */
    public FragmentLoginTraditional() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records the screen visit with the current province.
        mDomain.getTracker().sendVisitScreen(getActivity(), mDomain.getProvince(getActivity()), ManagerGoogleAnalytics.SESSION_LOGIN_TRADITIONAL);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view built by super is not used; the screen's own layout is inflated below.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.f_login_traditional, container, false);
        tvProvince = (TextView) view.findViewById(R.id.loginProvince);
        etUsername = (RobotoEditText) view.findViewById(R.id.loginUsername);
        etPassword = (RobotoEditText) view.findViewById(R.id.loginPassword);
        btLogin = (RobotoButton) view.findViewById(R.id.loginLogin);
        btRegister = (RobotoButton) view.findViewById(R.id.loginRegister);
        tvForgotPass = (RobotoTextView) view.findViewById(R.id.loginForgotPass);

        tvProvince.setText(mDomain.getProvince(getActivity()).name);
        // If the font asset cannot be loaded, the error is only logged and the province name keeps
        // the default typeface.
        try {
            tfLobster = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lobster.ttf");
            tvProvince.setTypeface(tfLobster);
        } catch (Exception e) {
            e.printStackTrace();
        }

        btLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(getActivity());
                login();
            }
        });
        btRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ActivityRegister_I.class));
            }
        });
        tvForgotPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ActivityRecoverPass.class));
            }
        });
        return view;
    }

    private void login() {
        // Both fields are trimmed and stored in fields of the fragment. The username is checked
        // first, so only the first failing check shows a message.
        username = etUsername.getText().toString().trim();
        password = etPassword.getText().toString().trim();
        if (!Utils.checkPatternUsernameForLogin(username)) {
            Toast.makeText(getActivity(), R.string.screenname_format_incorrect, Toast.LENGTH_LONG).show();
        } else if (!Utils.checkPatternPassword(password)) {
            Toast.makeText(getActivity(), R.string.password_format_incorrect, Toast.LENGTH_LONG).show();
        } else {
            // The loading state started here is turned off by the listener's commonCodeTask.
            setEnableLoading(true);
            spiceManager.execute(ClientSession.requestLogin(mDomain.getProvince(getActivity()).id, username, password),
                    new ResultLoginListener(getActivity()));
        }
    }

    @Override
    protected void onRRSSLogin(String platform, String idUser, String acces_token, String email, String name, String surnames, String gender, String avatar_social) {
        // Without an email the social check is refused and no request is sent.
        if (TextUtils.isEmpty(email)) {
            Toast.makeText(getActivity(), R.string.session_need_email, Toast.LENGTH_LONG).show();
        } else {
            // The access token is kept in password, which is what later reaches social signup
            // under the "password" extra.
            password = acces_token;
            currentPlatform = platform;
            idSocial = idUser;
            avatarSocial = avatar_social;

            setEnableLoading(true);
            spiceManager.execute(ClientSession.requestCheckSocial(mDomain.getProvince(getActivity()).id, idUser, platform, email, avatar_social),
                    new ResultLoginListener(getActivity()));
        }
    }

    /**
     * Respuesta del login (y de la comprobacion social): guarda usuario y configuraciones y abre
     * la pantalla principal, o muestra el mensaje del servidor.
     */
    private final class ResultLoginListener extends ErrorHandleRequestListener<Result> {

        public ResultLoginListener(Context context) {
            super(context, true);
        }

        @Override
        protected void commonCodeTask() {
            setEnableLoading(false);
        }

        @Override
        public void onRequestSuccess(Result result) {
            super.onRequestSuccess(result);

            // Messages are checked in order. Only a null or "ok" message reaches the final branch,
            // which treats the result as a ResultPostLogin.
            if (checkResult(result)) {
                if (result.responseMessage != null && result.responseMessage.equals("_NO_ACTIVATE")) {
                    displayAlertConfirmSignup();
                } else if (result.responseMessage != null && result.responseMessage.equals("NEWUSER")) {
                    // The extras are read from the fragment's fields, not from the reply.
                    startActivity(new Intent(getActivity(), ActivityRegister_Social.class).putExtra("email", email).putExtra("password", password).putExtra("name", name).putExtra("surname", surnames).putExtra("gender", gender).putExtra("idSocial", idSocial).putExtra("platform", currentPlatform).putExtra("avatarSocial", avatarSocial));
                } else if (result.responseMessage != null && result.responseMessage.equals("_POSIBLE_ALTA_SOCIAL")) {
                    showAlertSignupInOtherCity(email, password, idSocial, currentPlatform, email, avatarSocial);
                } else if (result.responseMessage != null && !result.responseMessage.equals("ok")) {
                    ManagerClientMessages.processUsersMessage(getActivity(), result.responseMessage);
                } else {
                    ResultPostLogin login = (ResultPostLogin) result;
                    // Builds the stored user from the login reply: id, username, API token and
                    // avatar, then the profile fields.
                    UserPersistence user = new UserPersistence(login.id, login.username, login.token_api, login.avatar);
                    user.sex = login.cb_sexo;
                    user.age = login.cb_edad;
                    user.favoriteSports = login.cb_deportesfavoritos;
                    user.favoriteLeisure = login.cb_ocios;
                    user.location = login.cb_localidad;

                    // The user is stored before the device registration below, which reads it back
                    // through Domain.Singleton.
                    mDomain.setUser(getActivity(), user);
                    // The reply's configuration replaces the in-memory one and is then saved.
                    mDomain.getManagerConfigurations(getActivity()).configurations = login.configuration;
                    mDomain.getManagerConfigurations(getActivity()).saveConfigurations(getActivity());

                    GCMManager.singleton.registerDevice(getActivity(), Domain.Singleton.getUser(getActivity()));

                    // Opens the main screen, clearing the activities above it in the back stack.
                    // It then broadcasts the login finish action to other listeners and closes
                    // this activity.
                    startActivity(new Intent(getActivity(), ActivityMain.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

                    Intent i = new Intent(Constants.Finish_Action);
                    i.putExtra("Finish", "ACTION.FINISH.LOGIN");
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(i);

                    getActivity().finish();
                }
            }
        }
    }
}
