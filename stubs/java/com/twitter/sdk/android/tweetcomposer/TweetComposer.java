/* Stand-in for the Twitter Kit com.twitter.sdk.android.tweetcomposer.TweetComposer: Builder.show() starts an ACTION_SEND intent carrying the tweet text and URL. */
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;

import java.net.URL;

public class TweetComposer
{
    public static class Builder
    {
        private final Context context;
        private String text;
        private URL url;

        public Builder(Context context)
        {
            this.context = context;
        }

        public Builder text(String text)
        {
            this.text = text;
            return this;
        }

        public Builder url(URL url)
        {
            this.url = url;
            return this;
        }

        public void show()
        {
            StringBuilder message = new StringBuilder();
            if (text != null)
            {
                message.append(text);
            }
            if (url != null)
            {
                if (message.length() > 0)
                {
                    message.append(' ');
                }
                message.append(url.toString());
            }
            // Any text-sharing app may answer; Twitter Kit targets the Twitter app, else opens the
            // tweet web page.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, message.toString());
            intent.setType("text/plain");
            context.startActivity(intent);
        }
    }
}
