/*
 * Drives social-network login through Facebook and Twitter buttons, gathers the returned profile
 * data (id, token, email, name, gender, avatar) into shared protected fields, and passes it to
 * subclasses through onRRSSLogin. Subclasses wire their buttons with initButtonFacebook and
 * initButtonTwitter. onActivityResult forwards every result to the Twitter button, so that button
 * must be set first. On Twitter, a successful sign-in requests the email and then the account
 * profile before onRRSSLogin runs. On Facebook, each click logs out, reinitialises the manager and
 * starts a login that asks only for the "email" permission. The profile fields survive recreation
 * through the saved-state bundle, but only once idSocial is set.
 */
package com.tortalor.geokeda.app.fragments.session;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.fragments.generic.FragmentRRSS;
import com.tortalor.geokeda.app.social.facebook.ListenerManagerFacebook;
import com.tortalor.geokeda.app.social.facebook.ManagerFacebook;
import com.tortalor.geokeda.common.Utils;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;
import com.twitter.sdk.android.core.models.User;

import java.util.Arrays;

import retrofit2.Call;

public abstract class FragmentLoginRRSS extends FragmentRRSS {

    /**
     * Set from each activity result, then read and reset by the Twitter failure callback, so a
     * user cancel does not produce an error toast.
     */
    protected boolean twitterLoginWasCanceled = false;
    protected View btFB;
    protected TwitterLoginButton btTwitter;

    /**
     * Profile of the last successful social login, filled by the Facebook listener or the Twitter
     * callbacks. The Twitter path assigns no surnames or gender, so those keep any earlier value.
     */
    protected String idSocial;
    protected String acces_token;
    protected String email;
    protected String name;
    protected String surnames;
    protected String gender;
    protected String avatarSocial;
    protected String currentPlatform;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keys match those written in onSaveInstanceState; when nothing was saved, the fields stay
        // null.
        if (savedInstanceState != null) {
            idSocial = savedInstanceState.getString("idSocial");
            acces_token = savedInstanceState.getString("acces_token");
            email = savedInstanceState.getString("email");
            name = savedInstanceState.getString("name");
            surnames = savedInstanceState.getString("surnames");
            gender = savedInstanceState.getString("gender");
            currentPlatform = savedInstanceState.getString("currentPlatform");
            avatarSocial = savedInstanceState.getString("avatarSocial");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is written until a login has supplied idSocial, so a screen that never logged in
        // restores all nulls.
        if (!Utils.isNullOrEmpty(idSocial)) {
            outState.putString("idSocial", idSocial);
            outState.putString("acces_token", acces_token);
            outState.putString("email", email);
            outState.putString("name", name);
            outState.putString("surnames", surnames);
            outState.putString("gender", gender);
            outState.putString("currentPlatform", currentPlatform);
            outState.putString("avatarSocial", avatarSocial);
        }
    }


    /**************************************
     *  ABSTRACT METHODS
     **************************************/

    protected abstract void onRRSSLogin(String plaform, String idSocial,
                                        String acces_token, String email, String name, String surnames, String gender, String avatarSocial);


