/*
 * Hosts FragmentEditProfile in the shared parent layout, with an edit-profile subtitle and a
 * banner ad that a stored preference can switch off. All of this happens only at first creation;
 * after recreation the fragment manager restores the fragment.
 */
package com.tortalor.geokeda.app.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.fragments.profiles.FragmentEditProfile;

public class ActivityEditProfile extends ActivityWithAnimations {

    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v_parent);
        if (savedInstanceState == null) {

            SharedPreferences pref = this.getSharedPreferences("App_Preferences", 0);
            mAdView = (AdView) findViewById(R.id.adview);
            // A missing ads_enable key reads as 1 and shows ads; any other value removes the ad
            // view from its parent.
            if (pref.getLong("ads_enable", 1) == 1L) {
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
            }else{
                ((ViewGroup) mAdView.getParent()).removeView(mAdView);
            }

            // The subtitle is set only in this first-creation branch, which recreation skips.
            getSupportActionBar().setSubtitle(R.string.title_edit_profile);
            Fragment fragmentDetail = new FragmentEditProfile();
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction().add(R.id.parentFragment, fragmentDetail).commit();
        }
    }
}
