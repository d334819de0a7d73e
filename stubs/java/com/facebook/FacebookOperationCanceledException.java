/* Stand-in for the Facebook SDK 3.x com.facebook.FacebookOperationCanceledException: reports a cancelled login or dialog. */
package com.facebook;

/**
 * Only the message constructor is declared here.
 */
public class FacebookOperationCanceledException extends FacebookException
{
    public FacebookOperationCanceledException(String message)
    {
        super(message);
    }
}
