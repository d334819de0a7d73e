/*
 * Password recovery screen. send checks the trimmed email format and, only when it passes, turns
 * loading on and sends the recovery request with the current province id.
 * ResultRecoverPassListener turns loading off. On an accepted reply it either confirms with a
 * toast and closes the activity, or hands the server message to ManagerClientMessages.
 */
package com.tortalor.geokeda.app.fragments.session;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.fragments.generic.FragmentRequestClient;
import com.tortalor.geokeda.app.managers.ManagerClientMessages;
import com.tortalor.geokeda.app.managers.ManagerGoogleAnalytics;
import com.tortalor.geokeda.app.ws.ErrorHandleRequestListener;
import com.tortalor.geokeda.app.ws.results.Result;
import com.tortalor.geokeda.app.ws.rsclients.ClientSession;
import com.tortalor.geokeda.common.Utils;

import z.lib.roboto.widget.RobotoButton;
import z.lib.roboto.widget.RobotoEditText;

/**
 * Pide al servidor que envie al email del usuario una nueva contrasena.
 */
public class FragmentRecoverPass extends FragmentRequestClient {

    private RobotoEditText etEmail;
    private RobotoButton btSend;

    /**
     * Public no-argument constructor, which Android needs to recreate the fragment.
     */
    public FragmentRecoverPass() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDomain.getTracker().sendVisitScreen(getActivity(), mDomain.getProvince(getActivity()), ManagerGoogleAnalytics.SESSION_RECOVER_PASS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.f_recover_pass, container, false);
        etEmail = (RobotoEditText) view.findViewById(R.id.recoverpassEmail);
        btSend = (RobotoButton) view.findViewById(R.id.recoverpassSend);
        btSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(getActivity());
                send();
            }
        });
        return view;
    }

    private void send() {
        String email = etEmail.getText().toString().trim();
        // An invalid email only shows a toast; no request is made.
        if (!Utils.checkPatternEmail(email)) {
            Toast.makeText(getActivity(), R.string.mail_format_novalid, Toast.LENGTH_LONG).show();
        } else {
            setEnableLoading(true);
            spiceManager.execute(ClientSession.requestRecoverPass(mDomain.getProvince(getActivity()).id, email),
                    new ResultRecoverPassListener(getActivity()));
        }
    }

    /**
     * Listener for the recovery reply. As an inner class it can switch loading off and close the
     * activity.
     */
    private final class ResultRecoverPassListener extends ErrorHandleRequestListener<Result> {

        public ResultRecoverPassListener(Context context) {
            super(context, true);
        }

        @Override
        protected void commonCodeTask() {
            // Ends the loading state that send turned on.
            setEnableLoading(false);
        }

        @Override
        public void onRequestSuccess(Result result) {
            super.onRequestSuccess(result);
            if (checkResult(result)) {
                // A missing message counts as success, like "ok"; any other text is a server
                // message shown to the user.
                if (result.responseMessage == null || result.responseMessage.equals("ok")) {
                    Toast.makeText(getActivity(), R.string.recover_pass_sent, Toast.LENGTH_LONG).show();
                    // After the confirmation the whole activity is closed, not just the fragment.
                    getActivity().finish();
                } else {
                    ManagerClientMessages.processUsersMessage(getActivity(), result.responseMessage);
                }
            }
        }
    }
}
