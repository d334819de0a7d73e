/* Stand-in for the Facebook SDK 3.x com.facebook.Response: the result of a Graph request, holding its error if it failed. */
package com.facebook;

/**
 * Only the error is kept, and there is no getter for it.
 */
public class Response
{
    private final FacebookException error;

    Response(FacebookException error)
    {
        this.error = error;
    }
}
