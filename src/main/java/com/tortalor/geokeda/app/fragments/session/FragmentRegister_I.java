/*
 * First step of sign-up: it collects a username, an email address and a password typed twice, and
 * checks them in order. The first rule that fails is shown as a toast. Once every check passes, a
 * non-cancelable dialog asks the user to confirm the email, and its button opens
 * ActivityRegister_II with the username, email and password as extras. Typed text survives
 * recreation: onSaveInstanceState writes the four fields into the Bundle, onCreateView copies them
 * back into the string fields, and configureView puts them into the inflated edit texts.
 */
package com.tortalor.geokeda.app.fragments.session;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.activities.ActivityRegister_II;
import com.tortalor.geokeda.app.dialogs.AlertDialogFragment;
import com.tortalor.geokeda.app.dialogs.AlertDialogListener;
import com.tortalor.geokeda.app.fragments.generic.FragmentRequestClient;
import com.tortalor.geokeda.common.Utils;

import z.lib.roboto.widget.RobotoEditText;
import z.lib.roboto.widget.RobotoTextView;

public class FragmentRegister_I extends FragmentRequestClient {

    /**
     * These edit texts are bound in configureView; onSaveInstanceState and next read them, so both
     * expect the view to have been created first.
     */
    private RobotoEditText edittextUsername;
    private RobotoEditText edittextEmail;
    private RobotoEditText edittextPassword;
    private RobotoEditText edittextPasswordRepeated;
    private RobotoTextView tvTip, tvNext;

    /**
     * These hold two things: the values restored from a saved state, which wait here until
     * configureView applies them, and, after a successful check, the trimmed values that the
     * dialog callback sends on.
     */
    private String username, email, password, passwordRepeated;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // tracker
        mDomain.getTracker().sendVisitScreen(getActivity(), mDomain.getProvince(getActivity()), "Registro I");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // On a first creation no Bundle is given, so these fields stay null and configureView
        // leaves the edit texts as the layout defines them.
        if (savedInstanceState != null) {
            username = savedInstanceState.getString("username");
            email = savedInstanceState.getString("email");
            password = savedInstanceState.getString("password");
            passwordRepeated = savedInstanceState.getString("passwordRepeated");
        }
        // Inflation must come after the restore above, because configureView applies those fields
        // straight away.
        View view = inflater.inflate(R.layout.f_register_i, container, false);
        configureView(view);
        return view;
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The raw, untrimmed text is saved, so any surrounding spaces come back exactly as typed.
        outState.putString("username", edittextUsername.getText().toString());
        outState.putString("email", edittextEmail.getText().toString());
        outState.putString("password", edittextPassword.getText().toString());
        outState.putString("passwordRepeated", edittextPasswordRepeated.getText().toString());
    }

    private void configureView(View view) {
        if (view != null) {
            edittextUsername = (RobotoEditText) view.findViewById(R.id.registeriUsernameEdit);
            edittextEmail = (RobotoEditText) view.findViewById(R.id.registeriEmailEdit);
            edittextPassword = (RobotoEditText) view.findViewById(R.id.registeriPasswordEdit);
            edittextPasswordRepeated = (RobotoEditText) view.findViewById(R.id.registeriVerifyPasswordEdit);

            tvTip = (RobotoTextView) view.findViewById(R.id.registeriTip);
            tvNext = (RobotoTextView) view.findViewById(R.id.registeriNext);

            // The help string is parsed as HTML so that any markup it contains is rendered rather
            // than shown literally.
            tvTip.setText(Html.fromHtml(getResources().getString(R.string.sign_up_step_1_help)));

            tvNext.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // The keyboard is hidden on every tap, before validation runs, whether or not
                    // the input passes.
                    Utils.hideSoftKeyboard(getActivity());

                    next();
                }

            });

            // The null checks matter because these fields are set only when a saved state was
            // restored.
            if (username != null) {
                edittextUsername.setText(username);
            }
            if (email != null) {
                edittextEmail.setText(email);
            }
            if (password != null) {
                edittextPassword.setText(password);
            }
            if (passwordRepeated != null) {
                edittextPasswordRepeated.setText(passwordRepeated);
            }

        }
    }

    /**
     * Each rule is checked in turn and only the first failure is shown; for example, a username of
     * " ab " trims to "ab", which is 2 characters, so the username toast appears and email is
     * never checked. The username length is measured after trimming, but the email, password and
     * repeat lengths use the raw field length, while their pattern and equality checks use trimmed
     * text.
     */
    private void next() {
        if (edittextUsername.getText().toString().trim().length() < 3) {
            Toast.makeText(getActivity(), R.string.screenname_format_incorrect,
                    Toast.LENGTH_LONG).show();
        } else if (edittextEmail.length() < 3 || !Utils.checkPatternEmail(edittextEmail.getText().toString().trim())) {
            Toast.makeText(getActivity(), R.string.mail_format_novalid,
                    Toast.LENGTH_LONG).show();
        } else if (edittextPassword.length() < 3 || !Utils.checkPatternPassword(edittextPassword.getText().toString().trim())) {
            Toast.makeText(getActivity(), R.string.password_format_incorrect, Toast.LENGTH_LONG).show();
        } else if (edittextPasswordRepeated.length() < 3 || !edittextPassword.getText().toString().trim().equals(edittextPasswordRepeated.getText().toString().trim())) {
            Toast.makeText(getActivity(), R.string.password_not_same, Toast.LENGTH_LONG).show();
        } else {

            // The fields are overwritten only after every check passes, because the dialog
            // listener reads them later when its button is pressed.
            username = edittextUsername.getText().toString().trim();
            email = edittextEmail.getText().toString().trim();
            password = edittextPassword.getText().toString().trim();
            passwordRepeated = edittextPasswordRepeated.getText().toString().trim();


            // The email is formatted into the message so the user sees the exact address that will
            // be used.
            DialogFragment newAccountDialog = AlertDialogFragment.newInstance(R.string.confirm_email_title,
                     getResources().getString(R.string.confirm_email_message, email),
                    R.string.accept, new AlertDialogListener() {

                        @Override
                        public void doButton(int which) {
                            // Only username, email and password are passed on; the repeated
                            // password is left behind.
                            startActivity(new Intent(getActivity(), ActivityRegister_II.class)
                                    .putExtra("username",username).putExtra("email",email).putExtra("password",password));
                        }
                    });
            // Because the dialog cannot be cancelled, back or an outside touch will not dismiss
            // it; only its button closes it.
            newAccountDialog.setCancelable(false);
            newAccountDialog.show(getFragmentManager(), "newAccountDialog");
        }
    }
}
