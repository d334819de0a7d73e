/* Stand-in for the Twitter Kit com.twitter.sdk.android.core.Callback: a retrofit2.Callback that routes a successful response to success and anything else to failure. */
package com.twitter.sdk.android.core;

import retrofit2.Call;
import retrofit2.Response;

public abstract class Callback<T> implements retrofit2.Callback<T>
{
    @Override
    public final void onResponse(Call<T> call, Response<T> response)
    {
        if (response.isSuccessful())
        {
            success(new Result<T>(response.body(), response));
        }
        else
        {
            // This stub fails with a plain TwitterException here; the kit fails with a
            // TwitterApiException that keeps the response and its API error code.
            failure(new TwitterException("HTTP request failed, Status: " + response.code()));
        }
    }

    @Override
    public final void onFailure(Call<T> call, Throwable t)
    {
        failure(new TwitterException("Request Failure", t));
    }

    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