    /**************************************
     *  TWITTER
     **************************************/

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // NOTE: en el caso de la cancelación de la dialog que muestra Twitter es la única forma de conocer la cancelación de esta
        twitterLoginWasCanceled = resultCode == Activity.RESULT_CANCELED;
        // Every result is forwarded whatever its requestCode; btTwitter must already be set by
        // initButtonTwitter.
        btTwitter.onActivityResult(requestCode, resultCode, data);
    }


    /**************************************
     *  FACEBOOK
     **************************************/
    protected void initButtonFacebook(View button) {
        // A null button leaves btFB unset and registers no click handler.
        if (button != null) {
            btFB = button;
            btFB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logging out first means each click starts a fresh Facebook session instead
                    // of reusing a cached one.
                    ManagerFacebook.logout(getActivity());
                    initManagerFacebook();
                    mManagerFacebook.initFacebookinLogin(Arrays.asList("email"));
                }
            });
        }
    }

    private void initManagerFacebook() {
        // The manager is created once and reused, but init runs on every click, which rebinds the
        // listener.
        if (mManagerFacebook == null) mManagerFacebook = new ManagerFacebook();
        mManagerFacebook.init(getActivity(), this, new ListenerManagerFacebook() {

            @Override
            public void getResponseFacebookLogin(String idUser,
                                                 String acces_token, String email, String gender, String name, String surnames) {
                // The button is re-enabled on every response, successful or not.
                btFB.setEnabled(true);
                // The login is rejected if the id or the email is missing. An empty email shows
                // the need-email toast. A missing id with an email present shows the generic
                // error, and only while the activity window is active.
                if (Utils.isNullOrEmpty(idUser) || Utils.isNullOrEmpty(email)) {
                    if (getActivity() != null
                            && getResources() != null
                            && TextUtils.isEmpty(email))
                        Toast.makeText(getActivity(), R.string.session_need_email, Toast.LENGTH_LONG).show();
                    else if (getActivity() != null
                            && getResources() != null && getActivity().getWindow() != null
                            && getActivity().getWindow().isActive())
                        Toast.makeText(getActivity(), R.string.error_generic, Toast.LENGTH_SHORT).show();

                    return;
                }

                // The fields are stored before the subclass is called, so a rotation during the
                // follow-up work still saves them.
                FragmentLoginRRSS.this.idSocial = idUser;
                FragmentLoginRRSS.this.acces_token = acces_token;
                FragmentLoginRRSS.this.gender = gender;
                FragmentLoginRRSS.this.name = name;
                FragmentLoginRRSS.this.surnames = surnames;
                FragmentLoginRRSS.this.email = email;
                FragmentLoginRRSS.this.avatarSocial = mManagerFacebook.getProfilePictureURL(idUser);

                // The avatar passed here is the same profile-picture URL just stored in
                // avatarSocial.
                FragmentLoginRRSS.this.onRRSSLogin("facebook",idSocial, FragmentLoginRRSS.this.acces_token, FragmentLoginRRSS.this.email, FragmentLoginRRSS.this.name, FragmentLoginRRSS.this.surnames, FragmentLoginRRSS.this.gender, mManagerFacebook.getProfilePictureURL(idUser));
            }


            // The finish notification is ignored.
            @Override
            public void onActionFinish(boolean finish) {

            }
        });
    }

    protected void initButtonTwitter(TwitterLoginButton button) {
        if (button != null) {
            btTwitter = (TwitterLoginButton) button;
            btTwitter.setCallback(new com.twitter.sdk.android.core.Callback<TwitterSession>() {

                @Override
                public void success(Result<TwitterSession> result) {
                    final TwitterSession session = result.data;
                    TwitterAuthToken authToken = session.getAuthToken();
                    // The token and id come straight from the session. The email is not part of
                    // it, so it is requested next.
                    acces_token = authToken.token;
                    idSocial = String.valueOf(session.getUserId());
                    // Request email
                    TwitterAuthClient authClient = new TwitterAuthClient();
                    authClient.requestEmail(session, new com.twitter.sdk.android.core.Callback<String>() {

                        @Override
                        public void success(Result<String> result) {
                            // An empty email aborts the login and logs out, so the next attempt
                            // starts with no session.
                            if (TextUtils.isEmpty(result.data)) {
                                Toast.makeText(getActivity(), R.string.session_need_email, Toast.LENGTH_LONG).show();
                                Twitter.logOut();
                            } else {
                                email = result.data;
                                final TwitterApiClient twitterApiClient = TwitterCore.getInstance().getApiClient(session);
                                // Fetches the account profile only to get the display name and
                                // avatar.
                                final Call<User> call = twitterApiClient.getAccountService().verifyCredentials(true, false);
                                call.enqueue(new com.twitter.sdk.android.core.Callback<User>() {

                                    @Override
                                    public void failure(TwitterException e) {
                                        // If the profile fetch fails, the login still completes
                                        // with the fields already known; name and avatarSocial
                                        // keep any earlier values.
                                        onRRSSLogin("twitter", idSocial, acces_token, email, name, surnames, gender, avatarSocial);
                                    }

                                    @Override
                                    public void success(Result<User> userResult) {
                                        name = userResult.data.name;
                                        // Swaps the image-size word in the URL, for example
                                        // ".../abc_normal.jpg" becomes ".../abc_bigger.jpg". Every
                                        // occurrence of "normal" in the URL is replaced.
                                        avatarSocial = userResult.data.profileImageUrl.replace("normal", "bigger");
                                        onRRSSLogin("twitter",idSocial, acces_token, email, name, surnames, gender, avatarSocial);
                                    }
                                });
                            }
                        }

                        @Override
                        public void failure(TwitterException exception) {
                            // A failed email request is handled the same way as an empty email.
                            Toast.makeText(getActivity(), R.string.session_need_email, Toast.LENGTH_LONG).show();
                            Twitter.logOut();
                        }

                    });
                }

                @Override
                public void failure(TwitterException exception) {
                    // A cancel suppresses the toast. Resetting the flag lets a later real failure
                    // be reported.
                    if (!twitterLoginWasCanceled)
                        Toast.makeText(getActivity(), R.string.error_generic, Toast.LENGTH_LONG).show();
                    twitterLoginWasCanceled = false;
                    Twitter.logOut();
                }
            });
        }
    }
}
