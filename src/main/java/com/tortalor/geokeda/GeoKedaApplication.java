/*
 * Sets up process-wide libraries once, when the application starts. Multidex support comes first,
 * then Fabric with Twitter and Crashlytics, the shared image loader, Google Analytics logging and
 * the Facebook SDK. The static builders give screens ready display options for that same image
 * loader. They differ in their placeholder drawables and, for the white album variant, in whether
 * images are also cached on disk.
 */
package com.tortalor.geokeda;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.crashlytics.android.Crashlytics;
import com.facebook.AppEventsLogger;
import com.facebook.Settings;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;

import io.fabric.sdk.android.Fabric;

public class GeoKedaApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // This is done here rather than in onCreate because classes in secondary dex files must be
        // loadable before onCreate, and any code it calls, runs.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Fabric starts first, so Crashlytics is already running while the remaining libraries
        // initialise.
        initFabric();
        initUIL();
        GoogleAnalytics.getInstance(this).getLogger().setLogLevel(0);
        // The Facebook SDK must be initialised before activateApp logs the app activation event.
        Settings.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
    }

    private void initUIL() {
        // These defaults apply to every display call that passes no options of its own. Images are
        // cached in memory and on disk, and the empty drawable is shown while loading, on failure
        // and for an empty URI.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.empty)
                .showImageOnFail(R.drawable.empty)
                .showImageForEmptyUri(R.drawable.empty)
                .displayer(new SimpleBitmapDisplayer())
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .memoryCacheExtraOptions(512, 512)
                .defaultDisplayImageOptions(defaultOptions)
                .build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * With savedisk false, images are cached in memory only.
     */
    public static DisplayImageOptions configurationWhiteAlbum(boolean savedisk) {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(savedisk)
                .showImageOnLoading(R.drawable.placeholder_white)
                .showImageOnFail(R.drawable.placeholder_white)
                .showImageForEmptyUri(R.drawable.placeholder_white)
                .displayer(new SimpleBitmapDisplayer())
                .build();
    }

    public static DisplayImageOptions configurationBlackAlbum() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.placeholder_black)
                .showImageOnFail(R.drawable.placeholder_black_fail)
                .showImageForEmptyUri(R.drawable.placeholder_black)
                .displayer(new SimpleBitmapDisplayer())
                .build();
    }

    public static DisplayImageOptions configurationBlackMedia() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.empty_black)
                .showImageOnFail(R.drawable.empty_black)
                .showImageForEmptyUri(R.drawable.empty_black)
                .displayer(new SimpleBitmapDisplayer())
                .build();
    }


    private void initFabric() {
        TwitterAuthConfig authConfig = new TwitterAuthConfig("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
        Fabric.with(this, new Twitter(authConfig), new Crashlytics());
    }
}
