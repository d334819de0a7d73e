/* Stand-in for the Twitter Kit com.twitter.sdk.android.core.TwitterApiClient: an AccountService whose verifyCredentials answers, without any network, with the profile from TwitterStandIn.setIdentity (an IOException failure when none was supplied). */
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.models.User;
import com.twitter.sdk.android.core.services.AccountService;

import java.io.IOException;

import okhttp3.Request;
import okio.Timeout;
import retrofit2.Call;
import retrofit2.Response;

public class TwitterApiClient
{
    private final TwitterSession session;

    public TwitterApiClient(TwitterSession session)
    {
        this.session = session;
    }

    public AccountService getAccountService()
    {
        return new AccountService()
        {
            @Override
            public Call<User> verifyCredentials(Boolean includeEntities, Boolean skipStatus)
            {
                return new VerifyCredentialsCall(session, includeEntities, skipStatus);
            }
        };
    }

    /** A retrofit2.Call for account/verify_credentials answered from the supplied identity. */
    private static class VerifyCredentialsCall implements Call<User>
    {
        private final TwitterSession session;
        private final Boolean includeEntities;
        private final Boolean skipStatus;
        private boolean executed;
        private volatile boolean canceled;

        VerifyCredentialsCall(TwitterSession session, Boolean includeEntities, Boolean skipStatus)
        {
            this.session = session;
            this.includeEntities = includeEntities;
            this.skipStatus = skipStatus;
        }

        private synchronized void markExecuted()
        {
            if (executed)
            {
                throw new IllegalStateException("Already executed.");
            }
            executed = true;
        }

        private Response<User> answer() throws IOException
        {
            if (canceled)
            {
                throw new IOException("Canceled");
            }
            // includeEntities and skipStatus play no part in this answer, and the profile has only
            // id, name and image, whereas the real endpoint shapes a fuller profile by those
            // flags.
            User user = session == null ? null : TwitterStandIn.user();
            if (user == null)
            {
                throw new IOException("No Twitter account available for this session");
            }
            return Response.success(user);
        }

        @Override
        public Response<User> execute() throws IOException
        {
            // No network I/O happens here, so execute may run on the main thread, where a real
            // network call would throw NetworkOnMainThreadException.
            markExecuted();
            return answer();
        }

        @Override
        public void enqueue(final retrofit2.Callback<User> callback)
        {
            markExecuted();
            TwitterStandIn.post(new Runnable()
            {
                @Override
                public void run()
                {
                    Response<User> response;
                    try
                    {
                        response = answer();
                    }
                    catch (IOException e)
                    {
                        callback.onFailure(VerifyCredentialsCall.this, e);
                        return;
                    }
                    callback.onResponse(VerifyCredentialsCall.this, response);
                }
            });
        }

        @Override
        public synchronized boolean isExecuted()
        {
            return executed;
        }

        @Override
        public void cancel()
        {
            canceled = true;
        }

        @Override
        public boolean isCanceled()
        {
            return canceled;
        }

        @Override
        public Call<User> clone()
        {
            return new VerifyCredentialsCall(session, includeEntities, skipStatus);
        }

        @Override
        public Request request()
        {
            return new Request.Builder()
                    .url("https://api.twitter.com/1.1/account/verify_credentials.json?include_entities="
                            + includeEntities + "&skip_status=" + skipStatus)
                    .build();
        }

        @Override
        public Timeout timeout()
        {
            return Timeout.NONE;
        }
    }
}
