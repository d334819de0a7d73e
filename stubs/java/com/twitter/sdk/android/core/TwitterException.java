/* Stand-in for the Twitter Kit com.twitter.sdk.android.core.TwitterException: the kit's runtime error, also used for a cancelled login. */
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException
{
    public TwitterException(String message)
    {
        super(message);
    }

    public TwitterException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
