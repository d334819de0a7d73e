/* Stand-in for the Twitter Kit com.twitter.sdk.android.core.identity.TwitterLoginButton: a Button whose click logs in, on the main thread, with the account from TwitterStandIn.setIdentity, or reports a cancel (TwitterException) when there is none. */
package com.twitter.sdk.android.core.identity;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.TwitterStandIn;

public class TwitterLoginButton extends Button
{
    private Callback<TwitterSession> callback;

    public TwitterLoginButton(Context context)
    {
        super(context);
        init();
    }

    public TwitterLoginButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public TwitterLoginButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Unlike Twitter Kit's button, this one applies no Twitter logo, colours or text.
     */
    private void init()
    {
        super.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (callback == null)
                {
                    throw new IllegalStateException("Callback must not be null, did you call setCallback?");
                }
                final Callback<TwitterSession> target = callback;
                // No authorization screen: the session comes straight from TwitterStandIn, whereas
                // Twitter Kit runs an OAuth flow first.
                final TwitterSession session = TwitterStandIn.newSession();
                TwitterStandIn.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (session != null)
                        {
                            TwitterStandIn.setActiveSession(session);
                            target.success(new Result<TwitterSession>(session, null));
                        }
                        else
                        {
                            target.failure(new TwitterException("Authorization failed, request was canceled."));
                        }
                    }
                });
            }
        });
    }

    public void setCallback(Callback<TwitterSession> callback)
    {
        this.callback = callback;
    }

    /** No authorization activity is started by this stand-in, so there is no result to take. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}
}
