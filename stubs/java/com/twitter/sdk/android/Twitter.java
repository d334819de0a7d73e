/* Stand-in for the Twitter Kit com.twitter.sdk.android.Twitter: the Fabric kit; logOut drops the logged-in session. */
package com.twitter.sdk.android;

import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterStandIn;

import io.fabric.sdk.android.Kit;

public class Twitter extends Kit
{
    private final TwitterAuthConfig authConfig;

    public Twitter(TwitterAuthConfig authConfig)
    {
        this.authConfig = authConfig;
    }

    public static void logOut()
    {
        TwitterStandIn.setActiveSession(null);
    }
}
