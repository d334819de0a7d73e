/* Stand-in for the Facebook SDK 3.x com.facebook.widget.WebDialog: feed and requests dialogs that show nothing and report, on the main thread, the result from FacebookStandIn.setDialogResult or else a FacebookOperationCanceledException. */
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookStandIn;
import com.facebook.Session;

/**
 * Nothing is displayed or dismissed; the parameters, context and session are never used.
 */
public class WebDialog
{
    private final String action;
    private final Bundle parameters;
    private final OnCompleteListener listener;

    public interface OnCompleteListener
    {
        void onComplete(Bundle values, FacebookException error);
    }

    private WebDialog(String action, Bundle parameters, OnCompleteListener listener)
    {
        this.action = action;
        this.parameters = parameters;
        this.listener = listener;
    }

    public void show()
    {
        final Bundle result = FacebookStandIn.dialogResult();
        FacebookStandIn.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (listener == null)
                {
                    return;
                }
                if (result != null)
                {
                    listener.onComplete(result, null);
                }
                else
                {
                    listener.onComplete(null, new FacebookOperationCanceledException("User canceled the " + action + " dialog."));
                }
            }
        });
    }

    public static class FeedDialogBuilder
    {
        private final Bundle parameters;
        private OnCompleteListener listener;

        public FeedDialogBuilder(Context context, Session session, Bundle parameters)
        {
            this.parameters = parameters;
        }

        public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener)
        {
            this.listener = listener;
            return this;
        }

        public WebDialog build()
        {
            return new WebDialog("feed", parameters, listener);
        }
    }

    public static class RequestsDialogBuilder
    {
        private final Bundle parameters;
        private OnCompleteListener listener;

        public RequestsDialogBuilder(Context context, Session session, Bundle parameters)
        {
            this.parameters = parameters;
        }

        public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener)
        {
            this.listener = listener;
            return this;
        }

        public WebDialog build()
        {
            return new WebDialog("apprequests", parameters, listener);
        }
    }
}
