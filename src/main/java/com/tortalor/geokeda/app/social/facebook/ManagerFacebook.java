/*
 * Wraps the Facebook SDK Session so a screen can log in, fetch the user's profile, post a feed
 * story and send app requests, with results reported through a ListenerManagerFacebook. init must
 * run first: it builds the session status callback and stores the listener, activity and fragment
 * that later calls use. When a post or request is asked for without an open session, its text is
 * stored with a pending-action code and a login starts. Once the session opens, the me-request
 * callback gives the profile to the listener and then runs the stored action. The host must
 * forward onActivityResult and the save and restore lifecycle calls.
 */
package com.tortalor.geokeda.app.social.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.tortalor.geokeda.R;
import com.tortalor.geokeda.content.data.Domain;

import java.util.List;

/*
ManagerFacebook: Permite gestionar la conexión y desconexión con Facebook
 */
public class ManagerFacebook
{
    /**
     * Request code set on the login open request; the host's onActivityResult passes it back
     * through onActivityResultHelper so the session can finish opening.
     */
    public static final int REQUEST_FACEBOOK = 100;
    /**
     * Built in init and null before it; sends every session state change to onSessionStateChange.
     */
    private Session.StatusCallback callback;
    private ListenerManagerFacebook listener;
    /**
     * Pending-action codes; NO_ACTION means nothing is waiting for a login.
     */
    private static final int NO_ACTION = -1;
    private static final int ACTION_POST_ON_WALL = 0;
    private static final int ACTION_REQUEST_FRIEND = 2;
    /**
     * Text stored for the pending action: the description holds the post body or the request
     * message, and link and title are used only by the wall post.
     */
    String storeDataDescription, storeDataLink, storeDataTitle;
    /**
     * Which action runs after the next successful profile fetch; it is reset to NO_ACTION once
     * that action has been dispatched.
     */
    int pendingAction;
    Activity activity;
    /**
     * Target of the login open request, so the login result comes back through this fragment.
     */
    Fragment fragment;

    /**
     * Initialize the ListenerManagerFacebook
     * @param listener
     */
    public void init(Activity activity, Fragment fragment, ListenerManagerFacebook listener)
    {
        callback = new Session.StatusCallback()
        {
            @Override
            public void call(Session session, SessionState state, Exception exception)
            {
                onSessionStateChange(session, state, exception);
            }
        };

        this.listener = listener;
        // Clears any pending action, so calling init again drops an action that was waiting for
        // login.
        pendingAction = NO_ACTION;
        this.activity = activity;
        // A null fragment leaves any fragment set by an earlier init in place.
        if(fragment != null)
        {
            this.fragment = fragment;
        }
    }

    /**
     * On open, asks the Graph API for the current user asynchronously; on close, reports logout
     * with all-null fields. Other states, such as opening, do nothing.
     */
    private void onSessionStateChange(final Session session, SessionState state, Exception exception)
    {
        if (state.isOpened())
        {
            // Request user data and show the results
            Request.newMeRequest(session, new Request.GraphUserCallback() {

                @Override
                public void onCompleted(GraphUser user, Response response) {
                    // A null user means the me-request returned no profile; the listener then gets
                    // all-null fields and the pending action stays set.
                    if (user != null) {
                        listener.getResponseFacebookLogin(user.getId(), session.getAccessToken(), (String)user.getProperty("email"), (String)user.getProperty("gender"), user.getFirstName(), user.getLastName());
                        // Login has succeeded, so the action that waited for it runs now with the
                        // stored text. For example, postOnWallCheckinSession with no session sets
                        // ACTION_POST_ON_WALL, and this branch then opens the feed dialog.
                        if(pendingAction == ACTION_POST_ON_WALL)
                        {
                            postOnWall(activity, storeDataDescription, storeDataTitle, storeDataLink);
                        }
                        else if (pendingAction == ACTION_REQUEST_FRIEND)
                        {
                            sendChallange(activity, storeDataDescription);
                        }
                        // Cleared after dispatch so a later reopen of the session does not repeat
                        // the post or request.
                        pendingAction = NO_ACTION;
                    }
                    else
                    {
                        listener.getResponseFacebookLogin(null, null, null, null, null, null);
                    }
                }
            }).executeAsync();

        }
        else if (state.isClosed())
        {
            Log.i("life", "life: Logged out Facebook");
            // All-null fields signal logout, the same shape the listener gets when a profile fetch
            // returns no user.
            listener.getResponseFacebookLogin(null, null, null, null, null, null);
        }
    }

