/*
 * Hosts the first event-creation screen, FragmentCreateEventStep1, in the shared parent layout,
 * with a banner ad that a stored preference can turn off. All setup runs only at first creation,
 * as the fragment manager restores the fragment after recreation.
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
import com.tortalor.geokeda.app.fragments.createevents.FragmentCreateEventStep1;

public class ActivityCreateEventStep1 extends ActivityWithAnimations {

    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v_parent);
        if (savedInstanceState == null) {
            SharedPreferences pref = this.getSharedPreferences("App_Preferences", 0);
            mAdView = (AdView) findViewById(R.id.adview);
            // The preferences file is opened with mode 0, which is private. A missing ads_enable
            // key reads as 1 and shows ads, while any other value removes the ad view from its
            // parent.
            if (pref.getLong("ads_enable", 1) == 1L) {
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
            }else{
                ((ViewGroup) mAdView.getParent()).removeView(mAdView);
            }

            Fragment fragmentDetail = new FragmentCreateEventStep1();
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction().add(R.id.parentFragment, fragmentDetail).commit();
        }
    }
}
