/* Stand-in for the Twitter Kit com.twitter.sdk.android.core.TwitterCore: hands out API clients for a session. */
package com.twitter.sdk.android.core;

public class TwitterCore
{
    private static final TwitterCore INSTANCE = new TwitterCore();

    private TwitterCore() {}

    public static TwitterCore getInstance()
    {
        return INSTANCE;
    }

    public TwitterApiClient getApiClient(TwitterSession session)
    {
        // This stub builds a new client on every call, while the kit caches one client per
        // session.
        return new TwitterApiClient(session);
    }
}
