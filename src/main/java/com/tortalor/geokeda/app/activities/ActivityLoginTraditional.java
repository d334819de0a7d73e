/*
 * Works like the login screen: on first creation, it reads the ads flag, then either loads the
 * banner or removes it from the layout. It then places FragmentLoginTraditional in the
 * parentFragment container.
 */
package com.tortalor.geokeda.app.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.fragments.session.FragmentLoginTraditional;

/**
 * Hosts the traditional login fragment and shows a banner ad when ads are enabled.
 */
public class ActivityLoginTraditional extends ActivitySession {
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v_parent);
        getSupportActionBar().hide();
        // Skipped after recreation because the fragment manager restores the existing fragment.
        if (savedInstanceState == null) {
            SharedPreferences preferences = getSharedPreferences("App_Preferences", MODE_PRIVATE);

            mAdView = (AdView) findViewById(R.id.adview);
            // The default of 1 means ads show until the preference is set to another value.
            if (preferences.getLong("ads_enable", 1) == 1) {
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
            } else {
                ((ViewGroup) mAdView.getParent()).removeView(mAdView);
            }

            Fragment fragment = new FragmentLoginTraditional();
            getSupportFragmentManager().beginTransaction().add(R.id.parentFragment, fragment).commit();
        }
    }
}
