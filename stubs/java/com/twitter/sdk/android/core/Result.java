/* Stand-in for the Twitter Kit com.twitter.sdk.android.core.Result: a callback's data with the HTTP response it came from (null when there was none). */
package com.twitter.sdk.android.core;

public class Result<T>
{
    public final T data;
    public final retrofit2.Response response;

    public Result(T data, retrofit2.Response response)
    {
        this.data = data;
        this.response = response;
    }
}
