/*
 * On first creation, reads the ads flag from "App_Preferences" and either loads a banner or
 * removes the ad view from the layout. It then adds FragmentLogin to the parentFragment container.
 * Activity results are forwarded to whichever fragment currently sits in that container.
 */
package com.tortalor.geokeda.app.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.fragments.session.FragmentLogin;

/**
 * Hosts the login fragment and shows a banner ad when ads are enabled.
 *
 */
public class ActivityLogin extends ActivitySession {
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v_parent);
        getSupportActionBar().hide();
        // Runs only on first creation. After recreation, the fragment manager restores the
        // fragment itself, so adding it here again would stack a second copy.
        if (savedInstanceState == null) {
            SharedPreferences preferences = getSharedPreferences("App_Preferences", MODE_PRIVATE);

            mAdView = (AdView) findViewById(R.id.adview);
            // The default of 1 means ads show when the key was never written. Any other stored
            // value removes the banner.
            if (preferences.getLong("ads_enable", 1) == 1) {
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
            } else {
                ((ViewGroup) mAdView.getParent()).removeView(mAdView);
            }

            Fragment fragment = FragmentLogin.newInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.parentFragment, fragment).commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.parentFragment);
        if (fragment != null) {
            // Passes the result on explicitly, so the hosted fragment sees results delivered to
            // this activity.
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