    /**
     * An already open active session is reused by fetching the profile directly, and no pending
     * action is dispatched on that path. Otherwise a new session is made active and opened for
     * read with the given permissions, and the result arrives later through callback.
     */
    public void initFacebookinLogin(List<String> permisos)
    {
        if(Session.getActiveSession() != null && Session.getActiveSession().isOpened())
        {
            // Request user data and show the results
            Request.newMeRequest(Session.getActiveSession(), new Request.GraphUserCallback() {

                @Override
                public void onCompleted(GraphUser user, Response response) {
                    if (user != null) {
                        listener.getResponseFacebookLogin(user.getId(), Session.getActiveSession().getAccessToken(), (String)user.getProperty("email"), (String)user.getProperty("gender"), user.getFirstName(), user.getLastName());
                    }
                    else
                    {
                        listener.getResponseFacebookLogin(null, null, null, null, null, null);
                    }
                }
            }).executeAsync();
        }
        else
        {
            // The open request is bound to the fragment, so its login result must be forwarded to
            // onActivityResultHelper with REQUEST_FACEBOOK.
            Session.OpenRequest openRequest = new Session.OpenRequest(fragment);
            if(openRequest != null)
            {
                openRequest.setPermissions(permisos);
                openRequest.setCallback(callback);
                openRequest.setRequestCode(REQUEST_FACEBOOK);

                // Setting the session active before opening it lets onActivityResultHelper and the
                // other methods find it through Session.getActiveSession.
                Session session = new Session(activity);
                Session.setActiveSession(session);
                session.openForRead(openRequest);
            }

        }
    }

