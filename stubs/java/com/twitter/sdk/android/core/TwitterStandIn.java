/* Stand-in for the Twitter Kit for Android (stand-in only, no real counterpart): the test hook. setIdentity(userId, token, email, name, profileImageUrl) supplies the account a login hands back; without it TwitterLoginButton reports a cancel (TwitterException), and a null email makes requestEmail fail as a refusal. clear() removes it. It also keeps the session logged in through the button until Twitter.logOut. */
package com.twitter.sdk.android.core;

import android.os.Handler;
import android.os.Looper;

public final class TwitterStandIn
{
    private static Long userId;
    private static String token, email, name, profileImageUrl;
    private static TwitterSession activeSession;

    private TwitterStandIn() {}

    public static synchronized void setIdentity(long userId, String token, String email, String name, String profileImageUrl)
    {
        TwitterStandIn.userId = userId;
        TwitterStandIn.token = token;
        TwitterStandIn.email = email;
        TwitterStandIn.name = name;
        TwitterStandIn.profileImageUrl = profileImageUrl;
    }

    public static synchronized void clear()
    {
        userId = null;
        token = email = name = profileImageUrl = null;
        activeSession = null;
    }

    /** The session logged in through TwitterLoginButton, or null after Twitter.logOut. */
    public static synchronized TwitterSession getActiveSession()
    {
        return activeSession;
    }

    public static synchronized void setActiveSession(TwitterSession session)
    {
        activeSession = session;
    }

    /** A new session for the supplied identity, or null when none was supplied. */
    public static synchronized TwitterSession newSession()
    {
        return userId == null ? null : new TwitterSession(new TwitterAuthToken(token, null), userId, name);
    }

    /** The supplied e-mail, or null when the user refuses to share it or no identity was supplied. */
    public static synchronized String email()
    {
        return userId == null ? null : email;
    }

    /** The profile of the supplied identity, or null when none was supplied. */
    public static synchronized com.twitter.sdk.android.core.models.User user()
    {
        return userId == null ? null : new com.twitter.sdk.android.core.models.User(userId, name, profileImageUrl);
    }

    /** Runs the task later on the main thread, as the kit delivers its callbacks. */
    public static void post(Runnable task)
    {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
