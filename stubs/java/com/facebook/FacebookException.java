/* Stand-in for the Facebook SDK 3.x com.facebook.FacebookException: the SDK's runtime error. */
package com.facebook;

/**
 * Only the message constructor exists here, unlike the SDK's several.
 */
public class FacebookException extends RuntimeException
{
    public FacebookException(String message)
    {
        super(message);
    }
}
