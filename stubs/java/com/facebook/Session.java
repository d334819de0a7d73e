/* Stand-in for the Facebook SDK 3.x com.facebook.Session: a login session that opens with the identity from FacebookStandIn.setIdentity (else it fails with FacebookOperationCanceledException); state changes reach the callbacks on the main thread. */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * openForRead finishes at once with no login activity; it moves through OPENING to OPENED or
 * CLOSED_LOGIN_FAILED in one call, and the application id and the OpenRequest's fragment and
 * request code are ignored.
 */
public class Session
{
    private static Session activeSession;

    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private SessionState state = SessionState.CREATED;
    private String accessToken;
    /**
     * The permissions are stored but never read, and getPermissions is not declared here.
     */
    private List<String> permissions = new ArrayList<String>();

    public interface StatusCallback
    {
        void call(Session session, SessionState state, Exception exception);
    }

    public Session(Context context) {}

    public static synchronized Session getActiveSession()
    {
        return activeSession;
    }

    public static synchronized void setActiveSession(Session session)
    {
        activeSession = session;
    }

    public synchronized boolean isOpened()
    {
        return state.isOpened();
    }

    public synchronized String getAccessToken()
    {
        return accessToken;
    }

    public synchronized void openForRead(OpenRequest openRequest)
    {
        if (openRequest.callback != null)
        {
            callbacks.add(openRequest.callback);
        }
        if (openRequest.permissions != null)
        {
            permissions = new ArrayList<String>(openRequest.permissions);
        }
        changeState(SessionState.OPENING, null);
        // The login step completes with whatever account the host or test supplied.
        if (FacebookStandIn.hasIdentity())
        {
            accessToken = FacebookStandIn.accessToken;
            changeState(SessionState.OPENED, null);
        }
        else
        {
            changeState(SessionState.CLOSED_LOGIN_FAILED, new FacebookOperationCanceledException("User canceled log in."));
        }
    }

    /** No login activity is started by this stand-in, so no result belongs to it. */
    public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data)
    {
        return false;
    }

    public synchronized void closeAndClearTokenInformation()
    {
        accessToken = null;
        close();
    }

    public synchronized void close()
    {
        if (state == SessionState.CREATED || state == SessionState.OPENING)
        {
            changeState(SessionState.CLOSED_LOGIN_FAILED, new FacebookOperationCanceledException("Log in attempt aborted."));
        }
        else if (state == SessionState.OPENED)
        {
            changeState(SessionState.CLOSED, null);
        }
    }

    private void changeState(final SessionState newState, final Exception exception)
    {
        state = newState;
        for (final StatusCallback callback : new ArrayList<StatusCallback>(callbacks))
        {
            FacebookStandIn.post(new Runnable()
            {
                @Override
                public void run()
                {
                    callback.call(Session.this, newState, exception);
                }
            });
        }
    }

    public static class OpenRequest
    {
        private final Fragment fragment;
        private List<String> permissions;
        private StatusCallback callback;
        private int requestCode;

        public OpenRequest(Fragment fragment)
        {
            this.fragment = fragment;
        }

        public OpenRequest setPermissions(List<String> permissions)
        {
            this.permissions = permissions;
            return this;
        }

        public OpenRequest setCallback(StatusCallback statusCallback)
        {
            this.callback = statusCallback;
            return this;
        }

        public OpenRequest setRequestCode(int requestCode)
        {
            this.requestCode = requestCode;
            return this;
        }
    }

    public static class Builder
    {
        private final Context context;
        private String applicationId;

        public Builder(Context context)
        {
            this.context = context;
        }

        public Builder setApplicationId(String applicationId)
        {
            this.applicationId = applicationId;
            return this;
        }

        public Session build()
        {
            return new Session(context);
        }
    }
}
