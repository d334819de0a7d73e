/* Stand-in for the Twitter Kit com.twitter.sdk.android.core.identity.TwitterAuthClient: requestEmail answers on the main thread with the e-mail from TwitterStandIn.setIdentity, or fails as a refusal when there is none. */
package com.twitter.sdk.android.core.identity;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.TwitterStandIn;

public class TwitterAuthClient
{
    public TwitterAuthClient() {}

    public void requestEmail(final TwitterSession session, final Callback<String> callback)
    {
        final String email = session == null ? null : TwitterStandIn.email();
        TwitterStandIn.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (email != null)
                {
                    callback.success(new Result<String>(email, null));
                }
                else
                {
                    callback.failure(new TwitterException("Failed to get email address."));
                }
            }
        });
    }
}
