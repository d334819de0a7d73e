/*
 * Loads the login URL taken from the "URL" extra into a WebView and waits for the page to navigate
 * to a callback address. When that happens, it reads the oauth_verifier query parameter and adds
 * it to the intent. It then returns that intent with result code 104 and finishes. The intent's
 * extras are saved under "data" so they survive recreation.
 */
package com.tortalor.geokeda.app.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tortalor.geokeda.R;

/**
 * Class to make the login via Twitter
 *
 */
public class ActivityInitTwitter extends ActivityWithAnimations {

    private Intent mIntent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v_twitter);

        if (savedInstanceState != null) {
            // After recreation, mIntent is rebuilt from the extras that onSaveInstanceState
            // stored, which keeps the URL available below.
            mIntent = new Intent();
            mIntent.putExtras(savedInstanceState.getBundle("data"));
        } else {
            mIntent = getIntent();
        }

        //get URL from intent
        String url = (String) mIntent.getExtras().get("URL");
        WebView webView = (WebView) findViewById(R.id.twitter_webview);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the callback address. Any other
                // URL returns false, so the WebView loads it normally.
                if (url.contains("twitter-callback:///")) {
                    //get the oauth_verifier
                    String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
                    mIntent.putExtra("oauth_verifier", verifier);
                    // The caller receives code 104 along with every original extra plus the
                    // verifier.
                    setResult(104, mIntent);
                    finish();
                    return true;
                } else {
                    return false;
                }
            }
        });

        //load the twitter login page
        webView.loadUrl(url);
    }

    /**
     * Save the intent bundle
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the current extras so onCreate can rebuild mIntent from them.
        outState.putBundle("data", mIntent.getExtras());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The home button closes the screen without setting a result.
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
