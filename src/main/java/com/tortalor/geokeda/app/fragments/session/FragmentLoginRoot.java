/*
 * Extends the social-login base with the shared fields of a username/password login screen, a
 * signup-confirmation alert, and the flow for signing an existing account up in the selected
 * province. onResume shows the confirmation alert whenever the domain says it is pending.
 * showAlertSignupInOtherCity opens a non-cancelable dialog whose accept button sends
 * requestSignupCity through spiceManager. ResultSignupCityListener handles the reply: it either
 * shows the confirmation alert, hands a server message to ManagerClientMessages, or stores the
 * user and configurations, opens the main screen, registers for push, broadcasts a finish action
 * and closes the current activity.
 */
package com.tortalor.geokeda.app.fragments.session;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.activities.ActivityMain;
import com.tortalor.geokeda.app.dialogs.AlertDialogFragment;
import com.tortalor.geokeda.app.dialogs.AlertDialogListener;
import com.tortalor.geokeda.app.dialogs.AlertOKDialogFragment;
import com.tortalor.geokeda.app.managers.ManagerClientMessages;
import com.tortalor.geokeda.app.pushnotification.GCMManager;
import com.tortalor.geokeda.app.ws.ErrorHandleRequestListener;
import com.tortalor.geokeda.app.ws.results.Result;
import com.tortalor.geokeda.app.ws.results.ResultPostLogin;
import com.tortalor.geokeda.app.ws.rsclients.ClientSession;
import com.tortalor.geokeda.common.Constants;
import com.tortalor.geokeda.content.data.Domain;
import com.tortalor.geokeda.content.model.UserPersistence;

import z.lib.roboto.widget.RobotoButton;
import z.lib.roboto.widget.RobotoEditText;
import z.lib.roboto.widget.RobotoTextView;

public abstract class FragmentLoginRoot extends FragmentLoginRRSS {

    protected Typeface tfLobster;

    protected RobotoButton btLogin;
    protected RobotoButton btRegister;
    protected RobotoTextView tvForgotPass;
    protected RobotoEditText etUsername;
    protected RobotoEditText etPassword;

    protected String username;
    protected String password;

    protected TextView tvProvince;
    /**
     * Assigned by subclasses; this class only declares it.
     */
    protected View btTraditional; // init in the son

    /***************************************************
     * CICLO LIFE
	 **************************************************/
    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so the alert appears whenever the flag is set at that moment.
        if (Domain.Singleton.hasToShowAlertConfirmSignup()) {
            displayAlertConfirmSignup();
        }
    }


    /***************************************************
     * ALERT DIALOGS
     **************************************************/

    protected void displayAlertConfirmSignup() {
        // Showing a dialog can throw, for example after the state has been saved. The exception is
        // printed and the alert is skipped.
        try {
            AlertOKDialogFragment dialogConfirmSignUp = AlertOKDialogFragment.newInstance(R.string.alert_title, R.string.session_signup_confirm);
            dialogConfirmSignUp.show(getFragmentManager(), "dialogConfirmSignUp");
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    protected void showAlertSignupInOtherCity(final String _username, final String _password,
                                              final String id_social, final String platform, final String email, final String avatar_social) {
        DialogFragment newCityDialog = AlertDialogFragment.newInstance(R.string.dialog_signup_new_city, R.string.dialog_signup_new_city_message, R.string.accept,
                new AlertDialogListener() {

                    @Override
                    public void doButton(int selectedPosition) {
                        // The loading state is shown before the request is sent. The province id
                        // is read at click time, not when the dialog was built.
                        setEnableLoading(true);

                        spiceManager.execute(ClientSession.requestSignupCity(mDomain.getProvince(getActivity()).id,
                                _username, _password, id_social, platform, email, avatar_social), new ResultSignupCityListener(getActivity()));
                    }
                });
        // Not cancelable, so the accept button is the only way to close the dialog.
        newCityDialog.setCancelable(false);
        newCityDialog.show(getFragmentManager(), "newCityDialog");
    }

    /**************************************
     *  REQUEST LISTENERS
     **************************************/

    protected final class ResultSignupCityListener extends ErrorHandleRequestListener<Result> {
        public ResultSignupCityListener(Context context) {
            super(context, true);
        }

        @Override
        protected void commonCodeTask() {
            dismissProgressDialog();
        }

        @Override
        public void onRequestSuccess(Result result) {
            super.onRequestSuccess(result);

            if (checkResult(result)) {
                 /* si el parseo es correcto */
                if (result.responseMessage != null && result.responseMessage.equals("_NO_ACTIVATE")) {
                    AlertOKDialogFragment dialogConfirmSignUp = AlertOKDialogFragment.newInstance(R.string.alert_title, R.string.session_signup_confirm);
                    dialogConfirmSignUp.show(getFragmentManager(), "dialogConfirmSignUp");
                } else if (result.responseMessage != null && !result.responseMessage.equals("ok")) {
                    ManagerClientMessages.processUsersMessage(getActivity(), result.responseMessage);
                } else {
                    // The success branch relies on the result being a ResultPostLogin and copies
                    // its profile fields into the persisted user.
                    UserPersistence user = new UserPersistence(((ResultPostLogin) result).id, ((ResultPostLogin) result).username, ((ResultPostLogin) result).token_api, ((ResultPostLogin) result).avatar);
                    user.sex = ((ResultPostLogin) result).cb_sexo;
                    user.age = ((ResultPostLogin) result).cb_edad;
                    user.favoriteSports = ((ResultPostLogin) result).cb_deportesfavoritos;
                    user.favoriteLeisure = ((ResultPostLogin) result).cb_ocios;
                    user.location = ((ResultPostLogin) result).cb_localidad;

                    // The user is saved before push registration, because registerDevice reads it
                    // back through Domain.Singleton.
                    mDomain.setUser(getActivity(), user);
                    mDomain.getManagerConfigurations(getActivity()).configurations = ((ResultPostLogin) result).configuration;
                    mDomain.getManagerConfigurations(getActivity()).saveConfigurations(getActivity());

                    // CLEAR_TOP brings the main activity up over the existing stack. The broadcast
                    // lets other listening screens close as well.
                    startActivity(new Intent(getActivity(), ActivityMain.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

                    GCMManager.singleton.registerDevice(getActivity(), Domain.Singleton.getUser(getActivity()));

                    Intent i = new Intent(Constants.Finish_Action);
                    i.putExtra("Finish", "ACTION.FINISH.LOGIN");
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(i);

                    // This activity closes last, after the main screen has been started and the
                    // broadcast sent.
                    getActivity().finish();
                }
            }
        }
    }


}