    /**
     * Without this forwarding, a login started by initFacebookinLogin does not complete, because
     * the session learns the login outcome here.
     */
    public void onActivityResultHelper(int requestCode, int resultCode, Intent data)
    {
        // All results, including cancelled ones, are handed to the active session.
        if (Session.getActiveSession() != null)
        {
            Session.getActiveSession().onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * Opens the feed dialog on the active session with the title as name, the message as
     * description and an optional link. It shows a toast and reports through onActionFinish,
     * passing true only when a post id comes back.
     */
    private void postOnWall(final Context context, String message, String titulo, String linkURL)
    {
        Bundle params = new Bundle();
        params.putString("name", titulo);
        // The caption starts with the current province id from Domain when a province is set;
        // otherwise a fixed caption is used.
        if (Domain.Singleton.getProvince(activity)!= null)
        {
            params.putString("caption", String.format("%s.app.example", Domain.Singleton.getProvince(activity).id));
        }else
        {
            params.putString("caption", "app.example");
        }
        params.putString("description", message);
        params.putString("picture", "http://granada.app.example/images/logo.png");
        // A null link is left out of the bundle.
        if(linkURL != null)
        {
            params.putString("link", linkURL);
        }

        WebDialog feedDialog = (
                new WebDialog.FeedDialogBuilder(context,
                        Session.getActiveSession(),
                        params))
                .setOnCompleteListener(new WebDialog.OnCompleteListener() {

                    @Override
                    public void onComplete(Bundle values,
                                           FacebookException error) {
                        if (error == null) {
                            // When the story is posted, echo the success
                            // and the post Id.
                            final String postId = values.getString("post_id");
                            if (postId != null) {
                                Toast.makeText(context,
                                        R.string.dialog_request_sent,
                                        Toast.LENGTH_SHORT).show();
                                listener.onActionFinish(true);
                            } else {
                                // User clicked the Cancel button
                                Toast.makeText(context,
                                        context.getResources().getString(R.string.canceled),
                                        Toast.LENGTH_SHORT).show();
                                listener.onActionFinish(false);
                            }
                        } else if (error instanceof FacebookOperationCanceledException) {
                            // User clicked the "x" button
                            Toast.makeText(context,
                                    context.getResources().getString(R.string.canceled),
                                    Toast.LENGTH_SHORT).show();
                            listener.onActionFinish(false);
                        } else {
                            // Generic, ex: network error
                            Toast.makeText(context,
                                    context.getResources().getString(R.string.errornoresponse),
                                    Toast.LENGTH_SHORT).show();
                            listener.onActionFinish(false);
                        }
                    }

                })
                .build();
        feedDialog.show();
    }

    /**
     * Static, so it works without init. If a session is active, its token is cleared and it is
     * closed. If none is active, a temporary session is built for the app id and made active just
     * long enough to clear the cached token. Both paths end with no active session.
     */
    public static void logout(Context context)
    {
        if (Session.getActiveSession() != null)
        {
            Session.getActiveSession().closeAndClearTokenInformation();
            Session.getActiveSession().close();
            Session.setActiveSession(null);
        }
        else
        {
            Session tempSession = new Session.Builder(context).setApplicationId(
                    context.getString(R.string.app_id_facebook)).build();
            if (tempSession != null)
            {
                Session.setActiveSession(tempSession);
                tempSession.closeAndClearTokenInformation();
                tempSession.close();
                Session.setActiveSession(null);
            }
        }
    }

    /**
     * Call this function from onCreateManager from an Activity/Fragment/etc
     * @param savedInstanceState
     */
    public void onCreateManagerLifeCycle(Bundle savedInstanceState)
    {

        if (savedInstanceState != null)
        {
            // Restores the pending action and its stored text so a login that finishes after the
            // screen is recreated still runs the action; missing keys give NO_ACTION and null.
            pendingAction = savedInstanceState.getInt("pendingAction", NO_ACTION);
            storeDataDescription = savedInstanceState.getString("storeDataDescription");
            storeDataLink = savedInstanceState.getString("storeDataLink");
            storeDataTitle = savedInstanceState.getString("storeDataTitle");
        }
    }

    /**
     * Call this function from onSaveInstanceStateManagerLifecycle from an Activity/Fragment/etc
     * @param outState
     */
    public void onSaveInstanceStateManagerLifecycle(Bundle outState)
    {
        // Null text fields are not written, and restore reads an absent key back as null.
        outState.putInt("pendingAction", pendingAction);
        if(storeDataDescription != null)
        {
            outState.putString("storeDataDescription", storeDataDescription);
        }
        if(storeDataLink != null)
        {
            outState.putString("storeDataLink", storeDataLink);
        }
        if(storeDataTitle != null)
        {
            outState.putString("storeDataTitle", storeDataTitle);
        }
    }
    /**
     * Opens the app-requests dialog with the message and reports through a toast and
     * onActionFinish. The result is true only when a request id comes back; a cancel exception or
     * a missing id counts as cancelled, and other errors show the no-response message.
     */
    private void sendChallange(final Context context, String message)
    {
        Bundle params = new Bundle();
        params.putString("message", message);

        WebDialog requestsDialog = (
                new WebDialog.RequestsDialogBuilder(context,
                        Session.getActiveSession(),
                        params))
                .setOnCompleteListener(new WebDialog.OnCompleteListener() {

                    @Override
                    public void onComplete(Bundle values,
                                           FacebookException error) {
                        if (error != null) {
                            if (error instanceof FacebookOperationCanceledException) {
                                Toast.makeText(context,
                                        context.getResources().getString(R.string.canceled),
                                        Toast.LENGTH_SHORT).show();
                                listener.onActionFinish(false);
                            } else {
                                Toast.makeText(context,
                                        context.getResources().getString(R.string.errornoresponse),
                                        Toast.LENGTH_SHORT).show();
                                listener.onActionFinish(false);
                            }
                        } else {
                            final String requestId = values.getString("request");
                            if (requestId != null) {
                                Toast.makeText(context,
                                        context.getResources().getString(R.string.dialog_request_sent),
                                        Toast.LENGTH_SHORT).show();
                                listener.onActionFinish(true);
                            } else {
                                Toast.makeText(context,
                                        context.getResources().getString(R.string.canceled),
                                        Toast.LENGTH_SHORT).show();
                                listener.onActionFinish(false);
                            }
                        }
                    }

                })
                .build();
        requestsDialog.show();
    }

    /**
     * This will check if there is an active session before trying to
     * enter into postOnWall
     * @param activity
     * @param fragment
     * @param description
     * @param title
     * @param link
     * @param permisos
     */

    public void postOnWallCheckinSession(Activity activity, Fragment fragment, String description, String title, String link, List<String> permisos)
    {
        // With an open session the post goes out now; otherwise the arguments are stored and the
        // post runs from the me-request callback after login.
        if(Session.getActiveSession() != null && Session.getActiveSession().isOpened())
        {
            postOnWall(activity, description, title, link);
        }
        else
        {
            storeDataDescription = description;
            storeDataLink = link;
            storeDataTitle = title;
            pendingAction = ManagerFacebook.ACTION_POST_ON_WALL;
            // Replaced because the pending action later opens its dialog on this.activity.
            this.activity = activity;
            initFacebookinLogin(permisos);
        }
    }

    /**
     * This will check if there is an active session before trying to send Challange
     * @param activity
     * @param fragment
     * @param message
     * @param permisos
     */

    public void sendChallangeCheckinSession(Activity activity, Fragment fragment, String message, List<String> permisos)
    {
        // Only the message is stored here; after login the requests dialog opens with
        // storeDataDescription.
        if(Session.getActiveSession() != null && Session.getActiveSession().isOpened())
        {
            sendChallange(activity, message);
        }
        else
        {
            storeDataDescription = message;
            pendingAction = ManagerFacebook.ACTION_REQUEST_FRIEND;
            this.activity = activity;
            initFacebookinLogin(permisos);
        }
    }


    /**
     * Builds the Graph API picture URL for a user id at a fixed 256 by 256 size; String.format
     * writes a null id as the text null.
     */
    public String getProfilePictureURL(String userId)
    {
        return String.format("https://graph.facebook.com/%s/picture?height=256&width=256", userId);
    }
}
